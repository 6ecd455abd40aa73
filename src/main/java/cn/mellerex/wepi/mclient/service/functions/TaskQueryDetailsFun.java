/*
 * Fetches one task's details: execute posts the incoming request through a new
 * NetworkServiceHelper set to fixed head and action codes and parses the reply as a TaskModel.
 * QueryTaskDetailsParams is the body model a caller places in that request.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.TaskModel;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 获取任务详情
 */
public class TaskQueryDetailsFun implements Function{

	@Override
	public void init(Map<String, String> params) {
	
	}

	@Override
	public Response execute(Request request) {
		// A new helper is made on each call, so header settings never carry over between
		// executions.
		NetworkServiceHelper helper = new NetworkServiceHelper();
		helper.setBodyAction("5");
		helper.setHeadTo("S2008");
		helper.setHeadType("2008");
		Response resp = helper.doSyncPost(request, TaskModel.class);
		return resp;
	}
	
	/**
	 * 获取任务详情请求体
	 */
	public static class QueryTaskDetailsParams extends BaseModel{
		public List<String> taskId = new ArrayList<String>();
		
		/**
		 * Stores the id as text, e.g. 42L becomes ["42"]; a null id throws NullPointerException.
		 */
		public QueryTaskDetailsParams(Long tid){
			taskId.add(tid.toString());
		}
	}

}
