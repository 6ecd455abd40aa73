/*
 * Sends a request to the server by its function number, with each case setting up a new
 * NetworkServiceHelper that shares the same head target and type but uses its own body action. It
 * returns that Response, or null for a number no case handles. The user id is read from the app's
 * private SharedPreferences before the switch, because the paging cases build their size range
 * from a value stored per user. After a successful status update, the model passed in the request
 * is written to the local database through TogetherDao.
 */
package cn.mellerex.wepi.mclient.service;

import android.content.Context;
import android.content.SharedPreferences;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.TogetherCommentDao;
import cn.mellerex.wepi.mclient.dao.TogetherDao;
import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.DoTogetherResultModel;
import cn.mellerex.wepi.mclient.model.vo.TogetherCommentModel;

import java.util.Map;

/**
 * 代办模块相关数据服务
 */
public class DoTogetherServiceImpl implements SpecialService {

    @Override
    public void init(Map<String, String> params) {

    }


    @Override
    public Response execute(Request request) {
    	Response resp = null;
    	DoTogetherResultModel resultModel;
    	// The preferences file is named after the package. Missing keys fall back to an empty
    	// string, so with no stored user id the paging key is just "TOGETHER-ID".
    	SharedPreferences sp = WepiApp.getInstance().getSharedPreferences(
				WepiApp.getInstance().getPackageName(), Context.MODE_PRIVATE);
		String userId = sp.getString(SPConfig.LOG_USER_ID, "");
		String tname = sp.getString("LOG_USER_REALNAME", "");

        // Function numbers outside 1 to 6 match no case and leave resp null.
        switch(request.getFunctionNumber())
        {
        //获取个人代办数目
        case 1:
        	NetworkServiceHelper net = new NetworkServiceHelper();
    		net.setHeadTo("S2023");
    		net.setHeadType("2023");
    		net.setBodyAction("1");
    		
    		resp = net.doSyncPost(request, DoTogetherResultModel.class);
        	
        	if ( resp != null && resp.getResultCode() == Config.WEPI_HTTP_STATUS ){
    		}
        	
        	break;
        	//获取代办列表
        case 2:
        	net = new NetworkServiceHelper();
    		net.setHeadTo("S2023");
    		net.setHeadType("2023");
    		net.setBodyAction("2");

    		String s1 = sp.getString("TOGETHER-ID"+userId,"");
    		// The first page always starts at 0, while case 4 puts the stored id in place of the
    		// 0.
    		net.setBodySize("0-20");
    		
    		
    		
    		resp = net.doSyncPost(request, DoTogetherResultModel.class);
        	break;
        	//更新单个代办状态
        case 3:
        	net = new NetworkServiceHelper();
    		net.setHeadTo("S2023");
    		net.setHeadType("2023");
    		net.setBodyAction("3");
    		
    		// The reply is only checked for its result code; the model saved locally is the
    		// request's own parameter, not the response.
    		resp = net.doSyncPost(request, BaseModel.class);
        	        	
        	if ( resp != null && resp.getResultCode() == Config.WEPI_HTTP_STATUS ){
    			// The cast requires the request parameter of function 3 to be a
    			// DoTogetherResultModel, or it throws ClassCastException.
    			resultModel = (DoTogetherResultModel)request.getParam();
    			updataDoTogetherStatus(resultModel);
    		}
        	
        	break;
        	//获取更多
        case 4:
        	net = new NetworkServiceHelper();
    		net.setHeadTo("S2023");
    		net.setHeadType("2023");
    		net.setBodyAction("2");
    		
    		String lastTogetherId = sp.getString("TOGETHER-ID"+userId,"");
    		// A stored id of "57" gives "57-20"; with no stored id the range is "-20".
    		net.setBodySize(lastTogetherId+"-20");
    		
    		resp = net.doSyncPost(request, DoTogetherResultModel.class);

        	break;
        	//发送评论
        case 5:
        	net = new NetworkServiceHelper();
    		net.setHeadTo("S2023");
    		net.setHeadType("2023");
    		net.setBodyAction("4");
    		
    		resp = net.doSyncPost(request, BaseModel.class);
        	
        	break;
        	//获取代办历史记录列表
        case 6:
        	net = new NetworkServiceHelper();
    		net.setHeadTo("S2023");
    		net.setHeadType("2023");
    		net.setBodyAction("6");

    		resp = net.doSyncPost(request, BaseModel.class);
    		
        	break;
        }

        return resp;
    }
	
	/**
	 * 存代办信息到DB
	 * @param model
	 */
	private void savaDoTogetherDB(DoTogetherResultModel model){
		
		TogetherDao togetherDao = (TogetherDao)DaoFactory.getInstance().getDao(TogetherDao.class);
		togetherDao.save(model);
	}
	
	//更新DB代办状态
	private void updataDoTogetherStatus(DoTogetherResultModel model){
		TogetherDao togetherDao = (TogetherDao)DaoFactory.getInstance().getDao(TogetherDao.class);
		// Status "2" marks the item unread and any other status updates its reply count, so
		// getStatus() must not return null here.
		if(model.getStatus().equals("2")){
			model.setUnRead();
		}else{
			model.setReplyCount();
		}
		
		togetherDao.update(model);
		
	}
	
	private void addCommentInfo(TogetherCommentModel model,String userId){
		// The comment is stored with the together id taken from the comment model itself.
		TogetherCommentDao.update(model,userId,model.getTogetherId());
	}
}
