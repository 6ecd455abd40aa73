/*
 * Loads users, either all of them or those under the org id given in the "initDepData" extra, and
 * builds an index of where each section of the list starts. The index and the list are put in a
 * ContractIndexModel, which becomes the Response result. Indexing makes three passes over the
 * ordered list, and each pass resumes at the position the previous one returned: leading users
 * with IsConstUser>0 go under "-1", then users with SortWeight>0 under "-2", then one key per
 * first character. The passes depend on the list already being sorted in that order.
 */
package cn.mellerex.wepi.mclient.service.functions;

import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.UserDao;
import cn.mellerex.wepi.mclient.framework.service.Function;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.ContractIndexModel;
import cn.mellerex.wepi.mclient.model.db.UserModel;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectOrgAllUserFun implements Function{

	
	@Override
	public void init(Map<String, String> params) {
		
	}

	@Override
	public Response execute(Request request) {
		UserDao  mUserDao = (UserDao)DaoFactory.getInstance().getDao(UserDao.class);

		 // An empty or missing org id selects the all-users query.
		 String orgId = request.getExtend("initDepData");
		
		 boolean onlyMail189 = Boolean.parseBoolean(request.getExtend("ONLY_MAIL189"));
		 
		 List<UserModel> mUserList = null;
		 
		 if(StringUtils.isEmpty(orgId)){
			 mUserList = getUserByOrg(mUserDao,onlyMail189);
		 }else{
			 mUserList = getUserByOrg(mUserDao,orgId,onlyMail189);
		 }
		 
		 Map<String,Integer> indexMap = getIndexInform(mUserList);
		 
		 ContractIndexModel mIndexModel = new ContractIndexModel();
		 
		 mIndexModel.setmIndexMap(indexMap);
		 mIndexModel.setmUserList(mUserList);
		
		 Response mRespon = new Response();
		
		 mRespon.setResult(mIndexModel);
		
		 return mRespon;
	}
	
	
	//搞到所有的用户
	private  List<UserModel> getUserByOrg(UserDao  mUserDao,boolean onlyMail189){
		
		 // The order clause puts const users first, then higher sort weight, then pinyin, which is
		 // the order the three index passes expect.
		 return mUserDao.QueryAllData("E", "IS_CONST_USER Desc , SORT_WEIGHT Desc , FULL_PIN_YIN", null,null,onlyMail189);
		 
	}
	
	//获取组织机构以下的所有用户
	private  List<UserModel> getUserByOrg(UserDao  mUserDao,String orgId ,boolean onlyMail189){
		
		return mUserDao.queryUserByOrgId(orgId, false);
		
	}
	
	//筛除索引表
		private Map<String,Integer> getIndexInform(List<UserModel> mUserList){
			
			Map<String,Integer>	mIndexMap = null;
			
			// A null or empty list yields a null index map rather than an empty one.
			if(mUserList!=null&&mUserList.size()>0){
				 mIndexMap = new HashMap<String, Integer>();
				int pos =mIndexConst(mUserList,mIndexMap);
				 if(pos<mUserList.size()){
					 // Each phase returns the first position it did not claim, so a phase runs
					 // only if users remain.
					 pos = mIndexHead(mUserList,mIndexMap,pos);
				 }
				 
				 if(pos<mUserList.size()){
					 mIndexChar(mUserList,mIndexMap,pos);
				 }
			}
			
			return mIndexMap;
		}
		
	//关联组织放入索引表
		private int mIndexConst(List<UserModel> mUserList,Map<String,Integer>	mIndexMap){
			// Records the first const user under "-1" and returns the first index whose
			// IsConstUser<=0. For example, IsConstUser values 1,1,0 give "-1"→0 and return 2.
			// positon stays 0 when no such user exists, so the next pass scans from the start.
			boolean mIsRecord = false;
			int positon = 0;
			
			 for(int i=0;i<mUserList.size();i++){
				 
				 if(mUserList.get(i).getIsConstUser()>0&&!mIsRecord){
					 mIndexMap.put("-1", i);
					 mIsRecord = true;
				 }else if(mUserList.get(i).getIsConstUser()<=0){
					 positon = i;
					 break;
				 }
				 
			 }	 
			
			 return positon;
		}
		
	//头像放入索引表
		private int mIndexHead(List<UserModel> mUserList,Map<String,Integer>	mIndexMap,int Pos){
			// Records the first non-const weighted user under "-2" and returns the first index
			// with SortWeight<=0, or Pos unchanged if none is found. For example, Pos=2 with
			// weights 5,3,0 at indexes 2,3,4 gives "-2"→2 and returns 4.
			boolean mIsRecord = false;
			
			 for(int i=Pos;i<mUserList.size();i++){
				 
				 if(mUserList.get(i).getSortWeight()>0&&!mIsRecord&&mUserList.get(i).getIsConstUser()<=0){
					 mIndexMap.put("-2", i);
					 mIsRecord = true;
				 }else if(mUserList.get(i).getSortWeight()<=0){
						 Pos = i;
						 break;
					 }
				 
			
				 }	 
			 
			 return Pos;
		}
	
	//姓名放入索引表
		private void mIndexChar(List<UserModel> mUserList,Map<String,Integer>	mIndexMap,int Pos){
			
			String mChar = "";
			
			 for(int i=Pos;i<mUserList.size();i++){
				 
				 // A key is written whenever the first character differs from the last one
				 // recorded, so in a sorted list each character maps to its first index. For
				 // example, A,A,B at indexes 4,5,6 give A→4 and B→6. A character that appears
				 // again later is overwritten with the later index.
				 if( mUserList.get(i).getIsConstUser()<=0&&mUserList.get(i).getSortWeight()<=0&&!mChar.equals(mUserList.get(i).getFirstChat())){
					 mChar = mUserList.get(i).getFirstChat();
					 mIndexMap.put(mChar, i);
				 }
			 }	 
			
		}
}
