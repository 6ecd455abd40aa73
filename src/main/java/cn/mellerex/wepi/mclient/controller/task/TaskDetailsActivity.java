/*
 * Shows one task's details and lets its executor start and finish it. The task arrives as a
 * parcelled TaskModel; if the "updataTaskStatu" extra is false, it is first fetched from the
 * server (service 460002) before setData runs, and otherwise setData runs at once. setData works
 * out the user's role, loads the executor from the local database, builds the screen and action
 * bar, then merges the newest server copy, which may move an "S" task owned by the user to "P" and
 * sync it with service 460003. The task field is replaced by each callback and redrawn by
 * bindData2View, and finishing goes through TaskDoneActivity, whose result comes back in
 * onActivityResult.
 */
package cn.mellerex.wepi.mclient.controller.task;

import android.content.Intent;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.MsgTypes;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.inject.ViewInject;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.TaskDao;
import cn.mellerex.wepi.mclient.dao.UserDao;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.TaskModel;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.service.functions.TaskQueryDetailsFun;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.ImageUtils;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 任务详情页面
 * 
 */
public class TaskDetailsActivity extends BaseActivity {
	/**
	 * Log tag used by every Log call in this class.
	 */
	protected final static String TAG = TaskDetailsActivity.class.getSimpleName();

	
	/**
	 * 从个人页面打开本页面时的标志
	 */
	public static final String FALG_FROM_MYSELF = "FROM_MYSELF";
	
	/**
	 * 任务状态
	 */
	public static final String FLAG_STATUS = "status";
	
	/**
	 * 任务ID
	 */
	public static final String FLAG_TASKID = "TASKID";
	
	/**
	 * 任务对象：TaskModel
	 */
	public static final String FLAG_TASK_DETAILS = "TASK_DETAILS";
	
	/**
	 * 完成任务后返回的结果码
	 */
	public static final int FALG_TASK_DONE = 530;
	
	/**
	 * 完成任务的文字帮助：固定格式，置于Intent中传递值返回给下一页面进行使用。否则其它页面无从使用。
	 */
	protected static final String FLAG_TASK_DONE_DESCRIPTION_HINT = "TASK_DONE_DESCRIPTION_HINT";
	
	/**
	 * 从服务器端获取任务详情为空的文本
	 */
	private static final String TASK_MERGE_FAILURE_HINT = "从服务器端获取任务详情失败，请稍后重试.";

	/**
	 * 任务截止时间
	 */
	@ViewInject(id = R.id.tv_task_endtime)
	private TextView tvTaskEndTime;
	/**
	 * 任务发起人
	 */
	@ViewInject(id = R.id.task_originator)
	private TextView taskOriginator;
	/**
	 * 任务标题
	 */
	@ViewInject(id = R.id.task_title_desc)
	private TextView taskTitleDesc;
	/**
	 * 任务执行人
	 */
	@ViewInject(id = R.id.task_executor)
	private TextView taskExecutor;
	/**
	 * 任务状态
	 */
	@ViewInject(id = R.id.task_status_icon)
	private ImageView taskStatusIcon;
	/**
	 * 任务描述
	 */
	@ViewInject(id = R.id.task_detail_desc)
	private TextView taskDetailsDesc;
	/**
	 * Row holding the description; bindData2View hides it when the description is empty.
	 */
	@ViewInject(id = R.id.task_detail_row)
	private LinearLayout taskDetailRow;
	
	
	/**
	 * 任务回复
	 */
	@ViewInject(id = R.id.task_reply_desc)
	private TextView taskReplyDesc;
	/**
	 * Row holding the reply; made visible only by showReplyContent, which runs for finished ("F")
	 * tasks.
	 */
	@ViewInject(id = R.id.task_reply_row)
	private LinearLayout taskReplyRow;
	
	/**
	 * 状态更改前一刻的状态值。
	 */
	private String preStatus;
	
	/**
	 * 任务实体
	 */
	private TaskModel task;
	
	/**
	 * 是否发起人
	 */
	private boolean isOriginator;
	
	/**
	 * 当前用户是否为执行人
	 */
	private boolean isFromMyself;
	
	/**
	 * 当前登录用户ID
	 */
	private String userId;
	
	/**
	 * 当前登录人的团队ID
	 */
	private String companyId;
	
	/**
	 * 时间格式
	 */
	private String TIME_FORMAT = "yyyy年MM月dd日 HH:mm";
	
	/**
	 * 执行人的用户实体，用于计算回复人名称的颜色
	 */
	private UserModel toUserModel;
	
	/**
	 * Set in setData; onActivityResult and handleMessageOnUi use it, so both need setData to have
	 * run first.
	 */
	private TaskDao dao;
	
	/**
	 * 任务发布执行人布局
	 */
	@ViewInject( id=R.id.task_executor_row )
	private LinearLayout taskExecutorRow;
	
	/**
	 * 任务发起人布局
	 */
	@ViewInject( id=R.id.task_details_original_row )
	private LinearLayout taskOrignalRow;
	
	/**
	 * 是否更新状态
	 */
	private boolean updataTaskStatu = true;

					
	/**
	 * All setup is delegated so the server fetch path and the direct path share one entry.
	 */
	@Override
	public void initView() {
		prepareRequiredData();
	}

	private void prepareRequiredData() {
		// Both ids fall back to empty strings when nothing is stored for the logged-in user.
		userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		task = getIntent().getParcelableExtra( FLAG_TASK_DETAILS );
		// Defaults to true; false means fetch the task before showing it, and also stops
		// mergeNewestTaskDetails from writing the server copy to the local database.
		updataTaskStatu = getIntent().getBooleanExtra("updataTaskStatu", updataTaskStatu);
		if( !updataTaskStatu ) {
			// This dialog is dismissed in the onPreExecute of submitTask's callback.
			SimpleProgressDialog.show( this );
			submitTask();
		} else {
			setData();
		}
	}

	private void setData() {
		// An empty TaskModel keeps the field reads below from failing; it has no status, so no
		// server merge or subscription happens for it.
		if( task == null ) {
			task = new TaskModel();
		}
		preStatus = task.status;
		// Both roles can be true at once when the user assigned the task to themselves; toUserId
		// is compared through its string form.
		isOriginator = task != null && userId != null && userId.equals( task.fromUserId );
		isFromMyself = (task != null && task.toUserId != null && userId != null && userId.equals( task.toUserId.toString() ));

		dao = (TaskDao)DaoFactory.getInstance().getDao(TaskDao.class);
		// prepareUserModel runs before initUI because showReplyContent, reached from initUI for
		// finished tasks, reads toUserModel for the name color.
		prepareUserModel();
		initUI();
		initTitle();

		// Tasks without a status are shown from local data only and never subscribe to
		// TASK_UPDATE.
		if (!StringUtils.isEmpty(task.status)) {
			mergeNewestTaskDetails( task.taskId );
			// 新建任务，以及处于新建状态下的任务，不去偿试从服务器端获取新的数据，直接用本地化的数据显示给用户即可。
			MessageObservable.getInstance().attach(this);
		}
	}
	
	private void submitTask() {
		final Request req = new Request();
		// Same query service code as mergeNewestTaskDetails, with the task id as its only
		// parameter.
		req.setServiceCode(460002);
		// 构造服务级请求对象
		TaskQueryDetailsFun.QueryTaskDetailsParams params = new TaskQueryDetailsFun.QueryTaskDetailsParams(task.taskId);
		req.putParam(params);

		asyncMessage(req, new AsyncTask.TaskCallback() {
			@Override
			public void onPreExecute() {
				SimpleProgressDialog.dismiss();
			}

			@Override
			public Object doInBackground(Object... params) {
				Response resp = requestMessage( req );
				// Only the first result counts; a null or empty list leaves the result null.
				List<TaskModel> rs = (List<TaskModel>)resp.getResultList();
				TaskModel updatedTask = null;
				if( rs != null && rs.size() != 0 ) {
					updatedTask =rs.get( 0 );
				}
				resp.setResult( updatedTask );
				return resp;
			}

			@Override
			public void onPostExecute(Object result) {
				Response resp = (Response)result;
				// A null response or a non-success code closes the screen. A success code with no
				// task still reaches setData, which then shows an empty TaskModel.
				if (resp == null || Config.WEPI_HTTP_STATUS != resp.getResultCode() ) {
					TaskDetailsActivity.this.finish();
					return;
				}
				TaskModel rs = (TaskModel)resp.getResult();
				TaskDetailsActivity.this.task = rs;
				setData();
			}

			@Override
			public void onError(Exception result) {
				WepiToastUtil.showLong( TaskDetailsActivity.this, TASK_MERGE_FAILURE_HINT );
				TaskDetailsActivity.this.finish();
			}

		});
	}

	private void prepareUserModel() {
		// With no executor, toUserModel stays null and calcReplyUserNameColor falls back to its
		// default color.
		if( task.toUserId == null ) {
			Log.d( TAG, "任务无执行人，无法准备执行人数据！！！");
			return;
		}
		try {
			UserDao userDao = (UserDao) DaoFactory.getInstance().getDao(
					UserDao.class);
			List<UserModel> users = userDao.queryByUserId( task.toUserId );
			if (users != null && users.get(0) != null) {
				toUserModel = users.get(0);
			}
		} catch (Exception ex) {
			toUserModel = new UserModel();
			Log.d( TAG, "从数据库查询人员出错！！！ 改从task中提取必要信息...", ex );
		}finally{
			// Whether the query found the user, returned nothing or threw, a model whose id
			// differs from the task's executor is filled from the task's own fields.
			if( toUserModel == null ) {
				toUserModel = new UserModel();
			}
			if( !task.toUserId.equals(toUserModel.getUserId()) ) {
				toUserModel.setUserId( task.toUserId );
				toUserModel.setAccount( task.toUserId.substring(0, 11));
				toUserModel.setRealname( task.toUserName );
			}
		}
	}

	private void initTitle() {
		setActionBarTitle(R.string.task_title);
		
		
		// Example: an originator who assigned the task to someone else gets no finish button; one
		// who assigned it to themselves does.
		if (!"F".equals(task.status) && (!isOriginator || isFromMyself) ) {// 未完成，且当前用户非发起人或为执行人
			setRightBtn(R.string.task_desc_finish, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i(TAG, "触发完成任务");
					Intent intent = new Intent( TaskDetailsActivity.this, TaskDoneActivity.class );
					intent.putExtra(TaskModel.FLAG_MODEL_NAME, (Parcelable) task );
					intent.putExtra( FLAG_TASK_DONE_DESCRIPTION_HINT, R.string.task_creation_desc_hint );
					// onActivityResult does not check this request code.
					startActivityForResult(intent, Integer.parseInt ( "2008" ));
				}
			});
		}
		if (!StringUtils.isEmpty(task.status)) {
			// Only "P" tasks enable the button here; bindData2View later applies a stricter rule.
			setRightBtnEnabled( task != null && (!isOriginator || isFromMyself) && task.status.equals( "P" ));
		}
		
		// Replaces the task_title set at the start of this method.
		setActionBarTitle(R.string.task_details_title);
	}

	private void initUI() {

		setContentView(R.layout.activity_task_details);
		
		bindData2View();
		
		// The reply is shown only once the task is finished.
		if( "F".equals( task.status ) ) {
			showReplyContent();
		}
	}

	/**
	 * 将数据映射到视图上
	 */
	private void bindData2View() {
		SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
		Date now = new Date();

		// 截止时间
		if (task.taskEndTime != null) {
			// Without an end time the field keeps its layout text.
			tvTaskEndTime.setText( sdf.format(task.taskEndTime) + " 前完成");
		}
		// 发起人
		taskOriginator.setText(task.fromUserName);
		// 任务标题
		taskTitleDesc.setText(task.taskTitle);
		// 执行人
		taskExecutor.setText(task.toUserName);

		if( !StringUtils.isEmpty( task.taskDesc ) ) {
			taskDetailsDesc.setText(task.taskDesc);
			taskDetailRow.setVisibility( View.VISIBLE );
		}else {
			taskDetailsDesc.setText("");
			taskDetailRow.setVisibility( View.GONE );
		}
		
		if (!StringUtils.isEmpty(task.status)) {
			taskStatusIcon.setImageResource( getStatusIconResId() );
			
			// This overrides the enable state from initTitle: the button is also disabled once the
			// end time has passed. A task with no taskEndTime is not limited by it.
			setRightBtnEnabled( task != null && userId.equals( task.toUserId ) && task.status.equals( "P" ) 
					&& (task.taskEndTime == null || now.before(task.taskEndTime)));
					
			// Each side sees the other party: the originator sees the executor row, everyone else
			// sees the originator row.
			if( isOriginator ) {
				taskOrignalRow.setVisibility( View.GONE );
				taskExecutorRow.setVisibility( View.VISIBLE );
			}else {
				taskOrignalRow.setVisibility( View.VISIBLE );
				taskExecutorRow.setVisibility( View.GONE );
			}
		}
	}
	
	/**
	 * Any unfinished task past its end time shows the timeout icon first. After that "P" shows
	 * going, "F" shows done, and everything else, including "S", shows not started. A null
	 * taskEndTime never shows the timeout icon.
	 */
	private int getStatusIconResId() {
		// Default for "S" and any status not handled below.
		int iconResId = R.drawable.icon_timeblock_notstart;
		String status = task.status;
		Date nowTime = new Date();

		if ( !"F".equals( task.status ) && task.taskEndTime != null && nowTime.after( task.taskEndTime )) {
			iconResId = R.drawable.icon_timeblock_timeout;
		} else if (!"S".equals(status)
				&& !"S".equals( status )) {
			if ("P".equals(status)) {
				iconResId = R.drawable.icon_timeblock_going;
			} else if ("F".equals(status)) {
				iconResId = R.drawable.icon_timeblock_done;
			}
		}

		return iconResId;
	}

	/**
	 * 对任务的让状态检查并尝试转为进行中
	 */
	private int startMyTaskIfNeed( TaskModel updatedTask ) {
		// Stays -1 when no local status change was made.
		int result = -1;
		Date now = new Date();
		TaskDao dao =  (TaskDao) DaoFactory.getInstance().getDao( TaskDao.class );
		if (updatedTask != null && userId != null && userId.equals( updatedTask.toUserId ) 
				&& "S".equals( updatedTask.status ) ) {
			// Local database moves the row from "S" to "P"; the returned value is only logged.
			result = dao.changeStatus( updatedTask.taskId, "S", "P" );
		}
		// The in-memory change also needs the end time still in the future; preStatus keeps "S" so
		// syncTaskStatus can restore it if the server refuses.
		if ( userId.equals( updatedTask.toUserId ) && "S".equals( updatedTask.status ) 
				&& now.before( updatedTask.taskEndTime) ) {
			preStatus = updatedTask.status;
			updatedTask.status = "P";
			
			syncTaskStatus( updatedTask );
		}
		Log.d( TAG, String.format( "更新任务%d：结果%d", updatedTask.taskId, result ) );
		return result;
	}

	/**
	 * 向服务器同步任务状态
	 */
	private void syncTaskStatus( final TaskModel updatedTask ) {
		Request syncRequest = new Request();
		syncRequest.setServiceCode( 460003 );
		// Task id and new status travel as extends rather than as a param object.
		syncRequest.setExtend( "taskId", updatedTask.taskId.toString() );
		syncRequest.setExtend( FLAG_STATUS, updatedTask.status );
		asyncMessage( syncRequest, new AsyncTask.TaskCallback() {
			@Override
			public void onPreExecute() {
			}
			
			@Override
			public void onPostExecute(Object result) {
				Response resp = (Response)result;
				// On success the shown task takes the new status and the button is enabled;
				// otherwise the status goes back to preStatus and the button is disabled.
				if( resp.getResultCode() == Config.WEPI_HTTP_STATUS ) {
					setRightBtnEnabled( true );
					task.status = updatedTask.status;
				}else{
					// 服务器错误导致的更新失败，不改变本次操作行为，直接恢复。
					task.status = preStatus;
					setRightBtnEnabled( false );
				}
				// The task is returned with RESULT_OK in either case, so the opening screen can
				// redraw it.
				Intent data = new Intent(  );
				data.putExtra( TaskModel.FLAG_MODEL_NAME, (Parcelable)task);
				setResult( RESULT_OK, data );
				bindData2View();
				Log.d( TAG, String.format( "更新任务%d,远程结果%d", task.taskId, resp.getResultCode() ) );
			}

			@Override
			public void onError(Exception result) {
			}

			@Override
			public Object doInBackground(Object... params) {
				// Sends the first parameter as the request and returns the response to
				// onPostExecute.
				return requestMessage((Request) params[0]);
			}
		});
	}
	
	/**
	 * 更新首页上最新任务的数量
	 */
	private void updateNewCounterAtHomePage() {
		// Counts the user's "S" tasks in this company and stores the count under the key userId +
		// "_" + companyId, e.g. "u1_c9".
		List<Long> unstartTasks = dao.findTaskIdByStatus( userId, companyId, "S", true );
		// 更新任务未读数
		getSp().setIntByUserId( userId + "_" +companyId,
				"TASK_UNSTART_COUNT",
				unstartTasks.size() );

	}
	
	/**
	 * 合并一下服务器端的最新数据
	 */
	private void mergeNewestTaskDetails( final Long taskId ) {
		// Captured at call time; onPostExecute uses it to decide whether the task is overdue.
		final long nowTs = new Date().getTime();
		long lastUpdateTime = task.lastUpdateTime;
		TaskQueryDetailsFun.QueryTaskDetailsParams params = new TaskQueryDetailsFun.QueryTaskDetailsParams( taskId );
		final Request queryRequest = new Request();
		queryRequest.setServiceCode(460002);
		queryRequest.putParam( params );
		
		asyncMessage(queryRequest, new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {
			}
			
			@Override
			public Object doInBackground(Object... params) {
				Response resp = requestMessage( queryRequest );
				TaskDao dao =  (TaskDao) DaoFactory.getInstance().getDao( TaskDao.class );
				List<TaskModel> rs = (List<TaskModel>)resp.getResultList();
				TaskModel updatedTask = null;
				
				// The assignment inside the condition also guards against a null first element.
				if( rs != null && rs.size() >0 && (updatedTask=rs.get( 0 )) != null ) {
					// The server copy is saved locally, stamped with this activity's company id,
					// only when the screen was opened normally.
					if( updataTaskStatu ) {
						updatedTask.setCompanyId( getCompanyId () );
						dao.update( updatedTask );
					}
					// Runs on the background thread, before onPostExecute replaces the shown task.
					startMyTaskIfNeed( updatedTask );
				} else {
					Log.d( TAG, "获取任务信息失败，目标任务ID:" + taskId);
				}
				resp.setResult( updatedTask );
				// Echoes the queried id back with the response.
				resp.setExtend( "taskId", taskId.toString() );
				return resp;
			}

			@Override
			public void onPostExecute(Object result) {
				Response resp = (Response)result;
				TaskModel data = (TaskModel)resp.getResult();
				if( data != null ) {
					task = data;
					// An unfinished task past its end time is shown as "O", e.g. "P" with
					// taskEndTime before nowTs becomes "O", which also disables the finish button
					// because it is not "P".
					if( !"F".equals( data.status) && data.taskEndTime.getTime() < nowTs ) {
						task.status = "O";
					}
					
					bindData2View();
				} else {
					WepiToastUtil.showLong( TaskDetailsActivity.this, TASK_MERGE_FAILURE_HINT );
				}
			}

			@Override
			public void onError(Exception result) {
				WepiToastUtil.showLong( TaskDetailsActivity.this, TASK_MERGE_FAILURE_HINT );
			}
			
		});
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Holds whatever task TaskDoneActivity returned, whatever the result code.
		TaskModel cancelledTask = (TaskModel)(data == null ? null : data.getParcelableExtra( TaskModel.FLAG_MODEL_NAME ));
		if( resultCode == RESULT_CANCELED ) {
			// On cancel the intent is ignored and the task is reloaded from the local database.
			cancelledTask = dao.queryById( task.taskId );
		}
		else if( cancelledTask != null ){
			// Status, reply time and reply text are copied so the result sent to the opener
			// carries them before the whole task is replaced below.
			task.status = cancelledTask.status;
			// 同步任务状态的同时，将最后回复时间与内容同步更新
			task.replyTime = cancelledTask.replyTime;
			task.replyDesc = cancelledTask.replyDesc;
			
			if( "F".equals( cancelledTask.status ) ) {
				// 设为已完成，不再允许修改状态值
				setRightBtnEnabled( false );
				setRightBtnVisibility( View.GONE );
			}
			
			Intent finishData = new Intent();
			finishData.putExtra(FLAG_TASKID, task.taskId);
			finishData.putExtra(TaskModel.FLAG_MODEL_NAME, (Parcelable)task);
			// Returns result code FALG_TASK_DONE (530) with the task id and the updated task.
			setResult( FALG_TASK_DONE, finishData );
		} 
		
		if( cancelledTask != null ) {
			// When nothing could be loaded, the current task stays on screen.
			task = cancelledTask;
		} else {
			Log.d(TAG, "无法获取到任务数据:" + task.taskId );
		}
		
		hideSoftkeyboard();

		bindData2View();
		
		if( "F".equals( task.status ) ) {
			showReplyContent();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes directly and reports the key as not handled; other keys go to the base
			// class.
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private void showReplyContent(  ) {
		taskReplyRow.setVisibility( View.VISIBLE );
		// Example: color "71d0b6", prefix "我" and reply "ok" give <font color="#71d0b6">我</font>:
		// ok.
		String cntTpl = "<font color=\"#%s\">%s</font>: %s";
		
		String prefix = "我";
		// The executor sees "我"; everyone else sees the executor's name.
		if( !task.toUserId.equals( userId ) ) {
			prefix = task.toUserName;
		}
		String selColor = calcReplyUserNameColor();
		// 用户输入的内容需转义后再作为HTML解析
		Spanned cnt = Html.fromHtml( String.format(cntTpl, selColor,
				TextUtils.htmlEncode( String.valueOf( prefix ) ),
				TextUtils.htmlEncode( String.valueOf( task.replyDesc ) ) ) );
		Log.d( TAG, "显示文本：" + cnt.toString() );
		taskReplyDesc.setText( cnt );
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 清空不展示通知的消息类型
		WepiApp.getInstance().setNotShowNotifyMsgTypes( new int[]{} );
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Pairs with the attach in setData; it also runs when the task had no status and was never
		// attached.
		MessageObservable.getInstance().detach(this);
	}
	
	private String calcReplyUserNameColor() {
		String hexColor = "71d0b6";
		if( toUserModel == null || toUserModel.getAccount() == null ) {
			return hexColor;
		}
		// The color is keyed on the last character of the executor's account.
		char lastNum = toUserModel.getAccount().charAt( toUserModel.getAccount().length()-1 );

		// Subtracting '0' maps a digit character to its value, e.g. '7' to 7.
		int nameBgColor = ImageUtils.calcHeaderBgColor( (char) (lastNum - '0') );
		// Subtracting 0xFF000000 drops the full alpha byte, e.g. 0xFF71D0B6 becomes "71d0b6" for
		// the font tag.
		hexColor = Integer.toHexString( nameBgColor - 0xFF000000 );
		return hexColor;
	}
	
	@Override
	public void handleMessageOnUi(int action, Response response) {
		// Message TASK_UPDATE reloads the task from the local database and draws it again. It is
		// received only after setData has attached this activity.
		if( MsgTypes.TASK_UPDATE == action 
				&& task != null ) {
			// Redraws only when the local database still holds the task.
			TaskModel stored = dao.queryById( task.taskId );
			if( stored != null ) {
				task = stored;
				bindData2View();
			}
		}
	}

	@Override
	public int[] getMessageTypes() {
		// TASK_UPDATE is the only message type this screen handles.
		return new int[] {MsgTypes.TASK_UPDATE};
	}
}
