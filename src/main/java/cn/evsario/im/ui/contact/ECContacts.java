/*
 * Holder for an IM contact's id, nickname and avatar address, where the avatar address is kept in
 * remark. The id is fixed at construction or copied from a logged-in user; nickname and remark can
 * be set freely.
 */
package cn.evsario.im.ui.contact;

import cn.evsario.im.core.ClientUser;

/**
 * IM联系人（编号为对方的云通讯账号，即手机号）
 */
public class ECContacts {

    private String contactid;
    private String nickname;
    /** 头像地址：http 地址或本地生成头像的 wp:// 地址 */
    private String remark;

    public ECContacts() {
    }

    public ECContacts(String contactid) {
        this.contactid = contactid;
    }

    /**
     * 用当前登录用户填充联系人
     */
    public void setClientUser(ClientUser user) {
        // Overwrites id and nickname from the user but leaves remark as it was.
        this.contactid = user.getUserId();
        this.nickname = user.getUserName();
    }

    public String getContactid() {
        return contactid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
