/*
 * Passes the caller's request through as a synchronous post with body action "13" and head target
 * "S2003", parsing the reply as SearchEntResult.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.SearchEntResult;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.Map;

public class SearchEntFunction implements Function{
	
	@Override
	public void init(Map<String, String> params) {

	}

	@Override
	public Response execute(Request request) {
		NetworkServiceHelper helper = new NetworkServiceHelper();
		helper.setBodyAction("13");
		helper.setHeadTo("S2003");
		helper.setHeadType("2003");
		// The helper's response is returned without checks or changes.
		Response resp = helper.doSyncPost(request, SearchEntResult.class);
		return resp;
	}
	
}
