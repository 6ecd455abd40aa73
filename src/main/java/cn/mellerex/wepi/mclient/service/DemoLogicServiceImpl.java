/*
 * Builds a Response holding a list of two fresh LoginModel objects under the key "result", then
 * steps through the list's enumeration; init ignores its parameters.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.base.ModelList;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.LoginModel;

import java.util.Map;

public class DemoLogicServiceImpl implements SpecialService {

	@Override
	public void init(Map<String, String> params) {
		
	}

	@Override
	public Response execute(Request request) {
        Response response = new Response();
        // Each execute call builds a new list, so no state is shared between requests.
        ModelList<LoginModel> models = new ModelList<LoginModel>();
        models.addModel(new LoginModel());
        models.addModel(new LoginModel());
        response.setResult("result",models);
        while(models.hasMoreElements()){
        	models.nextElement();
        }
		return null;
	}

}
