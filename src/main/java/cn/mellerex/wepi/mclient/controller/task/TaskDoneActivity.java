/*
 * Lets the user enter a reply for one task and submits it as finished. initView reads the task
 * from the launching Intent, builds the screen, sets up the title bar with a finish button that
 * starts disabled, and loads the login user and company ids from shared preferences. The text
 * watcher enables the button only for non-blank text. Pressing it sends an asynchronous request.
 * On a success code it updates the task in memory and in the local TaskDao, returns the task with
 * RESULT_OK, and closes. Any other code returns RESULT_CANCELED and closes. On an exception the
 * screen stays open for a retry.
 */
package cn.mellerex.wepi.mclient.controller.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.text.Editable;
import android.util.Log;
import android.view.View;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.inject.ViewInject;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.TaskDao;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.TaskModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.MessageObservable;

import java.util.Date;

/**
 * 任务结束反馈
 */
public class TaskDoneActivity extends BaseActivity{
	protected static final String TAG = TaskDoneActivity.class.getName();
	//login user  && datas
	private String userId;
	private String companyId;
	
	private TaskModel task;
	private String TIME_FORMAT = "yyyy年MM月dd日 HH:mm";

	@ViewInject(id= R.id.et_task_creation_desc)
	private EditTextControlView etTaskDesc;
	
	public void initView() {
		// The launching Intent must carry the task under this key, because sendDoneRequest and the
		// success callback both read its fields.
		task = getIntent().getParcelableExtra(TaskModel.FLAG_MODEL_NAME);
		
		// initUI runs first because it calls setContentView, and etTaskDesc is used right after
		// that call.
		initUI();
		initTitle();
		initData();
		MessageObservable.getInstance().attach(this);
	}

	private void initData() {
		userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
	}

	private void initTitle() {
		setActionBarTitle(R.string.task_title);
		setRightBtn(R.string.task_desc_finish, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG,"触发完成描述任务");
				sendDoneRequest();
				hideSoftkeyboard();
			}
		});
		// The button stays disabled until the watcher sees non-blank text.
		this.setRightBtnEnabled(false);
		// This second call replaces the task_title set above, so the bar shows task_done_title.
		setActionBarTitle(R.string.task_done_title);
	}

	private void sendDoneRequest() {
		final TaskDao dao = (TaskDao) DaoFactory.getInstance().getDao(TaskDao.class);
		
		final Request doneRequest = new Request();
		// The request carries status "F", the task id and whatever text is in the field at click
		// time.
		doneRequest.setServiceCode(460003);
		doneRequest.setExtend("status", "F");
		doneRequest.setExtend("taskId", task.taskId.toString());
		doneRequest.setExtend("replyDesc", etTaskDesc.getText().toString());
		
		asyncMessage(doneRequest, new AsyncTask.TaskCallback() {
			@Override
			public void onError(Exception result) {
				Log.e(TAG, "完成任务请求失败", result);
				WepiToastUtil.showLong(TaskDoneActivity.this, "提交失败");
				// The button is re-enabled so the same text can be resubmitted without leaving the
				// screen.
				setRightBtnEnabled(true);
			}

			@Override
			public void onPostExecute(Object result) {
				Response resp = (Response)result;
				// Only a result code equal to Config.WEPI_HTTP_STATUS counts as success; anything
				// else takes the RESULT_CANCELED branch.
				if(resp.getResultCode() == Config.WEPI_HTTP_STATUS) {
					Date now = new Date();
					Intent intent = new Intent();
					
					//修改回执时间，回执描述及任务状态
					task.replyDesc = etTaskDesc.getText().toString();
					task.replyTime = now;
					task.status = "F";
					
					// The local record gets the same reply text and time that were just written to
					// the in-memory task.
					dao.changeDoneStatus(task.taskId, task.replyDesc, now, new Date().getTime());
					
					intent.putExtra("replyDesc",task.replyDesc);
					// The cast selects the Parcelable overload of putExtra, so the caller can read
					// the updated task back under the same key it was sent with.
					intent.putExtra(TaskModel.FLAG_MODEL_NAME, (Parcelable) task);
					
					setResult(Activity.RESULT_OK,intent);
				} else {
					setResult(Activity.RESULT_CANCELED);
				}
				// Both branches close the screen; only onError keeps it open.
				finish();
				
			}

			@Override
			public void onPreExecute() {
				// Disabling during the call blocks a second submission while the first is in
				// flight.
				setRightBtnEnabled(false);
			}

			@Override
			public Object doInBackground(Object... params) {
				// The request object handed to asyncMessage comes back here as the first parameter
				// and is sent on the background thread.
				return requestMessage((Request)params[0]);
			}
		});
	}
	
	/**
	 * 初始化界面元素
	 */
	private void initUI() {
		Intent startIntent = getIntent();
		setContentView(R.layout.activity_task_desc);
		
		//添加监听器
		etTaskDesc.setWepiTextWatcher(watcher);
		
		//初始化时，通过点击的按钮不同，显示不同的提示文字
		int hintId = -1;
		if (startIntent.hasExtra("description_hint")) {
			hintId = startIntent.getIntExtra("description_hint", -1);
		} else if (startIntent.hasExtra("TASK_DONE_DESCRIPTION_HINT")) {
			hintId = startIntent.getIntExtra("description_hint", -1);
		}
		// A hint is applied only when the Intent supplied a resource id; -1 means no hint was
		// given.
		if(hintId > -1){
			etTaskDesc.setHint(getString(hintId));
		}
		
		//弹出任务完成描述时，自动弹出键盘。
		showSoftkeyboard(etTaskDesc.getEditText());
	}

// ------------------- taskDesc or taskDone --------------------------//
	
	//检测input内容有效性
	private EditTextControlView.WepiTextWatcher watcher  = new EditTextControlView.WepiTextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			int desc_length = 0;
			boolean able = false;
			if (s != null) {
				desc_length = s.toString().length();
				// For example, "   " leaves the button disabled, while " a" enables it, because
				// only an all-whitespace match is rejected.
				if(desc_length != 0 && !s.toString().matches("\\s+")){ able = true;}
			}
			setRightBtnEnabled(able);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		@Override
		public void afterTextChanged(Editable s) {}
	}; 
  
}
