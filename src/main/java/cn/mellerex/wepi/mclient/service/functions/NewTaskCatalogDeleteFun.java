/*
 * Deletes a task catalog with one post carrying the S2008 head, type 2008 and the
 * NEW_TASK_CATALOG_DELETE action, returning the reply as NewTaskCatalogResponse.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.constant.ServiceCodes;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.NewTaskCatalogResponse;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.Map;

public class NewTaskCatalogDeleteFun implements Function {
	 @SuppressWarnings("unused")
     private static final String TAG = NewTaskCatalogDeleteFun.class.getSimpleName();

	@Override
	public void init(Map<String, String> params) {

	}

	@Override
	public Response execute(Request request) {
		// Built fresh each call, so nothing carries over from earlier requests.
		NetworkServiceHelper net = new NetworkServiceHelper();
		
		net.setHeadTo("S2008");
        net.setHeadType("2008");
        // The action code alone separates this delete from the create and list calls.
        net.setBodyAction(String.valueOf(ServiceCodes.NEW_TASK_CATALOG_DELETE));
        
        Response res = net.doSyncPost(request,NewTaskCatalogResponse.class);
		
		return res;
	}
}
