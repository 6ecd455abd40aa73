/*
 * Keeps the locally stored contact data for the current company up to date. handleAddtionUpdate
 * first runs a synchronous check (service 260025) on the caller's thread. Only if the returned
 * company state is 5 and the refresh interval has passed does it start an async chain: fetch the
 * contact permission (260030), store the permitted org ids, clear the shared-contact tables, call
 * 260027, then stamp UPDATE_TIME and call ICallBack. Two lock-guarded static flags coordinate
 * this: deleteOrNot blocks updates while changeCompany (260029) or exitCompany (260028) is in
 * flight, and runing stops re-entry during the synchronous part.
 */
package cn.mellerex.wepi.mclient.controller.contacts;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.login.LoginActivity;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.ShareContactDao;
import cn.mellerex.wepi.mclient.dao.ShareContactsOrgDao;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.UserComapnyModel;
import cn.mellerex.wepi.mclient.model.vo.UserInfoDeatilModel;
import cn.mellerex.wepi.mclient.model.vo.UserInformResult;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.CompanyChangeUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;

public class ContactUpdateUtils {
	static int i = 0;
	private static boolean runing = false;
	private static boolean deleteOrNot = false;
	/**
	 * The refresh interval in milliseconds is 15 min = 900000 normally; updateTime, 2 min =
	 * 120000, is used instead when Config.DEBUG is set.
	 */
	static long updateTimeLong = 15*60*1000;
	static long updateTime = 2*60*1000;
	/**
	 * Guards runing and deleteOrNot, which are read and written from both the caller's thread and
	 * the async callbacks.
	 */
	private static Object lock = new Object();
	
	public static boolean isRuning(){
		synchronized(lock){
			return runing;
		}
	}
	public static void setRuning(boolean runing2){
		synchronized(lock){
			runing = runing2;
		}
	}
	
	public static boolean isDeleteOrNot(){
		synchronized(lock){
			return deleteOrNot;
		}
	}
	public static void setDeleteOrNot(boolean deleteOrNot2){

		synchronized(lock){
			deleteOrNot = deleteOrNot2;
		}
	}
	
	public static void handleAddtionUpdate(final Context mContext,final ICallBack mICallBack){
		if(!isDeleteOrNot())
			if(!isRuning()){
				setRuning(true);
				try {
					getUserContactPermission(mContext,mICallBack);
				} finally {
					// Cleared as soon as getUserContactPermission returns or throws, which includes any time it
					// returns after handing work to the async task.
					setRuning(false);
				}
			}
	}
	
	public static void changeCompany(final Context mContext,final ICallBack mICallBack){
		Log.i("christineRuan_contacts", String.format(ContactConst.LOG_METHOD_TAG, "changeCompany"));
		// Set before the request so that handleAddtionUpdate refuses to start until this call
		// posts or fails. Both callbacks clear the flag, but only success calls refresh.
		setDeleteOrNot(true);
		Request mRequest = new Request();
		mRequest.setServiceCode(260029);
		AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(Object result) {
				setDeleteOrNot(false);
				if(mICallBack!=null)
					mICallBack.refresh();
			}

			@Override
			public void onError(Exception result) {
				setDeleteOrNot(false);
			}

			@Override
			public Object doInBackground(Object... params) {
				return ServiceFacade.App.callService((Request) params[0]);
			}
		},mRequest);
	
	}
	
	public static void exitCompany(final Context mContext,final ICallBack mICallBack){
		Log.i("christineRuan_contacts", String.format(ContactConst.LOG_METHOD_TAG, "exitCompany"));
		setDeleteOrNot(true);
		Request mRequest = new Request();
		mRequest.setServiceCode(260028);
		AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(Object result) {
				setDeleteOrNot(false);
				if(mICallBack!=null)
					mICallBack.refresh();
				// After leaving the company, company-scoped preferences are cleared and the login
				// screen is started. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it,
				// and FLAG_ACTIVITY_CLEAR_TASK drops the existing back stack.
				CompanyChangeUtil.clearCompanySharedPreferences("");
				Intent reLoginIntent = new Intent(mContext,LoginActivity.class);
				reLoginIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				reLoginIntent.putExtra("isAutoGetPwd",true);
				mContext.startActivity(reLoginIntent);
			}

			@Override
			public void onError(Exception result) {
				setDeleteOrNot(false);
			}

			@Override
			public Object doInBackground(Object... params) {
				return ServiceFacade.App.callService((Request) params[0]);
			}
		},mRequest);

	}
	
	private static void additionUpdate(final Context mContext,final ICallBack mICallBack){

		Request mRequst =  new Request();
		mRequst.setServiceCode(260027);
	
		AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(Object result) {
				// UPDATE_TIME is written only here. If any earlier step fails, the next
				// handleAddtionUpdate call retries the whole chain without waiting for the
				// interval.
				BaseSharedPreferences.getInstance(mContext).setLong("UPDATE_TIME", System.currentTimeMillis());
				if(mICallBack!=null)
					mICallBack.refresh();
			}

			@Override
			public void onError(Exception result) {

			}

			@Override
			public Object doInBackground(Object... params) {
				//在这里手动清除共享通讯录数据
				ShareContactDao scdao = ((ShareContactDao)DaoFactory.getInstance().getDao(ShareContactDao.class));
				ShareContactsOrgDao scodao = ((ShareContactsOrgDao)DaoFactory.getInstance().getDao(ShareContactsOrgDao.class));
				
				// These clears and the preference reset run on the background thread before the
				// 260027 call, so they take effect whatever that call returns.
				scdao.addSContactBat(null, "", true);
				scodao.addSCOrgBat(null, "","", true);
				BaseSharedPreferences.getInstance(WepiApp.getInstance()).setString("loadShareEnterpriseUser", "");
				return ServiceFacade.App.callService((Request) params[0]);
			}
		},mRequst);
	}
	
	private static void getUserContactPermission(final Context mContext,final ICallBack mICallBack) {

		Request mRequest = new Request();
		mRequest.setServiceCode(260025);
		
		// A missing response or result ends the update without further work.
		Response mRespon = ServiceFacade.App.callService(mRequest);
		
		UserComapnyModel mUserComp = mRespon==null?null:(UserComapnyModel)mRespon.getResult();
		
		// Only a company state of 5 continues. The interval check comes after the network call, so
		// the 260025 request is sent on every attempt.
		if(mUserComp==null || mUserComp.getState()!=5)
			return;
		if(!isTimeToCheckUpdate(mContext))
			return;
		
		final BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
		final String userId = sp.getString(SPConfig.LOG_USER_ID, "");
		AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(Object result) {
				Response resp = (Response) result;
				// A failed permission fetch still proceeds to additionUpdate and keeps the
				// previously stored permission. Only onError, which does nothing, stops the chain.
				if ((resp != null) && (Config.WEPI_HTTP_STATUS == resp.getResultCode())) {
					UserInformResult afterLogin = (UserInformResult) resp.getResult();
					String userContactPermission = StringUtils.arryToString(afterLogin.viewOrgAndUserIds.orgIds,",");
					userContactPermission = StringUtils.stringIntercept(userContactPermission);
					sp.setStringByUserId(userId, "USER_CONTACT_PERMISSION_BY_USERID",
							userContactPermission);
					
				}
				ContactUpdateUtils.additionUpdate(mContext,mICallBack);
			}

			@Override
			public void onError(Exception result) {
			
			}

			@Override
			public Object doInBackground(Object... params) {
				// The request is built here from preferences read on the background thread; the
				// new Object() passed to execute is never read.
				Request mRequest = new Request();
				mRequest.setServiceCode(260030);

				String userId = sp.getString(SPConfig.LOG_USER_ID, "");
				String companyId = sp.getString(SPConfig.LOG_USER_COMPANY_ID, "");
				UserInfoDeatilModel model = new UserInfoDeatilModel();
				model.setPersonId(userId);
				model.setCompanyId(companyId);
				mRequest.putParam(model);
				return ServiceFacade.App.callService(mRequest);
			}
		},new Object());
	}
	
	static boolean isTimeToCheckUpdate(Context mContext){
		// A missing UPDATE_TIME reads as 0, so the first check always passes. With DEBUG off, a
		// last update 10 minutes ago gives 600000 ms elapsed, below 900000, so the check returns
		// false; at exactly 15 minutes, 900000 >= 900000, so it returns true.
		long lastTime = BaseSharedPreferences.getInstance(mContext).getLong("UPDATE_TIME", 0);
		
		long timing = Config.DEBUG?updateTime:updateTimeLong;
		
		long time = System.currentTimeMillis()-lastTime;

		return time>=timing?true:false;
	}
	
	
	/**
	 * Called from onPostExecute after a successful update, company change or company exit; callers
	 * may pass null.
	 */
	public interface ICallBack{
		public void refresh();
	}
}
