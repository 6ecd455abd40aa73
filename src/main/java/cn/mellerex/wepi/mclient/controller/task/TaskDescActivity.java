/*
 * Edits a task description for CreateTaskActivity: it prefills the field from
 * FLAG_TASK_DESCRIPTION, enables the done button only for valid text, and returns the trimmed text
 * under the same key with RESULT_OK before finishing.
 */
package cn.mellerex.wepi.mclient.controller.task;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.inject.ViewInject;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView.WepiTextWatcher;
import cn.mellerex.wepi.mclient.utils.MessageObservable;

public class TaskDescActivity extends BaseActivity {

	protected static final String TAG = "TaskDescActivity";

	@ViewInject(id = R.id.et_task_creation_desc)
	private EditTextControlView etTaskDesc;

	private String userId;

	private String companyId;

	private String TIME_FORMAT = "yyyy年MM月dd日 HH:mm";
	
	private WepiTextWatcher watcher = new WepiTextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Valid text has 1 to 150 characters and is not whitespace only; for example, three
			// spaces match ^\s+$ and disable the button, and 151 characters also disable it.
			boolean isEnabled = s != null && !s.toString().matches("^\\s+$")
					&& s.length() < 151 && s.length() > 0;
			setRightBtnEnabled(isEnabled);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private String title = "添加备注";

	@Override
	public void initView() {

		// initUI must run first because it inflates the layout and attaches the watcher before
		// initTitle writes the existing description into the field.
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
		setRightBtn(R.string.task_desc_ok, new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "触发完成描述任务");
				String taskDesc = etTaskDesc.getText().toString();

				Intent data = new Intent(TaskDescActivity.this,
						CreateTaskActivity.class);
				// The text is trimmed before it is returned, so leading or trailing spaces never
				// reach the caller even though the length check counted them.
				data.putExtra(CreateTaskActivity.FLAG_TASK_DESCRIPTION, etTaskDesc.getText().toString().trim());
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
		// Starts disabled until the watcher sees valid text.
		setRightBtnEnabled(false);
		
		setActionBarTitle(R.string.task_desc_creation_title);
		etTaskDesc.setText(this.getIntent().getStringExtra(
				CreateTaskActivity.FLAG_TASK_DESCRIPTION));

	}

	private void initUI() {
		setContentView(R.layout.activity_task_desc);
		etTaskDesc.setWepiTextWatcher(watcher);
	}

}
