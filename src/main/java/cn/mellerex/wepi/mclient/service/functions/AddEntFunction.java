/*
 * Sends an add-enterprise request to the server: execute builds a fresh NetworkServiceHelper on
 * each call, sets the body action and head fields, and posts the caller's Request synchronously.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.AddEntVo;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.Map;

/**
 * 添加企业
 * <p/>
 */
public class AddEntFunction implements Function {

    @Override
    public void init(Map<String, String> stringStringMap) {

    }

    @Override
    public Response execute(Request request) {

        NetworkServiceHelper helper = new NetworkServiceHelper();

        helper.setBodyAction("14");// 请求号
        helper.setHeadTo("S2003");
        helper.setHeadType("2003");
        // The reply is parsed into AddEntVo and the Response is handed back unchanged; init keeps
        // no state.
        Response resp = helper.doSyncPost(request, AddEntVo.class);
        return resp;
    }


}
