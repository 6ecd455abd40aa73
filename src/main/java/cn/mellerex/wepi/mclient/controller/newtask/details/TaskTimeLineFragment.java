/*
 * Shows one task's timeline: its title, end time, executor count, a pull-to-refresh list of reply
 * messages, and a child TaskMessageFragment. The task and its details model come from the saved
 * state or the arguments, and are saved again when the state is saved. updateView is the single
 * path that renders a model: it puts a creator message at the head of the reply list, feeds the
 * adapter, and posts a TaskFinishedEvent when the current user has a type 1 reply. Pull-to-refresh
 * and ReplyMsgOutdateEvent both call shownMessages(null), which fetches the model again and then
 * renders it through updateView. The expand button opens a popup listing the executors just below
 * the details section.
 */
package cn.mellerex.wepi.mclient.controller.newtask.details;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseFragment;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.controller.common.layout.LineWrapLayout;
import cn.mellerex.wepi.mclient.controller.common.view.XListView;
import cn.mellerex.wepi.mclient.controller.common.view.XListView.IXListViewListener;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.dao.greendao.NewTask;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.NewTaskDetailsModel;
import cn.mellerex.wepi.mclient.model.vo.NewTaskDetailsModel.ReplyMsg;
import cn.mellerex.wepi.mclient.model.vo.NewTaskDetailsModel.UserInfo;
import cn.mellerex.wepi.mclient.utils.AsyncTask.TaskCallback;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.DensityUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.SystemUtils;
import cn.mellerex.wepi.mclient.utils.XBitmapUtilsHolder;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.Iterator;

public class TaskTimeLineFragment extends BaseFragment {

	private static final String TAG = "TaskTimeLineFragment";
	private NewTaskDetailsModel mTaskModel;
	private NewTask mTaskData;

	private TextView mTaskTitleView, mEndtimeView, countView;
	private ImageButton expandView, closeView;
	private LinearLayout detailsSectionLayout;
	
	/**
	 * The executor popup now showing, kept so the close button and a tap on the name container can
	 * dismiss it.
	 */
	private PopupWindow mExecutorsWin;
	/**
	 * Screen position of the details section, measured the first time a popup opens and reused by
	 * every later popup.
	 */
	private int[] mLocation;
	/**
	 * Counts the popup's layout passes that may still resize it; the dismiss listener resets it to
	 * 0 so each new popup gets two passes again.
	 */
	private int layoutContainerCount;

	private BitmapDisplayConfig bdc;
	private ReplyMessageAdapter mReplyMessageAdaper;
	private TaskMessageFragment mMessageFragment;
	View footerView;
	private XListView mTimelineList;
	/**
	 * Read from shared preferences in onCreate, or "" if absent; mUserId is compared with message
	 * authors and with the task creator.
	 */
	private String mUserId,mCmpId;
	/**
	 * Task id used by shownMessages when it is given no model; updateView refreshes it from each
	 * model it shows.
	 */
	private Long mainTaskId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserId = getSp().getString(SPConfig.LOG_USER_ID, "");
		mCmpId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		// Saved state wins over the arguments, so after recreation the last saved model is used
		// rather than the one first passed in.
		Bundle arguments = savedInstanceState==null?getArguments():savedInstanceState;
		if(arguments!=null){
			mTaskData = (NewTask) arguments.getSerializable("taskData");
			mTaskModel = (NewTaskDetailsModel) arguments.getSerializable("taskModel");
			mainTaskId = mTaskModel.id;
		}
		// Runs after mainTaskId is read, because the child fragment gets that id both through
		// setTaskId and through its arguments.
		findOrCreateMessageFragment();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same keys that onCreate reads back.
		outState.putSerializable("taskData", mTaskData);
		outState.putSerializable("taskModel", mTaskModel);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_task_time_line, container, false);
		
		// Created before initTimeLineList, which attaches it to the list.
		mReplyMessageAdaper = new ReplyMessageAdapter(getActivity());
		mTaskTitleView = (TextView) view.findViewById(R.id.newtask_details_title);
		mEndtimeView = (TextView) view.findViewById(R.id.task_tv_endtime_line);
		detailsSectionLayout = (LinearLayout) view.findViewById(R.id.newtask_details_section);
		
		countView = (TextView) view.findViewById(R.id.newtask_executor_count_view);
		expandView = (ImageButton) view.findViewById(R.id.newtask_executor_expand_view);
		expandView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setTag("open");
				closeView.setVisibility(View.VISIBLE);
				expandView.setVisibility(View.GONE);
				// The popup is built anew on each open and replaces the previous reference.
				mExecutorsWin = popupExecutorsWin();
			}
		});
		closeView = (ImageButton) view.findViewById(R.id.newtask_executor_close_view);
		closeView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setTag("close");
				// The popup's dismiss listener also swaps the buttons back, so this swap only
				// matters when no popup exists.
				if (mExecutorsWin != null) {
					mExecutorsWin.dismiss();
				}
				closeView.setVisibility(View.GONE);
				expandView.setVisibility(View.VISIBLE);
			}
		});
		
		
		initTimeLineList(view);
		
		// Set after the adapter exists; the adapter reads bdc only when it binds rows.
		bdc = XBitmapUtilsHolder.getTaskPhotoConfig(WepiApp.getInstance());
		return view;
	}

	private void initTimeLineList(View containerView) {
		mTimelineList = (XListView) containerView.findViewById(R.id.task_timeline_list);
		// Footer hidden and load-more disabled, so pull-to-refresh is the only list gesture that
		// does anything.
		mTimelineList.setHideFooter(true);
		mTimelineList.setAdapter(mReplyMessageAdaper);
		mTimelineList.setDividerHeight(0);
		mTimelineList.setPullLoadEnable(false);
		mTimelineList.setItemsCanFocus(false);
		mTimelineList.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				// A refresh always fetches from the server, because shownMessages treats null as
				// "no data".
				shownMessages(null);
			}
			@Override
			public void onLoadMore() { }
			@Override
			public void onScroll() { }
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Only renders a model that arrived with its replies; the views exist by now because
		// onCreateView has run.
		if (mTaskModel != null && mTaskModel.reply != null) {
			updateView(null);
		}
	}

	/**
	 * Ensures the first reply is a type 3 creator message. If the head is already type 3, only its
	 * text is rewritten; otherwise a new message carrying the creator's id and name and the task's
	 * createTime is inserted. For example, [a, b] becomes [creator, a, b], and a second call finds
	 * type 3 at the head, so it adds no duplicate.
	 */
	private void appendDefaultMsgForEmptyReply() {
		if (mTaskModel == null || mTaskModel.reply == null) {
			return;
		}
		
		ReplyMsg creatorMsg=null;
		if(!mTaskModel.reply.isEmpty()){
			creatorMsg = mTaskModel.reply.get(0);
		}
		if(creatorMsg!=null && creatorMsg.contentType==3){
			createStartMsgContent(creatorMsg);
		}else{
			creatorMsg = new ReplyMsg();
			createStartMsgContent(creatorMsg);
			creatorMsg.contentType = 3;
			creatorMsg.createTime = mTaskModel.createTime;
			creatorMsg.userId = mTaskModel.fromUserId;
			creatorMsg.userName = mTaskModel.fromUserName;
			mTaskModel.reply.add(0, creatorMsg);
		}
	}

	private void createStartMsgContent(ReplyMsg creatorMsg) {
		// Uses "我" when the current user created the task, otherwise the creator's name, then the
		// creation time as month, day, hour and minute.
		StringBuilder contentBuilder = new StringBuilder(mUserId.equals(mTaskModel.fromUserId)?"我":mTaskModel.fromUserName);
		contentBuilder.append("在").append(DateUtils.formatDate(new Date(mTaskModel.createTime),"MM月dd日HH:mm")).append("创建了该任务");
		creatorMsg.content = contentBuilder.toString();
	}
	
	/**
	 * A non-null model that differs from the held one replaces it; null re-renders the model
	 * already held.
	 */
	public void updateView(NewTaskDetailsModel taskModel) {
		if (taskModel != null && mTaskModel != taskModel) {
			mTaskModel = taskModel;
		}
		if (mTaskModel != null) {
			mainTaskId = mTaskModel.id;
			mTaskTitleView.setText(mTaskModel.title);
			appendDefaultMsgForEmptyReply();
			// The end time view's initial text is kept in its tag and passed as the date pattern.
			if (mEndtimeView.getTag() == null) {
				// The tag is set only once: after the first call the text holds a formatted date,
				// so it can no longer serve as the pattern.
				mEndtimeView.setTag(mEndtimeView.getText().toString());
			}
			mEndtimeView.setText(DateUtils.formatDate(mTaskModel.endTime, (String) mEndtimeView.getTag()));
			mReplyMessageAdaper.changeDataSource(mTaskModel.reply);
			mReplyMessageAdaper.notifyDataSetChanged();
			triggerAlreadyEventIfFinished(mTaskModel);
			// The head creator message is always present here, so a size above 1 means there is at
			// least one real reply to scroll toward.
			if(mTaskModel.reply.size()>1){
				mTimelineList.smoothScrollToPosition(mTaskModel.reply.size());
			}
			// The expand button is enabled only after a model has been rendered, since the popup
			// reads mTaskModel.toUsers.
			countView.setText(getString(R.string.newtask_executor_count_info, mTaskModel.toUsers.size()));
			expandView.setEnabled(true);
		} else {
			WepiToastUtil.showShort(getActivity(), "更新详情数据无效!");
		}
	}
	
	public void shownMessages(final NewTaskDetailsModel responseModel) {

		// A model with replies is rendered at once. A null model fetches by mainTaskId; a model
		// with no replies fetches by that model's own id.
		if(responseModel!=null && !responseModel.reply.isEmpty()){
			updateView(responseModel);
		}else{
			Request request = new Request();
	        request.setServiceCode(460014);
	        request.setExtend("userId", getSp().getString(SPConfig.LOG_USER_ID, ""));
			request.setExtend("companyId", getSp().getString(SPConfig.LOG_USER_COMPANY_ID, ""));
			request.setExtend("taskId", responseModel==null?mainTaskId+"": responseModel.id+"");
			// The progress dialog is shown before the request. doInBackground takes the Request
			// from params[0] and returns the Response that onPostExecute handles.
			asyncMessage(request, new TaskCallback() {

				@Override
				public void onPreExecute() {
					SimpleProgressDialog.show(getActivity(),"加载中");
				}

				@Override
				public Object doInBackground(Object... params) {
					return requestMessage((Request) params[0]);
				}

				@Override
				public void onPostExecute(Object result) {
					Response response = (Response) result;
					// On a success code the returned model goes to updateView; otherwise the
					// mapped error message is shown, or "加载失败！" when there is none.
					if (response.getResultCode() == Config.WEPI_HTTP_STATUS) {
						NewTaskDetailsModel responseModel = (NewTaskDetailsModel) response.getResult();
						TaskTimeLineFragment.this.updateView(responseModel);
					} else {
						String errMsg = getErrorMsg(getActivity(), response.getResultCode());
						WepiToastUtil.showShort(getActivity(), StringUtils.optValue(errMsg, "加载失败！"));
					}
					// Runs on success and on failure alike, so the refresh header always stops and
					// the dialog always closes.
					chageListUpdateTime();
					SimpleProgressDialog.dismiss();
				}

				@Override
				public void onError(Exception result) {
					chageListUpdateTime();
					SimpleProgressDialog.dismiss();
					WepiToastUtil.showShort(getActivity(), "加载失败！");
				}
			});
	        
		}
	}

	/**
	 * 更新列表刷新时间
	 */
	private void chageListUpdateTime() {
		// Stamps the list header with the current time before ending both refresh states.
		mTimelineList.setRefreshTime(DateUtils.formatDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm"));
		mTimelineList.stopRefresh();
		mTimelineList.stopLoadMore();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the register call in onResume, so events are handled only while the fragment
		// is resumed.
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	/**
	 * Creates the child once and adds it into newtask_message_section through the child fragment
	 * manager; later calls return the cached instance.
	 */
	TaskMessageFragment findOrCreateMessageFragment() {
		if (mMessageFragment == null){
			mMessageFragment = new TaskMessageFragment();
			mMessageFragment.setTaskId(mainTaskId);
			mMessageFragment.shown(true);
			Bundle args = new Bundle();
			args.putLong("taskId", mainTaskId);
			mMessageFragment.setArguments(args);
			FragmentTransaction tsa = getChildFragmentManager().beginTransaction();
			tsa.add(R.id.newtask_message_section, mMessageFragment);
			tsa.commit();
		}
		return mMessageFragment;
	}
	
	/**
	 * Delivered on the main thread, so it can start a fetch that touches views.
	 */
	public void onEventMainThread(ReplyMsgOutdateEvent event) {
		shownMessages(null);
	}
	
	/**
	 * Stops at the first type 1 reply by the current user and posts the event only then; it never
	 * posts a false flag.
	 */
	private void triggerAlreadyEventIfFinished(NewTaskDetailsModel model){
		if(model==null || model.reply==null || model.reply.isEmpty() ){
			return;
		}
		Iterator<ReplyMsg> iterator = model.reply.iterator();
		ReplyMsg msg;
		boolean isAlreadyFinished = false;
		while(iterator.hasNext()){
			msg = iterator.next();
			if(msg.contentType == 1&&mUserId.equals(msg.userId)){
				isAlreadyFinished = true;
				break;
			}
		}
		if(isAlreadyFinished){
			TaskFinishedEvent event = new TaskFinishedEvent();
			event.isAlreadyFinished = isAlreadyFinished;
			EventBus.getDefault().post(event);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mMessageFragment!=null){
			// Forwards results so the child fragment sees those that reach this fragment.
			mMessageFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	class ReplyMessageAdapter extends BaseListAdapter {
		private int mTotalHeight;
		
		public ReplyMessageAdapter(Context context) {
			super(context);
		}
		@Override
		public View newView(Context context, int position, ViewGroup parent) {
			return View.inflate(context, R.layout.task_msg_item, null);
		}

		@Override
		public void bindView(View view, Context context, int position) {
			// Binds only when the inflated root is a NewTaskListItem, and tells the row whether it
			// is the last one.
			if(view instanceof NewTaskListItem){
				NewTaskListItem itemView = (NewTaskListItem) view;
				itemView.bind(context, (ReplyMsg) getItem(position), bdc, position==getCount()-1);
			}
		}
	}

	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private PopupWindow popupExecutorsWin() {
		PopupWindow popupWindow = new PopupWindow(getActivity());
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that outside touches and focus can dismiss the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Resources res = getActivity().getResources();
		int sideMargin = res.getDimensionPixelSize(R.dimen.dip_spacing_2);
		int textMargin = res.getDimensionPixelSize(R.dimen.dip_spacing_9);
		res.getDimensionPixelSize(R.dimen.dip_spacing_4);
		float textSize = res.getDimension(R.dimen.sp_size_1);
		int textHeight = res.getDimensionPixelSize(R.dimen.dip_height_3);
		View rootView = getLayoutInflater(null).inflate(R.layout.content_view_newtask_executor_layout, null);
		final LineWrapLayout executorContainerView = (LineWrapLayout) rootView.findViewById(R.id.newtask_executor_container);
		final ScrollView scrollContainer = (ScrollView) rootView.findViewById(R.id.newtask_scroll_container);
		executorContainerView.setSideMargin(sideMargin);
		executorContainerView.setTextMargin(textMargin);
		executorContainerView.setPaddingHor(textMargin);
		executorContainerView.setPaddingVer(textMargin);
		executorContainerView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mExecutorsWin != null)
					mExecutorsWin.dismiss();
			}
		});
		int i = 0;
		for (UserInfo u : mTaskModel.toUsers) {
			TextView tvUser = new TextView(getActivity());
			if(Config.DEBUG){
				// In debug builds names are numbered from 1, for example "1-" followed by the
				// name.
				i++;
				tvUser.setText(i+"-"+u.userName);
			}else{
				tvUser.setText(u.userName);
			}
			tvUser.setBackgroundColor(res.getColor(cn.mellerex.wepi.mclient.R.color.yellowpage_pic_tip_bg));
			tvUser.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tvUser.setTextColor(res.getColor(cn.mellerex.wepi.mclient.R.color.B_black_66));
			tvUser.setGravity(Gravity.CENTER_VERTICAL);
			ViewGroup.LayoutParams mgLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, textHeight);
			tvUser.setLayoutParams(mgLp);
			executorContainerView.addView(tvUser);
		}
		if(mLocation==null){
			mLocation = new int[2];
			detailsSectionLayout.getLocationOnScreen(mLocation);
		}
		// Bottom edge of the details section on screen; for example, a top of 200 and a height of
		// 300 give y = 500.
		final int y = mLocation[1] + detailsSectionLayout.getMeasuredHeight();
		final View mExecutorMarginView = rootView.findViewById(R.id.newtask_executor_margin);
		rootView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// only the first two layout passes may resize the popup
				if(layoutContainerCount <= 1){
					layoutContainerCount++;
					int containerHeight = executorContainerView.getMeasuredHeight();
					int statusBarTop = SystemUtils.getActivityDisplayHeight(getActivity());
					// Space below the popup is DEVICE_HEIGHT - statusBarTop - y. For example, with
					// 1920, 60, 500 and textMargin 20 that is 1360; a container of 1500 exceeds
					// it, so the margin view becomes 420 high and the scroll container 1440.
					if( containerHeight > DensityUtil.DEVICE_HEIGHT - statusBarTop - y){
						mExecutorMarginView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (y - statusBarTop - textMargin)));
						scrollContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.DEVICE_HEIGHT - y + textMargin));
					}
				}
			}
		});
		mExecutorMarginView.setBackgroundResource(cn.mellerex.wepi.mclient.R.color.transparent);
		// A tap on the transparent margin acts like the close button.
		mExecutorMarginView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeView.performClick();
			}
		});
		// Runs for every dismissal, whether by the close button or by an outside touch, so the
		// buttons and the counter are always restored.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				closeView.setVisibility(View.GONE);
				expandView.setVisibility(View.VISIBLE);
				layoutContainerCount = 0;
			}
		});
		popupWindow.setContentView(rootView);
		// Placed at x 0 and at y in screen coordinates, directly below the details section.
		popupWindow.showAtLocation(detailsSectionLayout, Gravity.NO_GRAVITY, 0, y);

		return popupWindow;
	}
}
