/*
 * Handles password recovery through login posts: function 1 requests a verification code and
 * function 2 saves the new password, both parsed as BaseModel.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import java.util.Map;

public class ForgotPwdServiceImpl implements SpecialService {

	@Override
	public void init(Map<String, String> properties) {

	}

	@Override
	public Response execute(Request request) {
		Response resp = null;
		NetworkServiceHelper helper = new NetworkServiceHelper();
		// One helper serves whichever case runs; any other function number returns null.
		switch (request.getFunctionNumber()) {
		// 获取校验码
		case 1:
			helper.setBodyAction("7");
			helper.setHeadTo("S2001");
			helper.setHeadType("2001");
			// 设置编码方式
			helper.setEncode("2");
			resp = helper.doLoginPost(request, BaseModel.class);
			break;

		// 保存新密码
		case 2:
			helper.setBodyAction("4");
			helper.setHeadTo("S2001");
			helper.setHeadType("2001");
			// Unlike case 1, no encode is set here, so whatever encode the new helper starts with
			// is used.
			resp = helper.doLoginPost(request, BaseModel.class);
			break;
		}
		return resp;
	}

}
