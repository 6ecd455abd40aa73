/*
 * Plain profile record with a user's names, contact details, company and region. It carries one
 * Position entry per organization where the user holds a post.
 */
package cn.mellerex.wepi.mclient.model.db;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.List;

@SuppressWarnings("serial")
public class UserInfoModel extends BaseModel {

    public String interested;
    public String realName;
    public String nickName;
    public String email;
    public String mobile;
    public String companyName;
    public String companyId;
    public String region;
    public short sex;
    public List<Position> position;

    /**
     * One organization and the post held in it. orgName sits beside orgId for display.
     */
    public static class Position {
        public String orgId;
        public String position;
        public String orgName;
    }
}
