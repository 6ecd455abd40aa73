/*
 * Posts a company-exit request synchronously when the function number is 40 and returns the reply
 * parsed as CompanyExitResponse; every other number yields a null Response.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.CompanyExitResponse;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.Map;

public class CompanyExitFunction implements Function {
    @SuppressWarnings("unused")
    private final static String TAG = CompanyExitFunction.class.getSimpleName();

    @Override
    public void init(Map<String, String> map) {

    }

    @Override
    public Response execute(Request request) {
        Response response = null;
        switch (request.getFunctionNumber()) {
            case 40:

                // A new NetworkServiceHelper is built on each call with the same head values as
                // the other company functions, and the body action reuses the case number 40.
                NetworkServiceHelper net = new NetworkServiceHelper();
                net.setHeadTo("S2003");
                net.setHeadType("2003");
                net.setBodyAction(String.valueOf(40));
                response = net.doSyncPost(request, CompanyExitResponse.class);
                break;
            default:
                break;
        }
        return response;
    }
}
