/*
 * Fetches banner data with one synchronous post. execute configures a fresh NetworkServiceHelper
 * with head target S2011, type 2011 and body action 11. It passes BannerRequestVo.class to
 * doSyncPost and returns the Response as is. init ignores its map, so the service holds no state
 * between calls.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.BannerRequestVo;

import java.util.Map;

/**
 * <p>
 * Title: BannerServiceImpl.java
 * </p>
 * <p>
 * Description: 广告信息处理服务接口实现类
 * </p>
 * 
 */
public class BannerServiceImpl implements SpecialService
{
    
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
        // Built per call so the header and action values here apply only to this request.
        NetworkServiceHelper net = new NetworkServiceHelper();
        net.setHeadTo("S2011");
        net.setHeadType("2011");
        net.setBodyAction("11");
        Response res = net.doSyncPost(request, BannerRequestVo.class);
        return res;
    }
}
