/*
 * Request payload for updating a user's profile: contact details, names, region, interests, sex,
 * company data, positions and a protection account, all as public fields.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.List;

public class UserInformUpdateReq extends BaseModel {

    private static final long serialVersionUID = 6032930741729406687L;

    public String logo;
    public String email;
    public String mobile;

    public String realName;
    public String nickName;
    public String userId;

    /**
     * These accessors read and write the public companyLogo field declared further down, which
     * callers can also set directly.
     */
    public String getCompanyLogo() {
        return companyLogo;
    }

    public void setCompanyLogo(String companyLogo) {
        this.companyLogo = companyLogo;
    }

    public String region;
    public String interested;

    public String companyName;
    public String sex;

    public String companyLogo;

    public String companyId;

    public List<UserInformResult.Position> position;// 职务

    public String protectAccount;// 密保账号

}
