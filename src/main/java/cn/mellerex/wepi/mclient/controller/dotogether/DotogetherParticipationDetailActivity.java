/*
 * Shows who has responded to a do-together item, in two lists. initView inflates the layout, binds
 * the views, then reads the user id, a status flag and a serialized model from the launching
 * intent. It finishes at once if the model or its id is missing; otherwise it creates one adapter
 * per list and requests the detail. setAdpate takes the result list, splits the participants by
 * status into the two lists, stretches each list to fit its rows and builds the title bar. Both
 * the hardware back key and the action bar back return to DotogetherDetailActivity, carrying the
 * current model.
 */
package cn.mellerex.wepi.mclient.controller.dotogether;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.model.vo.DoTogetherParticipateModel;
import cn.mellerex.wepi.mclient.model.vo.DoTogetherResultModel;
import cn.mellerex.wepi.mclient.utils.AndroidDeviceUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DotogetherParticipationDetailActivity extends DotogetherBaseActivity{

	
	//编辑当前参与详情数据模型
	private DoTogetherResultModel model;

	//控件
	private ListView haveFeedbackListView,noFeedbackListView;
	
	//布局
	private LinearLayout haveFeedbackLlyt,noFeedbackLlyt;
	
	//适配器
	private DotogetherParticipationDetailAdpate haveFeedbackAdpate,noFeedbackAdpate;
	
	//已反馈列表
	private List<DoTogetherParticipateModel> haveFeedbackList;
	
	//未反馈列表
	private List<DoTogetherParticipateModel> noFeedbackList;
	
	//未参与列表
	private List<DoTogetherParticipateModel> notJoinList;
	
	//已读列表
	private List<DoTogetherParticipateModel> readList;
	
	@Override
	public void initView() {
		// The layout must be set before initUI, since findViewById only finds views in the
		// inflated content.
		setContentView(R.layout.activity_dotogether_participationdetail);
		initUI();
		initData();
	}
	
	/**
	 * 初始化控件
	 * @Title: initUI
	 * @return: void
	 */
	private void initUI() {
		haveFeedbackListView=(ListView) findViewById(R.id.dotogether_participationdetail_havefeedback_lv);
		noFeedbackListView=(ListView) findViewById(R.id.dotogether_participationdetail_nofeedback_lv);
		haveFeedbackLlyt=(LinearLayout) findViewById(R.id.dotogether_participationdetail_havefeedback_llyt);
		noFeedbackLlyt=(LinearLayout) findViewById(R.id.dotogether_participationdetail_nofeedback_llyt);
	}

	/**
	 * 初始化数据
	 * @Title: initData
	 */
	private void initData() {
		//获取用户信息id
		userId=getSp().getString(SPConfig.LOG_USER_ID, "");
		//获取dotogether状态标识
		setUserDTStatus(getIntent().getStringExtra("userDTStatus"));
		//获取当前编辑dotogether数据模型
		model=(DoTogetherResultModel) getIntent().getSerializableExtra("dotogetherBean");
		//如果数据为空或者数据ID为空，直接退出
		if(model==null||StringUtils.isEmpty(model.getId())){
			// Returning here skips the adapter setup and the request, so no call is ever made with
			// a null model or an empty id.
			finish();
			return;
		}
		
		// The flag picks which status the row shows: true shows joined or not joined (status 1 or
		// 2), false shows read or unread (status 0 or -1).
		haveFeedbackAdpate=new DotogetherParticipationDetailAdpate(this, true);
		noFeedbackAdpate=new DotogetherParticipationDetailAdpate(this, false);
		haveFeedbackListView.setAdapter(haveFeedbackAdpate);
		noFeedbackListView.setAdapter(noFeedbackAdpate);
		
		//请求数据
		reqDotogetherDetail();
	}
	
	/**
	 * 请求dotogether参与详情数据
	 * @Title: reqDotogetherDetail
	 * @return: void
	 */
	private void reqDotogetherDetail(){
		DoTogetherResultModel reqModel=new DoTogetherResultModel();
		reqModel.setId(model.getId());
		// Without a network only a toast is shown and nothing retries, so both lists stay empty
		// until the screen is opened again.
		if(!AndroidDeviceUtils.isNetworkAvailable(this)){
			WepiToastUtil.showShort(this, getString(R.string.common_open_net));
		}else{
			SimpleProgressDialog.show(this);
			// The progress dialog opens before the inherited request overload runs, with
			// REQUEST_PROCESS_MARK and this activity passed through to it.
			reqDotogetherDetail(reqModel, REQUEST_PROCESS_MARK, this);
		}
	}
	
	/**
	 * 数据返回成功刷新页面数据
	 * @Title: setAdpate
	 * @param list
	 * @return: void
	 */
	public void setAdpate(List<DoTogetherResultModel> list){
		//获取当前编辑数据对象
		model=list.get(0);
		
		//过滤已读和未读数据
		filteDataList(list.get(0).getParticipateUser());
		
		// filteDataList has just created or cleared every list, so none is null here; the list
		// passed in must hold at least one result, because its first element is read.
		// haveFeedbackList now holds joined then not-joined entries, and its section is hidden
		// when both are absent.
		if(haveFeedbackList.size()!=0){
			haveFeedbackAdpate.setDataSource(haveFeedbackList);
			haveFeedbackAdpate.notifyDataSetChanged();
			haveFeedbackLlyt.setVisibility(View.VISIBLE);
		}else{
			haveFeedbackLlyt.setVisibility(View.GONE);
		}
		
		// readList holds read plus unread entries and feeds the "no feedback" section, so
		// noFeedbackList itself is never bound to an adapter.
		if(readList.size()!=0){
			noFeedbackAdpate.setDataSource(readList);
			noFeedbackAdpate.notifyDataSetChanged();
			noFeedbackLlyt.setVisibility(View.VISIBLE);
		}else{
			noFeedbackLlyt.setVisibility(View.GONE);
		}
		
		//设置列表高度自适应
		setListViewHeight(haveFeedbackListView);
		// Heights are set after the data so each list is tall enough to show every row without
		// scrolling on its own.
		setListViewHeight(noFeedbackListView);
		//初始化标题栏
		initTitle();
	}
	
	/**
	 * 重置listview高度
	 * @Title: setListViewHeight
	 * @param listview
	 * @return: void
	 */
	public static void setListViewHeight(ListView listview) {
		// Example: three rows measuring 40px each with a 1px divider give 120 + 1 × 2 = 122px.
		int totalHeight = 0;
		ListAdapter adapter = listview.getAdapter();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// Passing null as the recycled view makes the adapter inflate a fresh row, so the
				// measurement does not depend on a reused view.
				View listItem = adapter.getView(i, null, listview);
				if (listItem != null) {
					// measure(0, 0) asks for UNSPECIFIED width and height, so each row reports its
					// natural height.
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
			}
			ViewGroup.LayoutParams params = listview.getLayoutParams();
			// There is one divider fewer than there are rows, hence count - 1.
			params.height = totalHeight + listview.getDividerHeight() * (listview.getCount() - 1);
			listview.setLayoutParams(params);
		}
	}
	
	/**
	 * 对参与详情进行拆分
	 * @Title: filteDataList
	 * @param list
	 * @return: void
	 */
	private void filteDataList(List<DoTogetherParticipateModel>list){
		// The lists are created once and cleared on every call, so a repeated response replaces
		// the earlier split instead of adding to it.
		if(haveFeedbackList==null){
			haveFeedbackList=new ArrayList<DoTogetherParticipateModel>();
		}
		if(noFeedbackList==null){
			noFeedbackList=new ArrayList<DoTogetherParticipateModel>();
		}
		if(notJoinList==null){
			notJoinList=new ArrayList<DoTogetherParticipateModel>();
		}
		if(readList==null){
			readList=new ArrayList<DoTogetherParticipateModel>();
		}
		
		haveFeedbackList.clear();
		noFeedbackList.clear();
		notJoinList.clear();
		readList.clear();
		
		// Statuses are trimmed before matching, and any status other than 0, -1, 1 or 2 is
		// dropped. Merging afterwards puts read before unread and joined before not joined; for
		// example, statuses [-1, 0, 1, 2, 0] give readList [0, 0, -1] and haveFeedbackList [1, 2].
		for(int i=0;i<list.size();i++){
			DoTogetherParticipateModel filteModel=list.get(i);
			if("0".equals(filteModel.getStatus().trim())){//已读
				readList.add(filteModel);
			}else if("-1".equals(filteModel.getStatus().trim())){//未读
				noFeedbackList.add(filteModel);
			}else if("1".equals(filteModel.getStatus().trim())){//已参与
				haveFeedbackList.add(filteModel);
			}else if("2".equals(filteModel.getStatus().trim())){//未参与
				notJoinList.add(filteModel);
			}
		}
		//拆分结束后，将已读和未读数据合并
		readList.addAll(noFeedbackList); 
		//拆分结束后将参与和未参与数据合并
		haveFeedbackList.addAll(notJoinList);
	}
	
	/**
	 * 初始化标题栏
	 * @Title: initTitle
	 * @return: void
	 */
	private void initTitle(){
		setActionBarTitle(R.string.dotogether_participationdetail_title);
		// Status "0" gets the right button from showRightBtn with the model; any other status
		// calls setRightBtn with 0, null and true instead.
		if("0".equals(getUserDTStatus().trim())){
			showRightBtn(model, REQUEST_PROCESS_MARK, this);
		}else{
			setRightBtn(0, null, true);
		}
		// The action bar back arrow takes the same path as the hardware back key.
		setActionBarBackListener(new BaseActivity.OnActionBarBackListener() {
			@Override
			public void onBack(MenuItem item) {
				goBack();
			}
		});
	}
	
	/**
	 * 【重写】按键监听
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// super.onKeyDown still runs afterwards; for back its default behaviour finishes the
			// activity, which goBack has already done.
			goBack();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
		
	/**
	 * 返回编辑页面
	 * @Title: goBack
	 * @return: void
	 */
	private void goBack(){
		// The model sent back may be the refreshed one that setAdpate stored, under the same
		// "dotogetherBean" key this screen read it from.
		Intent i=new Intent(this,DotogetherDetailActivity.class);
		i.putExtra("dotogetherBean", model);
		startActivity(i);
		finish();
	}
	
}
