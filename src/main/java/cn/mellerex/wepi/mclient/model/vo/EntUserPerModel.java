/*
 * Holds a user's permission strings as an array and three lists of organization ids: parent, child
 * and shown. The class only stores them and does no checking.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.List;

/**
 * 企业用户权限相关参数
 */
public class EntUserPerModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * 权限
     */
    public String[] permissions;
    /**
     * 父组织
     */
    public List<String> fatherNode;
    /**
     * 子组织
     */
    public List<String> childNode;
    /**
     * 要展示的组织
     */
    public List<String> showNode;

}
