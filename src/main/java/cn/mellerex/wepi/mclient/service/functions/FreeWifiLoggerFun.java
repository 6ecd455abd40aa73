/*
 * Sends the free Wi-Fi log request through NetworkServiceHelper and returns the server's response
 * unchanged.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.Map;

/**
 * freeWifiLogger
 */
public class FreeWifiLoggerFun implements Function {

    @Override
    public void init(Map<String, String> params) {
    }

    /**
     * 进行各Api的请求处理
     *
     * @param request 请求参数
     * @return response
     */
    @Override
    public Response execute(Request request) {

        // The helper is built per call; "2001" and "S2001" are shared with the offline and online
        // functions, and only the third code differs: "31" here, "22" for offline, "21" or "30"
        // for online.
        NetworkServiceHelper helper = new NetworkServiceHelper(
                "2001",
                "S2001",
                "31"
        );
        Response response = helper.doLoginPost(request, BaseModel.class);

        return response;
    }
}
