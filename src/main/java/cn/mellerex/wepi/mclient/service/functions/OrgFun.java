/*
 * Builds a department list for the contacts view from the local database. When FUN_RETURN is
 * INIT_CONTACT_PERMISSION_NODE it loads the organisations listed in initDepData. Otherwise it
 * loads the children of the requested organisation, or of the user's company when none is given,
 * and keeps only show-node entries unless isShowContactAll is true. Both paths return a ModelList
 * with a header model or null first, then the departments.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.DeptDao;
import cn.mellerex.wepi.mclient.framework.base.ModelList;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.CompanyModel;
import cn.mellerex.wepi.mclient.model.db.EntDepModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrgFun implements Function {

    // 配置文件
    private BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
    private String userId;

    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {
        DeptDao mDeptDao = (DeptDao) DaoFactory.getInstance().getDao(DeptDao.class);
        List<EntDepModel> mEntDepList; // 数据库数据
        Response mResp; // 回应
        // 初始化通讯录权限数据
        if ("INIT_CONTACT_PERMISSION_NODE".equals(request.getExtend("FUN_RETURN"))) {
            // A comma-separated id list, e.g. "1,2" queries ids 1 and 2.
            String[] node = request.getExtend("initDepData").split(",");
            mEntDepList = mDeptDao.queryOrgIdInfo(node);
            mResp = new Response();
            mResp.setResultCode(0);
            ModelList<EntDepModel> mModel = new ModelList<EntDepModel>();
            if (mEntDepList != null) {
                // A null placeholder goes first so this list has the same header-then-departments
                // shape as the other branch; a null query result leaves the list empty.
                mModel.addModel(null);
                mModel.addModelList(mEntDepList);
            }
            mResp.setResult(mModel);
        } else {
            // parseBoolean gives false for a missing extend, so filtering is the default.
            boolean isShowContactAll = Boolean.parseBoolean(request.getExtend("isShowContactAll"));
            EntDepModel orgModel = (EntDepModel) request.getParam();
            if (orgModel == null || StringUtils.isEmpty(orgModel.getOrgId())) {
                CompanyFun mCompanyFun = new CompanyFun();
                String companyId = sp.getString(SPConfig.LOG_USER_COMPANY_ID, "");
                // Takes the first company returned for the stored id, which defaults to an empty
                // string.
                CompanyModel mCompanyModel = mCompanyFun.queryCompany(companyId).get(0);
                mEntDepList = mDeptDao.queryDepartByOrg(mCompanyModel.getOrgId());
            } else {
                mEntDepList = mDeptDao.queryDepartByOrg(orgModel.getOrgId());
            }
            // 在通讯录中不显示全网通讯录，则遍历mEntDepList，根据orgModel.getShowNode();节点信息，删除权限之外的节点
            ModelList<EntDepModel> mModel = new ModelList<EntDepModel>();
            if (!isShowContactAll) {
                List<EntDepModel> temp = new ArrayList<EntDepModel>();
                for (int i = 0; i < mEntDepList.size(); i++) {
                    // A department is kept only if its orgId is contained in the show nodes; a
                    // null show-node value drops every entry.
                    if (orgModel.getShowNode() != null && orgModel.getShowNode().contains(mEntDepList.get(i).getOrgId())) {
                        temp.add(mEntDepList.get(i));
                    }
                }
                // Refilling the same list from temp avoids removing by index inside the loop.
                mEntDepList.clear();
                mEntDepList.addAll(temp);
                temp.clear();
            }
            if (mEntDepList != null && mEntDepList.size() > 0) {
                // The header is null when no org was given, its id is empty, or its id equals its
                // parent id; e.g. orgId 5 with parentId 5 gives null.
                orgModel = orgModel == null ? null : StringUtils.isEmpty(orgModel.getOrgId()) ? null : orgModel.getOrgId().equals(orgModel.getParentId()) ? null : orgModel;
                mModel.addModel(orgModel);
                mModel.addModelList(mEntDepList);
            }
            mResp = new Response();
            mResp.setResult(mModel);
        }
        return mResp;
    }
}
