/*
 * Holds one department row of shared contacts: its company, parent, name, update time, flags and
 * counts. Every field is a string except the long id, and the class has no logic of its own.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

public class ShareContactsOrgModel extends BaseModel {

    private static final long serialVersionUID = 7545795645493096460L;

    // 主键
    public long id;

    // 公司ID
    public String companyId;

    // 部门ID
    public String orgId;

    // 部门名称
    public String orgName;

    // 上级部门ID（若本身为部门，则为公司ID)
    public String parentId;

    // 最近更新时间
    public String lastUpdataTime;

    // 是否有效
    public String enabled;

    // 状态
    public String status;

    // 联系人数
    public String userCount;

    // 子部门数
    public String childOrgCount;

    public String userId;

}
