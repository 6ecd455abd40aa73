/*
 * Synchronizes the current user's app list with the local database in the background. The input is
 * either permission records, from which SiApp rows are built, or ready-made SiApp rows; both are
 * matched by app number against the apps stored for the user/company key. Matched apps may be
 * refreshed by downloading their descriptor JSON, stored apps without a match are deleted, and
 * unmatched new apps are inserted only in the permission mode. After the sync, the task sends
 * SI_UPDATE_MSG, then starts a second task that stores home page config and sends SI_UPDATE_MSG
 * again.
 */
package cn.mellerex.wepi.mclient.platform.service;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.MsgTypes;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.AppConfigInfo;
import cn.mellerex.wepi.mclient.model.HomePageInfo;
import cn.mellerex.wepi.mclient.model.db.PurviewModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.si.entity.SiFunction;
import cn.mellerex.wepi.mclient.si.manager.SiAppManager;
import cn.mellerex.wepi.mclient.utils.HttpClientUtils;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.MyLog;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.si.parser.Parser;
import cn.mellerex.wepi.si.parser.info.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 同步用户应用列表任务
 */
public class AppTask extends AsyncTask<Void, Integer, Boolean> {

	ArrayList<PurviewModel> mPurviews;
	ArrayList<SiApp> mSiApps;
	private Context mContext;
	/**
	 * True only when purviews is non-null and siApps is null; it decides whether apps with an
	 * unchanged version are refreshed, and it is passed on as the check flag of insertSiApp.
	 */
	private boolean mNeed;
	/**
	 * Suffix appended to an app's file path to form its descriptor URL.
	 */
	private final String JSON = ".json";

	/**
	 * Supplying both lists leaves mNeed false, because the siApps test runs second; mPurviews is
	 * still used first in doInBackground in that case.
	 */
	public AppTask(Context context, ArrayList<PurviewModel> purviews, ArrayList<SiApp> siApps) {
		mPurviews = purviews;
		mSiApps = siApps;
		mContext = context;
		if (purviews != null) {
			mNeed = true;
		}
		if (siApps != null) {
			mNeed = false;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		success = true;
		// A dialog needs an Activity window, so a task started with any other context runs without
		// a progress dialog.
		if (mContext instanceof Activity) {
			SimpleProgressDialog.show(mContext);
		}
	}

	/**
	 * Collects the added, updated and unsubscribed summary lines built in doInBackground; it is
	 * emptied at the start of each run.
	 */
	StringBuffer buffer = new StringBuffer();

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		SimpleProgressDialog.dismiss();
		if (buffer.length() > 0) {
		}
		// First notification, sent right after the list sync finishes.
		MessageObservable.getInstance().notifyObservers(MsgTypes.SI_UPDATE_MSG, null);

		// Second stage: asks the server (head S2011/2011, action 24) for home page config and
		// stores each entry under the same userId_companyId key used by the sync, then removes the
		// "tianyiyun" app.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
					String userid = sp.getString(SPConfig.LOG_USER_ID, "");
					String cmpId = sp.getString(SPConfig.LOG_USER_COMPANY_ID, "");
					String userCompanyId = userid + "_" + cmpId;
					Request req = new Request();
					req.setExtend("userId", userid);
					req.setExtend("companyId", cmpId);
					req.setExtend("os", "android");
					NetworkServiceHelper net = new NetworkServiceHelper();
					net.setHeadTo("S2011");
					net.setHeadType("2011");
					net.setBodyAction("24");
					Response res = net.doSyncPost(req, HomePageInfo.class);
					// Entries are stored only when the response code equals
					// Config.WEPI_HTTP_STATUS; otherwise nothing is stored, but the deletion below
					// still runs.
					if (res != null && res.getResultCode() == Config.WEPI_HTTP_STATUS) {
						HomePageInfo mModels = (HomePageInfo) res.getResult();
						if (mModels != null && mModels.getHomePage() != null) {
							for (int i = 0; i < mModels.getHomePage().size(); i++) {
								AppConfigInfo info = mModels.getHomePage().get(i);
								DatabaseOperationsSI.setAppInfoByAppNo(userCompanyId, info);
							}
						}
					}
					DatabaseOperationsSI.deleteSIAppByAppNO("tianyiyun");
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					try {
						// Waits three seconds even on failure, so the second SI_UPDATE_MSG
						// notification always comes at least that long after the first.
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				MessageObservable.getInstance().notifyObservers(MsgTypes.SI_UPDATE_MSG, null);
			}
		}.execute();
	}

	/**
	 * Static, so it is shared by every AppTask instance; it is set when a run starts and cleared
	 * in the finally block of doInBackground.
	 */
	private static boolean isRuning = false;

	/**
	 * Overwritten by the insertion loop and by updateDataSource, so the returned value reflects
	 * the last descriptor download made (or false after an exception).
	 */
	private boolean success = true;

	@Override
	protected Boolean doInBackground(Void... arg0) {
		BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getApplication());
		String userId = sp.getString(SPConfig.LOG_USER_ID, "");
		String companyId = sp.getString(SPConfig.LOG_USER_COMPANY_ID, "");
		// Key under which the apps are stored, e.g. user "42" in company "7" gives "42_7".
		String userCompanyId = userId + "_" + companyId;
		try {
			buffer.setLength(0);

			// If another run is in progress, this run returns without touching the database, with
			// the value set in onPreExecute.
			if (isRuning) {
				if (mContext instanceof Activity) {
					WepiToastUtil.showLong(mContext, "正在加载相关功能，请稍后请求!");
				}
				return success;
			}
			isRuning = true;
			DatabaseOperationsSI db = new DatabaseOperationsSI();
			List<SiApp> mNewData = new ArrayList<SiApp>();
			// Permission mode: the user row is replaced by one built from the first record's user
			// id and trimmed role.
			if (mPurviews != null && mPurviews.size() > 0) {
				if (db.selectUserSiApp(userId).size() != 0) {
					db.deleteUserTab(userId);
				}
				db.addUserSiApp(mPurviews.get(0).getUserId(), mPurviews.get(0).getRole().trim());
				int size = mPurviews.size();
				for (int i = 0; i < size; i++) {
					PurviewModel upr = mPurviews.get(i);
					// Records with SiId "0" are always taken and get no icon URL; other records
					// are taken only when the role is not "admin", so admin records with a
					// non-zero SiId are skipped.
					if ("0".equals(upr.getSiId().trim())) {
						String path = Config.SI_ROOT + upr.getAppNo() + "/" + upr.getAppNo();
						SiApp siApp = db.getSiApp(upr.getAppNo(), upr.getAppName(), upr.getDescription(), userCompanyId, upr.getStatus(), upr.getSiId(),
								upr.getVersion(), path, "0", "", System.currentTimeMillis() + "", "");
						int type = 0;
						// Server type codes map as 0 to si, 1 to html, 2 and 4 to apk, 3 to ipa,
						// anything else to unknown.
						if (upr.getAppType() == 0) {
							type = AppListConfig.si.getAppType();
						} else if (upr.getAppType() == 1) {
							type = AppListConfig.html.getAppType();
						} else if (upr.getAppType() == 2) {
							type = AppListConfig.apk.getAppType();
						} else if (upr.getAppType() == 3) {
							type = AppListConfig.ipa.getAppType();
						} else if (upr.getAppType() == 4) {
							type = AppListConfig.apk.getAppType();
						} else {
							type = AppListConfig.unknown.getAppType();
						}
						siApp.setAppType(type);
						mNewData.add(siApp);
					} else if (!"admin".equals(upr.getRole())) {
						String path = Config.SI_ROOT + upr.getAppNo() + "/" + upr.getAppNo();
						SiApp siApp = db.getSiApp(upr.getAppNo(), upr.getAppName(), upr.getDescription(), userCompanyId, upr.getStatus(), upr.getSiId(),
								upr.getVersion(), path, "", "", System.currentTimeMillis() + "", upr.getIconUrl());
						int type = 0;
						if (upr.getAppType() == 0) {
							type = AppListConfig.si.getAppType();
						} else if (upr.getAppType() == 1) {
							type = AppListConfig.html.getAppType();
						} else if (upr.getAppType() == 2) {
							type = AppListConfig.apk.getAppType();
						} else if (upr.getAppType() == 3) {
							type = AppListConfig.ipa.getAppType();
						} else if (upr.getAppType() == 4) {
							type = AppListConfig.apk.getAppType();
						} else {
							type = AppListConfig.unknown.getAppType();
						}
						siApp.setAppType(type);
						mNewData.add(siApp);
					}
				}
			} else if (mSiApps != null && mSiApps.size() > 0) {
				mSiApps.get(0).getUserId();
				int size = mSiApps.size();
				for (int i = 0; i < size; i++) {
					mNewData.add(mSiApps.get(i));
				}
			}

			// Stored apps are indexed by app number; the loop runs backwards, so for a duplicated
			// app number the entry with the lowest index is the one kept.
			List<SiApp> mData = db.selectSiApp(userCompanyId);
			HashMap<String, SiApp> map = new HashMap<String, SiApp>();
			for (int i = mData.size() - 1; i >= 0; i--) {
				SiApp siApp = mData.get(i);
				map.put(siApp.getAppNo(), siApp);
			}
			StringBuffer addedNames = new StringBuffer();
			StringBuffer updatedNames = new StringBuffer();
			StringBuffer unsubscribedNames = new StringBuffer();
			// Walking backwards keeps remove(i) from shifting unvisited entries. Afterwards
			// mNewData holds only apps with no stored counterpart, and mData holds only stored
			// apps with no new counterpart.
			for (int i = mNewData.size() - 1; i >= 0; i--) {
				SiApp newData = mNewData.get(i);
				SiApp oldData = null;
				if (map.containsKey(newData.getAppNo())) {
					mNewData.remove(i);
					oldData = map.get(newData.getAppNo());
					mData.remove(oldData);
					// Versions compare as floats, and a missing or unparseable one counts as 0;
					// e.g. "1.10" parses to 1.1, so "1.9" is treated as newer.
					float oldVS = 0;
					float newVS = 0;
					try {
						String mVesition = oldData.getVesition();
						if (mVesition != null && !"".equalsIgnoreCase(mVesition)) {
							oldVS = Float.valueOf(oldData.getVesition());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						newVS = Float.valueOf(newData.getVesition());
					} catch (Exception e) {
					}
					// A newer version is always refreshed and reported. Otherwise, in list mode
					// every match is refreshed and reported, while in permission mode the app is
					// refreshed silently only when no descriptor JSON is stored.
					if (newVS > oldVS) {
						updatedNames.append(newData.getAppName()).append(",");
						updateDataSource(db, oldData, newData, mNeed);
					} else {
						if (mNeed == false) {
							updatedNames.append(newData.getAppName()).append(",");
							updateDataSource(db, oldData, newData, mNeed);
						} else {
							if (oldData.getDuiJson() == null || oldData.getDuiJson().equals("")) {
								updateDataSource(db, oldData, newData, mNeed);
							}
						}
					}
				}
			}

			// Stored apps left unmatched are removed for this user and reported as unsubscribed.
			List<SiApp> deleteSiApps = mData;
			for (SiApp app : deleteSiApps) {
				db.deleteSiApp(userCompanyId, app.getAppNo());
				String appName = app.getAppName();
				unsubscribedNames.append(appName + ",");
			}
			// New apps are inserted only in permission mode; unmatched rows given in list mode are
			// dropped.
			if (mPurviews != null && !mPurviews.isEmpty()) {
				List<SiApp> addSiApps = mNewData;
				for (SiApp app : addSiApps) {
					String json = null;
					// Apps with SiId "0" get no download and a null descriptor; others pass the
					// file path URL plus a second URL that has the stored ORG_ID inserted before
					// ".json".
					if ("0".equals(app.getSiId())) {
						success = true;
					} else {
						String uri = app.getFilePath() + JSON;
						String backUri = app.getFilePath() + BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.ORG_ID, "") + JSON;
						json = HttpClientUtils.doGetContinue(uri, backUri);
						success = (json == null ? false : true);
					}
					// E.g. app "crm" with icon "a.png" gets SI_ROOT + "crm/icon/a.png".
					String iconUrl = getIconSiPath(app.getAppNo()) + app.getIconUrl();
					app.setIconUrl(iconUrl);
					app.setDuiJson(json);
					app.setLastTime(System.currentTimeMillis() + "");
					Parser.parserApp(app.getDuiJson());
					int appType = app.getAppType();
					// Number is 1 only for si-type apps; insertSiApp may still change the type
					// afterwards from the descriptor.
					if (appType == AppListConfig.si.getAppType()) {
						app.setNumber(1);
					} else {
						app.setNumber(0);
					}
					String msg = app.getAppName() + ",";
					addedNames.append(msg);
					insertSiApp(db, app, true);
				}
			}
			// Each summary line lists names without the trailing comma, e.g. "A,B," becomes "A,B".
			if (addedNames.length() > 0) {
				this.buffer.append(String.format("您的%s应用已添加", subString(addedNames))).append("\n");
			}
			if (updatedNames.length() > 0) {
				this.buffer.append(String.format("您的%s应用已更新", subString(updatedNames))).append("\n");
			}
			if (unsubscribedNames.length() > 0) {
				this.buffer.append(String.format("您的%s应用已退订", subString(unsubscribedNames)));
			}
			// No stored apps before this run means a first sync, so no summary is kept.
			if (map.isEmpty()) {
				this.buffer.setLength(0);
			}
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		} finally {
			isRuning = false;
		}
		return success;
	}

	/**
	 * Cuts at the last comma; with no comma, lastIndexOf gives -1, substring throws, and the whole
	 * string (possibly empty) is returned.
	 */
	private String subString(StringBuffer str) {
		String msg;
		try {
			msg = str.substring(0, str.toString().lastIndexOf(','));
		} catch (Exception e) {
			msg = str.toString();
		}
		return msg;
	}

	/**
	 * 更新数据源
	 * 
	 * @param oldData
	 * @param newData
	 */
	public void updateDataSource(DatabaseOperationsSI db, SiApp oldData, SiApp newData, boolean need) {
		// Rows are replaced only when a descriptor was downloaded; apps with SiId "0" therefore
		// never get their stored rows replaced here.
		String json = null;
		String uri = newData.getFilePath();
		if ("0".equals(newData.getSiId())) {
			success = true;
		} else {
			json = HttpClientUtils.doGetContinue(uri + JSON, uri + BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.ORG_ID, "") + JSON);
			success = (json == null ? false : true);
			MyLog.warn(getClass(), "dui uri:" + uri);
			MyLog.warn(getClass(), "dui json:" + (json == null ? "null" : json));
		}
		if (json != null) {
			newData.setDuiJson(json);
			newData.setLastTime(System.currentTimeMillis() + "");
			AppInfo appInfo = Parser.parserApp(newData.getDuiJson());
			if (appInfo != null) {
				newData.setDescription(appInfo.getDesc());
			}
			// Both the app row and its function rows are deleted, because insertSiApp adds the
			// function rows again.
			db.deletSiApp(oldData.getUserId(), oldData.getAppNo());
			db.deleteSubSiApp(oldData.getUserId(), oldData.getAppNo());
			// The icon directory is prefixed only when it is absent, so refreshing an
			// already-prefixed URL does not prefix it twice.
			if (newData.getIconUrl() != null && newData.getIconUrl().indexOf(getIconSiPath(newData.getAppNo())) == -1) {
				String iconUrl = getIconSiPath(newData.getAppNo()) + newData.getIconUrl();
				newData.setIconUrl(iconUrl);
			}
			newData.setNumber(0);
			insertSiApp(db, newData, need);
		}
	}

	/**
	 * When check is set, marks key userId + appNo with 1 in preferences. The type comes from the
	 * descriptor: native gives apk, html5 gives html, any other type gives si, and a null parse
	 * gives unknown. Then the app row is inserted and one row per function with a non-empty action
	 * is added. Exceptions are only printed, so an app row may be kept without its function rows.
	 */
	public void insertSiApp(DatabaseOperationsSI db, SiApp app, boolean check) {
		try {
			if (check) {
				BaseSharedPreferences.getInstance(WepiApp.getApplication()).addConfigInfo(app.getUserId() + app.getAppNo(), Integer.valueOf(1));
			}
			AppInfo appInfo = Parser.parserApp(app.getDuiJson());
			if (appInfo != null) {
				String str = appInfo.getType();
				if ("native".equals(str)) {
					app.setAppType(AppListConfig.apk.getAppType());
				} else if ("html5".equals(str)) {
					app.setAppType(AppListConfig.html.getAppType());
				} else {
					app.setAppType(AppListConfig.si.getAppType());
				}
			} else {
				app.setAppType(AppListConfig.unknown.getAppType());
			}
			db.insertSiApp(app);
			List<SiFunction> siFunList = SiAppManager.getAllFunction(WepiApp.getApplication().getBaseContext(), app.getAppNo());
			if (siFunList != null) {
				String icon = getIconSiPath(app.getAppNo());
				for (int j = 0; j < siFunList.size(); j++) {
					SiFunction sif = siFunList.get(j);
					String iconUrl = "";
					if (sif.getIconUrl() != null && !sif.getIconUrl().equals("")) {
						iconUrl = icon + sif.getIconUrl();
					}
					if (!StringUtils.isEmpty(sif.getAction())) {
						db.addSubSiApp(app.getAppNo(), sif.getAction(), sif.getName(), iconUrl, app.getUserId(), sif.getHot(), "0");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * E.g. "crm" gives SI_ROOT + "crm/icon/".
	 */
	public String getIconSiPath(String appId) {
		return Config.SI_ROOT + appId + "/" + "icon/";
	}

}
