/*
 * Reuses the contact picker for browsing only: it reads the request as usual, then turns selection
 * off, and titles the screen for phone contacts or with the saved company name.
 */
package cn.mellerex.wepi.mclient.controller.contacts;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.model.db.ContactRequest;
import cn.mellerex.wepi.mclient.utils.StringUtils;

/**
 * 浏览通讯录（不选人）：ContactRequest 的人员类型 "E" 为单位通讯录，"L" 为手机通讯录，
 * 点人员进入详情。
 */
public class ShowContactActivity extends ContactActivity {

	@Override
	protected void initContactRequest(ContactRequest request) {
		super.initContactRequest(request);
		// Set after super, so it overrides the flag that a request or the frequent-contacts
		// function would have turned on, and the select bar stays hidden.
		isSelect = false;
	}

	@Override
	protected void initTitle() {
		if (ContactConst.TYPE_LOCAL.equals(showUserType)) {
			setActionBarTitle(R.string.contact_local_title);
		} else {
			String companyName = getSp().getString(SPConfig.LOG_USER_COMPANY_NAME, "");
			setActionBarTitle(StringUtils.isEmpty(companyName) ? getString(R.string.contact_enterprise_title)
					: companyName);
		}
	}
}
