/*
 * Edits the user's QQ number. The field is prefilled from the "qq" intent extra, and the confirm
 * button runs checkQQ, which refuses only blank input. Otherwise UpdateQQ sends the trimmed value
 * with the stored user and company ids under service code 550001. On the success code the value
 * goes back to the caller under "data" with result code 200 and the screen finishes; any other
 * outcome keeps it open with a toast.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.content.Intent;
import android.view.View;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.UpdateQQModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;

/**
 * 修改QQ号码
 */
public class ChangeQQActivity extends BaseActivity implements View.OnClickListener {

	private EditTextControlView QQ;

	@Override
	public void initView() {
		setContentView(R.layout.activity_update_qq);
		QQ = (EditTextControlView) findViewById(R.id.myinfo_qq);

		try {
			// Any exception while reading the extra falls back to an empty field, so the screen
			// still opens.
			QQ.setText(getIntent().getStringExtra("qq"));
		} catch (Exception e) {
			QQ.setText("");
		}

		setTitle();
	}

	private void setTitle() {
		setActionBarTitle("修改QQ号码");
		setRightBtn(R.string.common_ok_btntext, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkQQ();
				hideSoftkeyboard();
			}
		});

		setRightBtnEnabled(true);
	}

	private void checkQQ() {
		// Only emptiness after trimming is checked; no digit or length rule applies here, so any
		// non-blank text is sent.
		if (QQ.getText().toString().trim().equals("")) {
			WepiToastUtil.showLong(ChangeQQActivity.this, "请输入您的QQ号码");
		} else {
			UpdateQQ();
		}

	}

	private void UpdateQQ() {
		Request request = new Request();
		request.setServiceCode(550001);

		// The same model type as the email and gender screens carries the request; besides the
		// ids, only the qq value is filled.
		UpdateQQModel model = new UpdateQQModel();
		model.setUserId(getSp().getString(SPConfig.LOG_USER_ID, ""));
		model.setCompanyId(getSp().getString(SPConfig.LOG_USER_COMPANY_ID, ""));
		model.setQq(QQ.getText().toString().trim());
		request.putParam(model);

		asyncMessage(request, new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {
				SimpleProgressDialog.show(ChangeQQActivity.this);
			}

			@Override
			public void onPostExecute(Object result) {
				SimpleProgressDialog.dismiss();
				Response res = (Response) result;
				if (res.getResultCode() == Config.WEPI_HTTP_STATUS) {
					WepiToastUtil.showLong(ChangeQQActivity.this, "修改成功");
					Intent data = new Intent();
					data.putExtra("data", QQ.getText().toString().trim());
					// The caller reads result code 200 and the "data" extra to pick up the new
					// number; a failure sets no result and leaves the screen open.
					setResult(200, data);
					finish();
				} else {
					WepiToastUtil.showLong(ChangeQQActivity.this, getErrorMsg(ChangeQQActivity.this, res.getResultCode()));
				}
			}

			@Override
			public void onError(Exception result) {
				SimpleProgressDialog.dismiss();
				// Exceptions only dismiss the dialog and toast, keeping the typed value so the
				// user can confirm again.
				WepiToastUtil.showLong(ChangeQQActivity.this, "修改失败");
			}

			@Override
			public Object doInBackground(Object... params) {
				return requestMessage((Request) params[0]);
			}
		});
	}

	@Override
	public void onClick(View v) {

	}
}
