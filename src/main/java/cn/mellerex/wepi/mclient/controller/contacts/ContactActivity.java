/*
 * Hosts a contact picker for the enterprise directory or the phone contacts and collects the
 * chosen people. initView reads the request into the mode fields. It then loads either a local
 * list fragment or, after fetching the user's permission nodes, one of two enterprise fragments.
 * The fragments report picks through the ISelectContact callbacks, which keep selectedUsers and
 * selectSet in step, and call RefreshSelectedPerson to redraw the bar of names. finishSelect
 * routes the result by function: to the group-SMS screen, to a save of frequent contacts, or back
 * to the caller as a list.
 */
package cn.mellerex.wepi.mclient.controller.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.sms.SendSms;
import cn.mellerex.wepi.mclient.framework.base.ModelList;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.ContactRequest;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.model.vo.EntUserPerModel;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 选择联系人。
 * <p>
 * 以 ContactRequest.KEY 传入 ContactRequest：是否选择、最多人数、人员类型（"E" 单位通讯录，"L" 手机通讯录）、
 * 功能（"FUN_MANY_SEND_SMS" 选好后去群发短信，"FUN_ADD_CONST" 设置常用联系人，其它为把选中的人返回给调用方）
 * 和已选人员；"ONLY_MAIL189" 为 true 时只列出有189邮箱的人。
 * 返回给调用方时以 "CONTACT" 带回 UserModel 列表（RESULT_OK）。
 * <p>
 * 单位通讯录按用户的通讯录权限（260016）决定：权限只有一个没有下级的部门时直接列出该部门人员（OneEnpContactFragment），
 * 否则按部门浏览（EnpContactFragment）。
 */
public class ContactActivity extends BaseActivity implements ISelectContact, View.OnClickListener {

	/**
	 * Function codes compared against mFunction; any other value, including the default, returns
	 * the selection to the caller.
	 */
	private static final String FUN_MANY_SEND_SMS = "FUN_MANY_SEND_SMS";
	private static final String FUN_ADD_CONST = "FUN_ADD_CONST";

	/** 当前功能 */
	public String mFunction = "FUN_PASS_USER";
	/** 只显示有189邮箱的人员 */
	public boolean isOnlyMail189 = false;

	/** 是否选择模式 */
	protected boolean isSelect = false;
	/** 最多选择人数 */
	protected int maxSelectCount = 500;
	/** 人员类型 "E" / "L" */
	protected String showUserType = ContactConst.TYPE_EMPLOYEE;

	/** 已选人员，按用户ID */
	private Map<String, UserModel> selectedUsers = new LinkedHashMap<String, UserModel>();
	/** 已选用户ID，各页面直接读写 */
	private Set<String> selectSet = new HashSet<String>();
	/** 只选一人时已选定，刷新选择时完成 */
	private boolean singlePicked = false;

	private View vSelectBar;
	private LinearLayout vSelectedContainer;
	private Button vSelectOk;
	/**
	 * The fragment currently shown, kept so refreshFragment can ask it to redraw its check marks.
	 */
	private Fragment mContactFragment;

	@Override
	public void initView() {
		// Views are looked up before the intent is read because RefreshSelectedPerson, called
		// below, fills vSelectedContainer and vSelectOk.
		setContentView(R.layout.activity_contact_select);
		vSelectBar = findViewById(R.id.contact_select_bar);
		vSelectedContainer = (LinearLayout) findViewById(R.id.contact_selected_container);
		vSelectOk = (Button) findViewById(R.id.contact_select_ok);
		vSelectOk.setOnClickListener(this);

		// HandlerIntent here always returns true, so this branch runs only when an override
		// returns false.
		if (!HandlerIntent()) {
			finish();
			return;
		}
		initTitle();
		vSelectBar.setVisibility(isSelect ? View.VISIBLE : View.GONE);
		RefreshSelectedPerson();

		// 群发短信需要先下载好单位通讯录
		if (ContactConst.TYPE_EMPLOYEE.equals(showUserType) && FUN_MANY_SEND_SMS.equals(mFunction)
				&& !getSp().getBoolean(ContactConst.CONTACT_DOWNLOAD_ISSUCCEED, false)) {
			// Group SMS from the enterprise directory is redirected to the download-failure page
			// when the saved download flag is not true, and this screen closes without showing any
			// list.
			Intent intent = new Intent(this, ContactDownLoadFailActivity.class);
			intent.putExtra("goPageMake", 1);
			startActivity(intent);
			finish();
			return;
		}
		showContactFragment();
	}

	/**
	 * 读取调用方传入的参数，参数有误时返回 false（界面关闭）
	 */
	protected boolean HandlerIntent() {
		Intent intent = getIntent();
		Serializable extra = intent.getSerializableExtra(ContactRequest.KEY);
		// A missing or foreign extra falls back to an empty ContactRequest, so the fields below
		// take its defaults instead of failing on a cast.
		ContactRequest request = extra instanceof ContactRequest ? (ContactRequest) extra : new ContactRequest();
		isOnlyMail189 = intent.getBooleanExtra(ContactRequest.ONLY_MAIL189, false);
		initContactRequest(request);
		return true;
	}

	/**
	 * 按请求设置选择方式并带入已选人员
	 */
	protected void initContactRequest(ContactRequest request) {
		mFunction = StringUtils.isEmpty(request.getmFucntionType()) ? "FUN_PASS_USER" : request.getmFucntionType();
		// 设置常用联系人也是在选人
		isSelect = request.isSelect() || FUN_ADD_CONST.equals(mFunction);
		// The request's count overrides the field default of 500.
		maxSelectCount = request.getmSelectCount();
		showUserType = StringUtils.isEmpty(request.getShowUserType()) ? ContactConst.TYPE_EMPLOYEE
				: request.getShowUserType();
		// Both collections are cleared and refilled together; entries without a user ID are
		// skipped because the ID is the key in both.
		selectedUsers.clear();
		selectSet.clear();
		if (request.getUserList() != null) {
			for (UserModel user : request.getUserList()) {
				if (user != null && user.getUserId() != null) {
					selectedUsers.put(user.getUserId(), user);
					selectSet.add(user.getUserId());
				}
			}
		}
	}

	protected void initTitle() {
		setActionBarTitle(R.string.contact_select_title);
	}

	/**
	 * 选中的人员交给调用方
	 */
	protected void backResult(List<UserModel> BackResultList) {
		Intent data = new Intent();
		data.putExtra("CONTACT", new ArrayList<UserModel>(BackResultList));
		setResult(RESULT_OK, data);
		finish();
	}

	private void showContactFragment() {
		if (ContactConst.TYPE_LOCAL.equals(showUserType)) {
			LocalContactFragment fragment = new LocalContactFragment();
			Bundle args = new Bundle();
			args.putChar(ContactConst.FLAG_CURRENT_TYPE, 'L');
			args.putBoolean(ContactConst.FLAG_SELECT_MODE, isSelect);
			args.putInt(ContactConst.FLAG_SELECT_AMOUNT, maxSelectCount);
			fragment.setArguments(args);
			addContactFragment(fragment);
		} else {
			loadPermissionAndShowEnterprise();
		}
	}

	/**
	 * 取得用户的单位通讯录权限节点后显示单位通讯录
	 */
	private void loadPermissionAndShowEnterprise() {
		final String userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		final String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		// User and company IDs come from preferences, and the permission string is read under the
		// user ID.
		String permission = getSp().getStringByUserId(userId, ContactConst.USER_CONTACT_PERMISSION_BY_USERID, "");
		// 没有配置权限时可看整个单位（单位根节点）
		if (StringUtils.isEmpty(permission)) {
			permission = companyId;
		}
		Request request = new Request();
		request.setServiceCode(260016);
		// Service 260016 is asked for the complete nodes of the permitted branches; the result is
		// read as an EntUserPerModel.
		request.setExtend(ContactConst.SELECT_ORG_FUN_BRANCHES, ContactConst.SELECT_COMPLETE_NODES);
		request.setExtend("permissionNodes", permission);
		request.setExtend("companyId", companyId);
		asyncMessage(request, new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {
				SimpleProgressDialog.show(ContactActivity.this);
			}

			@Override
			public Object doInBackground(Object... params) {
				return requestMessage((Request) params[0]);
			}

			@Override
			public void onPostExecute(Object result) {
				SimpleProgressDialog.dismiss();
				// The dialog is dismissed first, then the result is dropped if the activity is
				// already closing, so no fragment is added to a finished screen.
				if (isFinishing()) {
					return;
				}
				Response resp = (Response) result;
				// A null response or result shows the load-failure toast and leaves the container
				// empty.
				EntUserPerModel perModel = resp == null ? null : (EntUserPerModel) resp.getResult();
				if (perModel == null) {
					WepiToastUtil.showShort(ContactActivity.this, getString(R.string.contact_load_fail));
					return;
				}
				showEnterpriseFragment(perModel);
			}

			@Override
			public void onError(Exception result) {
				SimpleProgressDialog.dismiss();
				WepiToastUtil.showShort(ContactActivity.this, getString(R.string.contact_load_fail));
			}
		});
	}

	private void showEnterpriseFragment(EntUserPerModel perModel) {
		// The flag is true when browsing, sending group SMS or listing 189-mail users, and false
		// only for a selection that is none of these.
		boolean filterHideContactInfo = !isSelect || FUN_MANY_SEND_SMS.equals(mFunction) || isOnlyMail189;
		// Example: one permission with a null or empty fatherNode picks the single-department
		// page; two permissions, or one with a fatherNode entry, picks department browsing.
		boolean singleLeafNode = perModel.permissions != null && perModel.permissions.length == 1
				&& (perModel.fatherNode == null || perModel.fatherNode.isEmpty());
		if (singleLeafNode) {
			// 只有一个没有下级部门的节点：直接列出该部门的人员
			OneEnpContactFragment.userContactPermissonNode = perModel.permissions[0];
			OneEnpContactFragment fragment = new OneEnpContactFragment(isSelect, maxSelectCount);
			Bundle args = new Bundle();
			args.putBoolean(ContactConst.FLAG_IS_ONLY_MAIL189, isOnlyMail189);
			fragment.setArguments(args);
			fragment.setSelectModel(isSelect, maxSelectCount);
			fragment.filterHideContactInfo = filterHideContactInfo;
			fragment.isOnlyMail189 = isOnlyMail189;
			addContactFragment(fragment);
		} else {
			EnpContactFragment fragment = new EnpContactFragment();
			Bundle args = new Bundle();
			args.putBoolean(ContactConst.FLAG_IS_SELECTMODEL, isSelect);
			args.putInt(ContactConst.FLAG_SELECTNUM, maxSelectCount);
			args.putBoolean(ContactConst.FLAG_IS_ONLY_MAIL189, isOnlyMail189);
			args.putSerializable(ContactConst.ENT_USER_PERMISSION_MODEL, perModel);
			fragment.setArguments(args);
			// 群发短信、仅189邮箱时页面不从参数读取这几项
			fragment.setSelectModel(isSelect, maxSelectCount);
			fragment.perModel = perModel;
			fragment.isOnlyMail189 = isOnlyMail189;
			addContactFragment(fragment);
		}
	}

	private void addContactFragment(Fragment fragment) {
		mContactFragment = fragment;
		// replace drops any earlier contact fragment; commitAllowingStateLoss lets the commit go
		// through when it runs from an async callback after the activity state was saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.contact_fragment_container, fragment)
				.commitAllowingStateLoss();
	}

	/**
	 * 刷新页面中的选中标记
	 */
	private void refreshFragment() {
		// Each of the three fragment types has its own refresh method; any other or null fragment
		// is left alone.
		if (mContactFragment instanceof EnpContactFragment) {
			((EnpContactFragment) mContactFragment).refreshAllAdapter();
		} else if (mContactFragment instanceof OneEnpContactFragment) {
			((OneEnpContactFragment) mContactFragment).reFreshAdapter();
		} else if (mContactFragment instanceof LocalContactFragment) {
			((LocalContactFragment) mContactFragment).reFreshAdapter();
		}
	}

	// ////////////////////////////// ISelectContact //////////////////////////////

	@Override
	public void onData(UserModel mUseIdEntity, int oper) {
		// Users without an ID are ignored because the ID keys both selectedUsers and selectSet.
		if (mUseIdEntity == null || mUseIdEntity.getUserId() == null) {
			return;
		}
		if (oper == OPER_ADD) {
			// 只选一人时新选的人替换原来的，选好即完成
			if (maxSelectCount <= 1) {
				// Example: with a limit of 1 and A selected, adding B clears A and leaves only B,
				// while adding A again keeps A. In both cases the next RefreshSelectedPerson
				// finishes the selection.
				if (!selectedUsers.containsKey(mUseIdEntity.getUserId())) {
					selectedUsers.clear();
					selectSet.clear();
				}
				singlePicked = true;
			}
			// Adding an already selected ID overwrites the map entry with the new object and
			// leaves the set unchanged.
			selectedUsers.put(mUseIdEntity.getUserId(), mUseIdEntity);
			selectSet.add(mUseIdEntity.getUserId());
		} else if (oper == OPER_DEL) {
			selectedUsers.remove(mUseIdEntity.getUserId());
			selectSet.remove(mUseIdEntity.getUserId());
		}
	}

	@Override
	public void onDataList(List<UserModel> list, int oper) {
		// Each user goes through onData, so the single-pick replacement and the ID check apply per
		// item.
		if (list == null) {
			return;
		}
		for (UserModel user : list) {
			onData(user, oper);
		}
	}

	@Override
	public void RefreshSelectedPerson() {
		// A pending single pick ends the screen here instead of redrawing; the flag is cleared
		// first so it fires only once.
		if (singlePicked) {
			singlePicked = false;
			finishSelect();
			return;
		}
		// The bar is rebuilt from scratch in selection order, because selectedUsers is a
		// LinkedHashMap.
		vSelectedContainer.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (final UserModel user : selectedUsers.values()) {
			TextView nameView = (TextView) inflater.inflate(R.layout.item_contact_selected, vSelectedContainer, false);
			nameView.setText(user.getRealname());
			nameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点名字取消选择
					onData(user, OPER_DEL);
					// After the removal, both the name bar and the current fragment are redrawn so
					// the fragment's check mark clears too.
					RefreshSelectedPerson();
					refreshFragment();
				}
			});
			vSelectedContainer.addView(nameView);
		}
		vSelectOk.setText(getString(R.string.contact_select_ok, selectedUsers.size()));
		// With group SMS the button is disabled while nothing is selected; for other functions it
		// stays enabled even with an empty selection.
		vSelectOk.setEnabled(!FUN_MANY_SEND_SMS.equals(mFunction) || selectedUsers.size() > 0);
	}

	@Override
	public Set<String> getSelectSet() {
		// Returns the live set, not a copy; fragments read and change it directly.
		return selectSet;
	}

	@Override
	public boolean getSelectModel() {
		return isSelect;
	}

	/**
	 * Example: a limit of 3 with 3 selected gives true, and with 2 selected gives false.
	 */
	@Override
	public boolean isEnough() {
		// 只选一人时新选的人替换原来的，不算超出
		return maxSelectCount > 1 && selectedUsers.size() >= maxSelectCount;
	}

	@Override
	public boolean isEnough(int size) {
		// Checks whether adding size more people would exceed the limit: with a limit of 5 and 3
		// selected, size 2 gives false and size 3 gives true.
		return selectedUsers.size() + size > maxSelectCount;
	}

	// ////////////////////////////// 完成选择 //////////////////////////////

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.contact_select_ok) {
			finishSelect();
		}
	}

	private void finishSelect() {
		// A copy is taken in selection order, so later changes to the map do not affect what is
		// sent.
		ArrayList<UserModel> users = new ArrayList<UserModel>(selectedUsers.values());
		if (FUN_MANY_SEND_SMS.equals(mFunction)) {
			if (users.isEmpty()) {
				WepiToastUtil.showShort(this, getString(R.string.contact_select_none));
				return;
			}
			Intent intent = new Intent(this, SendSms.class);
			intent.putExtra(ContactConst.SEND_SMS_SELECT_PERSON, users);
			startActivity(intent);
			finish();
		} else if (FUN_ADD_CONST.equals(mFunction)) {
			saveConstContacts(users);
		} else {
			backResult(users);
		}
	}

	/**
	 * 以选中的人员替换常用联系人
	 */
	private void saveConstContacts(List<UserModel> users) {
		Request request = new Request();
		request.setServiceCode(260013);
		request.setExtend("FUN_RETURN", ContactConst.FUN_CONST_DEL_AND_ADD);
		ModelList<UserModel> models = new ModelList<UserModel>();
		models.addModelList(users);
		request.putParam(models);
		asyncMessage(request, new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {
				SimpleProgressDialog.show(ContactActivity.this);
			}

			@Override
			public Object doInBackground(Object... params) {
				return requestMessage((Request) params[0]);
			}

			@Override
			public void onPostExecute(Object result) {
				SimpleProgressDialog.dismiss();
				// Any completed request, whatever its response, closes the screen with RESULT_OK
				// and no data; only an exception keeps the screen open with a toast.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError(Exception result) {
				SimpleProgressDialog.dismiss();
				WepiToastUtil.showShort(ContactActivity.this, getString(R.string.contact_save_const_fail));
			}
		});
	}
}
