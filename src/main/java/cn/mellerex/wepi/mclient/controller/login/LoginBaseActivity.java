/*
 * Base Activity for the shared login flow. Every loginSubmit overload ends in one AsyncTask, which
 * calls LoginUtile.loginSubmit on a worker thread and then branches on the result code. A success
 * leads to post-login setup, the device-invalid codes lead to DeviceValidateActivity, and anything
 * else shows an error toast. After success, competenceSubmit starts a background enterprise-data
 * request, broadcasts a local login intent, starts the heartbeat service, and may open
 * FragmentTabsPager and finish. getUserCompanyAll, removeCompany, dissolutionCompany and
 * changeCompany fetch the user's company list, pick or ask for a company, and log in again. Flags
 * in fields and values in getSp() preferences carry state between these steps.
 */
package cn.mellerex.wepi.mclient.controller.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.FragmentTabsPager;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SelectCompanyDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.contacts.ContactUpdateUtils;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.CompanyModel;
import cn.mellerex.wepi.mclient.model.vo.LoginModel;
import cn.mellerex.wepi.mclient.model.vo.MyCompanyModel;
import cn.mellerex.wepi.mclient.platform.service.AndroidHeartBeatService;
import cn.mellerex.wepi.mclient.utils.CompanyChangeUtil;
import cn.mellerex.wepi.mclient.utils.FileCacheUtil;
import cn.mellerex.wepi.mclient.utils.MyLog;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.security.MD5;

import java.util.ArrayList;

/**
 * 基类登录页面封装公共登录操作<br>
 * 登录/登录成功回调<br>
 * 选择企业<br>
 * 企业配置<br>
 * 下载错误码表<br>
 * 切换企业<br>
 * 
 * @see cn.mellerex.wepi.mclient.controller.login.LoginActivity
 */
@SuppressLint("DefaultLocale")
public class LoginBaseActivity extends BaseActivity {

	private static final String TAG = "LoginBaseActivity";
	/**
	 * Static, so it is shared by every instance; the failure paths in getUserCompanyAll reset it
	 * to false so another login attempt can start.
	 */
	public static boolean loginProcessIn = false;
	/**
	 * Result code treated as success in the login callback; the two codes below send the user to
	 * device validation instead of showing an error.
	 */
	public final int SERVER_SUCESS = 0;
	public final int DEVICE_INVALIDATE = 200118;
	public final int DEVICE_INVALIDATE_NO_COMP = 200122;
	/**
	 * When true, a failed login reopens LoginActivity. It is never reset, so it also applies to
	 * later logins on the same instance.
	 */
	private boolean errorInPageLogin = false;
	/**
	 * Credentials that login(companyId, account) submits. Nothing in this class assigns them, so
	 * they must be set before login() runs.
	 */
	public String pas;

	public String user;
	/**
	 * Defaults to true; when false, the login callback leaves the progress dialog open.
	 */
	private boolean isSpdDim = true;

	private Context mContext;

	/**
	 * Passed to LoginUtile.loginSubmit. Only the overloads that take saveMsgIsSameLastTime change
	 * it; all others reuse the last value.
	 */
	private boolean saveIsSameLastTime = false;

	@Override
	public void initView() {
	}

	/**
	 * Stores the flag and then uses the two-argument path, so finish is 0 and the password is
	 * encoded.
	 */
	public void loginSubmit(String pwd, String account, boolean failInPageLogin) {
		this.errorInPageLogin = failInPageLogin;
		this.loginSubmit(pwd, account);
	}

	/**
	 * Same as above, and also records whether the progress dialog is closed when the result
	 * arrives.
	 */
	public void loginSubmit(String pwd, String account, boolean failInPageLogin, boolean spd_dim) {
		this.errorInPageLogin = failInPageLogin;
		this.isSpdDim = spd_dim;
		this.loginSubmit(pwd, account);
	}

	/**
	 * 处理用户企业信息完成登录操作，加载完信息后自动关闭当前Activity
	 * 
	 * @param pwd
	 * @param account
	 */
	public void loginSubmit(String pwd, String account) {
		// A finish value of 0 makes the activity close itself after company configuration
		// succeeds.
		this.loginSubmit(pwd, account, 0);
	}

	/**
	 * nullData is ignored; this goes through the overload below with pwdEncod true and finish 0.
	 */
	public void loginSubmit(String pwd, String account, boolean saveMsgIsSameLastTime, int nullData) {
		this.loginSubmit(pwd, account, saveMsgIsSameLastTime, nullData, true);
	}

	public void loginSubmit(String pwd, String account, boolean saveMsgIsSameLastTime, int nullData, int finish) {
		this.loginSubmit(pwd, account, saveMsgIsSameLastTime, nullData, true, finish);
	}

	/**
	 * nullData is ignored; the finish value is passed through unchanged to the core overload.
	 */
	public void loginSubmit(String pwd, String account, boolean saveMsgIsSameLastTime, int nullData, boolean pwdEncod, int finish) {
		this.saveIsSameLastTime = saveMsgIsSameLastTime;
		this.loginSubmit(pwd, account, finish, pwdEncod);
	}

	public void loginSubmit(String pwd, String account, boolean saveMsgIsSameLastTime, int nullData, boolean pwdEncod) {
		this.saveIsSameLastTime = saveMsgIsSameLastTime;
		this.loginSubmit(pwd, account, 0, pwdEncod);
	}

	public void loginSubmit(String pwd, String account, int finish) {
		this.loginSubmit(pwd, account, finish, true);
	}

	/**
	 * Core login. beforeLogin runs on the calling thread before the task starts. needFinish is
	 * used only on success, and pwdEncode is handed to LoginUtile.
	 */
	public void loginSubmit(final String pwd, final String account, final int needFinish, final boolean pwdEncode) {
		// Logs the account but prints a fixed mask in place of the password.
		Log.d(TAG, String.format("login %s = %s , %s = %s", "user", account, "pas", "******"));

		// Stored so that the anonymous task's callbacks use this Activity as their Context.
		mContext = this;
		beforeLogin();
		new AsyncTask<Void, Void, Response>() {
			protected void onPostExecute(Response result) {
				if (isSpdDim) {
					SimpleProgressDialog.dismiss();
				}
				// Cleared before branching, so every outcome, including a null result, allows a
				// new attempt.
				LoginActivity.loginProcessIn = false;
				if (result != null && result.getResultCode() == SERVER_SUCESS) {
					competenceSubmit(needFinish);
				} else if (result != null && (result.getResultCode() == DEVICE_INVALIDATE||result.getResultCode() == DEVICE_INVALIDATE_NO_COMP)) {
					// Device validation receives the account, the password exactly as passed in,
					// and the result code, so it can retry. This activity then finishes.
					Intent intent = new Intent(mContext, DeviceValidateActivity.class);
					intent.putExtra("phone", account);
					intent.putExtra("pas", pwd);
					intent.putExtra("resultCode", result.getResultCode());
					startActivity(intent);
					finish();
				} else {
					// A null result means no response object, so a generic message is used instead
					// of a lookup by code.
					String errorInfo = "登录失败，请重试";
					if (result != null)
						errorInfo = getErrorMsg(mContext, result.getResultCode());
					WepiToastUtil.showShort(mContext, errorInfo);
					if (errorInPageLogin) {
						startActivity(new Intent(mContext, LoginActivity.class));
					}
				}
				// Runs after every branch, including failures and a null result, so subclasses see
				// each attempt.
				onLoginCompleted(account, result);
			}

			@Override
			protected Response doInBackground(Void... params) {
				// Reads saveIsSameLastTime when the task runs, so it uses the value set by the
				// overload that started this login.
				return LoginUtile.loginSubmit(mContext, pwd, account, saveIsSameLastTime, pwdEncode);
			}
		}.execute();
	}

	/**
	 * 完成登录事件及逻辑<br>
	 * 
	 * @param account
	 *            登录用户帐号
	 * @param result
	 *            登录结果
	 */
	protected void onLoginCompleted(String account, Response result) {
		// Hook for subclasses; the base version only logs.
		Log.d(TAG, "完成登录操作...");
	}

	/**
	 * 企业配置
	 * 
	 * @param finish
	 */
	private void competenceSubmit(int finish) {
		// Fire-and-forget request; competenceSubmit continues without waiting for its result.
		getEntData();
		// Closes the dialog even when isSpdDim was false and the login callback left it open.
		SimpleProgressDialog.dismiss();
		// A case-insensitive "Y" is reset to "N" so the app-list path runs only once. That path
		// refreshes contacts for the company and does not open the home screen.
		if ("Y".equalsIgnoreCase(getSp().getString(SPConfig.IS_LOGIN_FRON_APPLIST, ""))) {
			getSp().setString(SPConfig.IS_LOGIN_FRON_APPLIST, "N");
			ContactUpdateUtils.changeCompany(LoginBaseActivity.this, new ContactUpdateUtils.ICallBack() {

				@Override
				public void refresh() {
				}
			});
			triggerSuccessCallback();
		} else {
			// The success callback runs before FragmentTabsPager starts, so the login broadcast is
			// sent before the home screen opens.
			triggerSuccessCallback();

			// 企业配置完成，跳转到首页进行操作。
			LoginBaseActivity.this.startActivity(new Intent(LoginBaseActivity.this, FragmentTabsPager.class));
		}
		// Only 0 finishes the activity; changeCompany passes 1 so the current screen stays open.
		if (finish == 0) {
			finish();
		}
	}
	
	/**
	 * Reads the identity that the login wrote to preferences; each missing value becomes an empty
	 * string.
	 */
	private void triggerSuccessCallback() {
		String account = getSp().getString(SPConfig.LOG_USER_NAME, "");
		String userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		String cmpId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		
		onLoginSuccess(account, userId, cmpId);
	}
	
	/**
	 * Hook called on the UI thread just before the login task starts; empty by default.
	 */
	protected void beforeLogin() {}

	protected void onLoginSuccess(String account, String userId, String companyId) {
		Log.d(TAG, account + "登陆成功");
		// Nickname and logo token feed LoginUtile.exportUserHeaderImageURL; the logo token is
		// stored per user id.
		String nickName = getSp().getString("LOG_USER_REALNAME", "");
		
		String headerToken = getSp().getStringByUserId(userId, SPConfig.LOG_USER_LOGO, "");

		Intent intent = new Intent("wepi_action_login");
		intent.putExtra("userId", userId);
		intent.putExtra("cmpId", companyId);
		intent.putExtra("realName", getSp().getString("LOG_USER_REALNAME", ""));
		intent.putExtra("account", account);
		intent.putExtra("userLogo",LoginUtile.exportUserHeaderImageURL(account, nickName, headerToken));
		// Sent synchronously, so registered local receivers have handled the login before the
		// heartbeat service is started with ACTION_START.
		LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
		startService(new Intent(this, AndroidHeartBeatService.class).setAction(AndroidHeartBeatService.ACTION_START)); // 登录后开启长连接
	}

	/**
	 * 请求当前用户所在企业的数据（不写入数据库）
	 */
	private void getEntData() {
		// Asks for the current company's data with insertDataDB set to "NO". Every callback is
		// empty, so both the response and any error are discarded.
		final Request req = new Request();
		req.setServiceCode(260023);
		req.setExtend("userId", getSp().getString(SPConfig.LOG_USER_ID, ""));
		req.setExtend("companyId", getSp().getString(SPConfig.LOG_USER_COMPANY_ID, ""));
		req.setExtend("insertDataDB", "NO");
		asyncMessage(req, new cn.mellerex.wepi.mclient.utils.AsyncTask.TaskCallback() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Object result) {
			}

			@Override
			public void onError(Exception result) {
			}

			@Override
			public Object doInBackground(Object... params) {
				return requestMessage(req);
			}
		});
	}

	/**
	 * 处理用户登录后的公司信息，切换成住公司并登陆
	 * 
	 * @param companyId
	 * @param finish
	 */
	public void loginToChangeCompany(String companyId, int finish) {
		// 记录登录的公司信息
		getSp().setString(SPConfig.LOG_USER_COMPANY_ID, companyId);

		// 获得公司信息成功
		getSp().setString(SPConfig.SUCCESS_GET_COMPANY_ID, "Y");

		// 获取本地用户名密码
		String userName = getSp().getString("USER_NAME_KEY", "");
		// Stored credentials from an earlier login. Both are needed to log in again after the
		// company switch.
		String password = getSp().getString("USER_PASSWORD_KEY", "");

		// The company id and the success flag were already written above, so they stay updated
		// even when this returns early.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
			WepiToastUtil.showShort(LoginBaseActivity.this, "切换错误请重试");
			SimpleProgressDialog.dismiss();
			return;
		}

		// Runs at the same time as the login below; the login does not wait for the error-code
		// table.
		checkRemoteFile();

		// 企业切换后重新登录
		loginSubmit(password, userName, true, 0, finish);

		// Called right after the login task is started, not after it finishes.
		logoutIM();
	}

	/**
	 * 使用默认finish处理
	 * 
	 * @param companyId
	 */
	public void loginToChangeCompany(String companyId) {
		// Uses finish 0, so the activity closes after the new login succeeds.
		this.loginToChangeCompany(companyId, 0);
	}

	/**
	 * Downloads the error-code table only when it is not already cached. onPostExecute ignores the
	 * Boolean, so a failed save shows no toast; only an exception shows one.
	 */
	public void checkRemoteFile() {
		asyncMessage(null, new cn.mellerex.wepi.mclient.utils.AsyncTask.TaskCallback() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Object data) {

			}

			@Override
			public void onError(Exception data) {
				WepiToastUtil.showLong(LoginBaseActivity.this, "数据初始化失败");
			}

			@Override
			public Object doInBackground(Object... params) {
				// 本地没有错误码表时下载
				if (!FileCacheUtil.existsFile(LoginBaseActivity.this, Config.URL_CODE_ERROR)) {
					// A failed save returns false and leaves the file missing, so the next call
					// tries again.
					if (!FileCacheUtil.save(LoginBaseActivity.this, Config.URL_CODE_ERROR)) {
						MyLog.debug(getClass(), "错误码表下载失败....");
						return false;
					}
					MyLog.debug(getClass(), "错误码表下载成功....");
				}

				return true;
			}
		});
	}

	/**
	 * 获得用户所有所属企业
	 * 
	 * @param pwd
	 * @param account
	 */
	@SuppressLint("DefaultLocale")
	public void getUserCompanyAll(final String pwd, final String account, final boolean is2LoginActivity) {
		// Requests the user's companies, sending the mobile number and the lowercase hex MD5 of
		// the password.
		final Request req = new Request();
		req.setServiceCode(200028);
		LoginModel lm = new LoginModel();
		lm.setMobile(account);
		lm.setPwd(MD5.digestByMd5(pwd.toString().getBytes()).toLowerCase());
		req.putParam(lm);
		// req is passed to asyncMessage and arrives as params[0] in doInBackground.
		asyncMessage(req, new cn.mellerex.wepi.mclient.utils.AsyncTask.TaskCallback() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Object result) {
				Response resp = (Response) result;
				// Success here is checked against Config.WEPI_HTTP_STATUS, not SERVER_SUCESS.
				if (resp != null && Config.WEPI_HTTP_STATUS == resp.getResultCode()) {
					ArrayList<CompanyModel> companyList = (ArrayList<CompanyModel>) resp.getResultList();

					String companyId = "";
					// companyId is filled only when there is exactly one company; a null or empty
					// list leaves it empty.
					if (companyList != null && companyList.size() == 1) {
						companyId = companyList.get(0).companyId;
					}

					// 判断用户是否属于多个企业
					if (companyList != null && (companyList == null || companyList.size() != 0) && (companyList == null || companyList.size() != 1)) {
						// 用户属于多个企业
						if (companyList != null && companyList.size() > 1) {
							// Reached only when the list is non-null and has more than one
							// company.
							SimpleProgressDialog.dismiss();
							// 切换默认选择企业
							String currentCompanyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
							// The remembered company is keyed by account here and in login(), but
							// by userId in changeCompany.
							String successGetComId = getSp().getStringByUserId(account, SPConfig.SUCCESS_GET_COMPANY_ID, "");

							// Auto-login needs the remembered id to match the current company id
							// and also appear in the list, ignoring case. For example, remembered
							// "A", current "a" and a list containing "A" gives true.
							boolean isAutoLogin = false;
							if (successGetComId.equalsIgnoreCase(currentCompanyId)) {
								for (CompanyModel comp : companyList) {
									if (successGetComId.equalsIgnoreCase(comp.companyId)) {
										isAutoLogin = true;
									}
								}
							}

							// 获取用户成功登录企业id不为空
							if (!StringUtils.isEmpty(successGetComId) && isAutoLogin) {
								// This path logs in with the pwd and account arguments, not with
								// the user and pas fields.
								getSp().setString(SPConfig.LOG_USER_COMPANY_ID, successGetComId);

								// 登录进入主页
								LoginBaseActivity.this.loginSubmit(pwd, account, true, 0);

							}
							// 显示企业选择dialog
							else {
								// When the user picks a company, its id is remembered for this
								// account and login() runs, which submits the user and pas fields.
								SelectCompanyDialog.getInstance().showSelectCompanyDialog(LoginBaseActivity.this, false, companyList,
										new SelectCompanyDialog.WepiDialogClickListener() {

											@Override
											public void onClick(View view, int position, String items) {

												SimpleProgressDialog.show(LoginBaseActivity.this);
												getSp().setStringByUserId(account, SPConfig.SUCCESS_GET_COMPANY_ID, items);
												login(items, account);
											}
										});
							}
						}

					}
					// 只属于一个企业或没有企业，直接登录
					else {
						// Covers a null list, an empty list and a single company; for the first
						// two, login runs with an empty company id.
						login(companyId, account);
					}
				} else {
					// Error path: clears the in-progress flag, closes the dialog and shows the
					// server message for the code when one is available.
					loginProcessIn = false;
					SimpleProgressDialog.dismiss();
					String errorInfo = "获取用户企业失败，请点击登录重新获取！";
					if (resp != null)
						errorInfo = getErrorMsg(LoginBaseActivity.this, resp.getResultCode());

					WepiToastUtil.showLong(LoginBaseActivity.this, errorInfo);
					
					// With is2LoginActivity set, goes back to LoginActivity with isAutoGetPwd and
					// closes this screen.
					if (is2LoginActivity) {
						Intent tent = new Intent(LoginBaseActivity.this, LoginActivity.class);
						tent.putExtra("isAutoGetPwd", true);
						startActivity(tent);
						finish();
					}
				}
			}

			@Override
			public void onError(Exception result) {
				// Exception path; same handling as the error branch, but always with the generic
				// message.
				loginProcessIn = false;
				SimpleProgressDialog.dismiss();
				WepiToastUtil.showLong(LoginBaseActivity.this, "获取用户企业失败，请点击登录重新获取！");
				
				if (is2LoginActivity) {
					Intent tent = new Intent(LoginBaseActivity.this, LoginActivity.class);
					tent.putExtra("isAutoGetPwd", true);
					startActivity(tent);
					finish();
				}
			}

			@Override
			public Object doInBackground(Object... params) {
				return requestMessage((Request) params[0]);
			}
		});
	}

	/**
	 * 以企业进行登录
	 * 
	 * @param companyId
	 * @param account
	 */
	public void login(String companyId, String account) {
		// Saves the chosen company as current and as remembered for this account, then submits the
		// pas and user fields with saveIsSameLastTime true and finish 0.
		getSp().setString(SPConfig.LOG_USER_COMPANY_ID, companyId);
		getSp().setStringByUserId(account, SPConfig.SUCCESS_GET_COMPANY_ID, companyId);
		LoginBaseActivity.this.loginSubmit(pas, user, true, 0);
	}

	// ////////////////////////删除企业///////////////////////////////

	/**
	 * 删除企业使用
	 * 
	 * @param response
	 */
	public void removeCompany(Response response) {
		// Acts only when the event is for the signed-in user and the removed company is the
		// current one; in every other case nothing happens.
		String cmpId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		String rComID = response.getExtend("companyId");
		String rCompName = response.getExtend("companyName");
		String relevatUserId = response.getExtend("relevatUserId");
		final String userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		if (userId.equals(relevatUserId)) {
			if (cmpId.equals(rComID)) {
				String format = String.format(getResources().getString(R.string.remove_company_info), rCompName);
				final ConfirmDialog dialog = new ConfirmDialog(this, getResources().getString(R.string.prompt_text), format, false);
				dialog.show();
				// Confirming closes the dialog and fetches the company list again through
				// changeCompany.
				dialog.setOKListener(new ConfirmDialog.ButtonOKListener() {

					@Override
					public void onResult() {
						dialog.dismiss();
						changeCompany();
					}
				});
			}
		}
	}

	/**
	 * Uses the stored username and password, hashed the same way as in getUserCompanyAll, to ask
	 * for the company list again. Then it logs in to a company through loginToChangeCompany with
	 * finish 1.
	 */
	private void changeCompany() {
		final String userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		final String account = getSp().getString("USER_NAME_KEY", "");
		String pwd = getSp().getString("USER_PASSWORD_KEY", "");
		pwd = MD5.digestByMd5(pwd.toString().getBytes()).toLowerCase();
		final MyCompanyModel companyModel = new MyCompanyModel(account, pwd);
		// The extra Object argument is a placeholder; doInBackground builds its own request.
		cn.mellerex.wepi.mclient.utils.AsyncTask.getInstance().execute(new cn.mellerex.wepi.mclient.utils.AsyncTask.TaskCallback() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Object result) {
				Response resp = (Response) result;

				if (resp != null && Config.WEPI_HTTP_STATUS == resp.getResultCode()) {
					ArrayList<CompanyModel> companyList = (ArrayList<CompanyModel>) resp.getResultList();

					String tempCompanyId = "";
					// With no companies left, the remembered id is cleared and the login runs with
					// an empty company id.
					if (companyList != null && companyList.size() == 0) {
						getSp().setStringByUserId(userId, SPConfig.SUCCESS_GET_COMPANY_ID, tempCompanyId);// 先把选择的企业id清空
						CompanyChangeUtil.clearCompanySharedPreferences(tempCompanyId);
						loginToChangeCompany(tempCompanyId, 1);
					} else if (companyList != null && companyList.size() == 1) {
						tempCompanyId = companyList.get(0).companyId;
						getSp().setStringByUserId(userId, SPConfig.SUCCESS_GET_COMPANY_ID, tempCompanyId);
						CompanyChangeUtil.clearCompanySharedPreferences(tempCompanyId);
						loginToChangeCompany(tempCompanyId, 1);
					} else if (companyList != null && companyList.size() > 1) {
						// 显示企业选择dialog
						SelectCompanyDialog.getInstance().showSelectCompanyDialog(LoginBaseActivity.this, false, companyList, new SelectCompanyDialog.WepiDialogClickListener() {
							@Override
							public void onClick(View view, int position, String companyId) {
								// Runs only after the user picks a company in the dialog.
								getSp().setStringByUserId(userId, SPConfig.SUCCESS_GET_COMPANY_ID, companyId);
								CompanyChangeUtil.clearCompanySharedPreferences(companyId);
								loginToChangeCompany(companyId, 1);
							}
						});
					}

					// Runs right after the branches above, before any dialog choice;
					// loginToChangeCompany also calls logoutIM.
					logoutIM();
				} else {
					WepiToastUtil.showLong(LoginBaseActivity.this, "获取用户企业失败,请重新登录");
					// Both a failed response and an exception show a toast and call exit().
					exit();
				}
			}

			@Override
			public void onError(Exception result) {
				WepiToastUtil.showLong(LoginBaseActivity.this, "获取用户企业失败,请重新登录");
				exit();
			}

			@Override
			public Object doInBackground(Object... params) {
				Request mRequest = new Request();
				mRequest.setServiceCode(200028);
				mRequest.putParam(companyModel);
				return ServiceFacade.App.callService(mRequest);
			}
		}, new Object());
	}

	/**
	 * 解散企业使用
	 * 
	 * @param response
	 */
	public void dissolutionCompany(Response response, NoticeCallbackMethod nCallbackMethod) {
		// Stored in a field, so later calls to the one-argument overload also use this callback.
		this.nCallbackMethod = nCallbackMethod;
		dissolutionCompany(response);
	}

	public void dissolutionCompany(Response response) {
		String cmpId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		String rComID = response.getExtend("companyId");
		response.getExtend("companyName");
		getSp().getString(SPConfig.LOG_USER_NAME, "");
		getSp().getString(SPConfig.LOG_USER_NAME, "");
		getSp().getString(SPConfig.LOG_USER_ID, "");

		// 解散的是当前的企业
		if (cmpId.equals(rComID)) {
			// Preferences for the dissolved company are cleared before the dialog is shown, not
			// after the user confirms.
			CompanyChangeUtil.clearCompanySharedPreferences(cmpId);
			String format = getResources().getString(R.string.dissolution_company_info);
			final ConfirmDialog dialog = new ConfirmDialog(this, getResources().getString(R.string.prompt_text), format, false);
			dialog.show();
			dialog.setOKListener(new ConfirmDialog.ButtonOKListener() {

				@Override
				public void onResult() {
					dialog.dismiss();
					changeCompany();
				}
			});
		} else {
			// For a company other than the current one, the callback, if set, is called with false
			// and nothing else happens.
			if (null != nCallbackMethod) {
				nCallbackMethod.dissolutionCompanyCallbackMethod(false);
			}
		}
	}

	/**
	 * Null unless the two-argument dissolutionCompany set it; this class only ever calls it with
	 * false.
	 */
	public NoticeCallbackMethod nCallbackMethod;

	public interface NoticeCallbackMethod {
		void dissolutionCompanyCallbackMethod(boolean noticeWlwFinish);
	}

}
