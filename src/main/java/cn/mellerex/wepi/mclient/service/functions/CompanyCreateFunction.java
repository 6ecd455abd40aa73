/*
 * Forwards a company-creation request to the server when the request's function number is 58,
 * posting it synchronously and parsing the reply into the vo CompanyModel.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.CompanyModel;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.Map;

public class CompanyCreateFunction implements Function {
    @SuppressWarnings("unused")
    private final static String TAG = CompanyCreateFunction.class.getSimpleName();

    @Override
    public void init(Map<String, String> map) {

    }

    @Override
    public Response execute(Request request) {
        Response response = null;
        // Any other function number falls through to default, and execute returns null.
        switch (request.getFunctionNumber()) {
            case 58:

                NetworkServiceHelper net = new NetworkServiceHelper();
                net.setHeadTo("S2003");
                net.setHeadType("2003");
                // The body action is the same number as the function case, passed as a string.
                net.setBodyAction(String.valueOf(58));
                response = net.doSyncPost(request, CompanyModel.class);
                break;
            default:
                break;
        }
        return response;
    }
}
