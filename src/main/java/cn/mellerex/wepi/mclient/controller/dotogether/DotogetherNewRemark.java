/*
 * Editor screen for an event's remark, opened for a result by the new-event screen. It pre-fills
 * from the dotogetherNewRemark extra. On confirm it returns the text under the same key with
 * result code 3, which the caller checks before using it. The confirm button is enabled only while
 * the text is non-empty.
 */
package cn.mellerex.wepi.mclient.controller.dotogether;

import android.content.Intent;
import android.text.Editable;
import android.view.View;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.utils.StringUtils;

/**
 * 点一起的备注
 * 
 */
public class DotogetherNewRemark extends BaseActivity implements EditTextControlView.WepiTextWatcher{

	// 备注
	private EditTextControlView remarkEt;
	/**
	 * Must match the caller's WAITE_SUCCESS_MARK, or the confirmed remark is ignored.
	 */
	private final int WAITE_SUCCESS_MARK = 3;

	@Override
	public void initView() {
		setContentView(R.layout.activity_dotogether_new_remark);
		initUI();
		initTitle();
		initListener();
		initData();
	}

	private void initUI() {
		remarkEt = (EditTextControlView) findViewById(R.id.dotogether_new_remark_et);
		if (remarkEt.getEditText() != null) {
			showSoftkeyboard(remarkEt.getEditText());
		}

	}
	
	private void initTitle(){
		setTitle(R.string.dotogether_new_remark_title);
		setRightBtn(R.string.define_btn, new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// 返回确定的备注
				Intent i = new Intent(DotogetherNewRemark.this,DotogetherNewActivity.class);
				i.putExtra("dotogetherNewRemark", remarkEt.getText());
				setResult(WAITE_SUCCESS_MARK, i);
				DotogetherNewRemark.this.finish();
			}
		});
		// Starts disabled; onTextChanged enables it once text exists.
		setRightBtnEnabled(false);
	}
	
	private void initListener() {
		remarkEt.setWepiTextWatcher(this);
	}
	
	private void initData() {
		String remark = getIntent().getStringExtra("dotogetherNewRemark");
		remarkEt.setText(remark);
		// Place the cursor after any pre-filled text.
		remarkEt.getEditText().setSelection(remarkEt.getText().length());
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String remark = remarkEt.getText();
		// Rechecked on every edit, so clearing the field disables confirm again.
		if (!StringUtils.isEmpty(remark)) 
			setRightBtnEnabled(true);
		else 
			setRightBtnEnabled(false);
	}
}
