/*
 * Serializable holder for one contact in the mail person picker: a display name, a mail address, a
 * selected flag, a type code and up to two ids, depending on where the contact came from. The
 * shorter constructors chain to the full one and leave the ids they do not take as null.
 */
package cn.mellerex.wepi.mclient.controller.common.view.personpicker;

import java.io.Serializable;

/**
 * 邮件联系人
 * <p>
 * type：1 为微派用户，2 为189邮箱通讯录联系人
 */
public class MailBean implements Serializable {

    /**
     * Fixed, so objects serialized earlier still deserialize as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /** 189通讯录中的id */
    private String id;
    /** 微派用户id */
    private String userId;
    private String nickName;
    private String mail;
    private boolean select;
    private int type;

    public MailBean() {
    }

    public MailBean(String nickName, String mail, boolean select, int type) {
        this(null, null, nickName, mail, select, type);
    }

    public MailBean(String id, String nickName, String mail, boolean select, int type) {
        this(id, null, nickName, mail, select, type);
    }

    /**
     * Stores the values as given; no field is checked for null or for a known type value.
     */
    public MailBean(String id, String userId, String nickName, String mail, boolean select, int type) {
        this.id = id;
        this.userId = userId;
        this.nickName = nickName;
        this.mail = mail;
        this.select = select;
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
