/*
 * Sends a join-enterprise request when the function number is 57, posting the caller's Request
 * synchronously and parsing the reply as SearchFriendsModel; other numbers return null.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.SearchFriendsModel;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.Map;

/**
 * 加入企业
 * 
 */
public class CompanyJoinFunction implements Function {
    @SuppressWarnings("unused")
    private final static String TAG = CompanyJoinFunction.class.getSimpleName();

    @Override
    public void init(Map<String, String> map) {

    }

    @Override
    public Response execute(Request request) {
        Response response = null;
        switch (request.getFunctionNumber()) {
            case 57:
                // Head values match the other company functions, and the body action is the case
                // number 57 as a string; the response is passed back unchanged.
                NetworkServiceHelper net = new NetworkServiceHelper();
                net.setHeadTo("S2003");
                net.setHeadType("2003");
                net.setBodyAction(String.valueOf(57));
                response = net.doSyncPost(request, SearchFriendsModel.class);
                break;
            default:
                break;
        }
        return response;
    }
}
