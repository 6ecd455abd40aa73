/*
 * Handles function number 22 only: posts the request with fixed head codes, action "22" and paging
 * from the PAGING extend, then parses the reply as PresentEntity. Any other number returns null.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.PresentEntity;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.Map;

/**
 * WepisPresent方法
 */
public class WepisPresentFunction implements Function {

    private static final String TAG = "WepisPresentFunction";

    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {
        Response response = null;
        switch (request.getFunctionNumber()) {
            case 22: {
                NetworkServiceHelper net = new NetworkServiceHelper();
                net.setHeadTo("S2011");
                net.setHeadType("2011");
                net.setBodyAction("22");
                // The PAGING extend becomes the body size and is removed before posting, so the
                // request passed on no longer holds it.
                net.setBodySize(request.getExtend("PAGING"));
                request.removeExtend("PAGING");
                response = net.doSyncPost(request, PresentEntity.class);
                break;
            }
        }
        return response;
    }
}
