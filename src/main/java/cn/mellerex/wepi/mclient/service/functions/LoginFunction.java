/*
 * Runs login-related server calls chosen by the request's function number. Every case posts to
 * S2001 with type 2001 through NetworkServiceHelper. Case 1 is the normal login; on result code 0
 * it mirrors the returned company into local storage or clears it. Cases 19, 20 and 27 only map
 * the reply onto their models. Case 28 fetches the company list and records in shared preferences
 * whether the user name may be changed. Any other number returns null.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.dao.CompanyDao;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.DeviceValidateStaffRequestResultItem;
import cn.mellerex.wepi.mclient.model.db.LoginResultModel;
import cn.mellerex.wepi.mclient.model.db.StaffVerifyResultModel;
import cn.mellerex.wepi.mclient.model.db.TouristResultModel;
import cn.mellerex.wepi.mclient.model.vo.CompanyModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;
import cn.mellerex.wepi.mclient.utils.Base64;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 提供登录功能，登录到服务器，接收数据并保存
 * 
 */
public class LoginFunction implements Function {
	private final int SERVER_SUCESS = 0;

	@Override
	public void init(Map<String, String> params) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public Response execute(Request request) {
		Response resp = null;
		NetworkServiceHelper helper = new NetworkServiceHelper();
		switch (request.getFunctionNumber()) {
		// 正常登录
		case 1:
			// The normal login uses body action 5; every other case sends its own function number
			// as the action.
			helper.setBodyAction("5");
			helper.setHeadTo("S2001");
			helper.setHeadType("2001");
			resp = helper.doLoginPost(request, LoginResultModel.class);
			// The result is cast to LoginResultModel, the class passed to doLoginPost.
			if (resp.getResultCode() == SERVER_SUCESS) {
				LoginResultModel model = (LoginResultModel)resp.getResult();
				saveUserInfo(model);
			}
			break;

		// 设备校验
		case 19:
			helper.setBodyAction(String.valueOf(19));
			helper.setHeadTo("S2001");
			helper.setHeadType("2001");
			resp = helper.doLoginPost(request, DeviceValidateStaffRequestResultItem.class, true);
			break;

		// 员工状态校验
		case 20:
			helper.setBodyAction(String.valueOf(20));
			helper.setHeadTo("S2001");
			helper.setHeadType("2001");
			resp = helper.doLoginPost(request, StaffVerifyResultModel.class, true);
			break;

		// 获取体验身份信息
		case 27:
			helper.setBodyAction(String.valueOf(27));
			helper.setHeadTo("S2001");
			helper.setHeadType("2001");
			resp = helper.doLoginPost(request, TouristResultModel.class, false);
			break;
		// 获取企业列表
		case 28:
			helper.setBodyAction(String.valueOf(28));
			helper.setHeadTo("S2001");
			helper.setHeadType("2001");
			resp = helper.doLoginPost(request, CompanyModel.class, true);
			// The flag is set to true before the reply is checked, so a failed or null response
			// leaves the name updatable. For company statuses [1, 4, 2] the loop stops at 4 and
			// sets the flag to false.
			BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
			sp.setBoolean("IS_USERNAME_UPDATE_POWER", true);
			if (resp != null && resp.getResultCode() == SERVER_SUCESS) {
			    List<CompanyModel> list = (List<CompanyModel>) resp.getResultList();
			    //循环找企业状态为3,4,5的直接跳出,不能更新姓名
			    for (int i=0; i<list.size(); i++) {
			        String statu = list.get(i).companyStatus;
			        if ("3".equals(statu) || "4".equals(statu) || "5".equals(statu)) {
			            sp.setBoolean("IS_USERNAME_UPDATE_POWER", false);
			            break;
			        }
			    }
			}
			break;
		default:
			break;
		}
		return resp;
	}

	/**
	 * 保存用户信息以及公司信息
	 * 
	 * @param result
	 *            ，返回包体
	 */
	private void saveUserInfo(LoginResultModel result) {
		// With a company id, the name is Base64-decoded when present and the company is stored
		// through CompanyFun.addCompany. A null result or an empty company id instead calls
		// CompanyDao.deleteCompany.
		if (result != null && result.getCompanyId() != null && !result.getCompanyId().equals("")) {
			String comName = "";
			if (!StringUtils.isEmpty(result.getCompanyName())) {
				comName = Base64.decodeString(result.getCompanyName());
			}
			cn.mellerex.wepi.mclient.model.db.CompanyModel mCompanyModel = new cn.mellerex.wepi.mclient.model.db.CompanyModel();
			mCompanyModel.setOrgId(result.companyId);
			mCompanyModel.setOrgName(comName);
			mCompanyModel.setUserId(result.userId);
			mCompanyModel.setLastUpdateTime(result.contactsUpdatetime);
			CompanyFun funcation = new CompanyFun();
			funcation.addCompany(mCompanyModel, true);
		} else {
			CompanyDao mCompanyDao = (CompanyDao) DaoFactory.getInstance().getDao(CompanyDao.class);
			mCompanyDao.deleteCompany();
		}
	}

	/**
	 * 创建一个固定的登录信息
	 */
	private LoginResultModel returnLoginInfo() {
		// Builds a LoginResultModel from fixed literal values, without any server call.
		LoginResultModel model = new LoginResultModel();
		model.setUserId("138000000001393563152112");// ul
		model.setPostaction("");
		model.setSessionId("session-00000000-0000-0000-0000-000000000000");// ulg
		model.setAccessSeverName("N1");// ul
		model.setAccessSeverPort("1111");// ul
		model.setUserLevel("0");// ul
		model.setIsCompanyManager("N");// ul 用户是否为企业会话管理员
		model.setIsSameLastTime("Y");// ul
		model.setCompanyId("037739650eb24e319c5005037fd4dc90");// ul
		model.setCompanyName("5bm/5Lic5Lq/6L+F56eR5oqA5pyJ6ZmQ5YWs5Y+4");// ul
		model.setContactsUpdatetime("1398408401886");// ul
		model.setRealName("6Ziu6Iqz");// ulg
		model.setIsExperienceAccount("");// ulg 是否为体验账号
		model.setAccessSeverIp("203.0.113.10");// ulg
		return model;
	}
}
