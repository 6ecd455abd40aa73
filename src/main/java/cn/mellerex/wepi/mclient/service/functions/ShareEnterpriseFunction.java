/*
 * Loads the logged-in user's shared-enterprise contacts, either from the local database or from
 * the network, as chosen by the "SE_LOAD_DATA_METHOD" extra. Result codes are 0 for data, 1 for a
 * null list or failed call, and 2 for an empty list. Network results are saved through
 * addSContactBat before returning. Any other method value returns null.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.ShareContactDao;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.ShareContactsModel;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.List;
import java.util.Map;

public class ShareEnterpriseFunction implements Function{

	@Override
	public void init(Map<String, String> params) {
		
		
	}

	@Override
	public Response execute(Request request) {
		
		Response resp = null ;
		
		String loadSEMethod = request.getExtend("SE_LOAD_DATA_METHOD");
		
		String userId = request.getExtend(SPConfig.LOG_USER_ID);
		
		ShareContactDao scdao =(ShareContactDao) DaoFactory.getInstance().getDao(ShareContactDao.class);
		
		//加载共享企业数据方式 本地
		if("db".equals(loadSEMethod)){
			
			List<ShareContactsModel> list = scdao.querySContactAllByUserId(userId);
			
			resp = new Response();
			
			// Traced: a null list gives 1, an empty list gives 2, and anything else gives 0.
			int resultCode = (list == null)?1:(list.size()== 0)?2:0;
			
			resp.setResultCode(resultCode); 
			resp.putList(list);
			
		}else if("network".equals(loadSEMethod)){
		    
			NetworkServiceHelper helper = new NetworkServiceHelper();
			
			helper.setBodyAction("50");
			
			helper.setHeadTo("S2003");
			helper.setHeadType("2003");
			
			// The helper parses the result list as ShareContactsModel entries.
			resp = helper.doSyncPost(request, ShareContactsModel.class);
			
			int resultCode = 1;
			
			if(resp != null){
				if(Config.WEPI_HTTP_STATUS == resp.getResultCode()){
					List<ShareContactsModel> list = (List<ShareContactsModel>) resp.getResultList();
					//没有共享企业
					if(list != null && list.size() <= 0){
						
						// An empty network list returns code 2 at once, without touching the local
						// table.
						resp.setResultCode(2);
						return resp;
					}
					
					scdao.addSContactBat(list, userId, true);
					
					// Code 0 is set only after the batch save has run.
					resultCode = 0;
					
				}
			}
			// Any non-success or null response ends with code 1. A null resp is replaced by a new Response.
			if(resp == null){
				resp = new Response();
			}
			resp.setResultCode(resultCode);
		}
		return resp;
	}

}
