/*
 * Editor screen for an event's location, opened for a result by the new-event screen. It pre-fills
 * from the dotogetherNewLocation extra. On confirm it returns the text under the same key with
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
 * 发布位置
 * 
 */
public class DotogetherNewLocation extends BaseActivity implements EditTextControlView.WepiTextWatcher{

	// 地点
	private EditTextControlView locationEt;
	/**
	 * Must match the caller's WAITE_SUCCESS_MARK, or the confirmed location is ignored.
	 */
	private final int WAITE_SUCCESS_MARK = 3;

	@Override
	public void initView() {
		setContentView(R.layout.activity_dotogether_new_location);
		initUI();
		initTitle();
		initListener();
		initData();
	}

	private void initUI() {
		locationEt = (EditTextControlView) findViewById(R.id.dotogether_new_location_et);
		if (locationEt.getEditText() != null) {
			showSoftkeyboard(locationEt.getEditText());
		}
	}
	
	private void initTitle(){
		setTitle(R.string.dotogether_new_location_title);
		setRightBtn(R.string.define_btn, new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// 返回确定的地点
				Intent i = new Intent(DotogetherNewLocation.this,DotogetherNewActivity.class);
				i.putExtra("dotogetherNewLocation", locationEt.getText());
				setResult(WAITE_SUCCESS_MARK, i);
				DotogetherNewLocation.this.finish();
			}
		});
		// Starts disabled; onTextChanged enables it once text exists.
		setRightBtnEnabled(false);
	}
	
	private void initListener() {
		locationEt.setWepiTextWatcher(this);
	}
	
	private void initData() {
		String location = getIntent().getStringExtra("dotogetherNewLocation");
		locationEt.setText(location);
		// Place the cursor after any pre-filled text.
		locationEt.getEditText().setSelection(locationEt.getText().length());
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
		String location = locationEt.getText();
		// Rechecked on every edit, so clearing the field disables confirm again.
		if (!StringUtils.isEmpty(location)) 
			setRightBtnEnabled(true);
		else 
			setRightBtnEnabled(false);
	}
}
