/*
 * Changes the user's display nickname. initView shows the layout and focuses the input, and the
 * action-bar save button either warns about blank input or calls UpdateNickName. That method sends
 * the trimmed text with the stored user id under service code 360001. On the success code the new
 * name is written to shared preferences and a toast is shown, but the screen stays open; the
 * action-bar back listener is what finishes it.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.ChangeNickNameReusltModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;

/**
 * 更改显示名
 */

public class ChangeNicknameActivity extends BaseActivity{

	private EditText nicknameEt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_mine_modifynickname);
		nicknameEt=(EditText) findViewById(R.id.myinfo_nickname_et);
		// Focus is requested so the caret starts in the nickname field as soon as the screen
		// appears.
		nicknameEt.requestFocus();
		setTitle();
	}
	
	private void UpdateNickName() {
		Request request = new Request();
		request.setServiceCode(360001);
		
		ChangeNickNameReusltModel model = new ChangeNickNameReusltModel();
		// Only the trimmed text is sent, so surrounding spaces typed by the user never reach the
		// server.
		model.setRealName(nicknameEt.getText().toString().trim());
		model.setUserId(getSp().getString(SPConfig.LOG_USER_ID, ""));
		request.putParam(model);
		
		asyncMessage(request, new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {
				SimpleProgressDialog.show(ChangeNicknameActivity.this);
			}

			@Override
			public void onPostExecute(Object result) {
				SimpleProgressDialog.dismiss();
				Response res = (Response) result;
				if (res.getResultCode() == Config.WEPI_HTTP_STATUS) {
					// The name is stored under the literal key "LOG_USER_REALNAME", so anything
					// reading it back has to use exactly that key.
					getSp().setString("LOG_USER_REALNAME", nicknameEt.getText().toString().trim());
					WepiToastUtil.showLong(ChangeNicknameActivity.this, getString(R.string.myinfo_username_change_ok));
				}else{
					WepiToastUtil.showLong(ChangeNicknameActivity.this, getErrorMsg(ChangeNicknameActivity.this, res.getResultCode()));
				}
			}
			
			@Override
			public void onError(Exception result) {
				// Exceptions show a retry toast and leave the typed nickname in place, so the user
				// can tap save again.
				SimpleProgressDialog.dismiss();
				WepiToastUtil.showLong(ChangeNicknameActivity.this, "昵称修改失败，请重试");
				
			}

			@Override
			public Object doInBackground(Object... params) {
				return requestMessage((Request)params[0]);
			}
			
		});
	}
	
	private void setTitle(){
		setActionBarTitle("修改昵称");
		setRightBtn(R.string.memo_save,  new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input trims to empty; the field is then cleared so the stray
				// spaces vanish before the warning toast appears.
				if("".equals(nicknameEt.getText().toString().trim())){
					nicknameEt.setText("");
					WepiToastUtil.showLong(ChangeNicknameActivity.this, "请输入昵称");
				}else{
					UpdateNickName();
				}
			}
		});
		setActionBarBackListener(new BaseActivity.OnActionBarBackListener() {
			
			@Override
			public void onBack(MenuItem item) {
				// The back handler only finishes the activity and sets no result, so the caller
				// gets no data back from this screen.
				onBacks();
				
			}
		});

		setRightBtnEnabled(true);
	}

	private void onBacks() {
		finish();
	}

}
