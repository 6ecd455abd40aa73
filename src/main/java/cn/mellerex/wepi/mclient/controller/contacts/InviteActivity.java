/*
 * Shows the company name and an invitation tip, choosing the title and tip text by the isNew flag.
 * One button opens the SMS invite screen with a share URL built from the company ID; the other
 * closes the screen.
 */
package cn.mellerex.wepi.mclient.controller.contacts;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.utils.StringUtils;

/**
 * 邀请同事加入单位：显示单位名称，可通过手机号码短信邀请（InviteSmsActivity）。
 * <p>
 * 传入 "companyId"、"companyName"，"isNew" 为 true 表示单位刚刚创建。
 */
public class InviteActivity extends BaseActivity implements View.OnClickListener {

	private String companyId;
	private String companyName;

	@Override
	public void initView() {
		setContentView(R.layout.activity_invite);
		Intent intent = getIntent();
		// Either extra may be absent; the name display and getShareUrl both handle null.
		companyId = intent.getStringExtra("companyId");
		companyName = intent.getStringExtra("companyName");
		boolean isNew = intent.getBooleanExtra("isNew", false);

		setActionBarTitle(isNew ? R.string.invite_title_created : R.string.invite_title);
		((TextView) findViewById(R.id.invite_company_name)).setText(StringUtils.isEmpty(companyName) ? "" : companyName);
		((TextView) findViewById(R.id.invite_tips)).setText(isNew ? R.string.invite_tips_created : R.string.invite_tips);
		findViewById(R.id.invite_sms_btn).setOnClickListener(this);
		findViewById(R.id.invite_done_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.invite_sms_btn) {
			Intent intent = new Intent(this, InviteSmsActivity.class);
			intent.putExtra("shareURL", getShareUrl());
			startActivity(intent);
		} else if (v.getId() == R.id.invite_done_btn) {
			finish();
		}
	}

	/**
	 * 邀请链接：邀请页地址加单位编号
	 */
	private String getShareUrl() {
		// A null ID yields an empty value, so the URL then ends with "?companyId=".
		return Config.WEPI_WX_YQ + "?companyId=" + (companyId == null ? "" : companyId);
	}
}
