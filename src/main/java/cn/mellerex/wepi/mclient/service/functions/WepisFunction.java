/*
 * Handles function number 20 only, posting the request with fixed head codes and action "20" and
 * parsing the reply as WepisResponseModel; any other number returns null.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.WepisResponseModel;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.Map;

/**
 * Wepi活动方法
 * 
 */
public class WepisFunction implements Function {

	@Override
	public void init(Map<String, String> params) {

	}

	@Override
	public Response execute(Request request) {
		Response response = null;
		switch (request.getFunctionNumber()) {
		case 20: {
			// The helper exists only in this case, and a new one on each call keeps one call's
			// header settings out of the next.
			NetworkServiceHelper networkServiceHelper = new NetworkServiceHelper();
			networkServiceHelper.setHeadTo("S2011");
			networkServiceHelper.setHeadType("2011");
			networkServiceHelper.setBodyAction("20");
			response = networkServiceHelper.doSyncPost(request,
					WepisResponseModel.class);
			break;
		}
		}
		return response;
	}
}
