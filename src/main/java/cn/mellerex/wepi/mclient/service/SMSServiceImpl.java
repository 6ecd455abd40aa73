/*
 * Each of four function numbers sets the same header codes and its own body action, then posts the
 * request. Only function 2 parses the reply into SendSMSModel through doSyncPost; functions 1, 3
 * and 4 use doSyncPost2 with no model class. Any other number returns null.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.SendSMSModel;

import java.util.Map;

/**
 * 发送带appName标识的短息
 */

public class SMSServiceImpl implements SpecialService {

	@Override
	public void init(Map<String, String> params) {
		
	}

	@Override
	public Response execute(Request request) {
		
		Response resp = null;
		NetworkServiceHelper helper = new NetworkServiceHelper();

		switch (request.getFunctionNumber()) {
		
		//发送四级门户版本短信
		case 1:
			helper.setBodyAction("4");
			helper.setHeadTo("S2012");
			helper.setHeadType("2012");
			resp = helper.doSyncPost2(request);
			break;
		
		//查询当前用户短信发送历史
		case 2:
			helper.setBodyAction("5");
			helper.setHeadTo("S2012");
			helper.setHeadType("2012");
			// Body size is the caller's size extend followed by "-10", so size 20 gives "20-10".
			// The extend is then removed from the request before posting.
			helper.setBodySize(request.getExtend("size") + "-10");
			request.removeExtend("size");
			resp = helper.doSyncPost(request, SendSMSModel.class);
			break;
		
		
		case 3:
			helper.setBodyAction("6");
			helper.setHeadTo("S2012");
			helper.setHeadType("2012");
			resp = helper.doSyncPost2(request);
			break;
		
		//获取企业广播收信人列表
		case 4:
			helper.setBodyAction("8");
			helper.setHeadTo("S2012");
			helper.setHeadType("2012");
			resp = helper.doSyncPost2(request);
			break;
		
		}
		
		return resp;
	}
	
	

}
