/*
 * Saves a company record locally. execute casts the request parameter to the db CompanyModel,
 * stores it through CompanyDao and returns null, while queryCompany reads stored records by
 * company id.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.dao.CompanyDao;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.CompanyModel;

import java.util.List;
import java.util.Map;

/**
 * 保存公司信息
 * 
 */
public class CompanyFun implements Function {

    @Override
    public void init(Map<String, String> stringStringMap) {

    }

    @Override
    public Response execute(Request request) {

        // The parameter must be a db CompanyModel; any other type makes the cast throw
        // ClassCastException.
        CompanyModel model = (CompanyModel) request.getParam();
        addCompany(model, true);
        return null;
    }

    /**
     * 添加企业信息
     * 
     * @param mCompanyModel
     * @param type
     */
    public void addCompany(CompanyModel mCompanyModel, boolean type) {

        // The DAO is fetched from DaoFactory on each call rather than held in a field.
        CompanyDao mCompanyDao = (CompanyDao) DaoFactory.getInstance().getDao(CompanyDao.class);
        mCompanyDao.addEnterpriseInform(mCompanyModel, true);

    }

    public List<CompanyModel> queryCompany(String companyId) {

        CompanyDao mCompanyDao = (CompanyDao) DaoFactory.getInstance().getDao(CompanyDao.class);
        return mCompanyDao.queryEntInform(companyId, null);

    }

}
