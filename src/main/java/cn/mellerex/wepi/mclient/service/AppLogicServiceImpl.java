/*
 * Serves app-related requests by function number. Most cases set up a NetworkServiceHelper with a
 * head, a type and a body action, then return the result of doSyncPost, doLoginPost, doSyncPost2
 * or doAsyncPost, as each case requires. Case 4 alone works locally: it fetches an app's DUI JSON,
 * points the app's icon at the local icon directory, and stores the app and its functions through
 * insertSiApp. Numbers with no case return null.
 */
package cn.mellerex.wepi.mclient.service;

import android.util.Log;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.LoginResultModel;
import cn.mellerex.wepi.mclient.model.vo.AppCategory;
import cn.mellerex.wepi.mclient.model.vo.AppDownDUIModel;
import cn.mellerex.wepi.mclient.model.vo.PromoteSiAppModel;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.si.entity.SiFunction;
import cn.mellerex.wepi.mclient.si.manager.SiAppManager;
import cn.mellerex.wepi.mclient.utils.HttpClientUtils;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * Title: AppLogicServiceImpl.java
 * </p>
 * <p>
 * Description: 应用处理服务接口实现类
 * </p>
 */
public class AppLogicServiceImpl implements SpecialService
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
        Response response = null;
        switch (request.getFunctionNumber())
        {
        // Cases 1 and 7 send the same head and action (S2013, action 2) and differ only in the
        // class the result is parsed as.
        case 1:
            NetworkServiceHelper net2 = new NetworkServiceHelper();
            net2.setHeadTo("S2013");
            net2.setHeadType("2013");
            net2.setBodyAction("2");
            response = net2.doSyncPost(request, SiApp.class);
            break;
        // Cases 2, 3 and 6 use head S2001 and go through doLoginPost instead of the ordinary
        // synchronous post.
        case 2:
            NetworkServiceHelper net = new NetworkServiceHelper();
            net.setHeadTo("S2001");
            net.setHeadType("2001");
            net.setBodyAction("15");
            response = net.doLoginPost(request, LoginResultModel.class);
            break;
        case 3:
            NetworkServiceHelper net1 = new NetworkServiceHelper();
            net1.setHeadTo("S2001");
            net1.setHeadType("2001");
            net1.setBodyAction("6");
            response = net1.doLoginPost(request, null);
            break;
        case 4:
            // Case 4 always returns this non-null Response; the downUrl extend is added only when
            // a usable DUI JSON arrived.
            response = new Response();
            AppDownDUIModel model = (AppDownDUIModel) request.getParam();
            SiApp app = model.getApp();
            // 依次尝试两个地址获取DUI配置
            String duiJson = HttpClientUtils.doGetContinue(model.getDownSIUrl1(), model.getDownSIUrl2());
            // A result is usable only if it is non-null and contains '{'; anything else skips
            // storage and returns the Response empty.
            if (!StringUtils.isNull(duiJson) && duiJson.contains("{"))
            {
                // The icon path becomes the local icon directory for this app number followed by
                // the server's icon name, so an icon named icon.png ends up as that directory plus
                // icon.png.
                String downUrl = WepiApp.getInstance().getIconSiPath(app.getAppNo()) + app.getIconUrl();
                app.setIconUrl(downUrl);
                app.setDuiJson(duiJson);
                // lastTime is stored as a decimal string of the current epoch milliseconds.
                app.setLastTime("" + System.currentTimeMillis());
                insertSiApp(app);
                // The extend named downUrl carries the DUI JSON itself, not a URL.
                response.setExtend("downUrl", duiJson);
            }
            break;
        case 5:
            NetworkServiceHelper net3 = new NetworkServiceHelper();
            net3.setHeadTo("S2013");
            net3.setHeadType("2013");
            net3.setBodyAction("3");
            response = net3.doSyncPost(request, SiApp.class);
            break;
        case 6:
            NetworkServiceHelper net4 = new NetworkServiceHelper();
            net4.setHeadTo("S2001");
            net4.setHeadType("2001");
            net4.setBodyAction("16");
            response = net4.doLoginPost(request, null);
            break;
        case 7:
            NetworkServiceHelper nsh = new NetworkServiceHelper();
            nsh.setHeadTo("S2013");
            nsh.setHeadType("2013");
            nsh.setBodyAction("2");
            response = nsh.doSyncPost(request, PromoteSiAppModel.class);
            break;
        case 8:
            nsh = new NetworkServiceHelper();
            nsh.setHeadTo("S2013");
            nsh.setHeadType("2013");
            nsh.setBodyAction("4");
            // The only case that uses doSyncPost2, which takes no result class.
            response = nsh.doSyncPost2(request);
            break;
        case 9:
            nsh = new NetworkServiceHelper();
            nsh.setHeadTo("S2017");
            nsh.setHeadType("2017");
            nsh.setBodyAction("1");
            // The only case that posts asynchronously, and the only one addressed to head S2017.
            response = nsh.doAsyncPost(request, null);
            break;
        case 10:
            nsh = new NetworkServiceHelper();
            nsh.setHeadTo("S2013");
            nsh.setHeadType("2013");
            nsh.setBodyAction("5");
            response = nsh.doSyncPost(request, PromoteSiAppModel.class);
            break;
        case 11:
            nsh = new NetworkServiceHelper();
            nsh.setHeadTo("S2013");
            nsh.setHeadType("2013");
            nsh.setBodyAction("7");
            response = nsh.doSyncPost(request, AppCategory.class);
            break;
        case 12:
            nsh = new NetworkServiceHelper();
            nsh.setHeadTo("S2013");
            nsh.setHeadType("2013");
            nsh.setBodyAction("6");
            response = nsh.doSyncPost(request, PromoteSiAppModel.class);
            break;
        }
        
        return response;
    }
    
    /**
     * <p>
     * Title: insertSiApp
     * </p>
     * <p>
     * Description:向本地插入用户(体验开发者)应用信息
     * </p>
     * 
     * @param app
     *            要插入的应用
     */
    public void insertSiApp(SiApp app)
    {
        try
        {
            // The app and sub-app rows for this user and app number are deleted first, so the
            // insert replaces those rows instead of adding copies.
            DatabaseOperationsSI dbOpr = new DatabaseOperationsSI();
            dbOpr.deleteSiApp(app.getUserId(), app.getAppNo());
            dbOpr.deleteSubSiApp(app.getUserId(), app.getAppNo());
            dbOpr.insertSiApp(app);
            // Functions are looked up by app number after the app is inserted; if
            // StringUtils.isNull reports the list as null, no sub-app rows are added.
            List<SiFunction> siFunList = SiAppManager.getAllFunction(WepiApp.getInstance(), app.getAppNo());
            if (!StringUtils.isNull(siFunList))
            {
                String downUrl = WepiApp.getInstance().getIconSiPath(app.getAppNo());
                for (int j = 0; j < siFunList.size(); j++)
                {
                    SiFunction sif = siFunList.get(j);
                    
                    String iconUrl = "";
                    // A function with no icon gets an empty icon path rather than the bare
                    // directory.
                    if (!StringUtils.isNull(sif.getIconUrl()))
                    {
                        iconUrl = downUrl + sif.getIconUrl();
                    }
                    
                    // Functions with an empty action are skipped; the rest are stored with the
                    // app's user id, their hot value and a fixed "0".
                    if (!StringUtils.isEmpty(sif.getAction()))
                    {
                        dbOpr.addSubSiApp(app.getAppNo(), sif.getAction(), sif.getName(), iconUrl, app.getUserId(),
                                sif.getHot(), "0");
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception is logged and not rethrown, so case 4 still returns the downUrl extend
            // even if storage stopped part-way, possibly after the old rows were deleted.
            Log.e(AppLogicServiceImpl.class.getSimpleName(),"插入体验应用数据出错",e);
            
        }
    }
}
