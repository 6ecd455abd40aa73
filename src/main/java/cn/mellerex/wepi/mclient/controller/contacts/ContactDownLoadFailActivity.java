/*
 * Lets the user retry a failed company-contacts download. The button sends service 260012, and
 * only when the response's RETURN extra equals ConstContactFragment.RETURN_RECOMAND_PERSON does it
 * chain a second request, service 260030, for the user's contact permission. One progress dialog
 * spans both requests and is dismissed by whichever callback ends the chain. On success the
 * permitted org ids are saved per user in shared preferences. The activity then replaces itself
 * with either a contact browser or an SMS multi-select contact picker, chosen by the goPageMake
 * extra.
 */
package cn.mellerex.wepi.mclient.controller.contacts;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.dao.UserInfoDao;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.ContactRequest;
import cn.mellerex.wepi.mclient.model.vo.UserInfoDeatilModel;
import cn.mellerex.wepi.mclient.model.vo.UserInformResult;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.StringUtils;

public class ContactDownLoadFailActivity extends BaseActivity implements
		View.OnClickListener {
	private Button downLoadBtn;
	private TextView tv;
	/**
	 * Routing flag read from the launching intent. A value of 1 opens the SMS multi-select picker
	 * after success, and any other value opens the contact browser; it stays 0 when the extra is
	 * absent.
	 */
	private int goPageMake = 0;
	private String userId;

	@Override
	public void initView() {
		setContentView(R.layout.activity_const_contact_fail);
		// initUI must run before initTitle, because customHome looks up the company name using the
		// userId that initUI loads.
		initUI();
		initTitle();
		initListener();

	}

	private void initTitle() {
		customHome();
	}

	private void initUI() {
		downLoadBtn = (Button) findViewById(R.id.downloadBtn);
		userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		goPageMake = getIntent()
				.getIntExtra("goPageMake", goPageMake);
	}

	private void initListener() {
		downLoadBtn.setOnClickListener(this);
	}

	private void customHome() {
		UserInformResult result = UserInfoDao
				.getUserInofByuserId(userId);
		String title = "";
		// Falls back to the app name when there is no user record, no company name, or an empty
		// company name; otherwise the company name titles the bar.
		if ((result == null) || (result.getCompanyName() == null)) {
			title = getString(R.string.app_name);
		} else if (result.getCompanyName().equals("")) {
			title = getString(R.string.app_name);

		} else {
			title = result.getCompanyName();
		}
		setActionBarTitle(title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.downloadBtn:
			downLoadContact();
			break;
		}
	}

	public void downLoadContact() {
		Request mRequest = new Request();
		mRequest.setServiceCode(260012);
		asyncMessage(mRequest, new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {
				SimpleProgressDialog.show(ContactDownLoadFailActivity.this,
						"下载中...");
			}

			@Override
			public void onPostExecute(Object result) {

				Response resp = (Response) result;
				// The first step's success is judged by the RETURN extra, not the result code. The
				// dialog is left open on this path because getUserContactPermission dismisses it
				// when the chain ends.
				if (resp != null
						&& resp.getExtend(ConstContactFragment.RETURN) != null
						&& ConstContactFragment.RETURN_RECOMAND_PERSON
								.equals(resp
										.getExtend(ConstContactFragment.RETURN))) {
					getUserContactPermission();
				} else {
					SimpleProgressDialog.dismiss();
					WepiToastUtil.showShort(ContactDownLoadFailActivity.this,
							"企业通讯录下载失败！");
				}
			}

			// On error the progress dialog from onPreExecute is dismissed and a failure message
			// is shown.
			@Override
			public void onError(Exception result) {
				SimpleProgressDialog.dismiss();
				WepiToastUtil.showShort(ContactDownLoadFailActivity.this,
						"企业通讯录下载失败！");
			}

			@Override
			public Object doInBackground(Object... params) {
				return requestMessage((Request) params[0]);
			}
		});
	}

	private void getUserContactPermission() {
		Request mRequest = new Request();
		mRequest.setServiceCode(260030);
		userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		String companyId = getSp()
				.getString(SPConfig.LOG_USER_COMPANY_ID, "");
		UserInfoDeatilModel model = new UserInfoDeatilModel();
		model.setPersonId(userId);
		model.setCompanyId(companyId);
		mRequest.putParam(model);
		asyncMessage(mRequest, new AsyncTask.TaskCallback() {
			// Left empty because the dialog shown by downLoadContact is still on screen.
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(Object result) {
				Response resp = (Response) result;
				SimpleProgressDialog.dismiss();
				if ((resp != null) && (Config.WEPI_HTTP_STATUS == resp.getResultCode())) {
					UserInformResult afterLogin = (UserInformResult) resp.getResult();
					// The permitted org ids are joined with a comma separator and passed through
					// stringIntercept before being stored under this user's key.
					String userContactPermission = StringUtils.arryToString(afterLogin.viewOrgAndUserIds.orgIds,",");
					userContactPermission = StringUtils.stringIntercept(userContactPermission);
					getSp().setStringByUserId(userId, "USER_CONTACT_PERMISSION_BY_USERID",
							userContactPermission);
					// Records in SP_IS_FIRST_ENTER_CONST which user last completed the download.
					getSp().setString("SP_IS_FIRST_ENTER_CONST", userId);
					WepiToastUtil.showShort(ContactDownLoadFailActivity.this,
							"企业通讯录下载成功！");
					if (1 == goPageMake) {
						goPageMake = 0;
						goSeleContactPageSms();
					} else {
						goContactPage();
					}
				} else {
					WepiToastUtil.showShort(ContactDownLoadFailActivity.this,
							"企业通讯录下载失败！");
				}
			}

			@Override
			public void onError(Exception result) {
				SimpleProgressDialog.dismiss();
				WepiToastUtil.showShort(ContactDownLoadFailActivity.this,
						"企业通讯录下载失败！");
			}

			@Override
			public Object doInBackground(Object... params) {
				Response resp = requestMessage((Request) params[0]);
				return resp;
			}
		
			});
	}

	/**
	 * Both navigation methods request the "E" user type and call finish, so this failure screen
	 * does not stay on the back stack.
	 */
	private void goContactPage() {
		Intent mIntent = new Intent(this, ShowContactActivity.class);
		ContactRequest mRequest = new ContactRequest();
		mRequest.setShowUserType("E");
		mIntent.putExtra(ContactRequest.KEY, mRequest);
		startActivity(mIntent);
		finish();
	}

	private void goSeleContactPageSms() {
		Intent mIntent = new Intent(this, ContactActivity.class);
		ContactRequest mRequest = new ContactRequest();
		mRequest.setShowUserType("E");
		mRequest.setmFucntionType("FUN_MANY_SEND_SMS");
		mRequest.setSelect(true);
		mIntent.putExtra(ContactRequest.KEY, mRequest);
		startActivity(mIntent);
		finish();
	}
}
