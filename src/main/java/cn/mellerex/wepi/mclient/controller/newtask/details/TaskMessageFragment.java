/*
 * Message box under a task's details. It sends the trimmed input as a message on the task and, on
 * success, clears the box and posts ReplyMsgOutdateEvent with the task id on the default EventBus.
 * The task id comes from setTaskId or, when it is still null at onCreate, from the "taskId"
 * argument. Visibility requested through shown is kept in a field, so it also applies when the
 * view is created later. isSending blocks a second send until the first one completes or fails.
 */
package cn.mellerex.wepi.mclient.controller.newtask.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseFragment;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.utils.AsyncTask.TaskCallback;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import de.greenrobot.event.EventBus;

/**
 * 任务详情下方的留言输入框：发送留言（460015），成功后发出 ReplyMsgOutdateEvent 让时间线重新加载。
 */
public class TaskMessageFragment extends BaseFragment {

	/**
	 * Stays null until set; sendMessage does nothing while it is null.
	 */
	private Long taskId;
	/** 是否显示输入框 */
	private boolean isShown = true;

	private View vRoot;
	private EditText vInput;
	private Button vSend;
	/** 正在发送，防止重复提交 */
	private boolean isSending = false;

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	/**
	 * 显示或隐藏留言输入框
	 */
	public void shown(boolean isShown) {
		this.isShown = isShown;
		// Before onCreateView, vRoot is null; only the field is updated, and onCreateView applies
		// it.
		if (vRoot != null) {
			vRoot.setVisibility(isShown ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A value set through setTaskId wins over the argument. getLong is read only when the key
		// exists, so a missing key does not turn into 0.
		if (taskId == null && getArguments() != null && getArguments().containsKey("taskId")) {
			taskId = getArguments().getLong("taskId");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		vRoot = inflater.inflate(R.layout.fragment_task_message, container, false);
		vInput = (EditText) vRoot.findViewById(R.id.newtask_message_input);
		vSend = (Button) vRoot.findViewById(R.id.newtask_message_send);
		vSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
		vRoot.setVisibility(isShown ? View.VISIBLE : View.GONE);
		return vRoot;
	}

	private void sendMessage() {
		final String content = vInput.getText().toString().trim();
		if (StringUtils.isEmpty(content)) {
			WepiToastUtil.showShort(getActivity(), getString(R.string.newtask_message_empty));
			return;
		}
		// This check comes after the empty check, so empty input still shows its toast during a
		// send. A null taskId drops the click without any message.
		if (isSending || taskId == null) {
			return;
		}
		// Set before the request starts; both onPostExecute and onError reset it.
		isSending = true;
		Request request = new Request();
		request.setServiceCode(460015);
		// Parameters go as string extends: the user and company ids from the logged-in preferences
		// (empty if absent), the task id as decimal text, and the content.
		request.setExtend("userId", getSp().getString(SPConfig.LOG_USER_ID, ""));
		request.setExtend("companyId", getSp().getString(SPConfig.LOG_USER_COMPANY_ID, ""));
		request.setExtend("taskId", String.valueOf(taskId));
		request.setExtend("content", content);
		asyncMessage(request, new TaskCallback() {

			@Override
			public void onPreExecute() {
				SimpleProgressDialog.show(getActivity());
			}

			@Override
			public Object doInBackground(Object... params) {
				return requestMessage((Request) params[0]);
			}

			@Override
			public void onPostExecute(Object result) {
				isSending = false;
				SimpleProgressDialog.dismiss();
				// The fragment may already be detached when the reply arrives. The flag and the
				// dialog are reset above, before this early return.
				if (getActivity() == null) {
					return;
				}
				Response response = (Response) result;
				if (response != null && response.getResultCode() == Config.WEPI_HTTP_STATUS) {
					vInput.setText("");
					getBaseActivity().hideSoftkeyboard();
					EventBus.getDefault().post(new ReplyMsgOutdateEvent(taskId));
				} else {
					String errMsg = response == null ? "" : getErrorMsg(getActivity(), response.getResultCode());
					WepiToastUtil.showShort(getActivity(),
							StringUtils.optValue(errMsg, getString(R.string.newtask_message_send_fail)));
				}
			}

			@Override
			public void onError(Exception result) {
				isSending = false;
				SimpleProgressDialog.dismiss();
				if (getActivity() != null) {
					WepiToastUtil.showShort(getActivity(), getString(R.string.newtask_message_send_fail));
				}
			}
		});
	}
}
