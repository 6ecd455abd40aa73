/*
 * Carries a mobile number and verification code, plus code, model and os strings, filled by one of
 * four constructors. getCode and setCode work on authCode, so the separate code field is only
 * reachable through the constructors.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 请求企交行验证码Model
 */
public class AutoCodeModel extends BaseModel {
    private String mobile;// 手机号码               默认空
    private String authCode;// 验证码 //验证码为空    默认空
    /**
     * Only the four- and five-argument constructors fill this field; no accessor here reads it.
     */
    private String code;
    private String model;
    private String os;

    private static final long serialVersionUID = 5233741910990188349L;

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public AutoCodeModel(String mobile, String authCode, String code, String model, String os) {
        super();
        this.mobile = mobile;
        this.authCode = authCode;
        this.code = code;
        this.model = model;
        this.os = os;
    }

    /**
     * Leaves os null.
     */
    public AutoCodeModel(String mobile, String authCode, String code, String model) {
        super();
        this.mobile = mobile;
        this.authCode = authCode;
        this.code = code;
        this.model = model;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public AutoCodeModel() {
        super();
    }

    /**
     * Leaves code, model and os null.
     */
    public AutoCodeModel(String mobile, String authCode) {
        super();
        this.mobile = mobile;
        this.authCode = authCode;
    }

    /**
     * Returns authCode, so getCode and getAuthCode give the same value, and setCode overwrites
     * what setAuthCode stored.
     */
    public String getCode() {
        return authCode;
    }

    public void setCode(String code) {
        this.authCode = code;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
