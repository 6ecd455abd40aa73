/*
 * Wraps a single URL string behind a getter and setter, on top of whatever BaseModel supplies.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

public class NewUrlModel extends BaseModel{
    
    String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
