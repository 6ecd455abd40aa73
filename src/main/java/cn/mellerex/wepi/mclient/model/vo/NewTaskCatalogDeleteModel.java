package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 删除任务分类请求model
 *
 */
public class NewTaskCatalogDeleteModel extends BaseModel {

    private static final String TAG = NewTaskCatalogDeleteModel.class.getSimpleName();

    /**
     * 用户用户Id
     */
    private String userId;
    /**
     * 当前用户企业Id
     */
    private String companyId;
    /**
     * 分类的Id
     */
    private String catalogId;

    /**
     * Request naming the user, company and catalog id of a task catalog to remove. The fields are
     * private with no accessors, so the constructor is the only place they are set.
     */
    public NewTaskCatalogDeleteModel(String userId, String companyId, String catalogId) {

        this.userId = userId;
        this.companyId = companyId;
        this.catalogId = catalogId;
    }
}
