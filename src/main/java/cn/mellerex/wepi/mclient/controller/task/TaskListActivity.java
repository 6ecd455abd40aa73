/*
 * Shows the signed-in user's task list. It first fills the list from a local query, then
 * reconciles it with a remote sync request. Each local page goes through appendPaginalItem, which
 * advances offset. After each page, loadRemoteTaskData fetches remote changes, and
 * handleResponseTaskData either seeds an empty list or, on the first sync, stores the server time
 * and reloads the list when newer tasks lead. The volatile flags isFirstRemoteLoad,
 * isSyncRemoteLoading and needReload coordinate pull-to-refresh, load-more, pushed TASK_UPDATE
 * messages and results returned from the create and detail screens. Preference keys scoped by
 * userId and companyId hold the sync watermark, the last-task summary and the unstarted count
 * shown on the home screen.
 */
package cn.mellerex.wepi.mclient.controller.task;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.MsgTypes;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.XListView;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.controller.home.AppNoType;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.TaskDao;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.TaskModel;
import cn.mellerex.wepi.mclient.model.vo.TaskListItemsVo;
import cn.mellerex.wepi.mclient.model.vo.TaskPaginalQueryParams;
import cn.mellerex.wepi.mclient.model.vo.TaskPaginalResult;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.platform.notify.Notify;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.TigsDialogUtils;

import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TaskListActivity extends BaseActivity implements AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
	public static final String TAG = TaskListActivity.class.getSimpleName();

	/**
	 * Caps how many rows an empty list takes from a remote result, and is the fetch size for every
	 * sync after the first.
	 */
	private static final int DEFAULT_PAGE_SIZE = 20;
	/**
	 * Fallback watermark in the DEFAULT_FULL_TIME_FORMAT pattern, used whenever no per-user value
	 * is stored.
	 */
	private static final String DEFAULT_TASK_LAST_UPDATE_TIME = "20130901000000";
	private static final String DEFAULT_FULL_TIME_FORMAT = "yyyyMMddHHmmss";
	
	/**
	 * Request code for the detail screen; the create screen is started and matched with the
	 * literal 2008 instead.
	 */
	private static final int RC_TASK_DETAILS = 2009;
	
	/**
	 * Per-user preference flag that onActivityResult ORs into needReload; reloadTasksAfterChanged
	 * writes it back as false.
	 */
	private static final String FLAG_TASK_NEED_RELOAD = "TASK_NEED_RELOAD";
	/**
	 * Intent extra holding a newly created task that onActivityResult inserts at the top of the
	 * list.
	 */
	private static final String FALG_TASK_AT_AHEAD = "taskAtAhead";
	
	private TaskListAdapter mAdapter;
	private XListView taskListView;
	private LinearLayout emptyRow;

	/**
	 * Sync watermark sent by buildSyncRequest; it is refreshed from preferences in initData,
	 * onResume and onSharedPreferenceChanged, and by updateLastCheckTime.
	 */
	private volatile String lastUpdateTime = DEFAULT_TASK_LAST_UPDATE_TIME;
	/**
	 * Number of rows the list currently holds, sent as the local query offset; loadLastTaskData
	 * and reloadTasksAfterChanged reset it to 0.
	 */
	private volatile int offset;
	
	/**
	 * Stays true until onLoadTaskFinished; while true, a finished local page triggers a full
	 * remote sync from offset 0 instead of a page-sized one.
	 */
	private volatile boolean isFirstRemoteLoad = true;
	/**
	 * Set by loadRemoteTaskData and cleared by onLoadTaskFinished or the sync error path; while
	 * set, refresh and load-more only stop their indicators, and handleMessageOnUi's background
	 * wait keeps polling.
	 */
	private volatile boolean isSyncRemoteLoading = false;
	private volatile boolean needReload = false;
	
	private TaskDao dao;
	
	private String userId;
	private String companyId;
	private SimpleDateFormat sdf;

	@Override
	public void initView() {
		// initUI must run before initData, because initAdapterData uses the taskListView and
		// emptyRow that initUI creates.
		this.setContentView(R.layout.activity_tasklist);

		// 初始化UI
		initUI();
		// 初始化标题栏
		initTitle();
		// 初始化数据源
		initData();

		UmengEventConfig.collectUmengClickEvent(this, "F_070");
	}

	private void initData() {
		// Both ids default to an empty string; joined as userId_companyId, they scope every
		// per-user preference key in this class.
		userId = this.getSp().getString(SPConfig.LOG_USER_ID, "");
		
		companyId = this.getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		lastUpdateTime=this.getSp().getStringByUserId(userId+"_"+companyId, "TASK_LAST_UPDATE_TIME", DEFAULT_TASK_LAST_UPDATE_TIME);
		dao=(TaskDao) DaoFactory.getInstance().getDao(TaskDao.class);
		initAdapterData();
	}
	
	private void initAdapterData() {
		// Sets up the adapter and the pull-to-refresh listener, then starts the first load, which
		// chains local and remote loading.
		mAdapter = new TaskListAdapter(this);
		
		mAdapter.setLoginUserId(userId);
		// The adapter gets the current time only once, here.
		mAdapter.setTsNow(new Date().getTime());
		taskListView.setRecyclerListener(mAdapter);

		// The footer is added before setAdapter, which older ListView versions require for footers
		// to appear.
		taskListView.addFooterView(emptyRow);
		taskListView.setAdapter(mAdapter);

		taskListView.setRefreshTime(DateUtils.formatCurrentDateByUser("yyyy-MM-dd HH:mm"));
		taskListView.setOnItemClickListener(this);
		taskListView.setPullLoadEnable(true);

		// 初始化监听器
		taskListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onScroll() {
				Log.d(TaskListActivity.TAG, "onScroll");
			}

			@Override
			public void onRefresh() {
				Log.d(TaskListActivity.TAG, "onRefresh");
				if (isSyncRemoteLoading) {
					Log.d(TAG, "远程数据正在同步中，等待完成...");
					taskListView.stopRefresh();
				} else {
					// A refresh clears the list and reloads from offset 0, so the sync that
					// follows uses the new head task as its start id.
					loadLastTaskData();
					taskListView.setRefreshTime(DateUtils.formatCurrentDateByUser("yyyy-MM-dd HH:mm"));
				}
			}

			@Override
			public void onLoadMore() {
				Log.d(TaskListActivity.TAG, "onLoadMore");
				Log.d(TaskListActivity.TAG, "onRefresh");
				if (isSyncRemoteLoading) {
					Log.d(TAG, "远程数据正在同步中，等待完成...");
					taskListView.stopLoadMore();
				} else {
					// Load-more keeps the current rows and asks the local query for the page
					// starting at offset.
					loadOffsetTaskData();
					taskListView.setRefreshTime(
							DateUtils.formatCurrentDateByUser("yyyy-MM-dd HH:mm"));
				}
			}
		});
		
		// 加载任务数据
		loadLastTaskData();
		
		// Lets onSharedPreferenceChanged track the watermark; onPause unregisters it.
		this.getSp().registerOnSharedPreferenceChangeListener(this);
	}
	
	private void loadRemoteTaskData(Long offsetId, final int fetchSize) {
		// The request is built before the flag is set, so it carries the lastUpdateTime current at
		// call time.
		final Request syncRequest = buildSyncRequest(offsetId, fetchSize);
		isSyncRemoteLoading = true;
		asyncMessage(syncRequest, new AsyncTask.TaskCallback() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public Object doInBackground(Object... params) {
				Response response = requestMessage(syncRequest);
				// Refreshes the home-screen summary from the database on the background thread,
				// right after the sync reply arrives.
				updateHomeItemContent();
				return response;
			}

			@Override
			public void onPostExecute(Object result) {
				Response dataResponse = (Response) result;
				handleResponseTaskData(dataResponse, fetchSize);
			}

			@Override
			public void onError(Exception ex) {
				Log.e(TAG, "load remote data occur error:" + ex.getMessage(), ex);
				// The flag is cleared here because onLoadTaskFinished is not reached on failure;
				// without this, refresh and load-more would stay blocked.
				isSyncRemoteLoading = false;
				taskListView.stopRefresh();
				taskListView.stopLoadMore();
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private void handleResponseTaskData(Response dataResponse, int fetchSize) {
		Log.d(TAG, "load remote data finish...");

		List<TaskModel> dataList = (List<TaskModel>) dataResponse.getResultList();
		
		// 当前列表没有数据加载远程数据
		if (0 == mAdapter.getCount() && dataList != null) {
			List<TaskModel> list = dataList.size() > DEFAULT_PAGE_SIZE
					? dataList.subList(0, DEFAULT_PAGE_SIZE) : dataList;
			offset = list.size();
			mAdapter.changeDataSource(list);
			mAdapter.notifyDataSetChanged();
			onLoadTaskFinished();

			// 存储状态S最后一条任务简要 
			updateLastTaskToPrefs("S");

			Log.d(TAG, "空列表远程数据加载后列表内数据：" + mAdapter.getCount());
		} else {
			// Reached when the list already has rows or the result is null; only the first sync
			// inspects the server's SYNC_RESULT.
			if (isFirstRemoteLoad) { // 首次同步需要比较返回的同步标识
				TaskPaginalResult pgr = (TaskPaginalResult) dataResponse
						.getResult("SYNC_RESULT");
				// 当同步返回任务量不是加载数量的整数倍时，更新服务端同步时间
				if (pgr != null && dataList != null
						&& dataList.size() % fetchSize > 0) {
					updateLastCheckTime(pgr.getCurTime());
				}

				List<TaskModel> original = (List<TaskModel>) mAdapter
						.getDataSource();
				// 首次进入，当同步结果比现有列表更新时，需要重新加载列表
				if (!needReload
						&& pgr != null
						&& checkLeadingTask(original, pgr.getTaskList())) {
					TaskListItemsVo wrapper = loadLastPageOfLocalTask();
					mAdapter.changeDataSource(wrapper.items);
					mAdapter.notifyDataSetChanged();

					Log.d(TAG,
							"首次同步出现比当前列表更加新的数据，需要重新加载列表，当前列表数据量："
									+ mAdapter.getCount());
				}
			}
			// Runs in both branches, so the first-load and in-flight flags are always cleared
			// after a reply is handled.
			onLoadTaskFinished();

			Log.d(TAG, "远程数据加载后列表内数据：" + mAdapter.getCount());
		}
	}
	
	protected void onLoadTaskFinished() {
		// Clearing isFirstRemoteLoad means later local pages sync only DEFAULT_PAGE_SIZE tasks
		// from the head id.
		isFirstRemoteLoad = false;
		isSyncRemoteLoading = false;
		taskListView.stopRefresh();
		taskListView.stopLoadMore();
	}
	
	/**
	 * Same local query as loadOffsetTaskData but without an offset, and sent with the blocking
	 * requestMessage rather than asynchronously.
	 */
	protected TaskListItemsVo loadLastPageOfLocalTask() {
		// 从本地服务加载任务列表
		Request queryRequest = new Request();
		queryRequest.setExtend("userId", userId);
		
		String cmpId = this.getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		queryRequest.setExtend("companyId", cmpId);
		
		queryRequest.setServiceCode(460001);
		
		// 同步请求本地任务列表
		return ((TaskListItemsVo) requestMessage(queryRequest).getResult());
	}

	protected void updateLastTaskToPrefs(String status) {
		// 存储指定状态最后一条任务简要 
		TaskModel task = dao.findLastStatfullTask(userId, companyId, status, true);
		if (task != null) {
			this.getSp().setStringByUserId(
					userId + "_" + companyId,
					"TASK_LAST_TITLE",
					task.fromUserName + ": " + task.taskTitle);
			if (task.taskCreateTime != null) {
				this.getSp().setStringByUserId(
						userId + "_" + companyId,
						"TASK_LAST_CREATE_TIME",
						"" + task.taskCreateTime.getTime());
			}
		}
	}
	
	private void updateUnstartCounterAtHome(int forceNum) {
		// A forceNum of 0 or more is stored as the count and zeroes the DatabaseOperationsSI
		// number for AppNoType.yellowpage; a negative value counts status "S" task ids from the
		// database instead.
		if (forceNum > -1) {
			this.getSp().setIntByUserId(userId + "_" + companyId, "TASK_UNSTART_COUNT", forceNum);
			DatabaseOperationsSI.setNumberByAndAppNo(userId,
					AppNoType.yellowpage.getValue(), 0);
		} else {
			// 存储状态S任务计数信息 
			List<Long> unstartTasks = dao.findTaskIdByStatus(userId, companyId, "S", true);
			this.getSp().setIntByUserId(userId + "_" + companyId,
					"TASK_UNSTART_COUNT", unstartTasks.size());
		}
	}
	
	protected void updateLastCheckTime(String lastUpdateTime) {
		Log.d(TAG, String.format("更新用户%s最后检查任务变化时间为%s", userId + "_" + companyId, lastUpdateTime));
		this.getSp().setStringByUserId(
				userId + "_" + companyId,
				"TASK_LAST_UPDATE_TIME",
				lastUpdateTime);
		
		// The field is updated too, so the next buildSyncRequest uses the new watermark without
		// re-reading preferences.
		this.lastUpdateTime = lastUpdateTime;
	}
	
	private Request buildSyncRequest(Long offsetId, int fetchSize) {
		Request syncRequest = new Request();
		// The company id is re-read from preferences here, not taken from the companyId field.
		TaskPaginalQueryParams params = new TaskPaginalQueryParams(userId, "0", lastUpdateTime);
		
		String cmpId = this.getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		params.setCompanyId(cmpId);
		syncRequest.putParam(params);
		
		// 当offsetId大于-1时
		if (offsetId > -1L) {
			syncRequest.setExtend("offset", offsetId + ""); // 同步开始TaskId
		} else { // 使用任意有效的0做offset
			syncRequest.setExtend("offset", "0"); // 同步开始TaskId
		}
		// The fetch size is sent as text; Integer.MAX_VALUE becomes "2147483647".
		syncRequest.setExtend("max", fetchSize + ""); // 同步最大数量
		
		syncRequest.setServiceCode(460005);
		return syncRequest;
	}
	
	/**
	 * 向数据库添加任务测试数据
	 * 
	 */
	private void mockLocData() {
		TaskDao dao=(TaskDao) DaoFactory.getInstance().getDao(TaskDao.class);
		Date now=new Date();
		for(int i=0;i<10;i++){
			TaskModel m = new TaskModel();
			m.taskId=now.getTime()+i;
			m.taskCreateTime= new Date();
			m.taskTitle="测试标题"+i;
			m.taskDesc="测试描述"+i;
			m.fromUserId="138000000001000000000000";
			m.fromUserName="中国移动";
			m.toUserId="1380000000"+i;
			m.toUserName="测试"+i;
			m.taskEndTime=new Date();
			m.status="P";
			dao.save(m);
		
		}
	}
	
	private void loadLastTaskData() {
		// Clears the adapter's list in place; the redraw happens when appendPaginalItem installs
		// the reloaded page.
		offset = 0;
		List<?> dataItems = mAdapter.getDataSource();
		if (dataItems != null) {
			dataItems.clear();
		}
		loadOffsetTaskData();
	}
	
	/**
	 * 任务列表新数据加载，同时异步同步远程数据比对
	 */
	private void loadOffsetTaskData() {
		// Queries local tasks at the current offset asynchronously, then starts a remote sync, so
		// every refresh or load-more ends in exactly one remote request.
		Request queryRequest = new Request();
		String cmpId = this.getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		queryRequest.setExtend("userId", userId);
		queryRequest.setExtend("companyId", cmpId);
		queryRequest.setExtend("offset", offset + "");
		queryRequest.setServiceCode(460001);
		
		asyncMessage(queryRequest, new AsyncTask.TaskCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onPostExecute(Object result) {
				Response wrapper = (Response) result;
				TaskListItemsVo vo = (TaskListItemsVo) wrapper.getResult();
				appendPaginalItem(vo);
				
				if (isFirstRemoteLoad) {
					Log.d(TAG, "首次进入页面加载所有更新数据");
					// The first sync after entry or a reload asks for an unbounded count from
					// offset 0.
					loadRemoteTaskData(0L, Integer.MAX_VALUE);
				} else {
					List<TaskModel> ds = (List<TaskModel>) mAdapter.getDataSource();
					final TaskModel visiableModel = ds != null && ds.size() > 0
							? ds.get(0)
							: null;
					if (visiableModel != null) {
						Log.d(TAG, String.format("与服务端合并数据，起始ID:%d, 加载数量: %d",
								visiableModel.taskId, DEFAULT_PAGE_SIZE));
					}
					// Later syncs start from the id of the head task (index 0), or 0 when the list
					// is empty.
					Long offsetId = visiableModel != null
							? visiableModel.taskId
							: 0L;
					loadRemoteTaskData(offsetId, DEFAULT_PAGE_SIZE);
				}
			}
			
			@Override
			public Object doInBackground(Object... params) {
				Response dataResponse = requestMessage((Request) params[0]);
				return dataResponse;
			}

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onError(Exception result) {
				WepiToastUtil.showLong(TaskListActivity.this,
						"从服务器加载任务失败，请稍后再尝试！");
				
				// Only the indicators are stopped here, because isSyncRemoteLoading is not set
				// until loadRemoteTaskData runs.
				taskListView.stopRefresh();
				taskListView.stopLoadMore();
			}
		});
	}

	private void positoinAtPageLast(int loadedSize) {
		int position = loadedSize >= DEFAULT_PAGE_SIZE ? DEFAULT_PAGE_SIZE - 2 : 0;
		
		taskListView.setSelectionFromTop(position, -48);
	}
	
	private void positionToBottom() {
		taskListView.setSelection(taskListView.getBottom());
	}

	private List<TaskModel> generateMockData() {
		List<TaskModel> mokeData = new ArrayList<TaskModel>(10);
		for (int i = 0; i < 10; i++) {
			mokeData.add(new TaskModel());
		}
		
		return mokeData;
	}
	
	// 标题
	private void initTitle() {
		super.setActionBarTitle(R.string.task_title);
		// The action-bar back arrow shows the same dialog as the hardware back key.
		super.setActionBarBackListener(new BaseActivity.OnActionBarBackListener() {
			@Override
			public void onBack(MenuItem item) {
				showTigsDialog();
			}
		});

		setupRightImgBtn(R.drawable.icon_mission_header_add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "创建按键被点击");
				
				Intent createIntent = new Intent(getBaseContext(), CreateTaskActivity.class);
				startActivityForResult(createIntent, 2008);
			}
		});
	}
	
	// 设置右上角图片按钮
	private void setupRightImgBtn(int resId, View.OnClickListener listener) {
		// 获取Actionbar的自定义视图
		View viewActionbar = getLayoutInflater().inflate(R.layout.custom_actionbar_imgbtn, null);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
		// The custom view is inflated without a parent and pinned to the right edge of the action
		// bar.
		getSupportActionBar().setCustomView(viewActionbar, layout);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		// The button stays hidden unless a non-zero resource and a listener are both given.
		if (resId != 0 && listener != null) {
			ImageView btn = (ImageView) viewActionbar.findViewById(R.id.icon_imgbtn);
			btn.setVisibility(View.VISIBLE);
			btn.setImageResource(R.drawable.icon_mission_header_add);
			btn.setOnClickListener(listener);
		}
	}

	// 初始化UI控件
	private void initUI() {
		setContentView(R.layout.activity_tasklist);
		
		taskListView = (XListView) findViewById(R.id.task_list_view);
		// A divider height of 0 removes the separators between task rows.
		taskListView.setDividerHeight(0);
		
		emptyRow = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_tasklist_footer, null);
		((TextView) emptyRow.findViewById(R.id.tv_tasklist_footer_time)).setText("现在");
		// Tapping the footer opens the create screen with the same request code as the header
		// button.
		emptyRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent createIntent = new Intent(getBaseContext(), CreateTaskActivity.class);
				startActivityForResult(createIntent, 2008);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=new Intent(this, TaskDetailsActivity.class);
		// 列表头部占一行，数据位置需减一
		TaskModel task = mAdapter.getCount() > 0 ? (TaskModel) mAdapter.getItem(position-1) : null;
		// 无任务数据时提示刷新
		if (task == null) {
			WepiToastUtil.showLong(this, "暂时无法查看任务详情，请刷新后再次尝试操作！！！");
		    return;
		}
		// The task is passed as a Parcelable, so TaskModel must implement that interface for this
		// cast to succeed.
		intent.putExtra("TASK_DETAILS", (Parcelable) task);
		startActivityForResult(intent, RC_TASK_DETAILS);
	}
	
	@SuppressWarnings("unused")
	private void mergeUpdateList(Map<Long, TaskModel> detectTaskMapping,
			List<TaskModel> originalTaskModels) {
		boolean needUpdateList = false;
		for (int i = 0, sz = originalTaskModels.size(); i < sz; i++) {
			TaskModel model = originalTaskModels.get(i);
			if (detectTaskMapping.containsKey(model.taskId)) {
				originalTaskModels.set(i, detectTaskMapping.get(model.taskId));
				needUpdateList = true;
			}
		}
		
		if (needUpdateList) mAdapter.notifyDataSetChanged();
	}
	
	@SuppressWarnings("unchecked")
	private int appendPaginalItem(TaskListItemsVo vo) {
		// Puts the existing rows before the new page, so the page in vo.items is mutated into the
		// full list. For example, 20 existing rows plus 20 loaded gives offset 40, and the method
		// returns 20.
		Log.d(TAG, String.format("从数据库加载数据%d", vo.items.size()));
		
		List<TaskModel> orignalList = (List<TaskModel>) mAdapter.getDataSource();
		int loadedSize = vo.items.size();
		if (orignalList != null) {
			vo.items.addAll(0, orignalList);
			orignalList = vo.items;

			offset = orignalList.size();
		} else {
			orignalList = vo.items;

			offset = vo.items.size();
		}
		
		Log.d(TAG, String.format("列表数据量%d", orignalList.size()));
		mAdapter.changeDataSource(orignalList);
		mAdapter.notifyDataSetChanged();
		
		return loadedSize;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TaskModel task = null;
		if (data != null) {
			// Any returned screen may carry an updated task under FLAG_MODEL_NAME; it is applied
			// to the list further down.
			task = data.getParcelableExtra(TaskModel.FLAG_MODEL_NAME);
		}
		
		// The data intent is dereferenced inside this branch, so a create result must come back
		// with an intent.
		if (RESULT_OK == resultCode && 2008 == requestCode) {
			List<TaskModel> originalItems = (List<TaskModel>) mAdapter.getDataSource();
			if (originalItems == null) originalItems = new ArrayList<TaskModel>();
			
			if (data.hasExtra(FALG_TASK_AT_AHEAD)) {
				TaskModel taskAtAHead = (TaskModel) data.getParcelableExtra(FALG_TASK_AT_AHEAD);
				// The new task goes to the top and offset grows by one, for example from 20 to 21,
				// so the next local page does not repeat a row.
				originalItems.add(0, taskAtAHead);
				
				offset = originalItems.size();
				
				Log.d(TAG, "任务已成功创建：" + task);
				mAdapter.changeDataSource(originalItems);
				mAdapter.notifyDataSetChanged();
			}
			updateHomeItemContent();
		} else if (TaskDetailsActivity.FALG_TASK_DONE == resultCode) {
			Log.d(TAG, "成功完成任务:" + task);
			
		}
		
		// 返回任务数据时更新列表中对应任务
		if (task != null && updateStatusInList(task)) {
			mAdapter.notifyDataSetChanged();
		}
		
		hideSoftkeyboard();
		
		// 更新任务重新加载标志
		needReload |= this.getSp().getBooleanByUserId(userId + "_" + companyId, FLAG_TASK_NEED_RELOAD, false);
		if (needReload) {
			reloadTasksAfterChanged();
		}
	}

	private boolean updateStatusInList(TaskModel task) {
		// Scans the current list and replaces only the first row whose id matches; task.taskId
		// must be non-null because equals is called on it.
		boolean result = false;
		@SuppressWarnings("unchecked")
		List<TaskModel> originalItems = (List<TaskModel>) mAdapter.getDataSource();
		for (int i = 0, sz = originalItems.size(); i < sz; i++) {
			TaskModel item = originalItems.get(i);
			if (task.taskId.equals(item.taskId)) {
				originalItems.set(i, task);
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	private void updateStatusInList(long taskId, String status) {
		
	}

	/**
	 * 判断远程同步的新数据是否应该出现在列表上方
	 * 
	 * @param original
	 * @param compared
	 * @return 当出现同步新数据出现在列表头部时返回true，反之返回false
	 */
	protected boolean checkLeadingTask(List<TaskModel> original, List<TaskModel> compared) {
		boolean result = true;
		if (null == original && null != compared) {
			result = true;
		} else if (original != null && compared == null) {
			result = false;
		} else if (original == null && compared == null) {
			result = false;
		} else {
			// Compares the head of the current list with the tail of the sync list. For example, a
			// head id of 105 and a tail id of 110 return true. An empty list yields -1, so an
			// empty current list leads whenever the tail id is 0 or more.
			long originalId = fetchTaskIdAtEnd(TaskEndDirect.first, original, -1L, null),
				comparedId = fetchTaskIdAtEnd(TaskEndDirect.last, compared, -1L, null);
			result = comparedId > originalId;
		}
		
		return result;
	}
	
	private Long fetchTaskIdAtEnd(TaskEndDirect td, List<TaskModel> original,
			Long defVal, Comparator<TaskModel> cmp) {
		Long originalId = defVal;
		// Sorts the caller's list in place when a comparator is given; an empty list or a null end
		// element returns defVal, and a null list throws.
		if (cmp != null) {
			Collections.sort(original, cmp);
		}
		
		if (original.size() > 0) {
			TaskModel cmpInst;
			if (TaskEndDirect.first.equals(td)) {
				cmpInst = original.get(0);
			} else {
				cmpInst = original.get(original.size()-1);
			}

			if (cmpInst != null) originalId = cmpInst.taskId;
		}
		
		return originalId;
	}
	
	/**
	 * 同步读取任务完成时刷新列表
	 * 
	 */
	private synchronized void reloadTasksAfterChanged() {
		// Clears the reload flag in memory and in preferences first. It then reloads only when the
		// stored watermark is later than the field. A value that fails to parse is replaced by the
		// current time, and two such values never compare as later.
		Date nowLastUpdateTime = null, preLastUpdateTime = null;
		needReload = false;
		this.getSp().setBooleanByUserId(userId + "_" + companyId, FLAG_TASK_NEED_RELOAD, needReload);

		try {
			String lutStr = this.getSp().getStringByUserId(userId + "_" + companyId,
					"TASK_LAST_UPDATE_TIME", DEFAULT_TASK_LAST_UPDATE_TIME);
			nowLastUpdateTime = DateUtils.formatDate(lutStr, DEFAULT_FULL_TIME_FORMAT);
			preLastUpdateTime = DateUtils.formatDate(lastUpdateTime, DEFAULT_FULL_TIME_FORMAT);
		} catch (ParseException e) {
		} finally {
			if (nowLastUpdateTime == null) nowLastUpdateTime = new Date();
			if (preLastUpdateTime == null) preLastUpdateTime = new Date();
			
			if (nowLastUpdateTime.after(preLastUpdateTime)) {
				isFirstRemoteLoad = true;
				// Marks a sync as in flight, so refresh and load-more stay blocked until
				// handleResponseTaskData calls onLoadTaskFinished.
				isSyncRemoteLoading = true;
				offset = 0;
				taskListView.stopRefresh();
				// With isFirstRemoteLoad set, the local reload below ends in a full remote sync.
				mAdapter.changeDataSource(null);

				// 重新加载任务
				loadOffsetTaskData();
			}
		}
		
		needReload = false;
	}

	@Override
	public void handleMessageOnUi(int action, Response response) {
		// A pushed TASK_UPDATE resets the unstarted count to 0. When it carries tasks, a
		// background wait runs until any current sync ends, then the list reloads.
		if (response.getResult() instanceof TaskPaginalResult) {
			TaskPaginalResult syncResult = (TaskPaginalResult) response.getResult();
			this.getSp().setIntByUserId(userId + "_" + companyId, "TASK_UNSTART_COUNT", 0);
			if (syncResult.getTaskList() != null && syncResult.getTaskList().size() != 0) {
				Log.d(TAG, "开始处理任务更新消息");
				asyncMessage(null, new AsyncTask.TaskCallback() {
					@Override
					public void onPreExecute() {
					}
					
					@Override
					public Object doInBackground(Object... params) {
						int counter = 0;
						while(isSyncRemoteLoading) {
							try {
								Thread.currentThread().sleep(500L);
							} catch (InterruptedException e) {
								Log.d(TAG, "忽略等待等待远程同步睡眠等待被中断...", e);
							}
							
							// The check follows each 500 ms sleep: counter values 0 to 30 pass,
							// and the 32nd check throws after about 16 seconds, which ends in the
							// onError toast.
							if (counter++ > 30) {
								throw(new RuntimeException("等待远程同步完成发生超时，中断当前列表重新加载任务列表"));
							}
						}
						
						return 0;
					}

					@Override
					public void onPostExecute(Object result) {
						reloadTasksAfterChanged();
					}
					
					@Override
					public void onError(Exception result) {
						WepiToastUtil.showLong(TaskListActivity.this, "由于网络原因，暂时无法刷新任务列表...");
					}
				});
			} else {
				Log.d(TAG, "待处理任务更新数据为空");
			}
		} else {
			Log.d(TAG, "待处理任务更新无数据返回");
		}
	}
	
	private void updateHomeItemContent() {
		// 存储最后一条任务简要
		BaseSharedPreferences prfes = this.getSp();
		
		// A null status takes the last task of any status; both keys are written only when that
		// task has a creation time.
		TaskModel task = dao.findLastStatfullTask(userId, companyId, null, true);
		if (task != null) {
			String itemTitle = task.fromUserName + ": " + task.taskTitle;
			long time = task.taskCreateTime != null
					? task.taskCreateTime.getTime() : -1L;
			
			if (itemTitle != null && time > -1L) {
				prfes.setStringByUserId(userId + "_" + companyId, "TASK_LAST_TITLE", itemTitle);
				prfes.setStringByUserId(userId + "_" + companyId, "TASK_LAST_CREATE_TIME", time + "");
			}
		}
	}

	@Override
	public int[] getMessageTypes() {
		// The only message type this screen subscribes to, through MessageObservable in onResume.
		return new int[] {MsgTypes.TASK_UPDATE};
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// 进入页面后未读任务数清零
		updateUnstartCounterAtHome(0);
		
		// 更新首页标题数据
		updateHomeItemContent();
		
		// 不显示任务消息通知
		WepiApp.getInstance().setNotShowNotifyMsgTypes(new int[] {
				MsgTypes.TASK_UPDATE
		});

		Notify.cancelNotification(this, "task", R.string.task_title, true);

		// 加入消息监听
		MessageObservable.getInstance().attach(this);
		// Re-reads the watermark, so a value stored while the screen was paused is used by the
		// next sync.
		lastUpdateTime = this.getSp().getStringByUserId(userId + "_" + companyId,
				"TASK_LAST_UPDATE_TIME", DEFAULT_TASK_LAST_UPDATE_TIME);
		
		MobclickAgent.onPageStart("F_070");
		MobclickAgent.onResume(this);
	}

	private boolean reactivateTaskUpdateNotification() {
		// 恢复其他消息提醒注册列表
		int[] ignoredMsgTypes = WepiApp.getInstance().getNotShowNotifyMsgTypes();
		// SparseIntArray keeps its keys sorted and unique, so the restored list comes back sorted,
		// without duplicates and without TASK_UPDATE.
		SparseIntArray sia = new SparseIntArray(ignoredMsgTypes.length);
		// Duplicate message types collapse to one key, so for example [5, TASK_UPDATE, 3, 5] is
		// restored as [3, 5].
		int i;
		// 消息提醒注册列表
		for (i = 0; i < ignoredMsgTypes.length; i++) {
			if (!(ignoredMsgTypes[i] == MsgTypes.TASK_UPDATE)) {
				sia.append(ignoredMsgTypes[i], i);
			}
		}
		// 恢复新消息提醒注册列表
		int[] newMsgTypes = new int[sia.size()];
		for (i = 0; i < newMsgTypes.length; i++) newMsgTypes[i] = sia.keyAt(i);
		
		WepiApp.getInstance().setNotShowNotifyMsgTypes(newMsgTypes);
		
		// TASK_UPDATE is never added to sia, so this lookup returns -1 and the method returns true
		// on every call.
		return sia.get(MsgTypes.TASK_UPDATE, -1) == -1;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Detaches from messages and preference changes while paused, and lets task notifications
		// show again.
		MessageObservable.getInstance().detach(this);
		this.getSp().unregisterOnSharedPreferenceChangeListener(this);
		reactivateTaskUpdateNotification();
		
		MobclickAgent.onPageEnd("F_070");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// Back shows the dialog rather than finishing the activity directly.
		showTigsDialog();
	}
	
	private void showTigsDialog() {
		TigsDialogUtils.showTigsDialog(
				TaskListActivity.this, AppListConfig.task);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching again covers a destroy that runs without a preceding onPause detach.
		MessageObservable.getInstance().detach(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Watches a key named TASK_LAST_UPDATE_TIME_userId_companyId and reads it straight from
		// the raw preferences into the field.
		String monitorKey = "TASK_LAST_UPDATE_TIME" + "_" + userId + "_" + companyId;
		if (monitorKey.equals(key)) {
			lastUpdateTime = sharedPreferences.getString(
					monitorKey, DEFAULT_TASK_LAST_UPDATE_TIME);
		}
	}
	
}
