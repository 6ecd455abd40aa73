/*
 * Result type for a city weather forecast; it declares no fields of its own beyond the serial
 * version.
 */
package cn.mellerex.wepi.mclient.model.vo;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

/**
 * 城市天气预报信息（590006 返回）
 */
public class WeatherQueryInfoResultModel extends BaseModel {
	private static final long serialVersionUID = -4156208001825916858L;

}
