/*
 * Sends an add-memo request over the network. execute builds a fresh NetworkServiceHelper and sets
 * head target S2016, head type 2016 and body action 1 on it. It then posts the request
 * synchronously with AddMemoResponse.class and returns that Response unchanged. init ignores its
 * map, so nothing carries over between calls.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.AddMemoResponse;

import java.util.Map;

public class AddMemoService implements SpecialService
{
    
    public AddMemoService()
    {
    }
    
    /**
     * <p>
     * Title: init
     * </p>
     * <p>
     * Description:初始化
     * </p>
     * 
     * @param inits
     *            初始化参数
     * @see cn.mellerex.wepi.mclient.framework.service.SpecialService#init(java.util.Map)
     */
    @Override
    public void init(Map<String, String> inits)
    {
        
    }
    
    /*
     * (non-Javadoc)
     * @see cn.mellerex.wepi.mclient.framework.service.SpecialService#execute(cn.mellerex.wepi.mclient.framework.service.transfer.Request)
     */
    @Override
    public Response execute(Request request)
    {
        // A new helper per call keeps these header settings from leaking into other requests.
        NetworkServiceHelper net = new NetworkServiceHelper();
        net.setHeadTo("S2016");
        net.setHeadType("2016");
        net.setBodyAction("1");
        Response res = net.doSyncPost(request, AddMemoResponse.class);
        return res;
    }
    
}
