/*
 * Fetches one page of users for a shared org over the network, then builds a sectioned display
 * list and an index of the first position in each section. The list holds weighted users first,
 * then A–Z, then "#". Both are returned in a ContractIndexModel as the response result. The static
 * bucket map keeps its contents across calls and instances. It is cleared only when the part of
 * "slUserPage" before the first "-" is "1", so later pages add to the earlier ones, and the
 * returned list covers every page fetched so far. A failed or null response is returned without an
 * index.
 */
package cn.mellerex.wepi.mclient.service.functions;

import android.annotation.SuppressLint;

import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.ContractIndexModel;
import cn.mellerex.wepi.mclient.model.db.ShareContactsOrgModel;
import cn.mellerex.wepi.mclient.model.vo.ShareOrgMolde;
import cn.mellerex.wepi.mclient.model.vo.ShareUserModel;
import cn.mellerex.wepi.mclient.service.NetworkServiceHelper;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareEnterpriseUserFunction implements Function{

	/**
	 * This field is static, so every instance of this class shares one set of buckets.
	 */
	private static Map<String, List<ShareUserModel>> map = null;
	
	
    /**
     * Filled by getNetWorkHeadsIndex and then read by firstChatAsc, so the head pass must run
     * first.
     */
    private List<ShareUserModel>  sortWeightTemp ;
	//首字符排序顺序
	private String[] sectionKeys = {"-2","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z","#"};
		
	// 存储数据的 容器 遍历之后 按照 顺序 取出
	private List<ShareUserModel> processList = null;
	
	@Override
	public void init(Map<String, String> params) {
		
		
	}

	@Override
	public Response execute(Request request) {
		
		NetworkServiceHelper helper = new NetworkServiceHelper();
		
		helper.setBodyAction("51");
		
		helper.setHeadTo("S2003");
		helper.setHeadType("2003");
		
		String page = request.getExtend("slUserPage");
		request.removeExtend("slUserPage");
		
		helper.setBodySize(page);
		
		// The request param must be a ShareContactsOrgModel. It is replaced by a ShareOrgMolde
		// that holds only that org's id.
		ShareContactsOrgModel bean = (ShareContactsOrgModel)request.getParam();
		ShareOrgMolde soModel = new ShareOrgMolde();
		String[] orgIds = {bean.orgId};
		soModel.orgIds = orgIds;
		request.putParam(soModel);
		Response resp =  helper.doSyncPost(request, ShareUserModel.class);
		//清空map 内容
		map = page.split("-")[0].equals("1")?null:map;

		if(resp != null){
			if(Config.WEPI_HTTP_STATUS == resp.getResultCode()){
				List<ShareUserModel> list = (List<ShareUserModel>) resp.getResultList();
				processList = new ArrayList<ShareUserModel>();
				for(int i=0;i<list.size();i++){
					
					ShareUserModel model = list.get(i);
					
					// The first pinyin letter becomes the section key, and users without pinyin go
					// under "#".
					if(!StringUtils.isEmpty(model.getPinyin())){
						
						 model.setFirstChat(model.getPinyin().substring(0, 1));
					}else{
						
						model.setFirstChat("#");
					}
					 processList.add(model);
				}
				
				// getNetWorkIndex reassigns processList to the sorted list, so the list set below
				// matches the index positions.
				Map<String,Integer> indexMap = getNetWorkIndex();
			 
				ContractIndexModel mIndexModel = new ContractIndexModel();
				
			 mIndexModel.setmIndexMap(indexMap);
			 mIndexModel.setmShareUserList(processList);
			 
			 resp.setResult(mIndexModel);
			}
		}
		
		return resp;
	}
	
	/**
	 * "-2" is always mapped to 0, then the character keys are added from the position the head
	 * pass returned.
	 */
	private Map<String,Integer> getNetWorkIndex(){
		
		Map<String,Integer>	mIndexMap = null;
		
		if(processList!=null&&processList.size()>0){
			 mIndexMap = new HashMap<String, Integer>();
			 int pos = 0;
			//记录组织单位下的自身头像得出在集合中的位置，并放入索引表中
			 pos = getNetWorkHeadsIndex(processList,mIndexMap,pos);
			
			 if(pos<processList.size()){
				 getNetWorkCharsIndex(mIndexMap,pos);
			 }
		}
		
		return mIndexMap;
	}
	
	//姓名放入索引表
	private void  getNetWorkCharsIndex(Map<String,Integer> mIndexMap,int Pos){
		
		 // Sorting happens here, before the scan, so indexes refer to the sorted list.
		 processList = firstChatAsc();
			
			String mChar = "";
			
			 for(int i=Pos;i<processList.size();i++){
				 
				 // Weighted users are skipped, so the first key falls after them. For example,
				 // sorted [weighted, A, A, B] gives "-2"→0, A→1 and B→3.
				 if( processList.get(i).getSortWeight()<=0&&!mChar.equals(processList.get(i).getFirstChat())){
					 
					 mChar = processList.get(i).getFirstChat();
					 mIndexMap.put(mChar, i);
				 }
			 }	 
		
	}

	/**
	 * 首字符从A-Z进行一个排列
	 */
	@SuppressLint("DefaultLocale")
	private List<ShareUserModel> firstChatAsc(){
        
		// Reuses the existing buckets unless they were reset for the first page.
		map = getMap();
			//按首字符分组 存放首字符相同的联系人
			for(ShareUserModel model: processList){
            	if(model != null){
            		// An uppercased letter that is not in sectionKeys falls into "#".
            		String userFirstChat = model.getFirstChat().toUpperCase();
            		if(!StringUtils.isEmpty(userFirstChat)&& model.getSortWeight()<=0){
            			if(map.containsKey(userFirstChat)){
            				 map.get(userFirstChat).add(model);
            			}else{
                   			map.get("#").add(model);
                   		}
            		}else if(StringUtils.isEmpty(model.getFirstChat())&& model.getSortWeight()<=0){
            			// Users with an empty first character and no weight go to "#".
            			map.get("#").add(model);
            		}
            	}
			}
         List<ShareUserModel> ascList = new ArrayList<ShareUserModel>();
         // Weighted users go into the "-2" bucket, which is first in sectionKeys. They are added on every
         // call, so repeated pages repeat them.
         map.get(sectionKeys[0]).addAll(sortWeightTemp);
         // The output follows the sectionKeys order: "-2", then A–Z, then "#".
         for(int i=0 ;i<sectionKeys.length;i++){
        	 List<ShareUserModel> temp = map.get(sectionKeys[i]);
        	 if(temp != null && temp.size()>0){
        		ascList.addAll(temp);
        	 }
         }
		return ascList;
	}
	
	private Map<String, List<ShareUserModel>> getMap(){
		
		// Creates one empty list per section key, so map.get never returns null for these keys.
		if(map == null){
			map  = new HashMap<String, List<ShareUserModel>>();
			for(int i=0;i<sectionKeys.length;i++){
				List<ShareUserModel> list = new ArrayList<ShareUserModel>();
				map.put(sectionKeys[i], list);
			}
		}
		return map;
	}
	
	//头像放入索引表
	private int  getNetWorkHeadsIndex(List<ShareUserModel> mUserList,Map<String,Integer> mIndexMap,int pos){
		// Collects every weighted user from pos onward. "-2"→0 is recorded and 0 returned even
		// when none exist, so the name pass scans from the start.
		sortWeightTemp = new ArrayList<ShareUserModel>();
		for(int i= pos;i<mUserList.size();i++){
			 
			 if( mUserList.get(i).getSortWeight()>0 ){
				 sortWeightTemp.add(mUserList.get(i));
			 }
		 }
		mIndexMap.put("-2", 0);
		return 0;
	}
}
