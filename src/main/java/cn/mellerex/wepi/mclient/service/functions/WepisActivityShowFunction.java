/*
 * Handles function number 21 only: posts the request with fixed head codes and action "21" and
 * parses the reply as WepiShowActivityModel. Any other number falls through the switch and returns
 * null.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.WepiShowActivityModel;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.Map;

/**
 * wepis页面的活动方法
 */
public class WepisActivityShowFunction implements Function {

    private static final String TAG = "WepisActivityShowFunction";

    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {
        Response response = null;
        switch (request.getFunctionNumber()) {
            case 21: {
                // The helper is built inside the case, so an unmatched number creates none.
                NetworkServiceHelper net = new NetworkServiceHelper();
                net.setHeadTo("S2011");
                net.setHeadType("2011");
                net.setBodyAction("21");
                response = net.doSyncPost(request, WepiShowActivityModel.class);
                break;
            }
        }
        return response;
    }
}
