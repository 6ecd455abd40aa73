/*
 * Carries only an array of organization ids, which stays null until assigned.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 企业用户权限相关参数
 */
public class EntUserPerRespModel extends BaseModel {

    private static final long serialVersionUID = 591201460444160169L;

    /**
     * 组织Id
     */
    public String[] orgIds;

}
