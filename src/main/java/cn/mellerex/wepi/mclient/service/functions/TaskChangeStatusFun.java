/*
 * Sends a task status change by posting the request to S2008, type 2008, action 2, asking for the
 * reply to be read as a TaskModel, and returns that response unchanged.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.TaskModel;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.Map;

/**
 * 任务状态修改服务
 */
public class TaskChangeStatusFun implements Function {

	@Override
	public void init(Map<String, String> params) {
	}

	@Override
	public Response execute(Request request) {
		NetworkServiceHelper helper = new NetworkServiceHelper();
		helper.setHeadTo("S2008");
		helper.setHeadType("2008");
		helper.setBodyAction("2");
		Response resp = helper.doSyncPost(request, TaskModel.class);
		return resp;
	}

}
