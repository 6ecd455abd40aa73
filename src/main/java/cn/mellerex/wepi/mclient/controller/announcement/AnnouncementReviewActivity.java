/*
 * Previews a new announcement and publishes it when the user confirms. initLogicService fills the
 * preview from intent extras, today's date and the user's real name. The confirm button then
 * builds a publish request from account values in shared preferences plus the displayed title and
 * content. On a zero result code it sets RESULT, notifies observers with
 * ANOUNCEMENT_AUTOUPDATA_MSG so they can refresh, and closes. Otherwise it shows a failure toast
 * and stays open.
 */
package cn.mellerex.wepi.mclient.controller.announcement;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.MsgTypes;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.AnnouncementPublishModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.MessageObservable;

import com.umeng.analytics.MobclickAgent;

/**
 * 通知公告 预览
 * 
 */
public class AnnouncementReviewActivity extends BaseActivity {
	/**
	 * The result code that counts as a successful publish in onPostExecute.
	 */
	static final int PUBLISH_SUCESS = 0;
	private TextView titleTv;
	private TextView contentTv;
	private TextView publishDateTv;
	private TextView publishPersonTv;
	/**
	 * Passed to setResult after a successful publish, so the caller can tell it apart.
	 */
	public static final int RESULT = 2;
	private Context context;

	@Override
	public void initView() {
		setContentView(R.layout.activity_announcement_review);
		initUI();
		initTitle();
		// context is read only inside click and callback code, so assigning it after initTitle
		// registers the listener still works.
		context = this;
		UmengEventConfig.collectUmengClickEvent(this, "F_010_040");
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		titleTv = (TextView) findViewById(R.id.notice_review_title_tv);
		contentTv = (TextView) findViewById(R.id.notice_review_content_tv);
		publishDateTv = (TextView) findViewById(R.id.notice_review_publishdate_tv);
		publishPersonTv = (TextView) findViewById(R.id.tv_notice_review_person);
	}

	/**
	 * 初始化服务逻辑
	 */
	@Override
	public void initLogicService() {
		String title = getIntent().getStringExtra("notice_title");
		String content = getIntent().getStringExtra("notice_content");
		titleTv.setText(title);
		contentTv.setText(content);
		publishDateTv.setText(DateUtils.getCurrentDateYmd());

		/** 获取当前用户名 */
		String name = getSp().getString("LOG_USER_REALNAME", "");
		// Names longer than six characters are cut to five plus "..."; e.g. an 8-character name
		// shows its first 5 then "...", while a 6-character name stays whole.
		if (name.length() > 6) {
			name = name.substring(0, 5) + "...";
		}
		publishPersonTv.setText(name);
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		setActionBarTitle(R.string.announce_new_review_title);
		setRightBtn(R.string.announce_review_comfirm, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opened here is dismissed in onPostExecute whether publishing
				// succeeded or not.
				SimpleProgressDialog.show(context);
				publishAnnounce();
			}
		});
	}

	/**
	 * 发布公告接口
	 */
	private void publishAnnounce() {
		Request request = new Request();
		// The request carries service code 280005 and, as its parameter, the model built below.
		request.setServiceCode(280005);
		final AnnouncementPublishModel requestModel = new AnnouncementPublishModel();
		requestModel.setCompanyId(getSp().getString(SPConfig.LOG_USER_COMPANY_ID, ""));
		requestModel.setCompanyName(getSp().getString(SPConfig.LOG_USER_COMPANY_NAME, ""));
		requestModel.setUserId(getSp().getString(SPConfig.LOG_USER_ID, ""));
		requestModel.setUserName(getSp().getString("LOG_USER_REALNAME", ""));
		// Title and content are read back from the preview views and trimmed, so the server gets
		// the text the user saw.
		requestModel.setAnnouncementTitle(titleTv.getText().toString().trim());
		requestModel.setAnnouncementContent(contentTv.getText().toString().trim());
		request.putParam(requestModel);

		asyncMessage(request, new AsyncTask.TaskCallback() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onError(Exception result) {
			}

			@Override
			public void onPostExecute(Object result) {
				SimpleProgressDialog.dismiss();
				Response res = (Response) result;
				SimpleProgressDialog.dismiss();
				// A null response counts as failure, the same as any nonzero result code.
				if (res != null && res.getResultCode() == PUBLISH_SUCESS) {
					WepiToastUtil.showShort(context, getString(R.string.common_submit_success));
					setResult(RESULT);
					MessageObservable.getInstance().notifyObservers(MsgTypes.ANOUNCEMENT_AUTOUPDATA_MSG, null);
					finish();
				} else {
					WepiToastUtil.showShort(context, getString(R.string.common_submit_fail));
				}
			}

			@Override
			public Object doInBackground(Object... params) {
				// Expects the Request as params[0], and its return value arrives in onPostExecute
				// as result.
				return requestMessage((Request) params[0]);
			}
		});

		// This event is recorded on every publish attempt, whatever the response.
		UmengEventConfig.collectUmengClickEvent(this, "F_010_040_01");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("F_010_040"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("F_010_040"); // 保证 onPageEnd 在 MobclickAgent.onPause 之前调用
		MobclickAgent.onPause(this);
	}
}
