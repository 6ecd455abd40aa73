/*
 * Holds one news channel's id and name along with the user and company ids it belongs to. The
 * two-argument constructor fills only the owner ids and leaves id and name null until assigned.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 企信通-动态消息离线数据-频道Model
 */
public class EntNewsChannelModel extends BaseModel {
    private static final long serialVersionUID = -4023035891624616983L;

    public String userId;
    public String companyId;


    /**
     * 频道id
     */
    public String id;
    /**
     * 频道名称
     */
    public String name;

    public EntNewsChannelModel() {
        super();
    }

    public EntNewsChannelModel(String userId, String companyId) {
        super();
        this.userId = userId;
        this.companyId = companyId;
    }
}
