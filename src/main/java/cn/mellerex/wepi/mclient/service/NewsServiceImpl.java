/*
 * Serves only function 5, the news list, by posting through NetworkServiceHelper with target
 * S2024, type 2024 and action 9 and parsing the reply into NewsResponeModle.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.NewsResponeModle;

import java.util.Map;

//新闻
public class NewsServiceImpl implements SpecialService {

	@Override
	public void init(Map<String, String> initParam) {

	}

	@Override
	public Response execute(Request request) {
		Response response = null;
		// Every other function number falls to default and returns null.
		switch (request.getFunctionNumber()) {
		case 5: // 新闻列表
			NetworkServiceHelper helper = new NetworkServiceHelper();
			helper.setHeadTo("S2024");
			helper.setHeadType("2024");
			helper.setBodyAction("9");
			response = helper.doSyncPost(request,NewsResponeModle.class);
			break; // 新闻列表
		default:
			break;
		}
		return response;
	}

}
