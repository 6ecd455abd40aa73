/*
 * Request payload that pairs a device IMSI with a URL, reachable both as public fields and through
 * getters and setters.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

public class TianyiLoginByImsiModel extends BaseModel {

    private static final long serialVersionUID = -6551257209160569477L;

    public String IMSI;

    public String url;

    public String getIMSI() {
        return IMSI;
    }

    public void setIMSI(String iMSI) {
        IMSI = iMSI;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Both values are stored as given, and null is accepted.
     */
    public TianyiLoginByImsiModel(String iMSI, String url) {
        super();
        IMSI = iMSI;
        this.url = url;
    }

}
