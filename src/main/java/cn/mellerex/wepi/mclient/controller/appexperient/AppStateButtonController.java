/*
 * Drives the action button and download progress view for one promoted app in a discovery list.
 * The constructor picks a matching AppButtonState, and taps on it open the detail screen. From
 * there the code runs one of several flows: a trial application, a free order handed to
 * FreeOrderActionTask, opening a purchased app that is either embedded or an APK needing download
 * and install, or a trial that logs into an experience account, downloads the app's descriptor
 * JSON and launches it through SIStartManager. Network calls go through the AsyncTask singleton,
 * with work in doInBackground and UI updates in onPostExecute or onError. The flows share state
 * through shared preferences: HAS_LOAD_DUI ("Y" while a descriptor download is pending), the
 * stored user and company ids, and the pre-trial ids used when the trial ends.
 */
package cn.mellerex.wepi.mclient.controller.appexperient;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.common.view.DownloadView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.contacts.ContactUpdateUtils;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.controller.login.LoginBaseActivity;
import cn.mellerex.wepi.mclient.dao.greendao.DaoSession;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.DiscoveryAppDao;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.dao.greendao.SiAppDao;
import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.CompanyModel;
import cn.mellerex.wepi.mclient.model.db.LoginResultModel;
import cn.mellerex.wepi.mclient.model.vo.AppDownDUIModel;
import cn.mellerex.wepi.mclient.model.vo.ExperLoginRequestModel;
import cn.mellerex.wepi.mclient.model.vo.LoginoutModel;
import cn.mellerex.wepi.mclient.model.vo.PromoteSiAppModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.DownloadApkService;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.si.manager.SIStartManager;
import cn.mellerex.wepi.mclient.utils.AndroidDeviceUtils;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.Base64;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.SystemUtils;
import cn.mellerex.wepi.mclient.utils.logger.Log;
import cn.mellerex.wepi.si.parser.Parser;
import cn.mellerex.wepi.si.parser.info.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 控制发现应用的单个状态
 * 
 */
public class AppStateButtonController {

	public static final String TAG = "AppStateButtonController";

	public static final int ORDER_FINISH_WAITTING_TIME = 10000;
	
	private static boolean IS_EXPERIENCE = false;

	/**
	 * Captions for the action button; of these, this class itself only sets OPEN, from the
	 * handler.
	 */
	static final String BTN_TITLE_PURCHASE = "购买";
	static final String BTN_TITLE_DOWNLOAD = "下载";
	static final String BTN_TITLE_TRIAL = "体验";
	static final String BTN_TITLE_FREE = "下载";
	static final String BTN_TITLE_OPEN = "打开";
	static final String BTN_TITLE_APPLE = "申请试用";

	/**
	 * Chosen once in the constructor and null when no state matches the app; applyStatusAction
	 * then disables the button, and processClickAction skips the click.
	 */
	private AppButtonState state;
	private TextView actionButton;
	PromoteSiAppModel app;

	DownloadView downloadView;
	AppListAdapter adapter;

	/**
	 * Read from preferences in the constructor and again in processClickAction, and replaced by
	 * the experience account's id after a successful trial login.
	 */
	private String userId;
	/**
	 * Cached lazily by getCompanyId; prepareFreeOrderRequest always refreshes it from preferences.
	 */
	private String companyId;

	/**
	 * Created on the first download in installApkIfNeed and reused after that; it may still be
	 * null when executeOrderFlow passes it on.
	 */
	DownloadApkService downloadApkService;
	
	/**
	 * Message 1 turns the button back into a visible "open" button and hides the progress view;
	 * openPurchasedApp sends it once the APK is installed and launched.
	 */
	Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
				actionButton.setText(BTN_TITLE_OPEN);
				downloadView.setVisibility(View.GONE);
				actionButton.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};;

	Context appContext;

	public AppStateButtonController(Context context, PromoteSiAppModel app, TextView aActionButton,
			DownloadView downloadView) {
		this.app = app;
		this.actionButton = aActionButton;
		this.downloadView = downloadView;
		this.appContext = context;

		// The state decides the caption and click behaviour for this app; the click delegator set
		// next sends taps to the detail screen.
		state = AppButtonState.makeMatchedState(this, app, aActionButton);
		if (state != null) {
			state.setOnClickDelegator(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					launchAppDetail();
				}
			});
		}
		// Copies the logged-in user id into the model so later apply and order requests carry it;
		// when nobody is logged in it is the empty string.
		BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getApplication());
		userId = sp.getString(SPConfig.LOG_USER_ID, "");
		app.userId = userId;
	}

	/**
	 * An Activity context uses startActivityForResult with request code 100 so the caller can
	 * react when the detail screen returns; any other context uses a plain start.
	 */
	private void launchAppDetail() {
		Intent launchIntent = new Intent(this.appContext, AppListDetailActivity.class);
		launchIntent.putExtra("app", (Parcelable) app);
		if (appContext instanceof Activity) {
			((Activity) appContext).startActivityForResult(launchIntent, 100);
		} else {
			appContext.startActivity(launchIntent);
		}
	}

	/**
	 * Re-reads the user id because a login may have happened after construction. It then disables
	 * the button to block repeat taps and calls performClick, which still runs the state's
	 * listener even though the button is now disabled.
	 */
	public void processClickAction() {
		BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getApplication());
		userId = sp.getString(SPConfig.LOG_USER_ID, "");
		actionButton.setEnabled(false);
		app.userId = userId;
		if (state != null && actionButton != null) {
			actionButton.performClick();
		}
	}

	/**
	 * Keeps the button disabled while the trial login and descriptor download run; the later
	 * callbacks of that flow re-enable it.
	 */
	void openTrialEmbedSiApp() {
		actionButton.setEnabled(false);
		loginExpAccount();
	}

	/**
	 * 显示退出体验的对话框
	 */
	public void showExitApkExpDialog() {
		ConfirmDialog cfmDlg = new ConfirmDialog(appContext, "体验通知",
				"点击退出体验", false);
		cfmDlg.setOKListener(new ConfirmDialog.ButtonOKListener() {

			@Override
			public void onResult() {
				// An empty "tourist.phone" value passes true, so the account used before the trial
				// is logged back in; otherwise the user info is cleared and the app restarts.
				String tpk = BaseSharedPreferences.getInstance(appContext).getString("tourist.phone", "");
				exitExpAccount(StringUtils.isEmpty(tpk));
			}

		});
		cfmDlg.show();
	}

	/**
	 * 显示订购处理中的对话框
	 */
	public void showOrderProcessingDialog() {
		// Information only: no listener is attached, so dismissing the dialog does nothing else.
		String msg = appContext.getString(R.string.discovery_free_order_dialog);
		String title = appContext.getString(R.string.discovery_free_order_dialog_title);
		ConfirmDialog cmfDlg = new ConfirmDialog(appContext, title, msg, false);
		cmfDlg.show();
	}

	/**
	 * 申请试用
	 * 
	 * @param cb
	 *            申请试用接口调用结束后的 回调函数(可为空)
	 */
	private void executeApplyFlow(final AfterAppliedFinish cb) {
		// Two-button dialog with "send" and "cancel"; only the send button starts the network
		// request.
		ConfirmDialog cmfDlg = new ConfirmDialog(appContext, appContext.getString(
				R.string.discovery_apply_title, app.appName), appContext.getString(R.string.discovery_apply_content),
				true, "发送", "取消");

		// rollback the status of dui load to 'N'
		final BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance()
				.getApplicationContext());
		cmfDlg.setCancelListener(new ConfirmDialog.ButtonCancelListener() {

			@Override
			public void onResult() {
				// Cancelling must also reset HAS_LOAD_DUI to "N" and re-enable the button, or the
				// app stays locked as if a load were pending.
				sp.setString("HAS_LOAD_DUI", "N");
				actionButton.setEnabled(true);
				actionButton.setClickable(true);
			}
		});
		cmfDlg.setOKListener(new ConfirmDialog.ButtonOKListener() {

			@Override
			public void onResult() {

				// 发送申请
				AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public Object doInBackground(Object... params) {
						Request request = new Request();
						request.setServiceCode(330008);
						// Runs on the background step; a missing user id is sent as "-1" and a
						// missing company id as an empty string.
						request.setExtend("userId", sp.getString(SPConfig.LOG_USER_ID, "-1"));
						String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
						request.setExtend("companyId", companyId);
						request.setExtend("appNo", app.appNo);
						Response response = ServiceFacade.App.callService(request);
						return response;

					}

					@Override
					public void onPostExecute(Object result) {
						Response response = (Response) result;
						Log.d(TAG, "试用申请结果：" + response.getResultCode());
						// Result code 0 counts as success and hides the progress view; any other
						// code only shows the failure toast.
						if (response.getResultCode() == 0) {
							downloadView.setVisibility(View.GONE);
							WepiToastUtil.showLong(appContext,
									String.format("发送试用“%s”的申请成功", app.getAppName()));
						} else {
							WepiToastUtil.showLong(appContext,
									String.format("发送试用“%s”的申请失败", app.getAppName()));
						}
						// The callback is optional and runs on both success and failure, before
						// the button is re-enabled.
						if (cb != null) {
							cb.onFinished();
						}
						actionButton.setEnabled(true);
						actionButton.setClickable(true);
						// Every outcome, including onError below, ends by clearing HAS_LOAD_DUI
						// and re-enabling the button.
						sp.setString("HAS_LOAD_DUI", "N");
					}

					@Override
					public void onError(Exception result) {
						sp.setString("HAS_LOAD_DUI", "N");
						actionButton.setEnabled(true);
						actionButton.setClickable(true);
						downloadView.setVisibility(View.GONE);
						WepiToastUtil.showLong(appContext, "暂时无法申请试用应用" + app.getAppName());
					}
				}, app, cb);
			}

		});
		cmfDlg.show();

	}

	/**
	 * 执行购买逻辑 承载启动应用的反馈回调函数
	 * 
	 * @param cb
	 *            购买完成且下载安装执行回调函数
	 */
	public void executeOrderFlow(AfterOperationFinish cb) {
		// The order work, including its button and download updates, lives in FreeOrderActionTask,
		// which gets this controller so it can call back into it (for example
		// prepareFreeOrderRequest).
		FreeOrderActionTask actionTask = new FreeOrderActionTask(downloadView, downloadApkService, actionButton, app,
				this, cb);
		AsyncTask.getInstance().execute(actionTask);
	}

	/**
	 * 查询siapp对应状态并更新订购状态
	 */
	public boolean readAppOrderStatus() {
		// Looks up the stored SiApp for this user, company and app, and maps its status to "1"
		// when it is "0" or "1", otherwise to "0". The result is written to the model and to
		// DiscoveryAppDao. Returns false when the app is null, no row exists or the status is
		// null. Example: a stored status "2" becomes "0".
		DatabaseOperationsSI dao = new DatabaseOperationsSI();
		DaoSession daoSession = DatabaseManager.getInstance().getDaoSession();
		DiscoveryAppDao p_upDao = daoSession.getDiscoveryAppDao();

		if (null != app) {
			// Rows are keyed by a composite user id, so user "u1" in company "c9" is looked up as
			// "u1_c9".
			List<SiApp> siAppList = dao.selectSiAppByAppNo(userId + "_" + getCompanyId(), app.getAppNo());

			SiApp siApp = null;

			if (null != siAppList && siAppList.size() > 0) {
				siApp = siAppList.get(0);
			}

			if (null != siApp && null != siApp.getStatus()) {
				String appStatus = "0";
				if ("0".equals(siApp.getStatus()) || "1".equals(siApp.getStatus())) {
					appStatus = "1";
				}
				app.setStatus(appStatus);
				return p_upDao.updateOrderStatus(app.appNo, appStatus);
			}
		}

		return false;
	}

	public void showConfirmTrial() {
		String msg = String.format("感谢您体验%s，我们随机分配了体验账号以供使用哦!", app.appName);
		ConfirmDialog dlg = new ConfirmDialog(appContext, "体验通知", msg, false);
		dlg.setOKListener(new ConfirmDialog.ButtonOKListener() {

			@Override
			public void onResult() {
				// Resets this user's DISCOVERY_APP_INFO_UPDATE_TIME to 0 before the trial login
				// starts.
				BaseSharedPreferences.getInstance(appContext).setLongByUserId(userId,
						"DISCOVERY_APP_INFO_UPDATE_TIME", 0L);
				openTrialEmbedSiApp();
			}

		});
		dlg.show();
	}

	public BaseSharedPreferences getSp() {
		return BaseSharedPreferences.getInstance(appContext);
	}

	/**
	 * Reads preferences only while the cached value is null or empty; after that the cached id is
	 * returned even if the stored one changes.
	 */
	public String getCompanyId() {
		if (StringUtils.isEmpty(companyId)) {
			companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		}

		return companyId;
	}

	/**
	 * 执行请求参数准备
	 * 
	 * @return
	 */
	public Request prepareFreeOrderRequest() {
		// Re-reads the company id on every call and stores it on the model, because OrderParams
		// copies user, company and app number from the model; app.userId must already be set by
		// the constructor or processClickAction.
		Request request = new Request();
		request.setServiceCode(330009);

		companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");

		app.companyId = companyId;
		OrderParams orderParams = new OrderParams(app);
		request.putParam(orderParams);

		return request;
	}

	/**
	 * 执行已购买的应用打开操作
	 */
	void openPurchasedApp() {
		Log.d(TAG, "打开已安装的应用：" + app.appNo);
		DaoSession daoSession = DatabaseManager.getInstance().getDaoSession();
		SiAppDao siAppDao = daoSession.getSiAppDao();
		// Takes at most one row for the composite user key and app number; when no row matches,
		// the method does nothing at all.
		SiApp siApp = siAppDao.queryBuilder()
				.where(SiAppDao.Properties.UserId.eq(userId + "_" + getCompanyId()),
						SiAppDao.Properties.AppNo.eq(app.appNo)).limit(1).unique();

		if (null != siApp) {
			// An empty descriptor JSON means the app was never fully loaded, so the user is told
			// to log in again and the button is restored.
			if (!StringUtils.isEmpty(siApp.getDuiJson())) {
				// Types "2" and "4", or any type starting with "apk:", are opened as installed
				// APKs; everything else is opened as an embedded app.
				boolean isApkOperation = "2".equals(app.appType) || "4".equals(app.appType)
						|| app.appType.startsWith("apk:") ? true : false;
				if (isApkOperation) {
					downloadView.setVisibility(View.VISIBLE);
					actionButton.setVisibility(View.GONE);

					openInstalledSiApk(siApp, new AfterOperationFinish() {

						@Override
						public void execAction() {
							BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getApplication());
							sp.setString("HAS_LOAD_DUI", "N");
							PackageInfo pkgInfo = checkSiAppPackageInfo(siApp);
							// Rewrites the type as "apk:<package>:true", for example
							// "apk:pkg:true", so installApkIfNeed later sees the trailing "true"
							// and treats the app as installed.
							app.appType = String.format("apk:%s:%s", pkgInfo != null ? pkgInfo.packageName : "unknown",
									Boolean.TRUE.toString());
							app.status = "1";
							actionButton.setEnabled(true);
							actionButton.setClickable(true);

							showSIActivity(siApp, null);
							// The handler switches the button to "open" after the app has been
							// launched.
							handler.sendEmptyMessage(1);
						}

					});
				} else {
					openEmbedSiApp(siApp);
				}
			} else {
				WepiToastUtil.showLong(appContext,
						String.format("下载应用“%s”失败,请重新登录后再次尝试操作。", siApp.getAppName()));
				downloadView.setVisibility(View.GONE);
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setEnabled(true);
			}
		}
	}

	/**
	 * 打开在线应用
	 * 
	 * @param app
	 */
	private void openEmbedSiApp(PromoteSiAppModel app) {
		// Converts the promoted-app model into a SiApp entity before launching it.
		showSIActivity(app.convertToSiApp(), null);
	}

	private void openEmbedSiApp(SiApp app) {
		actionButton.setEnabled(true);
		showSIActivity(app, null);
	}

	/**
	 * 打开应用市场类型的应用
	 * 
	 * @param siApp
	 * @param cb
	 */
	public void openInstalledSiApk(SiApp siApp, AfterOperationFinish cb) {
		// Sets the plain user id, not the composite key, on the entity. The callback runs here
		// only when the app is already installed; otherwise installApkIfNeed runs it after a
		// successful install.
		siApp.setUserId(userId);
		// 需要先判断下是否安装了，若安装，直接打开
		if (installApkIfNeed(siApp, cb)) {
			// 已安装
			cb.execAction();
		}
	}

	/**
	 * 根据包名启动第三方应用
	 * 
	 * @param pckgName
	 */
	protected void launchMainActivity(String pckgName) {
		// Finds launcher activities inside the given package and starts the first one found; when
		// there is none, nothing happens.
		PackageManager pm = appContext.getPackageManager();

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setPackage(pckgName);

		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfos != null && resolveInfos.size() > 0) {
			String activity = resolveInfos.get(0).activityInfo.name;

			Intent launchIntent = new Intent();
			launchIntent.setComponent(new ComponentName(pckgName, activity));
			appContext.startActivity(launchIntent);

		}
	}

	/**
	 * Shared by every download and install outcome to put back the plain, clickable button.
	 */
	private void udpateButtonState() {
		downloadView.setVisibility(View.GONE);
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setClickable(true);
		actionButton.setEnabled(true);
	}

	/**
	 * 判断应用是否已安装，若未安装则下载并安装，安装成功后执行回调。
	 * 
	 * @param siApp
	 * @param cb
	 * @return 是否已安装
	 */
	public boolean installApkIfNeed(final SiApp siApp, final AfterOperationFinish cb) {
		// Counts as installed when the entity is flagged installed, when the type ends with "true"
		// (see openPurchasedApp), or when the descriptor's package is found on the device. Returns
		// true at once in that case, without downloading.
		boolean installed = siApp.isInstalled() || (app.appType != null && app.appType.endsWith(Boolean.TRUE.toString()));
		installed |= checkSiAppPackageInfo(siApp) != null;
		if (!installed) {
			String msg;
			// In a free app, aborting only stops the download; in a trial app, aborting also ends
			// the trial.
			if (this.state.isFree) {
				msg = "点击确定按钮将中断下载";
			} else {
				msg = "点击确定按钮将中断下载，并退出体验";
			}
			final ConfirmDialog abortDownloadDlg = new ConfirmDialog(appContext, "正在下载中...", msg, false);
			String downUrl = genDownUrl(siApp.getAppNo());
			if (downloadApkService == null) {
				downloadApkService = new DownloadApkService(downloadView);
			}
			actionButton.setVisibility(View.GONE);
			downloadView.setVisibility(View.VISIBLE);

			// The progress view is handed to DownloadApkService when the service is created, so
			// progress shows there while the button is hidden.
			downloadApkService.startDownload(downUrl, new DownloadApkService.IDownloadApk() {

				@Override
				public void onDownloadFail() {
					if (abortDownloadDlg != null) {
						abortDownloadDlg.dismiss();
					}
					WepiToastUtil.showLong(appContext, String.format("下载应用“%s”失败", siApp.getAppName()));
					udpateButtonState();
				}

				@Override
				public void onDownloadSuccess() {
					if (abortDownloadDlg != null) {
						abortDownloadDlg.dismiss();
					}

					udpateButtonState();

					// Installation starts only after a successful download, and the callback runs
					// only after a successful install; both failure paths show a toast and restore
					// the button.
					downloadApkService.startInstall(new DownloadApkService.IInstallApk() {

						@Override
						public void onInstallFail() {
							WepiToastUtil.showLong(appContext, String.format("安装应用“%s”失败", siApp.getAppName()));
							udpateButtonState();
						}

						@Override
						public void onInstallSuccess() {
							udpateButtonState();
							cb.execAction();
						}
					});
				}
			});
			// The abort dialog's OK button stops the download. A free app resets the progress to 0
			// and restores the button; a trial app exits the experience account the same way the
			// exit dialog does.
			abortDownloadDlg.setOKListener(new ConfirmDialog.ButtonOKListener() {

				@Override
				public void onResult() {
					downloadApkService.stopDownload();
					if (state.isFree) {
						downloadView.setProgress(0);
						udpateButtonState();
					} else {
						String tpk = BaseSharedPreferences.getInstance(appContext).getString("tourist.phone", "");
						exitExpAccount(StringUtils.isEmpty(tpk));
					}
				}
			});
			// Shown while the download runs, so it also works as the way to cancel it; it is
			// dismissed on download success or failure.
			abortDownloadDlg.show();

		}

		return installed;
	}

	/**
	 * Builds SI_ROOT + appNo + "/apk/" + appNo + ".apk"; appNo "A1" gives SI_ROOT +
	 * "A1/apk/A1.apk".
	 */
	private String genDownUrl(String appNo) {
		StringBuilder urlBd = new StringBuilder(Config.SI_ROOT);
		urlBd.append(appNo).append("/apk/").append(appNo).append(".apk");
		return urlBd.toString();
	}

	/**
	 * 根据当前应用的状态进行购买行为
	 */
	public void applyStatusAction() {
		// The state object applies its own caption and behaviour; with no matched state the button
		// is simply disabled.
		if (state != null) {
			Log.d(TAG, "当前应用购买状态：" + state.desc);
			state.applyDesc();
		} else {
			actionButton.setEnabled(false);
		}
	}

	private void loginExpAccount() {
		final BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getApplication()
				.getApplicationContext());
		// The default is "Y", so if the key was never written, or a download is still pending, no
		// login request is sent.
		final boolean isJSONLoading = "Y".equals(sp.getString("HAS_LOAD_DUI", "Y"));
		WepiToastUtil.showLong(appContext, "正在切换体验账号，请稍候...");
		if (!isJSONLoading) {
			Request request = new Request();

			request.setServiceCode(330002);
			ExperLoginRequestModel requestModel = new ExperLoginRequestModel();
			requestModel.setAppNo(this.app.getAppNo());
			// 获取手机设备的IMEI号码
			requestModel.setImei(AndroidDeviceUtils.getIMEI(appContext));

			requestModel.setVer(WepiApp.getInstance().versionName);
			requestModel.setOs("android");

			// Saves the current account so exitExpAccount can restore it when the trial ends.
			getSp().setString("EXP_PRE_COMPANY_ID", getCompanyId());
			getSp().setString("EXP_PRE_USER_ID", userId);

			request.putParam(requestModel);

			AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

				@Override
				public void onPreExecute() {

				}

				@Override
				public void onPostExecute(Object result) {
					LoginResultModel model = null;
					Response res = (Response) result;
					// Result code 0 switches both the model and this controller to the experience
					// account's user id; every other code shows the same "no trial service" toast.
					if (res.getResultCode() == LOGIN_RESULT_SUCESS) {
						model = (LoginResultModel) res.getResult();
						app.userId = model.userId;
						userId = model.userId;
					} else if (res.getResultCode() == 200113) {
						WepiToastUtil.showLong(appContext, "当前产品暂无体验服务");
					} else {
						WepiToastUtil.showLong(appContext, "当前产品暂无体验服务");
					}
					// Without a login model, the button comes back and the load flag is cleared so
					// another attempt can start.
					if (model != null) {
						downloadDUI(model);
					} else {
						actionButton.setVisibility(View.VISIBLE);
						actionButton.setEnabled(true);
						sp.setString("HAS_LOAD_DUI", "N");
					}

				}

				@Override
				public void onError(Exception result) {
					sp.setString("HAS_LOAD_DUI", "N");
				}

				@Override
				public Object doInBackground(Object... params) {
					Request req = (Request) params[0];
					Response res = ServiceFacade.App.callService(req);
					// On success, company data, contacts and user preferences are loaded and the
					// experience user's SiApp rows are rebuilt, all in this background step and so
					// before onPostExecute runs.
					if (res.getResultCode() == LOGIN_RESULT_SUCESS) {
						LoginResultModel model = (LoginResultModel) res.getResult();
						loadCompanyData(model);

						DatabaseOperationsSI dbo = new DatabaseOperationsSI();
						dbo.deleteUserTab(model.userId);
						dbo.addUserSiApp(model.userId, "user");

					} else {
						Log.w(TAG, String.format("登陆体验账号失败[%d]: %s ", res.getResultCode(), res.getExtend("msg")));
					}
					return res;
				}
			}, request);
		}
	}

	private void downloadDUI(LoginResultModel model) {
		final BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getApplication()
				.getApplicationContext());
		// Composite key used for SiApp rows, for example "u7_c2" for user "u7" in company "c2".
		final String cmpUserId = model.userId + "_" + model.getCompanyId();
		// The stored user id now points at the experience account, ahead of the descriptor
		// download.
		getSp().setString(SPConfig.LOG_USER_ID, model.userId);

		SiApp siApp = app.convertToSiApp();
		siApp.setUserId(cmpUserId);

		// 下载文件的路径
		final String downSIUrl1 = Config.SI_ROOT + app.getAppNo() + "/" + app.getAppNo() + ".json";

		// Two descriptor locations are sent: a generic one and a company-specific one. Appno "A1"
		// with company "C2" gives SI_ROOT + "A1/A1.json" and SI_ROOT + "A1/A1C2.json".
		final String downSIUrl2 = Config.SI_ROOT + app.getAppNo() + "/" + app.getAppNo() + model.getCompanyId()
				+ ".json";

		Request request = new Request();
		request.setServiceCode(330004);
		AppDownDUIModel requestModel = new AppDownDUIModel();
		requestModel.setDownSIUrl1(downSIUrl1);
		requestModel.setDownSIUrl2(downSIUrl2);
		requestModel.setApp(siApp);
		request.putParam(requestModel);

		AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(Object result) {
				// Cleared first so the flag is released on every path, including the early return
				// below.
				sp.setString("HAS_LOAD_DUI", "N");
				// A result that is not a String, or is an empty one, means no descriptor came
				// back; the button is restored and nothing is launched.
				if (!(result instanceof String) || StringUtils.isEmpty((String) result)) {
					actionButton.setEnabled(true);
					actionButton.setVisibility(View.VISIBLE);
					Log.d(TAG, "返回json描述文件空");
					return;
				}
				SiAppDao siAppDao = DatabaseManager.getInstance().getDaoSession().getSiAppDao();
				SiApp siApp = siAppDao.queryBuilder()
						.where(SiAppDao.Properties.AppNo.eq(app.appNo), SiAppDao.Properties.UserId.eq(cmpUserId))
						.limit(1).unique();
				// With no stored row, a fresh entity is built from the model and is not saved; an
				// existing row gets the JSON saved to the database.
				if (siApp == null) {
					siApp = app.convertToSiApp();
				} else {
					siApp.setDuiJson((String) result);
					siAppDao.update(siApp);
				}
				
				// 登陆成功并加载dui完成，显示退出体验dialog
				showExitApkExpDialog();
				
				// The JSON and a subDescription of "1" are set on whichever entity is launched,
				// including the unsaved one.
				siApp.setDuiJson((String) result);
				siApp.setSubDescription("1");
				showSIActivity(siApp, model);

			}

			@Override
			public void onError(Exception result) {
				sp.setString("HAS_LOAD_DUI", "N");
				WepiToastUtil.showLong(appContext, "当前网络不给力，请稍后再试！");
				Log.d(TAG, "下载应用描述文件出错", result);
			}

			@Override
			public Object doInBackground(Object... params) {
				// Marks a download as pending so that loginExpAccount refuses to start another
				// trial login until a callback clears it.
				sp.setString("HAS_LOAD_DUI", "Y");
				Request req = (Request) params[0];
				Response res = ServiceFacade.App.callService(req);
				// The descriptor content itself is read from the response's "downUrl" extend.
				String duiJson = (String) res.getExtend("downUrl");
				Log.d(TAG, "下载描述文件内容:" + duiJson);
				return duiJson;
			}
		}, request);

	}

	/**
	 * An APK-type entity that is not installed gets a prompt: accepting downloads it and then
	 * starts it, while declining announces and then runs the exit from the experience account.
	 * Other entities, and installed APKs, start right away through SIStartManager.
	 */
	private void showSIActivity(final SiApp entity, LoginResultModel loginTime) {
		boolean isApk = AppListConfig.apk.getAppType() == entity.getAppType() ? true : false;
		PackageInfo packageInfo = null;
		if (isApk) {
			packageInfo = checkSiAppPackageInfo(entity);
		}

		if (isApk && packageInfo == null) {
			String msg = String.format("您还没安装%s，现在下载安装？", entity.getAppName());
			ConfirmDialog cfmDlg = new ConfirmDialog(appContext, "提示", msg, true);
			cfmDlg.setOKListener(new ConfirmDialog.ButtonOKListener() {

				@Override
				public void onResult() {
					installApkIfNeed(entity, new AfterOperationFinish() {

						@Override
						public void execAction() {
							SIStartManager siStartManager = new SIStartManager(appContext);
							siStartManager.start(entity);
						}
					});
				}

			});

			cfmDlg.setCancelListener(new ConfirmDialog.ButtonCancelListener() {

				@Override
				public void onResult() {
					ConfirmDialog cfmDlg = new ConfirmDialog(appContext, "提示", "您已取消下载，即将退出体验", false);
					cfmDlg.setOKListener(new ConfirmDialog.ButtonOKListener() {

						@Override
						public void onResult() {
							String tpk = BaseSharedPreferences.getInstance(appContext).getString("tourist.phone", "");
							exitExpAccount(StringUtils.isEmpty(tpk));
						}

					});
					cfmDlg.show();
				}

			});
			cfmDlg.show();
		} else if (!isApk || packageInfo != null) {
			SIStartManager siStartManager = new SIStartManager(appContext);
			siStartManager.start(entity);
		}
	}

	public PackageInfo checkSiAppPackageInfo(SiApp entity) {
		// Parses the entity's descriptor, reads the "packageName" parameter from its location, and
		// asks the system for that package. Returns null when the descriptor does not parse or the
		// package is not installed.
		AppInfo appInfo = Parser.parserApp(entity.getDuiJson());
		boolean reParser = appInfo == null || !entity.getAppNo().equals(appInfo.getId());
		if (reParser && !StringUtils.isEmpty(entity.getDuiJson())) {
			appInfo = Parser.parserApp(entity.getDuiJson());
		}
		PackageInfo packageInfo = null;
		if (appInfo != null) {
			Map<?, ?> map = StringUtils.getParamaterFromProtocol(appInfo.getLocation());
			String pckgName = (String) map.get("packageName");
			packageInfo = SystemUtils.getPackageInfo(appContext, pckgName);
		}
		return packageInfo;
	}


	/**
	 * The result code that loginExpAccount treats as a successful experience login.
	 */
	private static final int LOGIN_RESULT_SUCESS = 0;

	private static final int STATUS_ORDER_SUCCESS = 0;

	/**
	 * Runs inside the login task's background step. It requests the company contact tree, switches
	 * contacts to the new company, and writes the user's preferences through saveUserInfo before
	 * overwriting some of them.
	 */
	private void loadCompanyData(LoginResultModel model) {
		// 应用载入联系人信息(4)
		// 后台服务获取联系人组列表
		Request req = new Request();
		req.setServiceCode(260014);
		CompanyModel requestTree = new CompanyModel();
		requestTree.setOrgId(model.companyId);
		requestTree.setOrgName(model.companyName);
		requestTree.setUserId(model.userId);
		requestTree.setLastUpdateTime(model.contactsUpdatetime);
		req.putParam(requestTree);
		ServiceFacade.App.callService(req);

		BaseSharedPreferences sp = BaseSharedPreferences.getInstance(appContext);
		// 更换公司后保存最新联系人组织通讯录(1)
		ContactUpdateUtils.changeCompany(appContext, new ContactUpdateUtils.ICallBack() {

			@Override
			public void refresh() {

			}
		});

		// Marks that the experience account's data has been loaded.
		sp.setString(SPConfig.IS_EXPSI_AND_LOADDATA, "Y");

		// 保存用户信息(2)
		saveUserInfo(model);

		// 保存用户姓名与公司ID(4)
		sp.setString("LOG_USER_REALNAME", Base64.decodeString(StringUtils.isEmpty(model.realName)?"":model.realName));
		// The writes after saveUserInfo win. In particular USER_IF_LOGIN ends up false here even
		// though saveUserInfo set it to true, and an empty real name is stored as the decoded
		// empty string.
		sp.setString(SPConfig.LOG_USER_COMPANY_ID, model.companyId);
		String isExperienceAccount = model.isExperienceAccount;
		sp.setString(SPConfig.IS_EXPERIENCE_ACCOUNT, isExperienceAccount);
		// 保存登录状态(3)
		sp.setBoolean("USER_IF_LOGIN", false);
		// 设置登录后的主页为默认
		sp.setString("SHORTCUT_KEY", "");

	}

	@SuppressWarnings("unused")
	private void saveExpAccountInfo(LoginResultModel model) {
		exitPreAccount(model);
	}

	/**
	 * Sends a logout request for the currently stored user id; the response is fetched but not
	 * used.
	 */
	private void exitPreAccount(LoginResultModel model) {
		final BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getApplication());
		Request request = new Request();
		request.setServiceCode(330003);
		LoginoutModel requestModel = new LoginoutModel();
		requestModel.setUserId(sp.getString(SPConfig.LOG_USER_ID, ""));
		request.putParam(requestModel);
		AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(Object result) {
				// 注销后请求块在自己的流程继续执行，不需要关注返回数据
			}

			@Override
			public void onError(Exception result) {

			}

			@Override
			public Object doInBackground(Object... params) {
				Request req = (Request) params[0];
				Response res = ServiceFacade.App.callService(req);
				return res;
			}
		}, request);
	}

	/**
	 * Stores the session data from a login result: name, ids, company, access server, session id,
	 * level and manager flag.
	 */
	private void saveUserInfo(LoginResultModel result) {
		BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getApplication());
		sp.setString("LOG_USER_REALNAME", Base64.decodeString(result.getRealName()));
		sp.setBoolean("USER_IF_LOGIN", true);
		// 保存userId
		sp.setString(SPConfig.LOG_USER_ID, result.getUserId());

		// The account name is kept only for experience accounts, marked by "Y".
		if ("Y".equals(result.isExperienceAccount)) {
			sp.setString("LOG_EXP_USER_NAME", result.getAccount());
		}
		sp.setString(SPConfig.LOG_USER_COMPANY_ID, result.getCompanyId());
		// 保存companyName(3)
		sp.setString(SPConfig.LOG_USER_COMPANY_NAME, Base64.decodeString(result.getCompanyName()));
		// 保存服务名(7)
		sp.setString(SPConfig.LOG_ACCESS_SERVICE_NAME, result.getAccessSeverName());
		// 保存sessionId(7)
		sp.setString(SPConfig.LOG_SESSION_ID, result.getSessionId());
		// 用户等级与是否是公司管理员标识(5)
		sp.setString(SPConfig.LOG_USER_LEVEL, result.getUserLevel());
		sp.setString(SPConfig.LOG_COMPANYMANAGER, result.getIsCompanyManager());
		// 公司id
		sp.setString(SPConfig.ORG_ID, result.getCompanyId());

		// 拼装access ip(8)
		StringBuffer requestUrl = new StringBuffer();
		requestUrl.append("http://").append(result.getAccessSeverIp()).append(":")
				.append(result.getAccessSeverPort());
		sp.setString(SPConfig.LOG_REQUEST_URL, requestUrl.toString());
		// 拼装Client Header(6)
		StringBuffer clientHeader = new StringBuffer();
		// Client header of the form "U" + userId + "@" + server name, for example "U42@s1" for
		// user 42 on server "s1".
		clientHeader.append("U").append(result.userId).append("@").append(result.getAccessSeverName());
		sp.setString(SPConfig.HEAD_FROM, clientHeader.toString());

		// A static flag: only "N" makes it false, and null or any other value makes it true.
		SPConfig.IS_SAME_LASTTIME = "N".equals(result.isSameLastTime) ? false : true;
	}

	// 退出体验账号处理
	private void exitExpAccount(boolean reloginPreviousAccount) {
		// Sends the logout request in the background and resets the experience flags at once. It
		// then either logs the pre-trial account back in, which needs a LoginBaseActivity context
		// and reloginPreviousAccount true, or clears the user info and restarts the app.
		final BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
		Request request = new Request();
		request.setServiceCode(330006);
		LoginoutModel requestModel = new LoginoutModel();
		// 获取userId companyId
		requestModel.setUserId(sp.getString(SPConfig.LOG_USER_ID, ""));
		// Ids are read when the request is built, before the preferences are changed below, so the
		// logout names the experience account.
		requestModel.setCompanyId(sp.getString(SPConfig.LOG_USER_COMPANY_ID, ""));
		request.putParam(requestModel);
		AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(Object result) {
				// 注销后请求块在自己的流程继续执行，不需要关注返回数据
			}

			@Override
			public void onError(Exception result) {

			}

			@Override
			public Object doInBackground(Object... params) {
				// 本地操作
				DatabaseOperationsSI dos = new DatabaseOperationsSI();
				// The local SiApp row for this app and the experience account's composite key is
				// deleted before the server logout call.
				dos.deleteSiApp(requestModel.getUserId() + "_" + requestModel.getCompanyId(), app.getAppNo());

				Request req = (Request) params[0];
				Response res = ServiceFacade.App.callService(req);
				return res;
			}
		}, request);

		// These preference writes run right away, without waiting for the background logout.
		sp.setString(SPConfig.IS_EXPERIENCE_ACCOUNT, "N");

		sp.setString(SPConfig.IS_LOGIN_FRON_APPLIST, "Y");
		sp.getLongByUserId(userId, "CATEGORY_UPDATE_TIME", 0L);

		// Re-login needs both the flag and an activity that can submit a login; in any other case
		// the stored user info is cleared and the app restarts with a 500 delay argument.
		if (reloginPreviousAccount && appContext instanceof LoginBaseActivity) {
			SimpleProgressDialog.show(appContext, "稍等片刻...", false);

			// 体验账户之前的登录信息
			String username = sp.getString(SPConfig.LOG_USER_NAME, "");
			// The stored user name and password are read before clearUserInfo runs, so they are
			// still there for the re-login.
			String userpsw = sp.getString("USER_PASSWORD_KEY", "");

			// 清除登录信息
			BaseSharedPreferences.clearUserInfo(appContext);
			
			// Puts back the company and user ids saved in loginExpAccount before the login is
			// submitted.
			String preCmpId = getSp().getString("EXP_PRE_COMPANY_ID", "");
			String preUserId = getSp().getString("EXP_PRE_USER_ID", "");
			getSp().setString(SPConfig.LOG_USER_COMPANY_ID, preCmpId); 
			getSp().setString(SPConfig.LOG_USER_ID, preUserId);

			LoginBaseActivity activity = (LoginBaseActivity) appContext;
			// 重新登录体验前的账号
			activity.loginSubmit(userpsw, username, 0);
			actionButton.setEnabled(true);

		} else {

			// 清除登录信息
			BaseSharedPreferences.clearUserInfo(appContext);

			SystemUtils.restartApp(appContext, 500);
		}
	}

	/**
	 * One order line per app: user, app number and company, with default orderBody "2" and rate
	 * "0".
	 */
	public static class OrderAppMeta {
		public String appNo;
		public String userId;
		public String orderBody = "2";

		public String rate = "0";// 评价
		String companyId;
	}

	/**
	 * Body of the free-order request built by prepareFreeOrderRequest; the defaults mark it as
	 * free, with payment type "0", user type "2" and source "3".
	 */
	public static class OrderParams extends BaseModel {
		public String free = "1";
		public String payType = "0";
		public String appUserType = "2";
		public List<OrderAppMeta> appUserArray = new ArrayList<OrderAppMeta>(1);
		public String acceptSource = "3";
		public String submitUseId;
		public String extSeq;

		public OrderParams(PromoteSiAppModel app) {
			OrderAppMeta appMeta = new OrderAppMeta();
			appMeta.userId = app.userId;
			appMeta.appNo = app.appNo;
			appMeta.companyId = app.companyId;

			this.appUserArray.add(appMeta);
			this.submitUseId = app.userId;
			// Sequence made of the user id followed by the current time in milliseconds, so user
			// "u1" at time 123 gives "u1123".
			this.extSeq = app.userId + System.currentTimeMillis();
		}
	}

}
