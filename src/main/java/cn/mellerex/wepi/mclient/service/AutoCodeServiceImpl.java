/*
 * Dispatches a request by its function number to one of two login posts. Both posts share head
 * target S2001 and type 2001 but differ in body action, and any other number yields a null
 * Response. Each call builds its own NetworkServiceHelper, and init does nothing.
 */
package cn.mellerex.wepi.mclient.service;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import java.util.Map;

public class AutoCodeServiceImpl implements SpecialService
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
        // Stays null for function numbers other than 1 and 2, so callers must handle a null
        // result.
        Response resp = null;
        NetworkServiceHelper helper = new NetworkServiceHelper();
        switch (request.getFunctionNumber())
        {
        case 1:
            helper.setBodyAction("1");
            helper.setHeadTo("S2001");
            helper.setHeadType("2001");
            // Only function 1 sets encode to 2; function 2 leaves the helper's encode setting
            // untouched.
            helper.setEncode("2");
            resp = helper.doLoginPost(request, BaseModel.class);
            break;
        case 2:
            helper.setBodyAction("2");
            helper.setHeadTo("S2001");
            helper.setHeadType("2001");
            resp = helper.doLoginPost(request, BaseModel.class);
            break;
        default:
            break;
        }
        return resp;
    }
    
}
