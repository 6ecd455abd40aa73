/*
 * Result payload with a single return URL, readable through the public field or the getter.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

public class TianyiTokenResultModel extends BaseModel {

    private static final long serialVersionUID = 8956572350749787671L;

    public String returnUrl;

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

}
