/*
 * Forwards each request as a synchronous network post whose header target, header type and body
 * action are fixed codes, returning the helper's response; init keeps no configuration.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import java.util.Map;

public class DeleteMemoService implements SpecialService {

	@Override
	public void init(Map<String, String> params){

	}

	@Override
	public Response execute(Request request) {	
		NetworkServiceHelper net = new NetworkServiceHelper();
		net.setHeadTo("S2016");
		net.setHeadType("2016");
		net.setBodyAction("2");
		
		// BaseModel is passed as the type the reply is mapped into.
		Response res = net.doSyncPost(request, BaseModel.class);
		return res;
	}
}
