/*
 * Makes two server calls for a third-party login flow, one per function number, under the same
 * header codes. Both replies are parsed into TianyiTokenResultModel, and any other number returns
 * null. Each case builds its own helper.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.TianyiTokenResultModel;

import java.util.Map;

/**
 * TianyiServiceImpl
 * 天翼登录服务
 */

public class TianyiServiceImpl implements SpecialService {

    @Override
    public void init(Map<String, String> arg0) {

    }

    @Override
    public Response execute(Request request) {
        Response resp = null;

        int fno = request.getFunctionNumber();
        switch (fno) {
            // 根据code获取token
            case 1:
                NetworkServiceHelper net = new NetworkServiceHelper();
                net.setHeadTo("S2024");
                net.setHeadType("2024");
                // The action codes run opposite to the function numbers: function 1 sends action
                // 2, and function 2 sends action 1.
                net.setBodyAction("2");
                resp = net.doSyncPost(request, TianyiTokenResultModel.class);
                break;
            // 根据token获取用户信息
            case 2:
                NetworkServiceHelper net2 = new NetworkServiceHelper();
                net2.setHeadTo("S2024");
                net2.setHeadType("2024");
                net2.setBodyAction("1");
                resp = net2.doSyncPost(request, TianyiTokenResultModel.class);
                break;
        }
        return resp;
    }
}
