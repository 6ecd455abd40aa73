/*
 * Sends two requests through NetworkServiceHelper.doLoginPost with encode setting "2" and the same
 * header codes. Function 1 posts action 3 and parses a BaseModel reply. Function 2 posts action 7,
 * parses a RegStateResult and passes an extra true flag to doLoginPost. Any other function number
 * returns null.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.RegStateResult;

import java.util.Map;

/**
 * 注册、重置密码短信发送服务
 */

public class RegistrationServiceImpl implements SpecialService {

	@Override
	public void init(Map<String, String> params) {

	}

	@Override
	public Response execute(Request request) {

		Response resp = null;
		NetworkServiceHelper helper = new NetworkServiceHelper();

		switch (request.getFunctionNumber()) {

		// 恢复密码
		case 1:
			helper.setBodyAction("3");
			helper.setHeadTo("S2001");
			helper.setHeadType("2001");
			helper.setEncode("2");
			resp = helper.doLoginPost(request, BaseModel.class);
			break;

		// 获取注册状态
		case 2:
			helper.setBodyAction("7");
			helper.setHeadTo("S2001");
			helper.setHeadType("2001");
			helper.setEncode("2");
			resp = helper.doLoginPost(request, RegStateResult.class, true);
			break;
		}
		return resp;
	}

}
