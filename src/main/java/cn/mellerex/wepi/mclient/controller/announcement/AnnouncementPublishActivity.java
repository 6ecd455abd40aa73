/*
 * Lets the user type an announcement title and body, then check them in a review screen. The
 * action bar's right button checks that both trimmed fields are non-empty and opens that review
 * screen for a result. A REQUSET request answered with RESULT closes this screen too. Umeng page
 * and duration tracking is paired across onResume and onPause.
 */
package cn.mellerex.wepi.mclient.controller.announcement;

import android.content.Intent;
import android.view.View;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.UmengEventConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.EditTextControlView;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;

import com.umeng.analytics.MobclickAgent;

/**
 * 通知公告 发布
 * 
 */

public class AnnouncementPublishActivity extends BaseActivity {
	private EditTextControlView titleEt;
	private EditTextControlView contentEt;
	/**
	 * Request code for the review screen, checked again in onActivityResult.
	 */
	public static final int REQUSET = 1;
	/**
	 * Result code that, together with REQUSET, makes this screen finish.
	 */
	public static final int RESULT = 2;

	@Override
	public void initView() {
		setContentView(R.layout.activity_announcement_publish);
		initUI();
		initTitle();
		UmengEventConfig.collectUmengClickEvent(this, "F_010_030");
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void initUI() {
		titleEt = (EditTextControlView) findViewById(R.id.notice_title_et);
		contentEt = (EditTextControlView) findViewById(R.id.notice_content_et);
		titleEt.requestFocus();
		// Puts the cursor and soft keyboard on the title, so typing starts there.
		showSoftkeyboard(titleEt.getEditText());
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		setActionBarTitle(R.string.announce_new_title);
		setRightBtn(R.string.announce_review_title, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftkeyboard();
				String title = titleEt.getText().toString().trim();
				String content = contentEt.getText().toString().trim();

				// The title is checked first, so if both fields are empty only the title warning
				// shows; text made only of spaces counts as empty after trim.
				if ("".equals(title)) {
					WepiToastUtil.showLong(getApplicationContext(),
							getResources().getString(R.string.announce_title_warn));

				} else if ("".equals(content)) {
					WepiToastUtil.showLong(getApplicationContext(),
							getResources().getString(R.string.announce_content_warn));

				} else {
					goReviewActivity();
				}
			}
		});
	}

	/**
	 * 跳转到预览页面
	 */
	private void goReviewActivity() {
		Intent intent = new Intent(this, AnnouncementReviewActivity.class);
		// The fields are read and trimmed again here, so the extras hold the same values that
		// passed the checks.
		intent.putExtra("notice_title", titleEt.getText().toString().trim());
		intent.putExtra("notice_content", contentEt.getText().toString().trim());
		startActivityForResult(intent, REQUSET);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as leaving the review screen with back, keeps this screen open
		// with the typed text.
		if (requestCode == REQUSET && resultCode == RESULT) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("F_010_030"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("F_010_030"); // 保证 onPageEnd 在 MobclickAgent.onPause 之前调用
		MobclickAgent.onPause(this);
	}
}
