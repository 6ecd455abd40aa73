/*
 * Posts every request with the same header codes and body action 3, whatever its function number,
 * and returns the reply parsed as BaseModel. init does nothing.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import java.util.Map;

public class UpdateMemoService implements SpecialService {

	@Override
	public void init(Map<String, String> params) {

	}

	@Override
	public Response execute(Request request) {
		NetworkServiceHelper net = new NetworkServiceHelper();
		net.setHeadTo("S2016");
		net.setHeadType("2016");
		net.setBodyAction("3");
		Response res = net.doSyncPost(request, BaseModel.class);
		return res;
	}

}
