/*
 * Posts a password change. Each call configures a fresh helper and, unlike the other change
 * services here, sends it through doLoginPost.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import java.util.Map;

/**
 * 修改密码Service
 */
public class ChangePassWordService implements SpecialService
{

    @Override
    public void init(Map<String, String> params)
    {
    }

    @Override
    public Response execute(Request request)
    {
        NetworkServiceHelper net = new NetworkServiceHelper();
        net.setHeadTo("S2001");
        net.setHeadType("2001");

        net.setBodyAction("11");
        
        // The head target, type and body action differ from those of the profile-change services,
        // and the reply is parsed as a BaseModel and returned directly.
        return net.doLoginPost(request, BaseModel.class);
    }


}
