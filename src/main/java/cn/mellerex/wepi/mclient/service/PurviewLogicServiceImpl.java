/*
 * For function number 1, fetches PurviewModel entries from the server through doGetPurview. The
 * entries go into a new Response that copies the server's result code, and the list is attached
 * only when non-null. Other function numbers get an empty Response rather than null.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.PurviewModel;

import java.util.List;
import java.util.Map;

public class PurviewLogicServiceImpl implements SpecialService {

	@Override
	public void init(Map<String, String> params) {
	}

	@Override
	public Response execute(Request request) {
		Response res = new Response();
		switch (request.getFunctionNumber()) {
		case 1:
			NetworkServiceHelper net;
			try {
				net = new NetworkServiceHelper();
			    net.setHeadTo("S2001");
			    net.setHeadType("2001");
			    net.setBodyAction("13");
			    Response purviewResp= net.doGetPurview(request,
						PurviewModel.class);
			    res.setResultCode(purviewResp.getResultCode());
				@SuppressWarnings("unchecked")
				List<PurviewModel> data = (List<PurviewModel>) purviewResp
						.getResultList();
				if (data != null) {

					res.putList(data);
				}
				
			} catch (Exception e) {
				// Any exception thrown while building, sending or reading the request turns into
				// result code -1 instead of propagating.
				res.setResultCode(-1);
			}
			
			break;
		}
		return res;
	}

}
