/*
 * Maps each local mail state to its code: unread "0", read "1", deleted "2".
 */
package cn.mellerex.wepi.mclient.controller.tianyi.mail189.v2.enumerate;

/**
 * 邮件状态，code 存在本地邮件表的 STATU 列
 */
public enum MailStatu {
    UN_READE("0"), READE("1"), DELETED("2");

    private String code;

    private MailStatu(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
