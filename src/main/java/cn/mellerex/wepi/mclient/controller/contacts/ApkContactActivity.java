/*
 * Lets an embedding app open the contact picker: HandlerIntent builds a ContactRequest from the
 * launch extras, with preselected employees parsed from JSON, and hands it to the base
 * ContactActivity. backResult turns the chosen UserModel list into the "resultJson" extra, sets
 * RESULT_OK and finishes.
 */
package cn.mellerex.wepi.mclient.controller.contacts;

import android.app.Activity;
import android.content.Intent;

import cn.mellerex.wepi.mclient.model.db.ContactRequest;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.utils.JsonUtil;
import cn.mellerex.wepi.mclient.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 接入方需要处理的跳转页面。
 */
public class ApkContactActivity extends ContactActivity {

	@Override
	protected boolean HandlerIntent() {
		// Any exception in this block makes the method return false instead of propagating; true
		// is returned only after initContactRequest has run.
		try {
			Intent intent = getIntent();

			// 选中最大人数
			int maxSelct = intent.getIntExtra("selectMaxKey", 10);
			// 选中类型(员工/部门)，读取后不参与判断
			intent.getBooleanExtra("selectTypeKey", true);
			// 已经选中的员工
			String userModeles = intent.getStringExtra("selectEmp");
			List<UserModel> userModelList = json2Obj(userModeles);

			// 启动初始化
			ContactRequest mContact = new ContactRequest();
			// The limit falls back to 10 when the caller sends no selectMaxKey extra.
			mContact.setmSelectCount(maxSelct);
			mContact.setSelect(true);
			mContact.setShowUserType("E");
			mContact.setUserList(userModelList);
			initContactRequest(mContact);
			return true;

		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 将已选员工的JSON解析为列表，解析失败时返回空列表。
	 */
	private List<UserModel> json2Obj(String json) {
		List<UserModel> userList;
		try {
			userList = JsonUtil.parseJson2List(json, UserModel.class);
		} catch (JSONException e) {
			MyLog.debug(ApkContactActivity.class, "json to EntEmployee exception");
			// A parse failure yields an empty list, so the picker starts with nothing preselected
			// instead of failing to launch.
			userList = new ArrayList<UserModel>();
		}
		return userList;
	}

	private String obj2Json(List<UserModel> userList) {
		String resultJson = JsonUtil.parseObj2Json(userList);
		return resultJson;
	}

	@Override
	protected void backResult(List<UserModel> BackResultList) {

		Intent intent = new Intent();
		intent.putExtra("resultJson", obj2Json(BackResultList));
		setResult(Activity.RESULT_OK, intent);
		finish();
	}


}
