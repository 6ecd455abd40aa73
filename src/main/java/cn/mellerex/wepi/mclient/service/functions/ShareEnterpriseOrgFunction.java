/*
 * Lists the organizations under a parent within one shared company for the logged-in user. It
 * tries the local database first and falls back to a network call when nothing is stored. Network
 * results are saved locally before they are returned. The request param is the parent org, and
 * getFatherEnpModel turns it into a header entry at index 0. That entry is null when the parent is
 * missing or is the company itself. Codes are 0 for data, 1 for a failed call, and 2 for a
 * successful call with no rows.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.ShareContactsOrgDao;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.ShareContactsOrgModel;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;

import java.util.List;
import java.util.Map;

public class ShareEnterpriseOrgFunction implements Function{

	@Override
	public void init(Map<String, String> params) {
		
		
	}

	@Override
	public Response execute(Request request) {
		
		String userId = request.getExtend(SPConfig.LOG_USER_ID);
		String companyId = request.getExtend("shareContactsCompanyId");
		String parentId = request.getExtend("shareContactsParentId");
		
		ShareContactsOrgDao scodao =(ShareContactsOrgDao) DaoFactory.getInstance().getDao(ShareContactsOrgDao.class);
		// Local lookup keyed by user, company and parent.
		List<ShareContactsOrgModel> list = scodao.queryScoByUserIdCompanyId(userId,companyId,parentId);
		 //获得当前组织的parent(此ShareContactsOrgModel中包含的是该组织的parent信息)
		ShareContactsOrgModel reqModel = (ShareContactsOrgModel)request.getParam();
		 //获得当前组织的父节点
		ShareContactsOrgModel fatherModel = getFatherEnpModel(reqModel,companyId);
		// The code stays 2 only when the network call succeeds but returns no rows. In that case
		// the helper's own response is returned with code 2.
		int resultCode = 2;
		Response resp = null;
		//从本地获取到数据
		if(list != null && list.size()>0){
			 // The header is inserted at index 0 and may be a null element.
			 list.add(0, fatherModel);
			 resultCode = 0;
			 resp = new Response();
			 resp.putList(list);
			 resp.setResultCode(resultCode);
		}else{//从网络获取数据
			
			 NetworkServiceHelper helper = new NetworkServiceHelper();
			 helper.setBodyAction("10");
			 helper.setHeadTo("S2003");
			 helper.setHeadType("2003");
			 resp = helper.doSyncPost(request, ShareContactsOrgModel.class);
			 if(resp != null && Config.WEPI_HTTP_STATUS == resp.getResultCode()){
				
				 list = (List<ShareContactsOrgModel>) resp.getResultList();
				 if(list != null && list.size()>0){
					 	//从网络获取的数据加入到本地数据库中
					 	scodao.addSCOrgBat(list,userId,companyId,false);
					    //此处设置resultCode 必须是0
					 	resultCode = 0;
					 	// A fresh Response replaces the helper's one, so only the list and the
					 	// code are returned.
					 	resp = new Response(); 
					 	list.add(0, fatherModel);
					 	resp.putList(list);
				 }
			 }else{
				//报错时不处理本地所保存的数据
				 resultCode = 1;
				 if(resp == null){
					 resp = new Response();
				 }
			 }
			 // The response always exists here, so the result code can be set.
			 resp.setResultCode(resultCode);
		}
		return resp;
	}
	
	/**
	 * 获取上级组织信息
	 * @param currModel
	 * @param companyId
	 * @return
	 */
	public ShareContactsOrgModel getFatherEnpModel(ShareContactsOrgModel currModel,String companyId){
    	// Returns null when the model is null or its orgId equals companyId, otherwise returns the
    	// same model.
    	if(currModel == null){
    		return currModel = null;
    	} 
    	if(currModel.orgId.equals(companyId)){
    		return currModel = null;
    	}
		return currModel;
	}
	
	private void queryScoOrg( ShareContactsOrgDao scodao){
		// Prints each stored row's company, org, name and user to standard output.
		List<ShareContactsOrgModel> list  = scodao.queryScoOrg();
		for (int i = 0; i < list.size(); i++) {
			ShareContactsOrgModel model = list.get(i);
			System.out.println(model.companyId+"===="+model.orgId+"==="+model.orgName+"====="+model.userId);
		}
		
	}
}
