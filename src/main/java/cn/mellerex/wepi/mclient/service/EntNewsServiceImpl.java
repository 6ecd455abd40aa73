/*
 * Fetches entertainment news by function number: 1 loads the channel list as EntNewsChannelModel,
 * and 2 loads a channel's article list as EntNewsModel. Each case builds a fresh
 * NetworkServiceHelper with the same head target and type, and only the body action differs.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.EntNewsChannelModel;
import cn.mellerex.wepi.mclient.model.vo.EntNewsModel;

import java.util.Map;

public class EntNewsServiceImpl implements SpecialService {

	@Override
	public void init(Map<String, String> properties) {

	}

	@Override
	public Response execute(Request request) {
		Response resp = null;
		// Any other function number leaves resp null, so null is returned.
		switch (request.getFunctionNumber()) {
		case 1:
			// 获取新闻频道
			NetworkServiceHelper netsh = new NetworkServiceHelper();
			netsh.setHeadTo("S2011");
			netsh.setHeadType("2011");
			netsh.setBodyAction("17");
			resp = netsh.doSyncPost(request, EntNewsChannelModel.class);
			break;

		case 2:
			// 获取频道下的文章List
			String pageSize = request.getExtend("entNewsPageSize");
			// Removing the entry before posting means the page size travels only as the body size,
			// not as an extend entry.
			request.removeExtend("entNewsPageSize");

			NetworkServiceHelper netsh2 = new NetworkServiceHelper();
			netsh2.setHeadTo("S2011");
			netsh2.setHeadType("2011");
			netsh2.setBodyAction("18");
			netsh2.setBodySize(pageSize);
			resp = netsh2.doSyncPost(request, EntNewsModel.class);
			break;
		}
		return resp;
	}

}
