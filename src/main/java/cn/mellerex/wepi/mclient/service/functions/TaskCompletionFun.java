/*
 * Submits task completion data by posting the request to S2008, type 2008, action 2, with no
 * result class, and returns the server's response as it is.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.Map;

/**
 * 任务完成数据提交服务
 */
public class TaskCompletionFun implements Function {

	@Override
	public void init(Map<String, String> params) {
	}

	@Override
	public Response execute(Request request) {
		// 发送到服务器
		NetworkServiceHelper helper = new NetworkServiceHelper();
		helper.setBodyAction("2");
		helper.setHeadTo("S2008");
		helper.setHeadType("2008");
		Response resp = helper.doSyncPost(request, null);
		return resp;
	}

}
