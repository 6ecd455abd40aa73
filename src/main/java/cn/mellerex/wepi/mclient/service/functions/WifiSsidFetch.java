/*
 * Requests the SSID from the server for function number 25 through doLoginPost with fixed head
 * codes and action "25", parsing into WifiSsidResult; any other number returns null.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.WifiSsidResult;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.Map;

/**
 * 客户端请求服务器，获取ssid
 * 
 */
public class WifiSsidFetch implements Function {

	@Override
	public void init(Map<String, String> params) {

	}

	@Override
	public Response execute(Request request) {
		Response res = null;
		NetworkServiceHelper net = new NetworkServiceHelper();
		switch (request.getFunctionNumber()) {
		case 25:
			net.setHeadTo("S2001");
			net.setHeadType("2001");
			net.setBodyAction("25");
			// Unlike the other functions, this one goes through doLoginPost and passes true as its
			// third argument.
			res = net.doLoginPost(request, WifiSsidResult.class,true);
			break;

		default:
			break;
		}
		return res;
	}

}
