/*
 * Submits feedback by posting each request synchronously with body action 5, using the same head
 * target and type as the news service, and parses the reply as a BaseModel.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import java.util.Map;

public class FeedBackServiceImpl implements SpecialService {

	@Override
	public void init(Map<String, String> properties) {

	}

	@Override
	public Response execute(Request request) {
		NetworkServiceHelper net = new NetworkServiceHelper();
		net.setHeadTo("S2011");
		net.setHeadType("2011");
		net.setBodyAction("5");
		Response res = net.doSyncPost(request, BaseModel.class);
		return res;
	}
}
