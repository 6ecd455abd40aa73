/*
 * Fetches the enterprise profile for the logged-in user and records the outcome. On success,
 * execute keeps the company whose orgId matches the stored company id and saves it through
 * CompanyFun. Unless the caller passed insertDataDB "NO", it also saves it through CompanyDao,
 * then returns it as the result. Preferences keyed by user id plus company id store the
 * share-enterprise permission and whether the fetch failed.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.dao.CompanyDao;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.framework.base.ModelList;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.CompanyModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.List;
import java.util.Map;

public class EntInfoFunction implements Function {

    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {


        BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
        String userId = sp.getString(SPConfig.LOG_USER_ID, "");
        String companyId = sp.getString(SPConfig.LOG_USER_COMPANY_ID, "");

        NetworkServiceHelper helper = new NetworkServiceHelper();
        helper.setBodyAction("9");
        helper.setHeadTo("S2003");
        helper.setHeadType("2003");

        // The flag is taken off the request before doSyncPost receives it.
        String insertDBData = request.getExtend("insertDataDB");
        request.removeExtend("insertDataDB");

        Response resp = helper.doSyncPost(request, CompanyModel.class);

        // The permission is reset to "0" before the result is checked, so a failed call or a reply
        // without the matching company leaves it at "0".
        sp.setStringByUserId(userId + "_" + companyId, "SHARE_ENTERPRISE_PERMISSION", "0");

        if (resp.getResultCode() == Config.WEPI_HTTP_STATUS) {
            @SuppressWarnings("unchecked")
            ModelList<CompanyModel> companyModelList = (ModelList<CompanyModel>) resp.getResult();
            List<CompanyModel> list = companyModelList.getModels();
            if (list != null && !list.isEmpty()) {
                CompanyModel model = null;
                for (int i = 0; i < list.size(); i++) {
                    // Matching ignores case and the first match wins. A miss leaves model null, so
                    // the result becomes null.
                    if (companyId != null && companyId.equalsIgnoreCase(list.get(i).getOrgId())) {
                        model = list.get(i);
                        break;
                    }
                }
                CompanyFun mComFun = new CompanyFun();
                if (model != null) {
                    mComFun.addCompany(model, true);

                    // 已创建企业相关请求不用更新数据库
                    if (!"NO".equals(insertDBData)) {
                        ((CompanyDao) (DaoFactory.getInstance().getDao(CompanyDao.class)))
                                .addEnterpriseInform(model, true);
                    }

                    // 写是否有共享到更多企业权限
                    sp.setStringByUserId(userId + "_" + companyId, "SHARE_ENTERPRISE_PERMISSION",
                            model.getHasShareCompany());
                }

                resp.setResult(model);
            } else {
                // An empty company list yields a blank CompanyModel rather than null.
                CompanyModel model = new CompanyModel();
                resp.setResult(model);
            }
        }

        // Written on every call: true whenever the result code is not Config.WEPI_HTTP_STATUS.
        sp.setBooleanByUserId(userId + "_" + companyId, "OCCUR_FAIL_FETCH_ENTINFO",
                Config.WEPI_HTTP_STATUS != resp.getResultCode());

        return resp;
    }

}
