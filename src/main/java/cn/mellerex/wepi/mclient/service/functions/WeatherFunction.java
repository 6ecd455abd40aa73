/*
 * Routes weather requests by function number: 5 fetches the city list and 6 a city's forecast.
 * Both post to the same head codes, reuse the function number as the body action and parse into
 * different result models. Any other number returns null.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.WeatherQueryCityResultModel;
import cn.mellerex.wepi.mclient.model.vo.WeatherQueryInfoResultModel;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.Map;

/**
 * Wepi天气预报获取
 * 
 */
public class WeatherFunction implements Function {

	@Override
	public void init(Map<String, String> params) {

	}

	@Override
	public Response execute(Request request) {
		Response res = null;
		// The helper is created before the switch, so one is built even when the default branch
		// returns null.
		NetworkServiceHelper net = new NetworkServiceHelper();
		switch (request.getFunctionNumber()) {
		case 5:
			/**
			 * 天气字段动作代码：5
			 * 获取城市列表
			 */
			net.setHeadTo("S2024");
			net.setHeadType("2024");
			net.setBodyAction("5");
			res = net.doSyncPost(request, WeatherQueryCityResultModel.class);
			break;

		case 6:
			/**
			 * 天气字段动作代码：6
			 * 获取城市天气预报信息
			 */
			net.setHeadTo("S2024");
			net.setHeadType("2024");
			net.setBodyAction("6");
			res = net.doSyncPost(request, WeatherQueryInfoResultModel.class);
			break;

		default:
			break;
		}
		return res;
	}

}
