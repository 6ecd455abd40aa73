/*
 * Result payload that holds a raw, untyped list of cities; the element type is not fixed here, so
 * callers must cast each element.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.List;

public class WeatherQueryCityResultModel extends BaseModel {

    private static final long serialVersionUID = -3971118145921670591L;

    public List city;

    public List getCity() {
        return city;
    }

    public void setCity(List city) {
        this.city = city;
    }
}
