/*
 * Hosts the SI module screen. It builds an empty full-screen layout, reads the app, company, user
 * and entry-mode extras from the launching Intent, stores some of them in shared preferences, and
 * hands the layout to an ESViewManager that renders and drives the module. Request metadata is
 * kept in a BaseInfo that other components read through getRequestBaseInfo. Results from the
 * contact, audio and photo pickers are routed back by request code, SI push messages arrive
 * through handleMessage while the screen is attached to MessageObservable, and the back key always
 * goes to the view manager. For experience accounts it adds a test-back listener that logs out and
 * logs in again.
 */
package cn.mellerex.wepi.mclient.si.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.MsgTypes;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.login.LoginBaseActivity;
import cn.mellerex.wepi.mclient.framework.controller.LogicController;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.model.vo.LoginoutModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.si.entity.SiMessage;
import cn.mellerex.wepi.mclient.si.manager.ESViewManager;
import cn.mellerex.wepi.mclient.si.view.widget.ESPhotoPickerMenu;
import cn.mellerex.wepi.mclient.si.view.widget.audio.ESAudioBox;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.MyLog;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.si.parser.info.AppInfo;
import cn.mellerex.wepi.si.parser.info.ESExtendItem;
import cn.mellerex.wepi.si.protocol.base.BaseInfo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SiMainActivity extends LoginBaseActivity implements LogicController {

	private ESViewManager viewMgr;
	/**
	 * Keyed by request code and matched in onActivityResult; registering again for the same code
	 * replaces the earlier listener.
	 */
	private Map<Integer, OnContactSelectListener> contactSelectListeners = new HashMap<Integer, OnContactSelectListener>();
	private BaseInfo baseInfo = new BaseInfo();
	/**
	 * Holds values passed in by a shortcut Intent, keyed by control name: dates go under
	 * "ESDateBox" and user lists go under the SI_PARAM_NAME extra.
	 */
	private Map<String, Object> selectedParamMap = new HashMap<String, Object>();
	BaseSharedPreferences sp = BaseSharedPreferences.getInstance(this);
	private boolean isFromShortCut = false;
	private String appId = null;
	String userId;
	private String cmpId;

	public BaseInfo getRequestBaseInfo() {
		return baseInfo;
	}

	public void setFunctionId(String functionId) {
		baseInfo.setActionId(functionId);
	}

	@Override
	public void initView() {
		MessageObservable.getInstance().attach(this);
		// The Intent user id wins, and the logged-in id from preferences is used only when the
		// extra is missing or empty.
		userId = getIntent().getStringExtra("SIMAIN_USERID");
		if(StringUtils.isEmpty(userId)) {
			userId = sp.getString(SPConfig.LOG_USER_ID,"");
		}

		// Stops the app from raising notifications for SI_MSG, which this screen receives itself
		// through handleMessage.
		WepiApp.getInstance().setNotShowNotifyMsgTypes(getMessageTypes());
		hideTitleBar();
		LinearLayout mainLayout = new LinearLayout(this);
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mainLayout.setLayoutParams(params);
		setContentView(mainLayout);

		dealParam(mainLayout);

		// This runs after dealParam, so viewMgr exists here. Reassigning userId does not change
		// what dealParam already stored in baseInfo and preferences; it only affects later uses
		// such as the key written in onPause.
		String isExpAccount = getSp().getString(SPConfig.IS_EXPERIENCE_ACCOUNT,"");
		if("Y".equalsIgnoreCase(isExpAccount)){
			userId = sp.getString(SPConfig.LOG_USER_ID,"");
			viewMgr.getMainViewFlipper().setTestackListener(new OnTestBackListener() {

				@Override
				public void onTestBack() {
					WepiToastUtil.showLong(SiMainActivity.this, "正在退出体验账号...");
					exitExpAccount();
				}
			});
		}
	}

	/**
	 * Order matters here: the company and user ids are written to preferences and the view manager
	 * is created before app info is loaded, and startESViewManager must run before handleAction.
	 */
	private void dealParam(LinearLayout mainLayout) {
		String appName = getIntent().getStringExtra("SIMAIN_APPNAME");
		isFromShortCut = getIntent().getBooleanExtra("IS_SIMAIN_SHORTCUT_ENTRY", false);
		appId = getIntent().getStringExtra("SIMAIN_APPID");
		cmpId = getIntent().getStringExtra("SIMAIN_CMPID");
		getSp().setString(SPConfig.LOG_USER_COMPANY_ID, cmpId);
		getSp().setString(SPConfig.LOG_USER_ID,userId);
		viewMgr = new ESViewManager(this);
		viewMgr.initHeadAndButtom(this);
		baseInfo.setUserId(userId);
		baseInfo.setAppId(appId);
		// The current time in milliseconds is the sequence id, so each activity instance gets a
		// new one.
		baseInfo.setSeqId(String.valueOf(System.currentTimeMillis()));
		AppInfo appInfo;
		// In debug builds the app definition comes from parseTest by name and id, instead of a
		// lookup by user, company and app.
		if (Config.SI_DEBUG) {
			appInfo = viewMgr.parseTest(appName, appId);
		} else {
			appInfo = viewMgr.initSiInfoById(userId, cmpId, appId);
		}

		if (isFromShortCut) {
			String action = getIntent().getStringExtra("SIMAIN_ACTION");
			// A shortcut entry needs appId, action and userId. If any is empty, a toast is shown
			// and the manager is never started, so every later step in this method is skipped.
			if (StringUtils.isEmpty(appId) || StringUtils.isEmpty(action) || StringUtils.isEmpty(userId)) {
				WepiToastUtil.showLong(this, "从快捷方式进入到SI模块，请填写相应的userId/AppId和Action");
				return;
			}
			setSelectedParam(getIntent());
			viewMgr.startESViewManager(this, mainLayout, appId, userId, appInfo);
		} else {
			// A missing login time extra reads as 0 and is passed on as null.
			Long loginTime = getIntent().getLongExtra("SIMAIN_LOGTIN_TIME", 0);
			viewMgr.startESViewManager(this, mainLayout, appName, appId, userId, loginTime == 0 ? null : loginTime, appInfo);
		}
		// This is kept separate so the action runs only after the shortcut branch above has
		// started the manager; isRequestDetail defaults to false.
		if (isFromShortCut) {
			String action = getIntent().getStringExtra("SIMAIN_ACTION");
			boolean isRequestDetail = getIntent().getBooleanExtra("SIMAIN_ISREQUESTDETAIL", false);
			viewMgr.handleAction(action, userId, appId, isRequestDetail);
		}
		// Resets the int stored under the concatenated key to 0, for example user "u1" and app
		// "a9" give key "u1a9". The same reset runs again on every pause.
		getSp().setInt(userId + appId, 0);

	}

	@Override
	protected void onPause() {
		super.onPause();
		getSp().setInt(userId + appId, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A contact listener takes the result only when one is registered for this code and the
		// result is OK. A cancelled contact pick falls through to the audio and photo checks
		// below.
		OnContactSelectListener contactSelectListener = contactSelectListeners.get(requestCode);

		if (contactSelectListener != null && resultCode == Activity.RESULT_OK) {
			@SuppressWarnings("unchecked")
			List<UserModel> models = (List<UserModel>) data.getSerializableExtra("CONTACT");
			if (contactSelectListener != null && models != null) {
				contactSelectListener.onSelectedBack(models);
			}
		} else if (requestCode == ESAudioBox.audioRequestCode) {
			ESAudioBox.handleAudioResult(this, requestCode, resultCode, data);

		} else {
			// Every code not matched above, including unknown ones, goes to the photo picker
			// handler.
			ESPhotoPickerMenu.handleActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageObservable.getInstance().detach(this);
		viewMgr.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is always consumed and passed to viewMgr.back(), so the default back handling of
		// the superclass never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			viewMgr.back();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public Object getSelectedParam(String controlName) {
		return selectedParamMap.get(controlName);
	}

	/**
	 * This is set only by a shortcut Intent that carries SI_CONTROL_VALUE; otherwise it returns
	 * null.
	 */
	public Long getSelectedDatetime() {
		return (Long) getSelectedParam("ESDateBox");
	}

	private void setSelectedParam(Intent intent) {
		String controlName = intent.getStringExtra("SI_PARAM_NAME");
		@SuppressWarnings("unchecked")
		List<UserModel> userList = (List<UserModel>) intent.getSerializableExtra("SI_PARAM_VALUE");
		// With no user list, the extra is read as a date, and -1 marks it as absent.
		if (userList == null) {
			Long selectDate = intent.getLongExtra("SI_CONTROL_VALUE", -1);
			if (selectDate != -1) {
				Calendar calendar = Calendar.getInstance();
					// Adds the current hour plus one, in milliseconds, to the passed time. At
					// 14:xx that adds 15 × 3,600,000 = 54,000,000 ms.
					selectDate = selectDate + (calendar.get(Calendar.HOUR_OF_DAY) + 1) * (60 * 60 * 1000);
				selectedParamMap.put("ESDateBox", selectDate);
			}
		} else {
			selectedParamMap.put(controlName, userList);
		}
	}

	public void doFunctionAction() {
		viewMgr.doFunctionAction();
	}

	public void layoutAllViews(List<ESExtendItem> extendItemList) {
		viewMgr.layoutAllViews(extendItemList);
	}

	public String getFunctionCommitData() {
		return viewMgr.getFunctionCommitData();
	}

	@Override
	public void handleMessage(int action, Response response) {
		super.handleMessage(action, response);
		SiMessage message = (SiMessage) response.getResult();
		// Push cards are shown only when the screen was not opened from a shortcut. A null message
		// and any shortcut entry both just log the warning.
		if (message != null && isFromShortCut == false) {
			viewMgr.getMainViewFlipper().dealPushMsgCard(message);
		} else {
			MyLog.warn(getClass(), "SI Push Message is null");
		}
	}

	@Override
	public int[] getMessageTypes() {
		return new int[] { MsgTypes.SI_MSG };
	}

	/**
	 * 设置选中监听
	 */
	public void setContactSelectListener(int requestCode, OnContactSelectListener contactSelectListener) {
		contactSelectListeners.put(requestCode, contactSelectListener);
	}

	public interface OnContactSelectListener {
		public void onSelectedBack(List<UserModel> models);
	}
	
	/**
	 * 体验账号退出监听
	 */
	public interface OnTestBackListener{
		public void onTestBack();
	}
	
	/**
	 * Sends the logout request asynchronously and ignores its result, since every callback is
	 * empty. It then resets the experience flag and logs in again without waiting for the logout
	 * to finish.
	 */
	private void exitExpAccount(){
		Request request = new Request();
		request.setServiceCode(330006);
		LoginoutModel requestModel = new LoginoutModel();
		requestModel.setUserId(getSp().getString(SPConfig.LOG_USER_ID, ""));
		request.putParam(requestModel);
		asyncMessage(request, new AsyncTask.TaskCallback() {

			@Override
			public Object doInBackground(Object... params) {
				return requestMessage((Request) params[0]);
			}

			@Override
			public void onPostExecute(Object result) {
			}

			@Override
			public void onError(Exception result) {
			}

			@Override
			public void onPreExecute() {
			}
		});
		
		/**
		 * 做一次重新登录
		 */
		getSp().setString(SPConfig.IS_EXPERIENCE_ACCOUNT,"N");
		getSp().setString(SPConfig.IS_LOGIN_FRON_APPLIST, "Y");
		String username = getSp().getString(SPConfig.LOG_USER_NAME, "");
		String userpsw = getSp().getString("USER_PASSWORD_KEY", "");
		String tpk = getSp().getString("tourist.phone", "");
		// With no stored tourist phone, the saved name and password are submitted again. With one,
		// the tourist credentials are cleared and the process is killed.
		if(StringUtils.isEmpty(tpk)) {
			loginSubmit(userpsw, username, 0);
		} else {
			getSp().setString("tourist.phone", "");
			getSp().setString("tourist.password", "");
			this.showToastShort("游客用户体验后需要重新登录...");
			Process.killProcess(Process.myPid());
		}
		
	}

}
