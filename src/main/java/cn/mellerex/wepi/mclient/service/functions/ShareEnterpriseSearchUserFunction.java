/*
 * Searches users of shared enterprises with one synchronous network post, taking the page size
 * from the "PAGING" extra. Results are parsed as ShareUserModel, and the helper's response is
 * returned unchanged.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.ShareUserModel;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.Map;

public class ShareEnterpriseSearchUserFunction implements Function{

	@Override
	public void init(Map<String, String> params) {
		
		
	}

	@Override
	public Response execute(Request request) {
		
		NetworkServiceHelper helper = new NetworkServiceHelper();
		helper.setBodyAction("52");
		helper.setHeadTo("S2003");
		helper.setHeadType("2003");
		helper.setBodySize(request.getExtend("PAGING"));
		// The paging value is copied into the body size, then dropped from the request extras
		// before the post.
		request.removeExtend("PAGING");
		
		return helper.doSyncPost(request, ShareUserModel.class);
	}

}
