/*
 * Shows one "together" event: it takes the event from the "dotogetherBean" intent extra, asks the
 * server for its full detail and fills the screen when setData is given the response list.
 * initView loads the layout, finds the views, sets the title bar and listeners, and then starts
 * initData, which clears the counter and the notification, marks the event read and sends the
 * detail request. setData replaces the model, sorts the replies and fills the time, title,
 * participation counts, location and remark views, and then picks the action-bar button for the
 * current user. onResume connects the reply input row to the reply fragment, and onPause deletes
 * this user's stored replies for the event.
 */
package cn.mellerex.wepi.mclient.controller.dotogether;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.StartEndTimeView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.home.AppNoType;
import cn.mellerex.wepi.mclient.dao.TogetherDao;
import cn.mellerex.wepi.mclient.dao.TogetherReplyDao;
import cn.mellerex.wepi.mclient.model.vo.DoTogetherParticipateModel;
import cn.mellerex.wepi.mclient.model.vo.DoTogetherResultModel;
import cn.mellerex.wepi.mclient.model.vo.TogetherCommentModel;
import cn.mellerex.wepi.mclient.platform.notify.Notify;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.utils.AndroidDeviceUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * userId, userDTStatus and the request and right-button helpers are used here but not declared, so
 * they come from DotogetherBaseActivity or above.
 */
public class DotogetherDetailActivity extends DotogetherBaseActivity implements
		View.OnClickListener {
	private StartEndTimeView startEndDate;
	// ************ participation info **************
	private RelativeLayout participationdetailRlyt;

	private RelativeLayout moredetailRlyt;
	// ************ Textview **************
	private TextView titleTv;
	private TextView participationTextTv;
	private TextView locationTv;
	private TextView remarkTv;
	private LinearLayout locationLlyt;
	private LinearLayout remarkLlyt;
	private ImageView closeUPIv;
	private ImageView locationLineIv;
	private ImageView remarkLineIv;
	private ImageView moredetailLineIv;
	
	/**
	 * Holds the intent extra at first and is replaced by the server's copy in setData; onPause and
	 * the click handler read whichever is current.
	 */
	private DoTogetherResultModel model;
	
	private ReplyContentFragment replyContentFragment;
	private LinearLayout replyInputRow;
	
	/**
	 * False means the location and remark rows are treated as collapsed, so the next tap on the
	 * more-detail row takes the expand branch.
	 */
	private boolean showMoredetail = false;

	@Override
	public void initView() {
		// The layout must be set before initUI looks up views, and initListener needs those views,
		// so this order is required.
		setContentView(R.layout.activity_dotogether_detail);

		initUI();
		initTitle();
		initListener();
		initData();

		// 友盟点击统计
		UmengEventConfig.collectUmengClickEvent(this, "I_020_020");
	}

	private void initListener() {
		participationdetailRlyt.setOnClickListener(this);
		moredetailRlyt.setOnClickListener(this);
	}

	private void initUI() {
		startEndDate = (StartEndTimeView) findViewById(R.id.dotogether_detail_startendtime_et);
		participationdetailRlyt = (RelativeLayout) findViewById(R.id.dotogether_detail_participationdetail_rlyt);
		titleTv = (TextView) findViewById(R.id.dotogether_detail_title_tv);
		participationTextTv = (TextView) findViewById(R.id.dotogether_detail_participationtext_tv);
		locationTv = (TextView) findViewById(R.id.dotogether_detail_location_tv);
		remarkTv = (TextView) findViewById(R.id.dotogether_detail_remark_tv);
		locationLlyt = (LinearLayout) findViewById(R.id.dotogether_detail_location_llyt);
		remarkLlyt = (LinearLayout) findViewById(R.id.dotogether_detail_remark_llyt);
		moredetailRlyt = (RelativeLayout) findViewById(R.id.dotogether_detail_moredetail_rlyt);
		closeUPIv = (ImageView) findViewById(R.id.dotogether_detail_lookmore_iv);
		locationLineIv = (ImageView) findViewById(R.id.dotogether_detail_location_iv);
		remarkLineIv = (ImageView) findViewById(R.id.dotogether_detail_remark_iv);
		moredetailLineIv = (ImageView) findViewById(R.id.dotogether_detail_moredetail_iv);
		
		replyInputRow = (LinearLayout) findViewById(R.id.dotogether_reply_input_row);
		// Can be null; setData and onResume check for that before using it.
		replyContentFragment = (ReplyContentFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_dotogether_reply);
		
		titleTv.setFocusable(true);
		titleTv.setFocusableInTouchMode(true);
		titleTv.requestFocus();
		titleTv.requestFocusFromTouch();
	}

	private void initTitle() {
		setTitle(R.string.dotogether_detail_title);
		// Starts with an empty right button; setData swaps in the real one once the detail is
		// known.
		setRightBtn("", null, true);
		setActionBarBackListener(new BaseActivity.OnActionBarBackListener() {

			@Override
			public void onBack(MenuItem item) {
				finish();
			}
		});
	}

	private void initData() {
		// Sets this user's unread count for the together type back to zero.
		DatabaseOperationsSI.setNumberByAndAppNo(this.userId, AppNoType.together.getValue(), 0);

		// An intent with no usable id gives nothing to request, so the screen closes at once.
		model = (DoTogetherResultModel)getIntent().getSerializableExtra("dotogetherBean");

		if (model == null || StringUtils.isEmpty(model.getId())) {
			finish();
			return;
		}
		
		//清除通知
		Notify.cancelNotification(this, "together", Integer.parseInt(model.getId()));

		//重置共饼查看状态
		SharedPreferences shareds = WepiApp.getInstance().getSharedPreferences(
				WepiApp.getInstance().getPackageName(), MODE_PRIVATE);
		// Gives an empty string when no user id is stored.
		String userId = shareds.getString(SPConfig.LOG_USER_ID, "");
		TogetherDao.updateReadByServerid(model.getId(), userId);

		reqDotogetherDetail();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences shareds = WepiApp.getInstance().getSharedPreferences(
				WepiApp.getInstance().getPackageName(), MODE_PRIVATE);
		String userId = shareds.getString(SPConfig.LOG_USER_ID, "");
		// Runs on every pause, so cached replies for this user and event are dropped each time the
		// screen leaves the foreground.
		TogetherReplyDao.deleteTogetherReplyByUserIdAndTogetherId(
				userId, model.getId());
		
		// 页面统计
		MobclickAgent.onPageEnd("F_030_020");
		MobclickAgent.onPause(this);
	}

	private void reqDotogetherDetail() {

		DoTogetherResultModel reqModel = new DoTogetherResultModel();
		reqModel.setId(model.getId());
		// Without a network the request is never sent; a toast is shown and the views stay
		// unfilled.
		if (AndroidDeviceUtils.isNetworkAvailable(this)) {
			reqDotogetherDetail(reqModel, REQUSET_DETAIL_MARK, this);
			SimpleProgressDialog.show(this);
		} else {
			WepiToastUtil.showShort(this, getString(R.string.common_open_net));
		}
	}

	/**
	 * 赋值模型的数据到界面
	 * 
	 * @param listModle
	 */
	public void setData(List<DoTogetherResultModel> listModle) {
		// Only the first list element is used; an empty list or a blank id keeps the old model and
		// only shows a failure toast.
		if (listModle == null || listModle.size() == 0 || StringUtils.isEmpty(listModle.get(0).getId())) {
			WepiToastUtil.showShort(this, getString(R.string.common_getdetail_fail));
			return;
		}
		DoTogetherResultModel respModel = listModle.get(0);

		// Replaced first so that getResultModel returns the fresh detail from here on.
		model = respModel;
		
		//刷新回复
		if(model != null && replyContentFragment != null) {
			// Sorts in place, oldest first: times 300, 100, 200 become 100, 200, 300.
			Collections.sort(model.getComments(), new Comparator<TogetherCommentModel>() {

				@Override
				public int compare(TogetherCommentModel lhs, TogetherCommentModel rhs) {
					
					return Long.compare(lhs.getTime(), rhs.getTime());
				}
			});
			replyContentFragment.reloadReplyContent();
		}

		String startDate = respModel.getBeginTime();
		String endDate = respModel.getEndTime();
		// Returning here leaves the title and participants unfilled, although the replies have
		// already been reloaded.
		if (StringUtils.isEmpty(startDate) || StringUtils.isEmpty(endDate)) {
			WepiToastUtil.showShort(this, getString(R.string.common_data_missing));
			return;
		}
		// Both times are strings of epoch milliseconds.
		startEndDate.setStartEndDate(new Date(Long.parseLong(startDate)), new Date(Long.parseLong(endDate)));
		startEndDate.setLeftIcon(getleftIcon(startDate, endDate));

		titleTv.setText(respModel.getTitle().trim());

		
		// 获取参与人员信息
		if(respModel.getParticipateUser() == null || respModel.getParticipateUser().size() == 0) {
			WepiToastUtil.showShort(this, getString(R.string.common_getdetail_fail));
			return;
		}
		
		boolean isShowAgaeDT = false;
		cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences sp = getSp();
		// Overwrites the inherited userId with the logged-in id from the base preferences.
		userId = sp.getString(SPConfig.LOG_USER_ID, "");
		if(userId.equals(respModel.getSubmitUser().getId())) {
			isShowAgaeDT = true;
		}
		List<DoTogetherParticipateModel> participateList = respModel.getParticipateUser();
		int totleCount = participateList.size();
		int joinCount = 0;
		int notJoinCount = 0;
		// Status "2" adds to notJoinCount and "1" to joinCount; any other status counts only in
		// the total. Example: statuses 1, 2, 0, 1 give total 4, join 2, notJoin 1. The current
		// user's own entry also sets userDTStatus.
		for(int i = 0; i< participateList.size(); i++) {
		
			DoTogetherParticipateModel pModel = participateList.get(i);
			if("2".equals(pModel.getStatus().toString().trim())) {
				notJoinCount += 1;
			}
			
			if("1".equals(pModel.getStatus().toString().trim())) {
				joinCount += 1;
			}

			if (userId.equals(pModel.getId().toString().trim())) {
				setUserDTStatus(pModel.getStatus().trim());
			}
		}

		// The string resource takes the three counts in the order total, join, not-join and is
		// rendered as HTML.
		Spanned participationdetail = Html.fromHtml(String.format(getString(R.string.dotogether_detail_participationdetail), totleCount, joinCount, notJoinCount));
		participationTextTv.setText(participationdetail);

		// Address is trimmed with no emptiness check, but remark is checked before trim.
		String location = respModel.getAddress().trim();
		String remark = "";
		if(!StringUtils.isEmpty(respModel.getRemark())) {
			remark = respModel.getRemark().trim();
		}
		if (StringUtils.isEmpty(location)) {
			locationLlyt.setVisibility(View.GONE);
		} else {
			locationTv.setText(location);
			locationLlyt.setVisibility(View.VISIBLE);
		}

		if (StringUtils.isEmpty(remark)) {
			remarkLlyt.setVisibility(View.GONE);
		} else {
			remarkTv.setText(remark);
			remarkLlyt.setVisibility(View.VISIBLE);
		}

		// With both empty there is nothing to expand, so the row and its divider are hidden.
		if (StringUtils.isEmpty(location) && StringUtils.isEmpty(remark)) {// 地点和备注都为空
			moredetailRlyt.setVisibility(View.GONE);
			moredetailLineIv.setVisibility(View.GONE);
		} else {
			moredetailRlyt.setVisibility(View.VISIBLE);
			moredetailLineIv.setVisibility(View.VISIBLE);
		}

		if (isShowAgaeDT) {// 创建者自己查看

			// The creator gets a button that opens DotogetherNewActivity with this detail; request
			// code 101 is handled in onActivityResult.
			setRightBtn(R.string.dotogether_againdt_abtn,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(DotogetherDetailActivity.this,
									DotogetherNewActivity.class);
							i.putExtra("againDoTogetherModel", respModel);
							startActivityForResult(i, 101);
						}

					});
		} else {// 参与人查看

			// A participant with status "1" or "2" gets no button, and "0" gets the response
			// buttons from showRightBtn; any other status keeps the button from initTitle.
			if (getUserDTStatus().equals("1")
					|| getUserDTStatus().equals("2")) {
				setRightBtn(0, null, true);
			} else if (getUserDTStatus().equals("0")) {
				showRightBtn(respModel, REQUSET_DETAIL_MARK, this);
				hideRightLockerBtn(false);
			}
		}
		

	}

	/**
	 * The start is inclusive and the end exclusive. Example: start 1000, end 2000: now 999 gives
	 * not started, 1500 gives going, and 2000 gives ended.
	 */
	private int getleftIcon(String startTimeStr, String endTimeStr) {
		int iconResId = R.drawable.icon_timeblock_end;

		Long startTime = Long.parseLong(startTimeStr);
		Long endTime = Long.parseLong(endTimeStr);
		Long crrentTime = System.currentTimeMillis();

		if (startTime > crrentTime) { // 没开始 加载 未开始
			iconResId = R.drawable.icon_timeblock_notstart;
		} else if (startTime <= crrentTime && crrentTime < endTime) { // 开始和结束 采用加载
																		// 进行中
			iconResId = R.drawable.icon_timeblock_going;
		} else if (crrentTime >= endTime) { // 已结束 不采用加载 已结束
			iconResId = R.drawable.icon_timeblock_end;
		}

		return iconResId;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dotogether_detail_participationdetail_rlyt:
			// Passes the current model and status on, then closes this screen.
			Intent i = new Intent(this, DotogetherParticipationDetailActivity.class);
			i.putExtra("dotogetherBean", model);
			i.putExtra("userDTStatus", userDTStatus);
			startActivity(i);
			finish();
			break;
		case R.id.dotogether_detail_moredetail_rlyt:
			// Collapsing hides both rows and their lines; expanding shows only rows whose text
			// view holds text, so an empty location or remark stays hidden.
			if (showMoredetail) {
				locationLlyt.setVisibility(View.GONE);
				remarkLlyt.setVisibility(View.GONE);
				locationLineIv.setVisibility(View.GONE);
				remarkLineIv.setVisibility(View.GONE);
				closeUPIv.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_close_selector));
				showMoredetail = false;
			} else {
				if(!StringUtils.isEmpty(locationTv.getText().toString())) {
					locationLlyt.setVisibility(View.VISIBLE);
					locationLineIv.setVisibility(View.VISIBLE);
				}
				
				if(!StringUtils.isEmpty(remarkTv.getText().toString())) {
					remarkLlyt.setVisibility(View.VISIBLE);
					remarkLineIv.setVisibility(View.VISIBLE);
				}

				closeUPIv.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_up_selector));
				showMoredetail = true;
			}
			break;
		}
	}
	
	/**
	 * Non-null once initData has passed its id check; after a good response it is the server's
	 * model.
	 */
	public DoTogetherResultModel getResultModel() {
		return model;
	}


	@Override
	protected void onResume() {
		super.onResume();
		if(replyContentFragment != null) {

			// Both are looked up inside the reply row and attached to the fragment again on each
			// resume.
			EditTextControlView ecv = (EditTextControlView) replyInputRow.findViewById(R.id.dotogether_reply_input);
			Button btnView = (Button) replyInputRow.findViewById(R.id.dotogether_reply_submit);
			
			//设置当控件获得或失去焦点时，触发此回调函数。
			ecv.setWepiOnFocusChangeListener(new EditTextControlView.WePiOnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
						}
			});
			
			if(ecv != null && btnView != null) {
				replyContentFragment.attachInputView(ecv, btnView);
			}
		}
		
		// 页面统计
		MobclickAgent.onPageStart("F_030_020");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onActivityResult(int reqCode, int respCode, Intent data) {
		super.onActivityResult(reqCode, respCode, data);
		switch (reqCode) {

		// Whatever the result code, the id (null if no data came back) is passed up as result 101
		// and this screen closes.
		case 101:
			String togetherid = null;
			if (data != null) {
				togetherid = data.getStringExtra("id");
			}
			Intent intent = new Intent();
			intent.putExtra("id", togetherid);
			setResult(101, intent);
			finish();
			break;
		}

	}

}
