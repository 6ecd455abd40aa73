/*
 * Displays one task row. onFinishInflate looks up the child text views, and bind fills them from a
 * TaskModel. The creator's name shows as "我" when the creator is the login user. The avatar
 * background is chosen from the eleventh character of the creator id. The status label's text and
 * background both show a timed-out state for unfinished tasks past their end time. loginUserId and
 * tsNow must be set before bind, which the adapter does.
 */
package cn.mellerex.wepi.mclient.controller.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.model.db.TaskModel;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.ImageUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class TaskListItem extends RelativeLayout implements
		View.OnClickListener {

	private static final String TAG = "TASK_LIST_ITEM";

	/**
	 * 分类状态与状态标签文字对应
	 */
	private static final Map<String, Integer> STATUS_LABEL_TEXT_MAPPING = new HashMap<String, Integer>();
	static {
		// "O" is never read from a task's own status here; setupStatusLabel uses it for any
		// non-finished task whose end time has passed.
		STATUS_LABEL_TEXT_MAPPING.put("P", R.string.task_status_label_processing);
		STATUS_LABEL_TEXT_MAPPING.put("F", R.string.task_status_label_finish);
		STATUS_LABEL_TEXT_MAPPING.put("S", R.string.task_status_label_new);
		STATUS_LABEL_TEXT_MAPPING.put("O", R.string.task_status_label_timeout);
	}

	private TaskModel task;
	private TextView createTime, taskTitle, shownUserName, toUserLastName,
			taskEndTime, showDetails, statusLabel, lastCharOfName;

	private ImageView btnannoulisticon;
	
	//login user id
	private String loginUserId;
	//current time
	private long tsNow;
	private final String TIME_FORMAT_ONE = "MM月dd日 HH:mm";
	private static final String END_TIME_POSTFIX = " 前完成";
	private static final String SYMBOL_ME = "我";
	/**
	 * Each row keeps its own formatter and uses it only for the end time.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT_ONE);

	public TaskListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public String getLoginUserId() {
		return loginUserId;
	}

	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}
	public long getTsNow() {
		return tsNow;
	}
	public void setTsNow(long tsNow) {
		this.tsNow = tsNow;
	}

	@Override
	protected void onFinishInflate() {
		// The child lookups must come after inflation has attached the children, and bind depends
		// on these fields being non-null.
		super.onFinishInflate();

		// initialize the View
		createTime = (TextView) findViewById(R.id.tv_tasklist_time);
		taskTitle = (TextView) findViewById(R.id.task_title);
		shownUserName = (TextView) findViewById(R.id.contact_fullname);
		taskEndTime = (TextView) findViewById(R.id.item_task_finish_time);
		lastCharOfName = (TextView) findViewById(R.id.last_char_of_name);
		showDetails = (TextView) findViewById(R.id.item_task_detail);
		statusLabel = (TextView) findViewById(R.id.item_task_status_label);

	}

	/**
	 * @param context
	 * @param task
	 * @param position
	 */
	public final void bind(Context context, TaskModel task, int position) {
		this.task = task;

		// fromUserId must be non-null, and a null loginUserId simply compares unequal, so the
		// creator's own name is shown.
		if(task.fromUserId.equals(loginUserId)) {
			lastCharOfName.setText(SYMBOL_ME);  
			shownUserName.setText(SYMBOL_ME);
		} else {
			lastCharOfName.setText(StringUtils.getLastChar(task.fromUserName));
			shownUserName.setText(task.fromUserName);
		}
		//新建时间
		if(task.taskCreateTime != null) {
			createTime.setText(DateUtils.getTime(task.taskCreateTime, true));
		} else {
			// Rows are reused, so an old creation time is cleared rather than left in place.
			createTime.setText("");
		}
		//结束时间
		if (task.taskEndTime != null) {
			// Views are reused, so a task without an end time has its text cleared below.
			taskEndTime.setText(sdf.format(task.taskEndTime) + END_TIME_POSTFIX);
		} else {
			taskEndTime.setText("");
		}
		// 设置任务主题
		taskTitle.setText(task.taskTitle);
		taskTitle.requestLayout();
		taskTitle.requestFocus();
		
		//头像
		// 根据电话号码末位确定需要显示的背景颜色
			String lastNum = StringUtils.cutFixedLength(task.fromUserId, 11);
			if(lastNum.length() == 11){ 
				// Subtracting 48 turns a digit character into its value; for example, '7' (code
				// 55) gives 7.
				int selColor = ImageUtils.calcHeaderBgResId((lastNum.charAt(10)-48));//ASCLL
				 lastCharOfName.setBackgroundResource(selColor);//设置联系人图片的颜色
			}else{
				// Any id that does not yield exactly 11 characters passes 0xffff instead of a
				// digit.
				int selColor = ImageUtils.calcHeaderBgResId(0xffff);//无手机号
				 lastCharOfName.setBackgroundResource(selColor);//设置联系人图片的颜色
			}
		// 设置任务状态
		setupStatusLabel();

	}

	/**
	 * 根据具体任务状态设置状态标签文字及对应背景
	 */
	private void setupStatusLabel() {
		//标签文字背景色
		statusLabel.setBackgroundResource(getStatusBgResId());
			
		//状态文字显示，若过期，显示过期<br>
		//（判断过期：状态因非完成、任务结束时间小于当前时间）
		if (task.taskEndTime == null) {
			// A task with no end time cannot be judged overdue, so the label shows "-".
			statusLabel.setText("-");
		} else {
			int statusResId;
			// For example, status "P" with an end time of 1000 ms and tsNow of 2000 gives the
			// timeout text, while status "F" always keeps its own text.
			if (!"F".equals(task.status) && task.taskEndTime.getTime() < tsNow) {
				statusResId = STATUS_LABEL_TEXT_MAPPING.get("O");
			}else {
				statusResId = STATUS_LABEL_TEXT_MAPPING.get(task.status);
			}
			statusLabel.setText(statusResId);
		}
	}
	
	public final void unbind() {
	}

	@Override
	public void onClick(View v) {

	}


	/**
	 * 根据状态获取标识图片
	 * 
	 * @return
	 */
	private int getStatusBgResId() {
		String status = task.status;
		// This check uses the device clock at bind time, not tsNow, so near the deadline the
		// background and the label text can reach different overdue results.
		Date nowTime = new Date();
		
		// A status outside S, P and F that is not overdue keeps this not-started icon.
		int iconResId = R.drawable.icon_tag_notstart;
		
		// The overdue check comes first, so an unfinished "S" or "P" task past its end time gets
		// the timeout icon.
		if (!"F".equals(status) && task.taskEndTime != null
				&& nowTime.after(task.taskEndTime)) { // 已经过期
			iconResId = R.drawable.icon_tag_timeout;
		} else if ("S".equals(status)) {
			iconResId = R.drawable.icon_tag_notstart;
		} else if ("P".equals(status)) {
			iconResId = R.drawable.icon_tag_going;
		} else if ("F".equals(status)) {
			iconResId = R.drawable.icon_tag_done;
		}
		return iconResId;
	}
}
