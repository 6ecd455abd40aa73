/*
 * Posts a Weixin account change synchronously. It shares head and action values with the other
 * profile-change services, and each call uses a separate helper.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import java.util.Map;

/**
 * 修改微信账号Service
 */
public class ChangeWeixinServiceImpl implements SpecialService
{

    @Override
    public void init(Map<String, String> params)
    {
    }

    @Override
    public Response execute(Request request)
    {
        NetworkServiceHelper net = new NetworkServiceHelper();
        net.setHeadTo("S2011");
        net.setHeadType("2011");

        net.setBodyAction("2");
        // The reply is parsed as a BaseModel, and the Response is returned without any local
        // processing.
        Response res = net.doSyncPost(request, BaseModel.class);

        return res;
    }

}
