/*
 * Shows the user's surveys newest first, reading them from the local store and then syncing with
 * the server. loadData reads the cached surveys off the main thread under a progress dialog, shows
 * them, and then always starts loadServerData. loadServerData fetches changes since the saved
 * update time, inserts or updates them locally, re-reads and shows the list, and closes the
 * dialog. The isRun flag stops pull-to-refresh from starting a second sync while one is running.
 * Resuming clears the survey reminder count and notification and reloads, and a SURVEY_UPDATE
 * message also reloads.
 */
package cn.mellerex.wepi.mclient.controller.survey;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.MsgTypes;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.XListView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.controller.home.AppNoType;
import cn.mellerex.wepi.mclient.dao.SurveyDao;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.SurveyModel;
import cn.mellerex.wepi.mclient.platform.notify.Notify;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.TigsDialogUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 调查
 * 调查主页
 */
public class SurveyListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private XListView mListView;
	private SurveyAdapter mAdapter;
	private TextView tv_manager_tigs,tv_tigs;
	private LinearLayout ll_empty;
	String userId,companyId;
	boolean isRun;
	
	/**
	 * Sorts by creation time, newest first: for times 200 and 100 it returns -1, so 200 comes
	 * first. Comparing with < and == avoids the overflow that subtracting two longs could cause.
	 */
	private static Comparator<SurveyModel> comparator = new Comparator<SurveyModel>() {
		@Override
		public int compare(SurveyModel thisObj, SurveyModel anotherObj) {
			long thisTime=thisObj.getCreateTime();
			long anotherTime=anotherObj.getCreateTime();
			return  (thisTime<anotherTime?1:(thisTime==anotherTime?0:-1));
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_survey);
		// initData uses the views found by initUI, so initUI must run first.
		initUI();
		initTitle();
		initData();
	}
	
	private void initUI() {
		mListView = (XListView)findViewById(R.id.list);
		ll_empty=(LinearLayout) findViewById(R.id.ll_empty);
		tv_manager_tigs=(TextView) findViewById(R.id.tv_manager_tigs);
		tv_tigs=(TextView) findViewById(R.id.tv_tigs);
	}
	
	private  void initTitle(){
		setActionBarTitle(R.string.servey_title);
		setActionBarBackListener(new BaseActivity.OnActionBarBackListener() {
			
			@Override
			public void onBack(MenuItem item) {
				showTigsDialog();
			}
		});
	}
	
	private void initData(){
		// userId and companyId are read once here. The pair joined by a space is the key for every
		// SurveyDao call in this class.
		SharedPreferences shareds=WepiApp.getInstance().getSharedPreferences(WepiApp.getInstance().getPackageName(), Context.MODE_PRIVATE);
		userId=shareds.getString(SPConfig.LOG_USER_ID, "");
		companyId=shareds.getString(SPConfig.LOG_USER_COMPANY_ID, "");
		mListView.setHideFooter(true);
		mListView.setOnScrollListener(this);
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(this);
		mAdapter = new SurveyAdapter(this);
		mListView.setAdapter(mAdapter);
		// With the adapter as recycler listener, scrapped rows get unbind called on them.
		mListView.setRecyclerListener(mAdapter);
		// ll_empty shows while the adapter has no rows, and tapping it reloads local data and then
		// server data.
		mListView.setEmptyView(ll_empty);
		ll_empty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		// Only a stored value of Y, in any case, counts as manager. A missing value gives the
		// empty default and hides the manager hint.
		boolean isManager = getSp().getString(SPConfig.IS_COMPANY_MANAGER, "").equalsIgnoreCase("Y");
		if(isManager){
			tv_manager_tigs.setVisibility(View.VISIBLE);
		}else{
			tv_manager_tigs.setVisibility(View.GONE);
		}		
		mListView.setXListViewListener(new XListView.IXListViewListener() {			
			@Override
			public void onScroll() {
			}			
			@Override
			public void onRefresh() {
				// Pull-to-refresh skips the local read and only syncs. It does nothing while a
				// sync is already running.
				if(!isRun)
					loadServerData();
			}			
			@Override
			public void onLoadMore() {
			}
		});
		UmengEventConfig.collectUmengClickEvent(this,"F_090");
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		//注册需要监听的消息
		MessageObservable.getInstance().attach(this);
		//清空调查的提醒计数
		DatabaseOperationsSI.setNumberByAndAppNo(userId, AppNoType.survey.getValue(),0);
		// Every resume reloads, so changes made while the screen was hidden show up.
		loadData();
		Notify.cancelNotification(this, "survey",0,true);
		MobclickAgent.onPageStart("F_090");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();	
		//注销监听的消息
		MessageObservable.getInstance().detach(this);
		MobclickAgent.onPageEnd("F_090");
		MobclickAgent.onPause(this);
	}



	@Override
	public void onBackPressed() {
		// Back goes to the same dialog as the action bar back button instead of the default
		// handling.
		showTigsDialog();
	}

	private void showTigsDialog(){
		TigsDialogUtils.showTigsDialog(this, AppListConfig.survey);
	}

	/**
	 * 加载本地数据
	 */
	private void loadData(){
		// The dialog shown here is dismissed only in loadServerData's onPostExecute. That always
		// follows, so the dialog stays up through both loads.
		new AsyncTask<Void, Void, List<?>>() {
			@Override
			protected void onPreExecute() {
				SimpleProgressDialog.show(SurveyListActivity.this, true);
			}
			protected List<?> doInBackground(Void... params) {
				ArrayList<SurveyModel> mData =SurveyDao.getAllSurvey(userId+" "+companyId);
				if(mData!=null)
				Collections.sort(mData, comparator);
				return mData;
			};

			protected void onPostExecute(List<?> result) {
				// A null local result leaves the current rows in place, but the server sync still
				// starts.
				if(result!=null)
					mAdapter.changeDataSource(result);
				loadServerData();
			};

		}.execute();

	}
	/**
	 * 加载服务端的数据
	 */
	private void loadServerData(){
		new AsyncTask<Void, Void, List<?>>() {
			@Override
			protected void onPreExecute() {
				// Set on the main thread before the background work and cleared in onPostExecute,
				// so it covers the whole sync.
				isRun=true;
			}
			protected List<?> doInBackground(Void... params) {
				Request req = new Request();
				req.setServiceCode(520001);
				SharedPreferences shareds=WepiApp.getInstance().getSharedPreferences(WepiApp.getInstance().getPackageName(), Context.MODE_PRIVATE);
				// This local userId shadows the field. The request uses ids read fresh from
				// preferences, while the DAO key still uses the companyId field.
				String userId=shareds.getString(SPConfig.LOG_USER_ID, "");
				// The saved time is stored per user and is 0 until a sync has stored one.
				String lastupdatetime=shareds.getLong("SurveylastUpdateTime"+userId, 0)+"";
				String cmpId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
				req.setExtend("userId", userId);
				req.setExtend("lastUpdateTime", lastupdatetime);
				req.setExtend("companyId", cmpId);

				Response res=ServiceFacade.App.callService(req);

				long lastTime=0;
				// Local surveys are indexed by id so each server record can be sent to update or
				// insert.
				ArrayList<SurveyModel> mData =SurveyDao.getAllSurvey(userId+" "+companyId);// 本地调查信息
				HashMap<String, SurveyModel> map = new HashMap<String, SurveyModel>();
				if (mData != null) {
					for (int i = 0,size=mData.size(); i <size; i++) {
						SurveyModel model = mData.get(i);
						map.put(model.getId(), model);
					}
				}

				// Success needs a non-null response with the expected status. On either outcome,
				// the empty-view text is switched on the main thread to match.
				if(res != null && Config.WEPI_HTTP_STATUS == res.getResultCode()){
					runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							tv_tigs.setText(R.string.servey_no_data);
						}
					});
					ArrayList<SurveyModel> mModels=(ArrayList<SurveyModel>) res.getResultList();
					if(mModels!=null){
						for(int i=0;i<mModels.size();i++){
							SurveyModel model=mModels.get(i);
							// lastTime keeps the largest update time in the reply. For example,
							// records at 500 and 700 store 700 for the next request.
							if(model.getLastUpdateTime()>lastTime)
								lastTime=model.getLastUpdateTime();
							if(map.containsKey(model.getId())){
								SurveyDao.update(model, userId+" "+companyId);
							}else{
								SurveyDao.insert(model, userId+" "+companyId);
							}

						}
					}
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tv_tigs.setText(R.string.servey_network_problem);
						}
					});
				}

				// When no time has been saved for this user, every stored survey under the key is
				// marked read. This happens even if the request failed.
				if(shareds.getLong("SurveylastUpdateTime"+userId, 0)==0){

					SurveyDao.updateAllReadstatus(userId+" "+companyId);

				}
				// An empty or failed reply keeps the previous time, so the next sync asks from the
				// same point.
				if(lastTime>0)
					shareds.edit().putLong("SurveylastUpdateTime"+userId, lastTime).commit();
				
				// The list is re-read from the store, so it holds the merged server records
				// together with the existing local ones.
				ArrayList<SurveyModel> data= SurveyDao.getAllSurvey(userId+" "+companyId);
				if(data!=null)
					Collections.sort(data, comparator);
				return  data;
			};

			protected void onPostExecute(List<?> result) {
				// Closes the dialog from loadData and ends the refresh animation even when the
				// result is null.
				SimpleProgressDialog.dismiss();
				mListView.stopRefresh();
				isRun=false;
				if(result != null){
					mAdapter.changeDataSource(result);
				}
			};	          
		}.execute();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent(this,QuestionBoardActivity.class);
		// getEntity treats the position as one-based. A null model means no activity is started.
		SurveyModel surveyEntity=mAdapter.getEntity(position);
		if(surveyEntity!=null){
			intent.putExtra("SURVEY_ID", surveyEntity.getId());
			// Passed as a boolean that is true only when getStatusChanged returns 1.
			intent.putExtra("SURVEY_STATUS_CHANGED", surveyEntity.getStatusChanged()==1);

			startActivity(intent);
		}	
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void initView(){
		
	}
	@Override
	public void handleMessage(int action, Response response) {
		super.handleMessage(action,response);
		switch (action) {
		// Message SURVEY_UPDATE reloads the local data and then the server data; it must also be
		// listed in getMessageTypes to be received.
		case MsgTypes.SURVEY_UPDATE:
			loadData();
			break;
		default:
			break;
		}
	}
	
	@Override
	public int[] getMessageTypes() {
		// SURVEY_UPDATE is the only type subscribed, so no other action reaches handleMessage.
		return new int[] {
			MsgTypes.SURVEY_UPDATE
		};
	}
}
