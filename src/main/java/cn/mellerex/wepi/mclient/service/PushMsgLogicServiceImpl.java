package cn.mellerex.wepi.mclient.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.MsgTypes;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.contacts.ContactUpdateUtils;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.controller.home.AppNoType;
import cn.mellerex.wepi.mclient.controller.notice.NoticeUtile;
import cn.mellerex.wepi.mclient.dao.CompanyDao;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.dao.NoticeDao;
import cn.mellerex.wepi.mclient.dao.TaskDao;
import cn.mellerex.wepi.mclient.dao.TogetherReplyDao;
import cn.mellerex.wepi.mclient.dao.VepiTeamDao;
import cn.mellerex.wepi.mclient.dao.greendao.DaoSession;
import cn.mellerex.wepi.mclient.dao.greendao.DatabaseManager;
import cn.mellerex.wepi.mclient.dao.greendao.MemoDao;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.db.AnnouncementModel;
import cn.mellerex.wepi.mclient.model.db.CompanyModel;
import cn.mellerex.wepi.mclient.model.db.EntNoticeModel;
import cn.mellerex.wepi.mclient.model.db.TaskModel;
import cn.mellerex.wepi.mclient.model.db.WepiTeamModel;
import cn.mellerex.wepi.mclient.model.vo.AnnouncementLatestModel;
import cn.mellerex.wepi.mclient.model.vo.AnnouncementRequestModel;
import cn.mellerex.wepi.mclient.model.vo.PushMsgModel;
import cn.mellerex.wepi.mclient.model.vo.SiAppMsg;
import cn.mellerex.wepi.mclient.model.vo.SiAppMsgItems;
import cn.mellerex.wepi.mclient.model.vo.TaskPaginalQueryParams;
import cn.mellerex.wepi.mclient.model.vo.TaskPaginalResult;
import cn.mellerex.wepi.mclient.model.vo.UserInfoDeatilModel;
import cn.mellerex.wepi.mclient.model.vo.UserInformResult;
import cn.mellerex.wepi.mclient.model.vo.newtask.NewTaskPushModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.platform.service.AndroidHeartBeatService;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.Base64;
import cn.mellerex.wepi.mclient.utils.CompanyChangeUtil;
import cn.mellerex.wepi.mclient.utils.DateUtils;
import cn.mellerex.wepi.mclient.utils.JsonUtil;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.logger.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 消息推送逻辑处理 **/

@SuppressLint("DefaultLocale")
public class PushMsgLogicServiceImpl implements SpecialService {

    private static final String TAG = PushMsgLogicServiceImpl.class.getSimpleName();

    private final int SERVER_SUCESS = 0;
    private static final int MSG_SQE_MAX_SIZE = 100;
    private boolean isLoadTask = false;
    @Override
    public void init(Map<String, String> params) {
    }

    private String getKeyByUserId(String userId, String key) {
        String mkey = key + "_" + userId;
        return mkey;
    }

    @SuppressWarnings("deprecation")
    @Override
    public Response execute(Request request) {
        try {
            final String userId = request.getExtend("userId");
            String companyId = request.getExtend("companyId");
            String mgs = request.getExtend("msg");
            String[] msgs = mgs.split("\\t");
            if (msgs != null && msgs.length > 1) {
                JSONArray heads = new JSONArray(msgs[0]);
                String strType = heads.getJSONObject(0).getString("type");

                int type;
                if (null != strType && strType.matches("^\\d+$"))
                    type = Integer.parseInt(strType);
                else
                    type = -1;

                checkMsgVail(heads.getJSONObject(0).getString("seq"));
                JSONArray bodys = new JSONArray(msgs[1]);
                JSONObject body = bodys.getJSONObject(0);
                String action = body.optString("action");
                String content = body.optString("content");
                if (null != content && !content.equals("")) {
                    int encode = body.optInt("encode");
                    if (encode == 1)
                        content = Base64.decodeString(content);
                }
                if (type == 1004) {
                    JSONObject jsContent = null;
                    int contentType = -1;
                    int actionNum = -1;
                    try {
                        actionNum = Integer.parseInt(action);
                        if (!StringUtils.isEmpty(content) && content.startsWith("{") && content.endsWith("}")) {
                            jsContent = new JSONObject(content);
                        } else {
                            jsContent = null;
                        }
                        if (jsContent != null && jsContent.has("type")) {
                            contentType = Integer.valueOf(jsContent.getString("type"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    if ("13".equals(action)) {
                        switch (contentType) {
                        case 3:// 邀请同事
                        	processInviteNotice(userId, companyId, request);
                            break;
                        case 4:// 将员工从企业中移除
                            processRemoveNotice(content, userId, request);
                            break;
                        case 5://同事资料变更通知 
                           comfirmContactSync();
                           break;
                        case 6:// 解散企业
                        	processDissolutionCompany(content, userId, request);
                            break;
                        default:
                            break;
                        }
                    } else if ("14".equals(action)) {
                        Response myresponse = new Response();
                        myresponse.setExtend("msg", request.getExtend("msg"));
                        updateAnnouncement(companyId, myresponse);

                        MessageObservable.getInstance().notifyObservers(MsgTypes.ANOUNCEMENT_RECEIVENNEW_MSG, myresponse);
                    } else if ("15".equals(action)) {
                        // type:0-不做处理,1-完成数量置零
                        JSONObject jsonObject = new JSONObject(content);
                        contentType = Integer.parseInt(jsonObject.optString("type", "0"));
                        if (contentType == 1) {
                            MessageObservable.getInstance().notifyObservers(MsgTypes.PURVIEW_MSG, null);
                        }
                    } else if ("16".equals(action)) {
                        if (contentType == 1) {
                            BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getApplication());
                            WepiTeamModel mVepiTeam = new WepiTeamModel();
                            JSONObject obj = jsContent.getJSONObject("content");
                            mVepiTeam.setUserId(userId);
                            String cmpId = sp.getString(SPConfig.LOG_USER_COMPANY_ID, "");
                            if (!StringUtils.isEmpty(cmpId)) {
                                mVepiTeam.setCompanyId(cmpId);
                            }
                            mVepiTeam.setTitle(obj.optString("title"));
                            mVepiTeam.setDesc(obj.optString("desc"));

                            SharedPreferences shareds = PreferenceManager
                                    .getDefaultSharedPreferences(WepiApp.getInstance());
                            mVepiTeam.setLastUpdateTime(String.valueOf(DateUtils.getCurrDate().getTime()));

                            VepiTeamDao dao = (VepiTeamDao) DaoFactory.getInstance().getDao(VepiTeamDao.class);
                            dao.save(mVepiTeam);

                            // 有新的WEPI消息加1
                            int wepiTeamMsgCount = shareds.getInt("wepiteamNum" + userId, 0) + 1;
                            shareds.edit().putInt("wepiteamNum" + userId, wepiTeamMsgCount).commit();

                            // VEPI消息数量显示
                            MessageObservable.getInstance().notifyObservers(MsgTypes.WEPITEAM_MSG, null);
                        }

                    } else if ("17".equals(action)) {
                        // 召集处理
                        try {
                            JSONArray array = new JSONArray(content);
                            JSONObject object = array.getJSONObject(0);
                            String id = object.getString("id");
                            String op = object.getString("op");
                            String text = object.getString("title");
                            object.getString("time");
                            if ("1".equals(op)) {
                                String name = "";
                                String iaction = "";
                                String icontent = "";
                                Pattern p = Pattern.compile("(.*?)<&(.*?)&>(.++)");
                                Matcher m = p.matcher(text);
                                boolean b = m.find();
                                String[] split1;
                                String[] split2;

                                if (b) {
                                    name = m.group(1);
                                    iaction = m.group(2);
                                    icontent = m.group(3);
                                } else {
                                    split1 = text.split("不参加");
                                    split2 = text.split("参加");

                                    if (split1.length > 1) {
                                        name = split1[0];
                                        iaction = "不参加";
                                        icontent = split1[1];
                                    } else if (split2.length > 1) {
                                        name = split2[0];
                                        iaction = "参加";
                                        icontent = split2[1];
                                    }
                                }

                                TogetherReplyDao.doTogetherReply(id, name, icontent, (iaction.equals("参加")) ? 1 : 2,
                                        userId);
                                DatabaseOperationsSI.countNumberByAndAppNo(userId, AppNoType.together.getValue());
                            } else {
                                DatabaseOperationsSI.countNumberByAndAppNo(userId, AppNoType.together.getValue());
                            }
                            final Response response = new Response();
                            response.setExtend("msg", request.getExtend("msg"));
                            new Thread() {

                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (Exception e1) {
                                    }
                                    MessageObservable.getInstance().notifyObservers(90022, response);
                                }

                            }.start();
                        } catch (Exception e) {
                            Log.d(TAG, "召集处理出现错误", e);
                        }

                    } else if ("12".equals(action)) {
                        DatabaseOperationsSI.countNumberByAndAppNo(userId, AppNoType.yellowpage.getValue());
                        if (!isLoadTask) {
                            isLoadTask = true;
                            processTaskPush(userId, request.getExtend("msg"));
                        }
                    } else if ("19".equals(action)) {
                        processSIAppMsgPush(content);
                    } else if ("21".equals(action)) {
                    	DatabaseOperationsSI.countNumberByAndAppNo(userId, AppNoType.survey.getValue());
                    	Response myresponse = new Response();
                    	myresponse.setExtend("msg", request.getExtend("msg"));
                    	MessageObservable.getInstance().notifyObservers(MsgTypes.SURVEY_UPDATE, myresponse);
                    } else if ("22".equals(action)) {
                    	JSONObject jsonObject = new JSONObject(content);
                    	String id = jsonObject.getString("id");
                    	Response res = new Response();
                        res.setExtend("version", id);
                        BaseSharedPreferences.getInstance(WepiApp.getApplication()).setString("UPDATE_BANNER", id);
                    } else if ("23".equals(action)) {
                        Response myresponse = new Response();
                        myresponse.setExtend("msg", request.getExtend("msg"));
                        DatabaseOperationsSI.countNumberByAndAppNo(userId, AppNoType.entnews.getValue());

                        MessageObservable.getInstance().notifyObservers(MsgTypes.ENT_NEWS_NEW_MSG, myresponse);
                    } else if ("24".equals(action)) {
                        // 会议推送

                        processMeetingPush(userId, request.getExtend("msg"));
                    } else if ("25".equals(action)) {
                    	// 订购状态变更推送
                    	processAppOrderPush(userId, content);
                    } else if ("26".equals(action)) {
                        // 送心意新消息提示

                        processBenevolence(userId, request.getExtend("msg"));
                    } else if ("27".equals(action)) {
                        // 送心意新消息提示

                        processBenevolenceTrack(userId, request.getExtend("msg"));
                    } else if ("28".equals(action)) {
                        // 工钱条
                        JSONArray array = new JSONArray(content);
                        JSONObject object = array.getJSONObject(0);
                        String op = object.getString("op");

                        Response myresponse = new Response();
                        myresponse.setExtend("msg", request.getExtend("msg"));
                        if (op != null && "0".equals(op)) {
                            DatabaseOperationsSI.countNumberByAndAppNo(userId, AppNoType.wagefunction.getValue());
                        }

                        MessageObservable.getInstance().notifyObservers(MsgTypes.WAGE_FUNCTION, myresponse);
                    } else if ("29".equals(action)) {
                        JSONArray array = new JSONArray(content);
                        JSONObject object = array.getJSONObject(0);
                        String op = object.getString("op");

                        Response myresponse = new Response();
                        myresponse.setExtend("msg", request.getExtend("msg"));
                        if (op != null && "0".equals(op)) {
                            DatabaseOperationsSI.countNumberByAndAppNo(userId, AppNoType.schedulfunction.getValue());
                        }

                        MessageObservable.getInstance().notifyObservers(MsgTypes.SCHEDUL_FUNCTION, myresponse);
                    } else if ("30".equals(action)) {
                    	// 短信支付
                    	processPaymentPush(userId, request.getExtend("msg"));
                    }else if("31".equals(action)){
                    	DatabaseOperationsSI.countNumberByAndAppNo(userId, AppListConfig.newtask.getAppNo());
                    	Response res = new Response();
                    	res.setExtend("msg", request.getExtend("msg"));
                    	MessageObservable.getInstance().notifyObservers(MsgTypes.NEW_TASK, res);
                    	//添加任务提醒
                    	processNewTaskPush(request.getExtend("msg"));
                    }
                    if (actionNum > 11 && actionNum != 13) { // 大于11且不为13时通知刷新
                        MessageObservable.getInstance().notifyObservers(MsgTypes.RED_SPOT_CHANGING, null);
                    }

                } else if (type == 3004) {
                    // SI服务推送
                    doSIPush(content, request);
                } else if (type == 2001) {
                    // 强制下线推送
                    int resultCode = Integer.parseInt(body.getString("resultcode").trim());
                    Base64.decodeString(body.getString("msg"));
                    // 强制下线
                    if (200110 == resultCode || 200112 == resultCode) { // 200110--强制下线--200112--账号在别的设备登录了，当前设备需要下线
                        Log.d(TAG, "账号必须强制下线!!!");
                        MessageObservable.getInstance().notifyObservers(MsgTypes.BE_OFF_LINE, null);

                        // 停止心跳服务
                        pendingStopHeartbeatService();
                    }
                } else if (type == 2011) {
                    if ("9".equals(action)) {
                        AnnouncementModel response = (AnnouncementModel) JsonUtil
                                        .parseJsonObj(content, AnnouncementModel.class);
                        AnnouncementLatestModel announcementLatest = new AnnouncementLatestModel();
                        announcementLatest.setCount("1");
                        announcementLatest.setData(response);

                        Response responseAnnounce = new Response();
                        responseAnnounce.setResultCode(0);
                        responseAnnounce.setResult(announcementLatest);
                        // 更新公告记录表
                        updateAnnouncement(companyId, responseAnnounce);
                        DatabaseOperationsSI.countNumberByAndAppNo(userId, AppNoType.announcement.getValue());
                        Response myresponse = new Response();
                        myresponse.setExtend("msg", request.getExtend("msg"));
                        MessageObservable.getInstance().notifyObservers(MsgTypes.ANOUNCEMENT_RECEIVENNEW_MSG, myresponse);
                    } else if ("13".equals(action)) {
                        JSONObject jsonObject = new JSONObject(content);
                        String appNo = jsonObject.getString("appNo");
                        String version = jsonObject.getString("version");
                        String updateType = jsonObject.optString("updateType");
                        String limitAppVersion = jsonObject.optString("limitAppVersion");
                        Response updateResponse = new Response();
                        updateResponse.setExtend("appNo", appNo);
                        updateResponse.setExtend("version", version);
                        if (updateType != null) {
                            updateResponse.setExtend("updateType", updateType);
                        }
                        if (limitAppVersion != null) {
                            updateResponse.setExtend("limitAppVersion", limitAppVersion);
                        }
                        MessageObservable.getInstance().notifyObservers(MsgTypes.CHECK_VERSION, updateResponse);
                    }
                } else if (type == 2003 && "45".equals(action)) {// 动态更新用户是否为企业管理员
                    JSONObject jsonObject = new JSONObject(content);
                    String isManager = jsonObject.getString("isCompanyManager");
                    if (null != isManager && !isManager.equals("")) {
                        Response response = new Response();
                        response.setExtend("isCompanyManager", isManager);
                        MessageObservable.getInstance().notifyObservers(MsgTypes.IS_COMPANY_MANAGER, response);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    
    @SuppressLint("DefaultLocale")
	private void processDissolutionCompany(final String content, final String useId
    		, final Request request){
    	final Response myresponse = new Response();
    	EntNoticeModel model = (EntNoticeModel) JsonUtil.parseJsonObj(content, EntNoticeModel.class);
    	final String removeCompanyId = model.getCompanyId();
    	final String removeCompanyName = model.getCompanyName();
    	//获取当前的企业编号
    	final String curCmpId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
    	myresponse.setExtend("companyId", removeCompanyId);
        myresponse.setExtend("companyName", removeCompanyName);
    	AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {
				
			}

			@Override
			public void onPostExecute(Object result) {
				MessageObservable.getInstance().notifyObservers(MsgTypes.REMOVE_COMPANY, myresponse);
			}

			@Override
			public void onError(Exception result) {
				
			}

			@Override
			public Object doInBackground(Object... params) {
				//解散的不是当前企业时才保存通知
				if (!curCmpId.equals(removeCompanyId)) {
					EntNoticeModel model = (EntNoticeModel) JsonUtil.parseJsonObj(content, EntNoticeModel.class);
					String requestId = UUID.randomUUID().toString();
					model.setRequestId(requestId);
					model.setRelevantUserId(request.getExtend("userId"));// 当前登录用户id
					model.setUserId(useId);
					model.setUserName(request.getExtend("userName"));
					model.setCompanyId(removeCompanyId);
					model.setCompanyName(removeCompanyName);
					model.setStatus("DISSOLUTION");
					model.setCurrentStaus("DISSOLUTION");
					model.setLastUpdateTime(String.valueOf(System.currentTimeMillis()));
					model.setHasSee("false");
					NoticeDao noticDao = (NoticeDao) DaoFactory.getInstance().getDao(NoticeDao.class);
					noticDao.save(model);
				}
				return null;
			}
    	}, request);
    	
    }
    
    private void processPaymentPush(String userId, String msg){
    	Response myresponse = new Response();
        myresponse.setExtend("msg", msg);
        MessageObservable.getInstance().notifyObservers(90039, myresponse);
        DatabaseOperationsSI.countNumberByAndAppNo(userId, AppListConfig.payment.getAppNo());
    }

    private void processBenevolence(String userId, String content) throws Exception {

        Response myresponse = new Response();
        myresponse.setExtend("msg", content);
        MessageObservable.getInstance().notifyObservers(MsgTypes.BENEVOLENCE, myresponse);

        DatabaseOperationsSI.countNumberByAndAppNo(userId, AppListConfig.benevolence.getAppNo());
    }

    private void processBenevolenceTrack(String userId, String content) throws Exception {

        Response myresponse = new Response();
        myresponse.setExtend("msg", content);
        MessageObservable.getInstance().notifyObservers(MsgTypes.BENEVOLENCE_TRACK, myresponse);
        DatabaseOperationsSI.countNumberByAndAppNo(userId, AppListConfig.benevolence_track.getAppNo());
    }

    /**
     * 应用订购消息推送
     */
    private void processAppOrderPush(String userId, String content) {
        Response orderResponse = new Response();
        orderResponse.setExtend("msg", content);
        orderResponse.setExtend("userId", userId);
        Gson gson = new GsonBuilder().create();
        Type dataType = new TypeToken<ArrayList<PushMsgModel>>() {
        }.getType();
        ArrayList<PushMsgModel> pushMsgModels = gson.fromJson(content, dataType);
        orderResponse.putList(pushMsgModels);
        MessageObservable.getInstance().notifyObservers(90032, orderResponse);
    }

    private void processMeetingPush(String userId, String content) throws Exception {

        Response myresponse = new Response();
        myresponse.setExtend("msg", content);
        MessageObservable.getInstance().notifyObservers(MsgTypes.MEETING, myresponse);

        DatabaseOperationsSI.countNumberByAndAppNo(userId, "meeting_manage");
    }

    private void comfirmContactSync() {
    	final BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
		final String preUserId = sp.getString("SP_IS_FIRST_ENTER_CONST", "");
		final String userId = sp.getString(SPConfig.LOG_USER_ID, "");
		
		AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {
				
			}

			@Override
			public void onPostExecute(Object result) {
				Response resp = (Response) result;
				boolean isDowloadSuccee  = BaseSharedPreferences.getInstance(WepiApp.getInstance()).getBoolean("CONTACT_DOWNLOAD_ISSUCCEED", false);
				//下载成功
				if(null!=resp && Config.WEPI_HTTP_STATUS == resp.getResultCode() && isDowloadSuccee){
					//有换账号
					if(!userId.equals(preUserId)){
						sp.setString("SP_IS_FIRST_ENTER_CONST", userId);
					} 
					//获取用户联系人权限
					getUserContactPermission();
				}
			}

			@Override
			public void onError(Exception result) {
				
			}

			@SuppressWarnings("deprecation")
			@Override
			public Object doInBackground(Object... params) {
				//下载申请结果
	            Request mRequest = new Request();
	            mRequest.setServiceCode(260012);
	            
				//请求
	            return ServiceFacade.App.callService(mRequest);
			}
		}, new Object());
	}
    
    //获取用户联系人权限
    private void getUserContactPermission(){
    	final BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
		final String userId = sp.getString(SPConfig.LOG_USER_ID, "");
		AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Object result) {
				Response resp = (Response) result;
				//查询成功
				if(null!=resp && Config.WEPI_HTTP_STATUS == resp.getResultCode()){
					UserInformResult model = (UserInformResult) resp.getResult();
					//可查看组织列表
					String userContactPermission = StringUtils.stringIntercept(StringUtils.arryToString(model.viewOrgAndUserIds.orgIds, ","));
					//联系人权限存到SP
					sp.setStringByUserId(userId, "USER_CONTACT_PERMISSION_BY_USERID", userContactPermission);
				}
			}

			@Override
			public void onError(Exception result) {
			}

			@Override
			public Object doInBackground(Object... params) {
				//查询参数
	            Request mRequest = new Request();
	            mRequest.setServiceCode(260030);
	            
				// 用户编号
	            String userId = sp.getString(SPConfig.LOG_USER_ID, "");
	            // 企业编号
	            String companyId = sp.getString(SPConfig.LOG_USER_COMPANY_ID, "");
	            
	            UserInfoDeatilModel model = new UserInfoDeatilModel();
	            model.setPersonId(userId);
	            model.setCompanyId(companyId);
	            mRequest.putParam(model);
				
	          //请求
	            return ServiceFacade.App.callService(mRequest);
			}
		}, new Object());
    }


    private void increaseAnnounceUnreadCount(String userId)
    {
        // +1
        BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
        synchronized (WepiApp.class)
        {
            // 校验SP推送公告时间
            long totalCountTime = sp.getLongByUserId(userId, "ANNOUNCEMNET_TOTAL_CHECK_TIME", 0L);
            long pushTime = sp.getLongByUserId(userId, "ANNOUNCEMNET_PUSH_TIME", 0L);
            sp.setLongByUserId(userId, "ANNOUNCEMNET_PUSH_TIME", System.currentTimeMillis());
            if (totalCountTime > pushTime)
            {
                // 如果接口请求时间比接收到的事件推送时间晚，则放弃+1
                return;
            }
        }
        String unreadCount = sp.getStringByUserId(userId, SPConfig.ANNOUNCEMNET_NUMBER, "0");
        int incCount = Math.max(Integer.parseInt(unreadCount) + 1, 0);
        sp.setStringByUserId(userId, SPConfig.ANNOUNCEMNET_NUMBER, "" + incCount);
        DatabaseOperationsSI.setNumberByAndAppNo(userId, AppNoType.announcement.getValue(), incCount);
    }

    /**
     * 企业公告
     */
    private void updateAnnouncement(final String companyId, final Response lastResp) {
        // 添加企业通知
        final BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
        final String userId = sp.getString(SPConfig.LOG_USER_ID, "");

        AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                Response resp = (Response) result;
                if (resp != null && Config.WEPI_HTTP_STATUS == resp.getResultCode()) {
                    // 公告消息须在拉取最大公告时间后进行Notify
                    // 避免出现通知消息比拉取到最大公告要早，导致Home.Java页面计数异常
                    if (lastResp != null && !StringUtils.isEmpty(lastResp.getExtend("msg"))) {
                        MessageObservable.getInstance().notifyObservers(MsgTypes.ANOUNCEMENT_RECEIVENNEW_MSG, lastResp);
                    }
                    MessageObservable.getInstance().notifyObservers(MsgTypes.RED_SPOT_CHANGING, null);
                }

            }

            @Override
            public void onError(Exception result) {

            }

            @SuppressWarnings("deprecation")
            @Override
            public Object doInBackground(Object... params) {
                AnnouncementRequestModel requestModel = new AnnouncementRequestModel();
                requestModel.setCompanyId(companyId);
                requestModel.setLastUpdateTime(String.valueOf(System.currentTimeMillis()));
                requestModel.setUserId(userId);

                Request req = new Request();
                req.setServiceCode(280001);
                req.putParam(requestModel);

                Response resp = ServiceFacade.App.callService(req);

                if (resp != null && Config.WEPI_HTTP_STATUS == resp.getResultCode()) {
                    AnnouncementLatestModel bean = (AnnouncementLatestModel) resp.getResult();
                    DatabaseOperationsSI.setNumberByAndAppNo(userId, AppNoType.announcement.getValue(),
                            Integer.parseInt(bean.getCount()));

                    sp.setStringByUserId(userId, SPConfig.ANNOUNCEMNET_NUMBER, bean.getCount());
                }

                return resp;
            }
        }, new Object());
    }

    private void processSIAppMsgPush(String content) {
        BaseSharedPreferences sp = BaseSharedPreferences.getInstance(WepiApp.getInstance());
        try {
            String userId = sp.getString(SPConfig.LOG_USER_ID, "");
            List<SiAppMsg> siAppMsgs = new ArrayList<SiAppMsg>();
            List<String> appNos = new ArrayList<String>();

            String actualContent = content.trim();
            if (!actualContent.startsWith("[") && !actualContent.endsWith("]")) {
                // 频繁遇到{id:\"sign\",op:1}{id:\"sign\",op:1} 需要增加[]
                actualContent = "[" + actualContent + "]";
            }

            SiAppMsg siAppMsg = null;
            JSONArray siMsgs = new JSONArray(actualContent);
            int sz = siMsgs.length();
            for (int i = 0; i < sz; i++) {
                JSONObject objCnt = siMsgs.getJSONObject(i);
                siAppMsg = new SiAppMsg(objCnt.getString("id"), objCnt.getString("op"));
                siAppMsgs.add(siAppMsg);
                appNos.add(siAppMsg.appNo);
                DatabaseOperationsSI.countNumberByAndAppNo(userId, siAppMsg.appNo);
            }

            Response response = new Response();
            response.setResult(new SiAppMsgItems(siAppMsgs));
            if (siAppMsg != null) {
                if (!siAppMsg.appNo.equals("meeting_manage")) {
                    MessageObservable.getInstance().notifyObservers(MsgTypes.SI_MSG, response);
                }
            }
            MessageObservable.getInstance().notifyObservers(MsgTypes.RED_SPOT_CHANGING, null);

        } catch (JSONException e) {
            Log.w(TAG, "获取si消息推送出错", e);
        }
    }

    private Deque<String> msgSeqQueue = new LinkedList<String>();

    private void checkMsgVail(String sequence) throws IllegalArgumentException {
        boolean isProcessed = false;
        String lastSeq = msgSeqQueue.peekLast();
        if (null != lastSeq && lastSeq.equals(sequence))
            isProcessed = true;
        else if (msgSeqQueue.contains(sequence))
            isProcessed = true;

        if (isProcessed)
            throw new IllegalArgumentException("\u8be5\u6d88\u606f\u5df2\u88ab\u5904\u7406\uff1aseq=" + sequence);

        // 防止内存泄露，超过的部分将最早的顶掉
        if (msgSeqQueue.size() > MSG_SQE_MAX_SIZE) {
            msgSeqQueue.pollFirst();
        }

        msgSeqQueue.add(sequence);
    }

    private void pendingStopHeartbeatService() {

        WepiApp app = WepiApp.getInstance();
        Intent intent = new Intent(app, AndroidHeartBeatService.class);
        intent.setAction("cn.mellerex.wepi.keepalive.PENDINGSTOP");
        app.startService(intent);
    }


	private void processNewTaskPush(String msgstr) {
		String userId = getSp().getString(SPConfig.LOG_USER_ID, "");
		String companyId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
		List<NewTaskPushModel> modelList = JsonUtil.getNewTaskPush(msgstr);
		for(int i =0;i<modelList.size();i++){
			TaskModel taskModel = new TaskModel();
			taskModel.taskId = Long.parseLong(modelList.get(i).getId());
			taskModel.taskTitle = modelList.get(i).getTitle();
			taskModel.taskEndTime = new Date(Long.parseLong(modelList.get(i).getEndTime()));
			taskModel.taskCreateTime = new Date(Long.parseLong(modelList.get(i).getCreateTime()));
			modelList.get(i).getOp();
			taskModel.companyId = companyId;
			taskModel.toUserId = userId;
			taskModel.taskDesc = "";
			TaskDao.taskMemoProcess(taskModel, "NEW_TASK_MODEL_NAME", AppListConfig.newtask.getAppName());
		}
	}

    private void processTaskPush(final String toUserId, final String msgstr) {
        Log.d(TAG, "收到任务推送");
        final TaskDao dao = (TaskDao) DaoFactory.getInstance().getDao(TaskDao.class);
        final BaseSharedPreferences pref = BaseSharedPreferences.getInstance(WepiApp.getApplication());
        final String toCmpId = pref.getString(SPConfig.LOG_USER_COMPANY_ID, "");

        AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                isLoadTask = false;
                MessageObservable.getInstance().notifyObservers(MsgTypes.RED_SPOT_CHANGING, null);
            }

            @Override
            public void onError(Exception result) {
                Log.d(TAG, String.format("为用户%s获取任务推送更新失败！！！", toUserId), result);
                isLoadTask = false;
            }

            @Override
            public Object doInBackground(Object... params) {
                Request request = genTaskSyncRequest(toUserId, pref);
                boolean isfirstLoadTask = pref
                        .getBooleanByUserId(toUserId + "_" + toCmpId, "FIRST_LOAD_TASK", true);
                request.setExtend("offset", "0");
                Response resp = ServiceFacade.App.callService(request);
                Log.d(TAG, "接收推送后请求服务器同步任务数据结果：" + resp.getResultCode());
                if (resp.getResultCode() == -1) {
                    Log.d(TAG, "请求任务数据返回异常");
                } else {
                    TaskPaginalResult taskResult = (TaskPaginalResult) resp.getResult("SYNC_RESULT");
                    Log.d(TAG,
                            String.format("推送触获取更新任务数量：%d",
                                    (taskResult != null ? taskResult.getTaskList().size() : -1)));

                    List<TaskModel> unstartTasks = new ArrayList<TaskModel>();
                    List<TaskModel> iunstartTasks = new ArrayList<TaskModel>();
                    if (taskResult != null && taskResult.getTaskList() != null) {
                        for (TaskModel t : taskResult.getTaskList()) {
                            if ("S".equals(t.status)) { // 待执行任务(不包含执行中)

                                unstartTasks.add(t);
                                if (toUserId.equals(t.toUserId.toString()) && !isfirstLoadTask) {

                                    TaskDao.taskMemoProcess(t, "TASK_MODEL_NAME", AppListConfig.task.getAppName());

                                } else {
                                    if (toUserId.equals(t.toUserId.toString()) && isfirstLoadTask && hasNoTaskMemo(pref)) {

                                        iunstartTasks.add(t);

                                    }
                                }
                            }
                        }
                    }
                    if (iunstartTasks != null && iunstartTasks.size() != 0 && isfirstLoadTask) {

                        for (int i = 0; i < iunstartTasks.size(); i++) {
                            TaskDao.taskMemoProcess(iunstartTasks.get(i), "TASK_MODEL_NAME",
                                    AppListConfig.task.getAppName());
                        }
                    }

                    TaskModel lastNewTask = null;
                    if (unstartTasks.size() > 0) { // 有未开始的
                        lastNewTask = unstartTasks.get(unstartTasks.size() - 1);
                    }

                    // 组织任务相关sp缓存
                    int unstartCounter = pref.getIntByUserId(toUserId + "_" + toCmpId, "TASK_UNSTART_COUNT", 0);
                    boolean isTaskPostInitialOnce = pref.getBooleanByUserId(toUserId + "_" + toCmpId,
                            "TASK_INITIALIZED_POST", true);
                    String syncCreateNum = resp.getExtend("SYNC_CREATE");
                    if (isTaskPostInitialOnce) {//当初次登录校验任务时进行覆盖本地任务个数
                        unstartCounter = StringUtils.asIntegerFrom(syncCreateNum, 0);
                        pref.setBooleanByUserId(toUserId + "_" + toCmpId, "TASK_INITIALIZED_POST", false);   
                    }else{//累加当前类型任务个数
                    	unstartCounter += StringUtils.asIntegerFrom(syncCreateNum, 0);
                    }
                    pref.setIntByUserId(toUserId + "_" + toCmpId, "TASK_UNSTART_COUNT", unstartCounter);

                    if (taskResult != null && !StringUtils.isEmpty(taskResult.getCurTime()))
                        pref.setStringByUserId(toUserId + "_" + toCmpId, "TASK_LAST_UPDATE_TIME",
                                taskResult.getCurTime());
                    pref.setBooleanByUserId(toUserId, "TASK_NEED_RELOAD", true); // 任务需要本地数据需要重整

                    if (lastNewTask != null) {
                        pref.setStringByUserId(toUserId + "_" + toCmpId, "TASK_LAST_TITLE",
                                lastNewTask.fromUserName + ":" + lastNewTask.taskTitle);
                        if (lastNewTask.taskCreateTime != null)
                            pref.setStringByUserId(toUserId + "_" + toCmpId, "TASK_LAST_CREATE_TIME", ""
                                    + lastNewTask.taskCreateTime.getTime());
                    }
                    // 首次加载任务标志,(下次任务加载则不提醒弹框)
                    pref.setBooleanByUserId(toUserId + "_" + toCmpId, "FIRST_LOAD_TASK", false);

                    Response response = new Response();
                    response.setResultCode(0);
                    response.setResult(taskResult);
                    response.setResult("SYNC_LAST_CREATE", lastNewTask);
                    response.setExtend("NEW_UNSTART_COUNT", "" + unstartTasks.size());
                    response.setExtend("msg", msgstr);

                    MessageObservable.getInstance().notifyObservers(MsgTypes.TASK_UPDATE, response);
                }
                return resp;
            }
        });

    }

    /**
     * 当前用户尚无任务提醒记录时返回true
     */
    private boolean hasNoTaskMemo(BaseSharedPreferences pref){
    	
    	DatabaseManager databaseManager = DatabaseManager.getInstance();
    	DaoSession session = databaseManager.getDaoSession();
    	MemoDao dao = session.getMemoDao();
    	
    	return ((dao.queryBuilder().where(MemoDao.Properties.UserAccount.eq(pref.getString(SPConfig.LOG_USER_ID, "")),
				MemoDao.Properties.Appid.eq("TASK_MODEL_NAME"))).count() > 0L) ? false : true;

		
    }
    

    private Request genTaskSyncRequest(String toUserId, BaseSharedPreferences pref) {
        Request request = new Request();
        String cmpId = pref.getString(SPConfig.LOG_USER_COMPANY_ID, "");

        String lastUpdateTime = pref.getStringByUserId(toUserId + "_" + cmpId, "TASK_LAST_UPDATE_TIME",
                "20130920000000");
        List<TaskModel> syncTasks = new ArrayList<TaskModel>();
        request.setServiceCode(460005);
        TaskPaginalQueryParams params = new TaskPaginalQueryParams(toUserId, "0", lastUpdateTime);
        params.setCompanyId(cmpId);
        // 增量拉取(不分页)
        request.putParam(params);
        request.setExtend("max", String.valueOf(Integer.MAX_VALUE));

        return request;
    }

    @SuppressWarnings("deprecation")
    private void doSIPush(final String content, Request request) {

        AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {

            }

            @Override
            public void onError(Exception result) {

            }

            @Override
            public Object doInBackground(Object... params) {
                Request req = new Request();
                req.setServiceCode(430001);
                req.setExtend("SIResult", content);
                return ServiceFacade.App.callService(req);
            }
        }, request);
    }

    
    /**
    * 邀请同事 
    */
    private void processInviteNotice(final String userId, final String companyId, final Request request) {
    	AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Object result) {
				Response resp = (Response) result;
                if (resp != null && resp.getResultCode() == Config.WEPI_HTTP_STATUS) {
                    List<EntNoticeModel> list = (List<EntNoticeModel>) resp.getResultList();
                    if (list != null && list.size() > 0) {
                        noticeContacts(list, userId, request);
                    }
                }
			}

			@Override
			public void onError(Exception result) {
			}

			@SuppressWarnings("deprecation")
			@Override
			public Object doInBackground(Object... params) {
				NoticeDao noticDao = (NoticeDao) DaoFactory.getInstance().getDao(NoticeDao.class);
                String time = NoticeUtile.getLastUpdateTime(userId, companyId, noticDao);
                Request req = new Request();
                req.setServiceCode(290002);
                EntNoticeModel model = new EntNoticeModel(userId, time);
                req.putParam(model);
                model.setCompanyId(companyId);
                return ServiceFacade.App.callService(req);
			}
    	}, request);
	}

	
	/**
	 * 邀请同事后的申请列表
	 */
	private void noticeContacts(List<EntNoticeModel> noticeList, String userId, Request request) {
		boolean pushContacts = false;
		EntNoticeModel model = new EntNoticeModel();
		for (int i = 0; i < noticeList.size(); i++) {
			if ("ACCEPTED".equals(noticeList.get(i).getStatus())) {
				pushContacts = true;
				model = noticeList.get(i);
				break;
			}
		}

		if (pushContacts) {
			String currCompId = getSp().getString(SPConfig.LOG_USER_COMPANY_ID, "");
			// 如果同意加入的企业并且当前还没有进入任何组织，则直接进入对应的组织
			if (StringUtils.isEmpty(currCompId)
					&& 1 == model.getApplyType().intValue()) {
				changeEnt(model.getCompanyId(), model.getCompanyName());
			} else {// 提示用户进入企业
				Response resp = new Response();
				resp.setResultCode(0);
				MessageObservable.getInstance().notifyObservers(MsgTypes.APPLY_OR_INVITE_MSG, resp);
			}
		} else {
			Response resp = new Response();
			resp.setResultCode(0);
			MessageObservable.getInstance().notifyObservers(MsgTypes.APPLY_OR_INVITE_MSG, resp);
		}
	}

	/**
	 * 进入被邀请加入的企业
	 */
	private void changeEnt(final String companyId, final String companyName) {

		CompanyChangeUtil.clearCompanySharedPreferences(companyId);

		CompanyDao companyDao = (CompanyDao) DaoFactory.getInstance().getDao(CompanyDao.class);

		CompanyModel model = new CompanyModel();
		model.setOrgId(companyId);
		model.setOrgName(companyName);

		companyDao.addEnterpriseInform(model, true);
		Response resp = new Response();
		resp.setResultCode(0);
		resp.setExtend("companyId", companyId);
		resp.setExtend("companyName", companyName);
		MessageObservable.getInstance().notifyObservers(MsgTypes.CHANGE_COMPANY, resp);

	}
    
    /**
     * 刷新当前企业信息
     */
    private void refreshEntInfo(final String userId, final Request request) {
        AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                Response resp = (Response) result;
                if (resp != null && resp.getResultCode() == Config.WEPI_HTTP_STATUS) {
                    CompanyModel model = (CompanyModel) resp.getResult();
                    if (model != null) {
                        ContactUpdateUtils.changeCompany(WepiApp.getInstance().getApplicationContext(), null);
                        if (model != null) {
                            BaseSharedPreferences.getInstance(WepiApp.getInstance()).setString(
                                    SPConfig.LOG_USER_COMPANY_ID, model.getOrgId());
                            BaseSharedPreferences.getInstance(WepiApp.getInstance()).setString(
                                    SPConfig.LOG_USER_COMPANY_NAME, model.getOrgName());
                            BaseSharedPreferences.getInstance(WepiApp.getInstance()).setStringByUserId(
                                    SPConfig.LOG_USER_ID, model.getUserId(), model.getUserId());
                        }
                        MessageObservable.getInstance().notifyObservers(MsgTypes.APPLY_OR_INVITE_MSG, resp);
                        //获取用户联系人权限
                        getUserContactPermission();
                    }
                }
            }

            @Override
            public void onError(Exception result) {

            }

            @SuppressWarnings("deprecation")
            @Override
            public Object doInBackground(Object... params) {
                Request req = new Request();
                req.setServiceCode(260023);
                req.setExtend("userId", getSp().getString(SPConfig.LOG_USER_ID, ""));
                req.setExtend("companyId", getSp().getString(SPConfig.LOG_USER_COMPANY_ID, ""));
                return ServiceFacade.App.callService(req);
            }
        }, request);
    }


    
    /**
     * 将自己移除某组织 
     */
	private void processRemoveNotice(final String content, final String useId, final Request request) {
		AsyncTask.getInstance().execute(new AsyncTask.TaskCallback() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(Object result) {

				Response resp = (Response) result;
				if (result != null && resp.getResultCode() == Config.WEPI_HTTP_STATUS) {
					MessageObservable.getInstance().notifyObservers(MsgTypes.RETREAT_COMPANY_MSG, resp);
				}
			}

			@Override
			public void onError(Exception result) {
			}

			@SuppressWarnings("deprecation")
			@Override
			public Object doInBackground(Object... params) {
				Request req = new Request();
				req.setServiceCode(290003);
				EntNoticeModel model = (EntNoticeModel) JsonUtil.parseJsonObj(
						content, EntNoticeModel.class);
				model.setUserId(useId);
				model.setCompanyId(model.getCompanyId());
				model.setStatus("EXIT");
				model.setCurrentStaus("EXIT");
				model.setHasSee("false");
				model.setUserName(model.getUsername());//主要用于提示
				req.putParam(model);
				return ServiceFacade.App.callService(req);
			}
		}, request);
		
	}
    
    
    BaseSharedPreferences getSp() {
        return BaseSharedPreferences.getInstance(WepiApp.getInstance());
    }
}
