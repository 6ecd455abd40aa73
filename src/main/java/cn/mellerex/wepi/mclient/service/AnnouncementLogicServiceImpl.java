/*
 * Serves announcement requests by function number. Each supported number builds a
 * NetworkServiceHelper addressed to head S2011, type 2011, with its own body action, and returns
 * the Response of a synchronous post. Numbers other than 1, 2 and 5 match no case and return null.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.AnnouncementModel;
import cn.mellerex.wepi.mclient.model.vo.AnnouncementLatestModel;

import java.util.Map;

/**
 * <p>
 * Title: AnnouncementLogicServiceImpl.java
 * </p>
 * <p>
 * Description: 公告处理服务实现类
 * </p>
 */
public class AnnouncementLogicServiceImpl implements SpecialService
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
        Response response = null;
        switch (request.getFunctionNumber())
        {
        // 公告信息列表拉取
        case 1:
            // A new helper per request keeps header and action settings from carrying over between
            // requests.
            NetworkServiceHelper netNewAnnounce = new NetworkServiceHelper();
            netNewAnnounce.setHeadTo("S2011");
            netNewAnnounce.setHeadType("2011");
            netNewAnnounce.setBodyAction("8");
            response = netNewAnnounce.doSyncPost(request, AnnouncementLatestModel.class);
            break;
        // 公告信息列表拉取(带翻页)
        case 2:
            NetworkServiceHelper net = new NetworkServiceHelper();
            net.setHeadTo("S2011");
            net.setHeadType("2011");
            net.setBodyAction("6");
            // PAGING扩展参数写入body后从请求中移除
            net.setBodySize(request.getExtend("PAGING"));
            // After the copy the posted request no longer holds PAGING as an extend; the value
            // travels only as the body size.
            request.removeExtend("PAGING");
            response = net.doSyncPost(request, AnnouncementModel.class);
            break;
        // 公告信息拉取
        case 5:
            NetworkServiceHelper netPulAnnounce = new NetworkServiceHelper();
            netPulAnnounce.setHeadTo("S2011");
            netPulAnnounce.setHeadType("2011");
            netPulAnnounce.setBodyAction("7");
            // Unlike the two list cases, no result class is passed here.
            response = netPulAnnounce.doSyncPost(request, null);
            break;
        }
        
        return response;
    }
}
