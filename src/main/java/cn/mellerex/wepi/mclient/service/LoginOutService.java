/*
 * Sends every request through doLoginPost, not doSyncPost, with header target S2001, type 2001 and
 * body action 6, and maps the reply to a plain BaseModel; init is empty and the function number is
 * ignored.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import java.util.Map;

public class LoginOutService implements SpecialService {

    @Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {
        NetworkServiceHelper net = new NetworkServiceHelper();
        net.setHeadTo("S2001");
        net.setHeadType("2001");
        net.setBodyAction("6");
        return net.doLoginPost(request, BaseModel.class);
    }

}
