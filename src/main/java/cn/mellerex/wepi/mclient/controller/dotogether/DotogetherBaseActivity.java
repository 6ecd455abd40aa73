/*
 * Base activity for the Dotogether screens. It fetches an item's details, submits the user's join
 * or decline decision and marks the item read on the server, each as an asynchronous request with
 * its own service code. showRightBtn offers join or decline: join goes straight to
 * reqDotogetherProcess, while decline first asks for a reason. A successful process reloads the
 * details through reqDotogetherDetail, where reqStatus chooses which screen receives the list; for
 * the detail screen, the item is then marked read. initView loads the user and company ids that
 * these requests read, so it has to run first.
 */
package cn.mellerex.wepi.mclient.controller.dotogether;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.AbPopupWindow;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.ConfirmDialog;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.DoTogetherMarkReadModel;
import cn.mellerex.wepi.mclient.model.vo.DoTogetherParticipateModel;
import cn.mellerex.wepi.mclient.model.vo.DoTogetherResultModel;
import cn.mellerex.wepi.mclient.si.AddMemo;
import cn.mellerex.wepi.mclient.utils.AsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DotogetherBaseActivity extends BaseActivity{

	
	
	/**
	 * Holds the last decision submitted, copied from the model's status after a successful process
	 * request; it starts as "1".
	 */
	protected String userDTStatus = "1";//默认状态参与
	protected String userId;
	protected String companyId;
	protected boolean reqDetailSuccess = false;
	/**
	 * Replaced by the list from each successful detail response before the list is handed to the
	 * screen.
	 */
	protected List<DoTogetherResultModel> respList = new ArrayList<DoTogetherResultModel>();
	protected final int REQUSET_DETAIL_MARK = 1;//详情，需要加提醒已读
	protected final int REQUEST_PROCESS_MARK = 2;//申请处理，不需要加提醒已读
	protected String statu = "0";//我的还是申请，0：申请，1:我的

	public String getUserDTStatus() {
		return userDTStatus;
	}

	public void setUserDTStatus(String userDTStatus) {
		this.userDTStatus = userDTStatus;
	}
	
	/**
	 * 提取参与人详情
	 * @param reqModel
	 * @param reqStatus
	 * @param mContext
	 */
	protected void reqDotogetherDetail(final DoTogetherResultModel reqModel, final int reqStatus, final Context mContext) {
		final Request req = new Request();
		req.setServiceCode(470002);//双方约定的协议code
		// 设置请求参数
		req.putParam(reqModel);// 设置请求参数

		asyncMessage(req, new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public Object doInBackground(Object... params) {
				return requestMessage(req);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onPostExecute(Object resultT) {
				// This dismisses the progress dialog that reqDotogetherProcess shows, since that
				// method leaves the dialog open on success while this reload runs.
				SimpleProgressDialog.dismiss();
				Response resp = (Response) resultT;
				// A null response, or any result code other than Config.WEPI_HTTP_STATUS, shows a
				// failure toast and leaves respList unchanged.
				if ((resp == null) || (resp.getResultCode() != Config.WEPI_HTTP_STATUS)) {
					
					WepiToastUtil.showShort(DotogetherBaseActivity.this, getString(R.string.common_getdetail_fail));
					return;
				}
				
				respList =  (List<DoTogetherResultModel>) resp.getResultList();
				// mContext must be a DotogetherDetailActivity for REQUSET_DETAIL_MARK and a
				// DotogetherParticipationDetailActivity for REQUEST_PROCESS_MARK, or the cast
				// throws ClassCastException. Any other value only stores the list.
				if (REQUSET_DETAIL_MARK == reqStatus) {//查看详情时需要设置提醒已读
					((DotogetherDetailActivity)mContext).setData(respList);
					markDotogetherRead(reqModel.getId() ,respList);
				}  else if (REQUEST_PROCESS_MARK == reqStatus) {
					((DotogetherParticipationDetailActivity)mContext).setAdpate(respList);
				}
				
			}

			// Exceptions produce no message here.
			@Override
			public void onError(Exception e) {
			}
		});
	}
	
	
	/**
	 * 接口--处理被叫聚提醒
	 * @param model
	 */
	protected void reqDotogetherProcess(final DoTogetherResultModel model, final int reqStatus, final Context mContext) {
		
		//判断是否过期
		if (ifOutTime(model.getBeginTime(), model.getEndTime(), true)) {
			// An expired item only shows the expiry toast and hides the process button; no request
			// is sent.
			hideRightLockerBtn(true);
			return;
		}
		
		final Request req = new Request();
		// reqModel is the caller's object, not a copy, so the participant id and company id set
		// below stay on the model after the call.
		DoTogetherResultModel reqModel = model;
		//只需传这两项参数
		reqModel.setParticipateUserId(userId);
		// The company id is read again from shared preferences here, not taken from the companyId
		// field.
		String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		reqModel.setCompanyId(companyId);
		
		req.putParam(reqModel);// 设置请求参数
		req.setServiceCode(470003);//双方约定的协议code

		asyncMessage(req, new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {
				// On success this dialog stays open until the response in reqDotogetherDetail
				// dismisses it.
				SimpleProgressDialog.show(DotogetherBaseActivity.this);
			}

			@Override
			public Object doInBackground(Object... params) {
				return requestMessage(req);
			}

			@Override
			public void onPostExecute(Object resultT) {
			
				Response resp = (Response) resultT;
				if (resp == null || Config.WEPI_HTTP_STATUS != resp.getResultCode()) {
					SimpleProgressDialog.dismiss();
					WepiToastUtil.showLong(DotogetherBaseActivity.this, "处理失败！");
					return;
				}
				
				// The status comes from the choice handler that set it: "1" for join and "2" for
				// decline.
				setUserDTStatus(model.getStatus());
				//处理完通知要实时刷新
				DoTogetherResultModel reqModel = new DoTogetherResultModel();
				reqModel.setId(model.getId());
				reqModel.setCompanyId(getSp().getString(SPConfig.LOG_USER_COMPANY_ID,""));
				// Only a join adds a reminder memo.
				if ("1".equals(model.getStatus())) {
					addMemo(mContext,model,userId);
				}
				// The reload uses the same reqStatus, so the current screen receives the refreshed
				// list, and the detail screen passes it through markDotogetherRead again.
				reqDotogetherDetail(reqModel, reqStatus, mContext);
				WepiToastUtil.showLong(DotogetherBaseActivity.this, "处理成功！");
				hideRightLockerBtn(true);
				
			}

			@Override
			public void onError(Exception e) {
			}
		});
	}
	
	/**
	 * 判断活动是否过期
	 * @param beginTime
	 * @param entTime
	 * @param isShow 是否显示过期的toast提示
	 * @return
	 */
	public boolean ifOutTime(String beginTime,String entTime,boolean isShow){
		// Both strings must parse as long millisecond values, or NumberFormatException is thrown.
		// Expiry depends only on the end time.
		Long.parseLong(beginTime);//取出带来的活动开始的long时间
		long endMillis =Long.parseLong(entTime);//取出带来的活动结束的long时间
		long nowLong = System.currentTimeMillis();//获取当前时间的long值
		boolean flag =false;
		
		// Expired means the current time is at or past the end, so an end equal to the current
		// millisecond already counts as expired.
		if (nowLong >= endMillis) { //过期不可处理
			flag =true;
			if (isShow) {
				WepiToastUtil.showShort(DotogetherBaseActivity.this, getString(R.string.dotogether_process_outtime1));
			}
			
		}//未过期可处理
		return flag;
		
	}
	/**
	 * 转发处理对话框参数
	 * @return
	 */
	public List<AbPopupWindow.AbPopVo> setLockerData(){
		List<AbPopupWindow.AbPopVo> lockerDataList = new ArrayList<AbPopupWindow.AbPopVo>();
		// Join comes first and not-join second. showRightBtn looks entries up by position and then
		// branches on their name id.
		AbPopupWindow.AbPopVo beanOne = new AbPopupWindow.AbPopVo(R.drawable.icon_calltogether_yes, R.string.common_join);
		AbPopupWindow.AbPopVo beanTwo = new AbPopupWindow.AbPopVo(R.drawable.icon_calltogether_no, R.string.common_notjoin);
		lockerDataList.add(beanOne);
		lockerDataList.add(beanTwo);
		return lockerDataList;
	}
	
	/**
	 * 转发处理按钮点击显示对话框
	 * @param model
	 * @param reqStatus
	 * @param mContext
	 */
	public void showRightBtn(final DoTogetherResultModel model, final int reqStatus, final Context mContext){
		//已过期则隐藏处理按钮
		if (ifOutTime(model.getBeginTime(), model.getEndTime(), false)) {
			// Expired items get no button and no toast, because isShow is false.
			hideRightLockerBtn(true);
			return;
		}
		final List<AbPopupWindow.AbPopVo> lockerDataList = setLockerData();
		setRightLockerBtn(R.string.common_process_btn, lockerDataList,new PopWindowItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id, AbPopupWindow mPopWindow) {
				// Branching on the string id rather than the position keeps each action tied to
				// its entry even if the list order changes.
				int nameId = lockerDataList.get(position).getNameId();
				
				switch (nameId) {
				case R.string.common_join:
					model.setStatus("1");
					model.setContent(mContext.getResources().getString(R.string.dotogether_state_join_msg));
					reqDotogetherProcess(model,reqStatus,mContext);
					
					break;
				case R.string.common_notjoin:
					showNotJoinCauseDialog(model,reqStatus,mContext);
					break;

				default:
					break;
				}
				// The popup closes after any choice, including decline, whose reason dialog has
				// already been shown.
				mPopWindow.dismiss();
			}
		});
	}
	
	
	/**
	 * 不参加对话框
	 * @param model
	 * @param reqStatus
	 * @param mContext
	 */
	private void showNotJoinCauseDialog(final DoTogetherResultModel model, final int reqStatus, final Context mContext) {
		
		ConfirmDialog dialog = new ConfirmDialog(this, getResources().getString(R.string.dotogether_state_notjoin_dialog_title), "", true, true);
		dialog.setOKListener(new ConfirmDialog.ButtonOKInputFormatListener() {
			@Override
			public void onResult(String value, EditText et) {
				// Decline sends status "2" with the entered text as its content.
				model.setStatus("2");
				model.setContent(value);
				reqDotogetherProcess(model, reqStatus, mContext);
				
			}
		});
		dialog.show();
	}
	
	@Override
	public void initView() {
		// Both ids default to an empty string when nothing is stored. markDotogetherRead calls
		// userId.equals, so initView has to run before it.
		userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID,"");
		
	}
	
	/**
	 * 添加提醒
	 * @param activity
	 * @param model
	 * @param userId
	 */
	public static void addMemo(Context activity,DoTogetherResultModel model,String userId){
		//添加提醒
		//计算要提醒的时间：
		Date remindTime = null;
		// Only beginTime is null-checked; without it, no memo is built.
		String startTime = model.beginTime;
		
		if(startTime !=null){
			Date beginTime = new Date(Long.parseLong(startTime));//要开始的时间
			// The reminder is set 15 minutes (900000 ms) before the start. For a start 600000 ms
			// away, this gives a time 300000 ms in the past, so the check below replaces it with
			// now + 3000 ms.
			remindTime = new Date(beginTime.getTime()-1000*60*15);
			//如果传过来的时间是以前的时间.则提醒时间则为当前时间+3秒
			long curLong = System.currentTimeMillis(); 
			if(remindTime.getTime()<curLong){
				remindTime = new Date(curLong + 1000*3);
			}
			
			// The end time is parsed here as well, so it must also be a numeric millisecond
			// string.
			new AddMemo(activity, model.getTitle(), new Date(
					Long.parseLong(model.getBeginTime())),
					new Date(Long.parseLong(model.getEndTime())),
					remindTime, model.getAddress(),model.getRemark(), userId, true, activity
							.getResources().getString(R.string.dotogether_title),
							"GOGETHER_MODEL_NAME", model.getId());
		}
	}
	
	
	/**
	 * 标记已读
	 * @param dotogtherId
	 * @param respList
	 */
	public void markDotogetherRead(String dotogtherId,List<DoTogetherResultModel> respList){
		// A null or empty list sends nothing.
		if (respList == null || respList.size()==0) {
			return;
		}
		
		boolean flag=true;
		// Only the first result's participant list is searched for the current user.
		List<DoTogetherParticipateModel> userList = respList.get(0).getParticipateUser();
		//前提：用户未参与此召集
		for (int i = 0; i < userList.size(); i++) {
			DoTogetherParticipateModel user = userList.get(i);
			if (userId.equals(user.getId())) {
				if ("1".equals(user.getStatus())||"2".equals(user.getStatus())) {//过滤已参与或未参与消息
					flag = false;
				}
			}
		}
		// The read mark is sent unless the user's entry has status "1" or "2". A missing entry, or
		// any other status, still sends it.
		if (flag) {
			final Request req = new Request();
			DoTogetherMarkReadModel reqModel = new DoTogetherMarkReadModel();
			
			reqModel.companyId = companyId;
			reqModel.conveneId = dotogtherId;
			reqModel.participateUserId = userId;
			req.putParam(reqModel);// 设置请求参数
			req.setServiceCode(470006);//双方约定的协议code

			asyncMessage(req, new AsyncTask.TaskCallback() {

				@Override
				public void onPreExecute() {

				}

				@Override
				public Object doInBackground(Object... params) {
					return requestMessage(req);
				}

				@Override
				public void onPostExecute(Object resultT) {
					Response resp = (Response) resultT;
					// A null response is ignored; a non-success code shows the message getErrorMsg
					// gives for that code.
					if (resp != null && Config.WEPI_HTTP_STATUS != resp.getResultCode()) {
						WepiToastUtil.showShort(DotogetherBaseActivity.this, getErrorMsg(DotogetherBaseActivity.this, resp.getResultCode()));
					}
				}

				@Override
				public void onError(Exception e) {
					// An exception shows a fixed failure toast.
					WepiToastUtil.showShort(DotogetherBaseActivity.this, "标识此召集为已读失败!");
				}
			});
		}
					
	
	}
	
}
