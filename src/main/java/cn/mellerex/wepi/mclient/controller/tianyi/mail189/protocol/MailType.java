/*
 * Lists the supported mailbox types. The only one, Mail189, carries the code "189".
 */
package cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol;

/**
 * 邮箱类型，code 用作邮箱配置的存储键
 */
public enum MailType {
    Mail189("189");

    private String code;

    private MailType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
