/*
 * Collects the sub-tasks of a new task and sends them in one create request; the catalog and the
 * main content arrive as intent extras. initView wires up the rows and the contact-picker
 * callback. The executor and time rows fill the draft fields pickedUsers and pickedTime.
 * addSubTask checks the draft, copies it into subTasks and then clears it, while the adapter
 * renders subTasks with a delete control on each row. submit folds every sub-task into one
 * NewTaskCreateModel and, on a success result code, finishes with RESULT_OK.
 */
package cn.mellerex.wepi.mclient.controller.newtask;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.personpicker.PersonContentUtile;
import cn.mellerex.wepi.mclient.controller.common.view.time.IndexControlView;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.model.vo.NewTaskCatalogResponse;
import cn.mellerex.wepi.mclient.model.vo.newtask.NewTaskCreateModel;
import cn.mellerex.wepi.mclient.model.vo.newtask.NewTaskSubTasks;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 新建带子任务的任务：传入分类（"NewTaskCatalogResponse"）和主任务内容（"content"），
 * 逐条添加子任务（内容、执行人、截止时间），提交后以 460011 创建。
 * <p>
 * 主任务的执行人为全部子任务执行人的合集，截止时间为最晚的子任务截止时间。
 */
public class SubTaskListActivity extends BaseActivity implements View.OnClickListener {

	/** 选择执行人的请求码 */
	private static final int RC_PICK_EXECUTORS = 201;
	/** 执行人最多人数 */
	private static final int MAX_EXECUTORS = 100;

	/**
	 * Either value is null when its extra is missing. submit then sends a null catalog id, and
	 * mainContent as the title unchanged.
	 */
	private NewTaskCatalogResponse catalog;
	private String mainContent;

	private ListView vSubTaskList;
	private EditText vTitleInput;
	private TextView vExecutorText;
	private TextView vTimeText;

	/**
	 * The same selector is reused for every pick; pickTime dismisses it before showing it again.
	 */
	private IndexControlView timeSelector;
	/** 正在编辑的子任务的执行人与截止时间 */
	private List<UserModel> pickedUsers = new ArrayList<UserModel>();
	/**
	 * Stays null until a valid time is chosen. addSubTask refuses to add without it and clears it
	 * after each add.
	 */
	private Date pickedTime;

	/**
	 * Backs SubTaskAdapter. Each change is followed by notifyDataSetChanged and an update of the
	 * submit button's enabled state.
	 */
	private List<SubTaskItem> subTasks = new ArrayList<SubTaskItem>();
	private SubTaskAdapter mAdapter;

	@Override
	public void initView() {
		setContentView(R.layout.activity_subtask_list);
		catalog = (NewTaskCatalogResponse) getIntent().getSerializableExtra("NewTaskCatalogResponse");
		mainContent = getIntent().getStringExtra("content");

		setActionBarTitle(R.string.subtask_title);
		// addSubTask enables this submit button, and removeSubTask disables it again when the last
		// sub-task is removed.
		setRightBtn(R.string.subtask_submit, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		}, false);

		((TextView) findViewById(R.id.subtask_main_content)).setText(mainContent);
		vSubTaskList = (ListView) findViewById(R.id.subtask_list);
		vTitleInput = (EditText) findViewById(R.id.subtask_title_input);
		vExecutorText = (TextView) findViewById(R.id.subtask_executor_text);
		vTimeText = (TextView) findViewById(R.id.subtask_time_text);
		findViewById(R.id.subtask_executor_row).setOnClickListener(this);
		findViewById(R.id.subtask_time_row).setOnClickListener(this);
		((Button) findViewById(R.id.subtask_add_btn)).setOnClickListener(this);

		mAdapter = new SubTaskAdapter(this);
		vSubTaskList.setAdapter(mAdapter);
		timeSelector = new IndexControlView(this);

		// Handles the result of the picker started from onClick. The selection replaces the draft
		// executors rather than being merged, so people deselected in the picker drop out.
		setContactSelectListener(RC_PICK_EXECUTORS, new OnContactSelectListener() {
			@Override
			public void onSelectedBack(List<UserModel> models) {
				pickedUsers.clear();
				pickedUsers.addAll(models);
				vExecutorText.setText(joinNames(pickedUsers));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Every click, including the add button, first closes the soft keyboard opened by the
		// title input.
		hideSoftkeyboard();
		if (v.getId() == R.id.subtask_executor_row) {
			// A copy of the current draft is passed as the preselection, so the picker cannot
			// change pickedUsers itself. The selection is capped at MAX_EXECUTORS people.
			Intent intent = PersonContentUtile.getContactIntent(this, MAX_EXECUTORS, false,
					new ArrayList<UserModel>(pickedUsers));
			startActivityForResult(intent, RC_PICK_EXECUTORS);
		} else if (v.getId() == R.id.subtask_time_row) {
			pickTime();
		} else if (v.getId() == R.id.subtask_add_btn) {
			addSubTask();
		}
	}

	private void pickTime() {
		timeSelector.dismissView();
		// Reopens at the previous choice. When there is none, it starts from one day after now,
		// passed through DateUtils.dateRounding.
		Date date = pickedTime != null ? pickedTime : DateUtils.dateRounding(DateUtils.addDay(new Date(), 1));
		timeSelector.show(new IndexControlView.OnDatePickerListener() {
			@Override
			public void onResult(Date selectedDate) {
				// 截止时间至少在当前时间一分钟之后
				if (selectedDate.getTime() - new Date().getTime() < 60000L) {
					// For example, a choice 30 seconds ahead gives a difference of 30000 ms, which
					// is below 60000. It is rejected, and any earlier pickedTime stays in place.
					WepiToastUtil.showLong(SubTaskListActivity.this, getString(R.string.subtask_time_invalid));
				} else {
					pickedTime = selectedDate;
					vTimeText.setText(DateUtils.formatDate(pickedTime, "yyyy-MM-dd HH:mm"));
				}
			}
		}, date, "yyyy-MM-dd HH:mm", getString(R.string.subtask_time_title));
	}

	private void addSubTask() {
		// The input is trimmed, so whitespace-only content counts as empty.
		String title = vTitleInput.getText().toString().trim();
		if (StringUtils.isEmpty(title)) {
			WepiToastUtil.showShort(this, getString(R.string.subtask_content_empty));
			return;
		}
		// The checks run in order (content, executors, time), and only the first failure is
		// reported.
		if (pickedUsers.isEmpty()) {
			WepiToastUtil.showShort(this, getString(R.string.subtask_choose_person));
			return;
		}
		if (pickedTime == null) {
			WepiToastUtil.showShort(this, getString(R.string.subtask_choose_time));
			return;
		}
		SubTaskItem item = new SubTaskItem();
		item.title = title;
		// This is a copy because pickedUsers is cleared below; storing the same list would empty
		// this sub-task's executors.
		item.users = new ArrayList<UserModel>(pickedUsers);
		item.endTime = pickedTime;
		subTasks.add(item);
		mAdapter.notifyDataSetChanged();

		// Resets the draft so the next sub-task starts blank.
		vTitleInput.setText("");
		pickedUsers.clear();
		vExecutorText.setText("");
		pickedTime = null;
		vTimeText.setText("");
		setRightBtnEnabled(true);
	}

	private void removeSubTask(int position) {
		// position comes from the delete listener that is bound anew on each getView, so after
		// every notifyDataSetChanged it matches the current list.
		subTasks.remove(position);
		mAdapter.notifyDataSetChanged();
		setRightBtnEnabled(!subTasks.isEmpty());
	}

	private void submit() {
		if (subTasks.isEmpty()) {
			WepiToastUtil.showShort(this, getString(R.string.subtask_none));
			return;
		}
		List<NewTaskSubTasks> subTaskModels = new ArrayList<NewTaskSubTasks>();
		// LinkedHashSet keeps first-seen order and drops repeats. Sub-tasks for users [A, B] and
		// [B, C] give the main task [A, B, C].
		Set<String> allUserIds = new LinkedHashSet<String>();
		// Starting at 0 and taking the maximum makes the main deadline the latest sub-task
		// deadline; end times of 10:00 and 12:00 give 12:00.
		long lastEndTime = 0;
		for (SubTaskItem item : subTasks) {
			List<String> userIds = new ArrayList<String>();
			for (UserModel user : item.users) {
				userIds.add(user.getUserId());
			}
			allUserIds.addAll(userIds);
			NewTaskSubTasks model = new NewTaskSubTasks();
			model.setTitle(item.title);
			model.setDesc("");
			// Times are sent as epoch milliseconds written as decimal strings.
			model.setEndTime(String.valueOf(item.endTime.getTime()));
			model.setToUserIds(userIds);
			subTaskModels.add(model);
			lastEndTime = Math.max(lastEndTime, item.endTime.getTime());
		}

		NewTaskCreateModel model = new NewTaskCreateModel();
		model.setCatalogId(catalog == null ? null : catalog.catalogId);
		model.setTitle(mainContent);
		model.setDesc("");
		model.setEndTime(String.valueOf(lastEndTime));
		// The sender and company ids come from the logged-in user's shared preferences, with an
		// empty string when absent.
		model.setFromUserId(getSp().getString(SPConfig.LOG_USER_ID, ""));
		model.setCompanyId(getSp().getString(SPConfig.LOG_USER_COMPANY_ID, ""));
		model.setToUserIds(new ArrayList<String>(allUserIds));
		model.setSubTasks(subTaskModels);

		Request request = new Request();
		request.setServiceCode(460011);
		request.putParam(model);
		// The request reaches doInBackground as params[0]. The progress dialog shown in
		// onPreExecute is dismissed in both onPostExecute and onError.
		asyncMessage(request, new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {
				SimpleProgressDialog.show(SubTaskListActivity.this, true);
			}

			@Override
			public Object doInBackground(Object... params) {
				return requestMessage((Request) params[0]);
			}

			@Override
			public void onPostExecute(Object result) {
				SimpleProgressDialog.dismiss();
				Response resp = (Response) result;
				// Success means only a response whose result code equals Config.WEPI_HTTP_STATUS.
				// The caller then receives RESULT_OK and this screen closes.
				if (resp != null && resp.getResultCode() == Config.WEPI_HTTP_STATUS) {
					WepiToastUtil.showShort(SubTaskListActivity.this, getString(R.string.subtask_create_ok));
					setResult(RESULT_OK);
					finish();
				} else {
					// msg is empty for a null response, and StringUtils.optValue chooses between
					// it and the generic failure text.
					String msg = resp == null ? "" : getErrorMsg(SubTaskListActivity.this, resp.getResultCode());
					WepiToastUtil.showLong(SubTaskListActivity.this,
							StringUtils.optValue(msg, getString(R.string.subtask_create_fail)));
				}
			}

			@Override
			public void onError(Exception result) {
				SimpleProgressDialog.dismiss();
				WepiToastUtil.showLong(SubTaskListActivity.this, getString(R.string.subtask_create_fail));
			}
		});
	}

	/**
	 * Joins real names with the ideographic comma "、", with no separator before the first name. An
	 * empty list gives an empty string.
	 */
	private static String joinNames(List<UserModel> users) {
		StringBuilder sb = new StringBuilder();
		for (UserModel user : users) {
			if (sb.length() > 0) {
				sb.append("、");
			}
			sb.append(user.getRealname());
		}
		return sb.toString();
	}

	/** 已添加的子任务 */
	private static class SubTaskItem {
		String title;
		/**
		 * The executors are this sub-task's own list, copied from the draft when the sub-task was
		 * added.
		 */
		List<UserModel> users;
		Date endTime;
	}

	/**
	 * This is an inner class so it can read subTasks directly. Item ids are simply positions.
	 */
	private class SubTaskAdapter extends BaseAdapter {
		private Context mContext;

		SubTaskAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return subTasks.size();
		}

		@Override
		public Object getItem(int position) {
			return subTasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_subtask_edit, parent, false);
			}
			// Rows show a 1-based number, so the first sub-task reads "1. " followed by its title.
			// Recycled rows are rebound in full, including a fresh delete listener for the new
			// position.
			SubTaskItem item = subTasks.get(position);
			((TextView) convertView.findViewById(R.id.subtask_item_title)).setText((position + 1) + ". " + item.title);
			((TextView) convertView.findViewById(R.id.subtask_item_users)).setText(joinNames(item.users));
			((TextView) convertView.findViewById(R.id.subtask_item_time))
					.setText(DateUtils.formatDate(item.endTime, "yyyy-MM-dd HH:mm"));
			ImageView delete = (ImageView) convertView.findViewById(R.id.subtask_item_delete);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeSubTask(position);
				}
			});
			return convertView;
		}
	}
}
