/*
 * Handles three function numbers by configuring a fresh NetworkServiceHelper with target, type and
 * action codes and posting the request synchronously. Numbers 1 and 3 both use S2011, with actions
 * 1 and 2, parsing into UserInformResult and EntNotice; number 2 uses S2003 with action 46 into
 * EntNotice.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.EntNotice;
import cn.mellerex.wepi.mclient.model.vo.UserInformResult;

import java.util.Map;

public class MyInfoDetailCodeServiceImpl implements SpecialService {

	/**
	 * No setup is needed; initParam is ignored.
	 */
	@Override
	public void init(Map<String, String> initParam) {
	}

	@Override
	public Response execute(Request request) {
		Response response = null;
		// Any function number other than 1, 2 or 3 leaves the response null.
		if (request.getFunctionNumber() == 1) {
			NetworkServiceHelper helper = new NetworkServiceHelper();
			helper.setHeadTo("S2011");
			helper.setHeadType("2011");
			helper.setBodyAction("1");
			response = helper.doSyncPost(request, UserInformResult.class);
		} else if (request.getFunctionNumber() == 2) {
			NetworkServiceHelper helper = new NetworkServiceHelper();
			helper.setHeadTo("S2003");
			helper.setHeadType("2003");
			helper.setBodyAction("46");
			response = helper.doSyncPost(request, EntNotice.class);
		}else if (request.getFunctionNumber() == 3) {
			NetworkServiceHelper helper = new NetworkServiceHelper();
			helper.setHeadTo("S2011");
			helper.setHeadType("2011");
			helper.setBodyAction("2");
			response = helper.doSyncPost(request, EntNotice.class);
		} 
		return response;
	}
}
