/*
 * Asks the server for the user's contact permission. It posts the request through
 * NetworkServiceHelper with head type 2011, target S2011 and body action 1, and maps the reply
 * onto UserInformResult.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.UserInformResult;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.Map;

/**
 * 获取用户的"手机通讯录"权限
 */
public class GetUserContactPermission implements Function {

	@Override
	public void init(Map<String, String> params) {
	}

	@Override
	public Response execute(Request request) {
		NetworkServiceHelper helper = new NetworkServiceHelper();
		helper.setBodyAction("1");
		helper.setHeadTo("S2011");
		helper.setHeadType("2011");
		Response resp = helper.doSyncPost(request, UserInformResult.class);
		return resp;
	}

}
