/*
 * Shows the about screen: the app version, links to notices, the usage policy and a version check,
 * plus a badge with the unread notice count. initView finds the views, wires the clicks and calls
 * initNotice. initNotice loads the notice DAO and the user and company ids, then on a background
 * task either pulls notices from the server or recounts unread ones. unReadNotice counts unread
 * notices off the UI thread and shows or hides the badge. It runs again on each resume, after a
 * pull that returns notices, and after an apply-or-invite message.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.content.Intent;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.MsgTypes;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.login.ClausePrivacyActivity;
import cn.mellerex.wepi.mclient.controller.notice.NoticeActivity;
import cn.mellerex.wepi.mclient.controller.notice.NoticeUtile;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.NoticeDao;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.CompanyModel;
import cn.mellerex.wepi.mclient.model.db.EntNoticeModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.CheckVersionService;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.SystemUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Result code that reqNoticeData and handleMessageOnUi treat as success.
	 */
	private final int SERVER_SUCESS = 0;// 后台返回成功
	private NoticeDao noticDao;
	private TextView vHelp_tv;
	private TextView tvAboutVer;
	private TextView clauseTvA;
	private TextView check_version_tv;
	private String useId;
	private String companyId;
	private RelativeLayout notice_layout, check_version_layout;
	private TextView noticeNumber;
	private final static int SPOT_TYPE_NOTICE = 0;
	private final static int SPOT_TYPE_TEAM = 1;

	@Override
	public void initView() {

		setContentView(R.layout.activity_aboutwepi);
		tvAboutVer = (TextView) findViewById(R.id.tv_about_ver);
		tvAboutVer.setText(String.format(getString(R.string.about_ver), SystemUtils.getCurrentVersionName(this)));
		
		// about界面快速点击改变诊断标志位
		tvAboutVer.setOnClickListener(new View.OnClickListener() {
			// Taps on the version text so far: taps one to five raise it to 5, and the sixth tap
			// writes the flag and resets it to 0.
			private byte clickedCount = 0;
			@Override
			public void onClick(View v) {
				if (clickedCount == 5) {
					if (Config.DIAGNOSED) {
						showToastShort("重启应用退出诊断模式！！！");
					} else {
						showToastShort("重启应用进入诊断模式！！！");
					}
					// Writes the negation of the in-memory Config.DIAGNOSED, which is left
					// unchanged here, so every sixth tap before a restart writes the same value;
					// the toasts above ask for a restart.
					getSp().setBoolean("cn.mellerex.wepi.mclient.constant.SPConfig.FLAG_DIAGNOSED", !Config.DIAGNOSED);
					clickedCount = 0;
				} else {
					clickedCount++;
				}
			}
		});

		clauseTvA = (TextView) this.findViewById(R.id.tv_usagepolicy);
		// Underlines the usage-policy link text.
		TextPaint paint = clauseTvA.getPaint();
		paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
		paint.setAntiAlias(true);// 抗锯齿

		vHelp_tv = (TextView) findViewById(R.id.help_tv);
		check_version_tv = (TextView) findViewById(R.id.check_version);
		notice_layout = (RelativeLayout) findViewById(R.id.notice_layout);
		check_version_layout = (RelativeLayout) findViewById(R.id.check_version_layout);
		noticeNumber = (TextView) findViewById(R.id.tv_systemnotice_number);
		setActionBarTitle("关于");
		intListeners();
		// initNotice sets noticDao, useId and companyId, which getUnReadNotice reads; a count
		// taken before this would find noticDao null.
		initNotice();
		UmengEventConfig.collectUmengClickEvent(this,
				"I_040_050");
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// The notice row and the help text both open NoticeActivity, and the two version views
		// both run the same version check.
		case R.id.notice_layout:
			intent = new Intent(this, NoticeActivity.class);
			startActivity(intent);
			break;
		case R.id.help_tv:
			intent = new Intent(this, NoticeActivity.class);
			startActivity(intent);
			break;
		case R.id.check_version_layout:
			CheckVersionService.getInstance().checkVersionCode(this, true);
			break;
		case R.id.check_version:
			CheckVersionService.getInstance().checkVersionCode(this, true);
			break;

		case R.id.tv_usagepolicy:
			intent = new Intent(this, ClausePrivacyActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	private void intListeners() {
		clauseTvA.setOnClickListener(this);
		vHelp_tv.setOnClickListener(this);
		check_version_tv.setOnClickListener(this);
		notice_layout.setOnClickListener(this);
		check_version_layout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The subscription for the types from getMessageTypes is held only until onPause detaches
		// it.
		MessageObservable.getInstance().attach(this);
		unReadNotice();
		MobclickAgent.onPageStart("I_040_050");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MessageObservable.getInstance().detach(this);
		MobclickAgent.onPageEnd("I_040_050");
		MobclickAgent.onPause(this);
	}

	private void unReadNotice() {
		// Counts unread notices on a background task and updates the badge when done; errors are
		// ignored, so the badge keeps its previous state.
		asyncMessage(null, new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public Object doInBackground(Object... params) {
				return getUnReadNotice();
			}

			@Override
			public void onPostExecute(Object result) {
				getSp().getString(SPConfig.LOG_USER_ID, "");
				int unReadNoticeNum = ((Integer) result).intValue();
				// A positive count shows the number, while zero hides the badge; the count already
				// arrives capped at 99 by getUnReadNotice.
				if (unReadNoticeNum > 0) {
					noticeNumber.setText(String.valueOf((unReadNoticeNum)));
					noticeNumber.setVisibility(View.VISIBLE);
				} else {
					noticeNumber.setVisibility(View.GONE);
				}

			}

			@Override
			public void onError(Exception result) {
			}
		});
	}

	private int getUnReadNotice() {
		// Starts at the cap, so a list longer than 99 leaves it there: 150 unread notices give 99,
		// 40 give 40, and a null or empty result gives 0.
		int unReadNoticeNum = 99;
		// Time bound passed to the query, stored under the key useId_companyId; it is 0 when
		// nothing is stored.
		long earlyNoticeTime = getSp().getLongByUserId(useId + "_" + companyId, "ABOUT_WEPI_EARLY_NOTICE_TIME", 0);
		List<EntNoticeModel> unreadNotices = noticDao.queryUnReadNoticeList("false", useId, earlyNoticeTime);
		if (unreadNotices != null && unreadNotices.size() > 0) {
			if (unreadNotices.size() <= 99) {
				unReadNoticeNum = unreadNotices.size();
			}
		} else {
			unReadNoticeNum = 0;
		}
		return unReadNoticeNum;
	}

	private void initNotice() {
		noticDao = (NoticeDao) DaoFactory.getInstance().getDao(NoticeDao.class);
		companyId = getSp().getString(SPConfig.ORG_ID, "");
		useId = getSp().getString(SPConfig.LOG_USER_ID, "");
		asyncMessage(null, new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public Object doInBackground(Object... params) {
				// A last update time of "0" starts a server pull from time "0"; any other value
				// only recounts unread notices from the local store.
				String time = NoticeUtile.getLastUpdateTime(useId, companyId, noticDao);
				if (time.equals("0")) {
					reqNoticeData(time, useId, noticDao, false);
				} else {
					unReadNotice();
				}
				return time;
			}

			@Override
			public void onPostExecute(Object result) {

			}

			@Override
			public void onError(Exception result) {

			}
		});
	}

	/**
	 * 拉取最新通知
	 */
	public void reqNoticeData(String time, String userId, NoticeDao noticDao, boolean ifPush) {
		// The static NoticeUtile.reqNoticeProcess flag lets only one notice pull run at a time,
		// and a call made while one is in flight does nothing. onPostExecute and onError both
		// clear it, so a new pull can start after either.
		if (!NoticeUtile.reqNoticeProcess) {
			NoticeUtile.reqNoticeProcess = true;
			Request req = new Request();
			req.setServiceCode(290002);
			EntNoticeModel entNotice = new EntNoticeModel(userId, time);
			// 企业编号字段
			req.putParam(entNotice);
			entNotice.setCompanyId(companyId);
			asyncMessage(req, new AsyncTask.TaskCallback() {

				@Override
				public Object doInBackground(Object... params) {
					return requestMessage(req);
				}

				@Override
				public void onPreExecute() {
				}

				@Override
				public void onPostExecute(Object result) {
					Response resp = (Response) result;
					NoticeUtile.reqNoticeProcess = false;
					if (resp.getResultCode() == SERVER_SUCESS) {
						@SuppressWarnings("unchecked")
						List<EntNoticeModel> list = (List<EntNoticeModel>) resp.getResultList();
						// Only a non-empty result triggers a recount; an empty list leaves the
						// badge unchanged.
						if (list != null && list.size() > 0) {
							unReadNotice();
						}
					} else {
						if (AboutActivity.this != null) {
							// Any non-success code shows the mapped error message as a toast.
							WepiToastUtil.showShort(AboutActivity.this,getErrorMsg(AboutActivity.this, resp.getResultCode()));
						}
					}

				}

				@Override
				public void onError(Exception ex) {
					NoticeUtile.reqNoticeProcess = false;

				}
			});
		}
	}

	@Override
	public int[] getMessageTypes() {
		// Subscribes only to message type APPLY_OR_INVITE_MSG, which handleMessageOnUi below
		// handles.
		return new int[] { MsgTypes.APPLY_OR_INVITE_MSG };
	}

	@Override
	public void handleMessageOnUi(int action, Response msg) {
		super.handleMessageOnUi(action, msg);
		switch (action) {
		case MsgTypes.APPLY_OR_INVITE_MSG:
			// On success with a company payload, this stores its org id and name and the user id
			// under that user's key; the unread count is refreshed whatever the outcome.
			if (msg != null) {
				if (msg.getResultCode() == SERVER_SUCESS) {
					CompanyModel model = (CompanyModel) msg.getResult();
					if (model != null) {
						getSp().setString(SPConfig.LOG_USER_COMPANY_ID, model.getOrgId());
						getSp().setString(SPConfig.LOG_USER_COMPANY_NAME, model.getOrgName());
						getSp().setStringByUserId(SPConfig.LOG_USER_ID, model.getUserId(), model.getUserId());
					}
				}
			}
			unReadNotice();
			break;
		default:
			break;
		}

	}
}
