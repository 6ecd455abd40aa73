/*
 * Request naming the user, company and catalog name for a new task catalog. The fields are private
 * with no accessors, so only the constructor sets them and nothing in this class reads them back.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 新增任务分类请求model
 *
 */
public class NewTaskCatalogCreateModel extends BaseModel {
    private static final String TAG = NewTaskCatalogCreateModel.class.getSimpleName();

    /**
     * 用户用户Id
     */
    private String userId;
    /**
     * 当前用户企业Id
     */
    private String companyId;
    /**
     * 分类的名称
     */
    private String catalogName;


    public NewTaskCatalogCreateModel(String userId, String companyId, String catalogName) {
        this.userId = userId;
        this.companyId = companyId;
        this.catalogName = catalogName;
    }


}
