/*
 * Bundles one SiApp with two download address strings behind plain getters and setters. Nothing
 * here chooses between the two addresses or checks them.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.framework.base.BaseModel;

public class AppDownDUIModel extends BaseModel {
    private SiApp app;
    private String downSIUrl1;
    private String downSIUrl2;

    public SiApp getApp() {
        return app;
    }

    public void setApp(SiApp app) {
        this.app = app;
    }

    public String getDownSIUrl1() {
        return downSIUrl1;
    }

    public void setDownSIUrl1(String downSIUrl1) {
        this.downSIUrl1 = downSIUrl1;
    }

    public String getDownSIUrl2() {
        return downSIUrl2;
    }

    public void setDownSIUrl2(String downSIUrl2) {
        this.downSIUrl2 = downSIUrl2;
    }


}
