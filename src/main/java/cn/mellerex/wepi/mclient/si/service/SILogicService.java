/*
 * Handles two kinds of request: it turns pushed SI message JSON into calendar memos or stored
 * notification cards, and it asks SIApi to validate an app id. For a push, execute hands the
 * request to dealSiPushMessage. That method parses the JSON, reads the logged-in user id once,
 * then branches on each item's type. SCHEDULE items go through setRemind, which builds an AddMemo.
 * NOTIFICATION items are first saved with a fresh card id by saveMsgToDb, then dealPushMsgCard
 * runs, and finally observers of SI_MSG are notified. Any exception is caught once around the
 * whole loop, so a failing item also drops every item after it.
 */
package cn.mellerex.wepi.mclient.si.service;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.MsgTypes;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.ServiceCodes;
import cn.mellerex.wepi.mclient.dao.DaoFactory;
import cn.mellerex.wepi.mclient.framework.service.SpecialService;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.si.AddMemo;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.si.api.SIApi;
import cn.mellerex.wepi.mclient.si.entity.SICardDetail;
import cn.mellerex.wepi.mclient.si.entity.SIMessageRoot;
import cn.mellerex.wepi.mclient.si.entity.SIValModel;
import cn.mellerex.wepi.mclient.si.entity.SiAppInfo;
import cn.mellerex.wepi.mclient.si.entity.SiMessage;
import cn.mellerex.wepi.mclient.si.manager.SIDao;
import cn.mellerex.wepi.mclient.si.manager.SiAppManager;
import cn.mellerex.wepi.mclient.utils.JsonUtil;
import cn.mellerex.wepi.mclient.utils.MessageObservable;
import cn.mellerex.wepi.mclient.utils.MyLog;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.security.MD5;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SILogicService implements SpecialService {

	@Override
    public void init(Map<String, String> params) {

    }

    @Override
    public Response execute(Request request) {
        // Service code 430001 is compared as a literal; after handling the push it falls through
        // to the null return below.
        if (request.getServiceCode() == 430001){
            dealSiPushMessage(request);
        }else if(request.getServiceCode() == ServiceCodes.SI_VAL_HTML5_NATIVEAPP){
        	SIApi api = new SIApi();
	        long currentTimeMillis = System.currentTimeMillis();
	        String appid = request.getExtend("appid");
	        // The signature is the MD5 of the app id with the current milliseconds appended, e.g.
	        // appid "a1" at time 1000 hashes "a11000". The same timestamp value is also passed to
	        // getSIIdentifi.
	        String md5 = MD5.digestByMd5((appid+currentTimeMillis).getBytes());
	        return api.getSIIdentifi(appid,md5,currentTimeMillis,SIValModel.class);
        }
        // Returned for the push code and for any code not matched above.
        return null;
    }

    private void dealSiPushMessage(Request request) {
        String content = (String) request.getExtend("SIResult");
        MyLog.info(getClass(), "SI推送内容：" + content);
        try {
            SIMessageRoot siMessageRoot = (SIMessageRoot) JsonUtil.parseJsonObj(
                    content, SIMessageRoot.class);
            if (siMessageRoot == null) {
                MyLog.error(getClass(), "解释SI推送JSON出错");
                return;
            }
            List<SIMessageRoot.SIMessageRootData> datas = siMessageRoot.getData();
            if (datas == null || datas.size() == 0) {
                MyLog.error(getClass(), "SI推送的具体内容为空");
                return;
            }
            // Read once for all items; it defaults to "0" when no user id is stored.
            String userId = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_ID, "0");
            for (SIMessageRoot.SIMessageRootData data : datas) {
                SiMessage siMessage = new SiMessage();
                siMessage.setAppId(siMessageRoot.getAppId());
                // Null entries are skipped, and the SiMessage created just above is discarded for
                // them.
                if (data == null) {
                    continue;
                }
                siMessage.setAction(data.getAction());
                siMessage.setType(data.getType());
                siMessage.setValue(data.getValue());
                siMessage.setTitle(data.getTitle());
                if ("SCHEDULE".equals(data.getType())) {
                    // An empty remind value means no reminder. Otherwise it is parsed as epoch
                    // milliseconds, and a non-numeric value throws into the catch below, which
                    // ends the whole loop.
                    Date remindTime = StringUtils.isEmpty(data.getRemind()) ? null
                            : new Date(Long.valueOf(data.getRemind()));
                    setRemind(data, remindTime, siMessage,siMessageRoot.getAppId(),userId);
                } else if ("NOTIFICATION".equals(data.getType())) {
                    // Must run before dealPushMsgCard, which reads the card id set here.
                    saveMsgToDb(userId,siMessage);
                    dealPushMsgCard(siMessage);
                    Response response= new Response();
                    response.setResult(siMessage);
                    // Observers of event SI_MSG receive the SiMessage, already carrying its card
                    // id.
                    MessageObservable.getInstance().notifyObservers(MsgTypes.SI_MSG, response);
                }
            }
        } catch (Exception e) {
            // Failures are only printed, and execute still returns null, so the caller gets no
            // signal.
            e.printStackTrace();
        }
    }

    private void saveMsgToDb(String userId,SiMessage siMessage) {
        SIDao siDao = (SIDao) DaoFactory.getInstance().getDao(SIDao.class);
        
        // A random UUID is made for each message, so two identical pushes get distinct cards. The
        // id is stored on the message as well as passed to the insert.
        String cardId = UUID.randomUUID().toString();
        siMessage.setCardId(cardId);
        siDao.insertMsgCardInfo(userId, siMessage,cardId);
    }

    /**
     * Builds one card detail from the message's action, title, value lines and card id, and a
     * one-line summary from the first value line, then calls countNumberByAndAppNo with the
     * current user and the message's app id. The value list must be non-null, because the first
     * loop reads its size before the later null check.
     */
    public void dealPushMsgCard(SiMessage siMessage) {
        List<SICardDetail> detailList = new ArrayList<SICardDetail>();
        SICardDetail detailModule = new SICardDetail();
        detailModule.setAction(siMessage.getAction());
        detailModule.setTitle(siMessage.getTitle());
        // Each value line is followed by CRLF, e.g. ["A","B"] gives "A\r\nB\r\n".
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < siMessage.getValue().size(); i++) {
            buffer.append(siMessage.getValue().get(i) + "\r\n");
        }
        detailModule.setContent(buffer.toString());
        // When called from dealSiPushMessage, this is the UUID that saveMsgToDb set.
        detailModule.setCardId((String) siMessage.getCardId());
        detailList.add(detailModule);

        String userId = BaseSharedPreferences.getInstance(
                WepiApp.getApplication()).getString(
                SPConfig.LOG_USER_ID, "0");
        List<String> value = siMessage.getValue();
        StringBuffer sbf = new StringBuffer();
        if (value != null && value.size() > 0) {
            String str0 = value.get(0);
            // Keeps only the text after the first ASCII or full-width colon, e.g. title "Meeting"
            // and "Room: 3" give "Meeting: 3". With nothing after the colon, the text after it is
            // empty.
            if (str0 != null
                    && (str0.contains(":") || str0.contains("："))) {
                if (str0.contains(":")) {
                    // When both kinds of colon occur, the ASCII one wins. With several colons,
                    // only the piece between the first and second is kept, e.g. "a:b:c" gives "b".
                    sbf.append(siMessage.getTitle() + ":" + str0.split(":", -1)[1]);
                } else if(str0.contains("：")){
                    sbf.append(siMessage.getTitle() + ":" + str0.split("：", -1)[1]);
                }
            } else {
                // Also reached when str0 is null, which gives the title followed by ":null".
                sbf.append(siMessage.getTitle() + ":" + str0);
            }
        }

        DatabaseOperationsSI.countNumberByAndAppNo(userId, siMessage.getAppId());
    }
// 添加新的拆分日程
    private void setRemind(SIMessageRoot.SIMessageRootData data, Date remindTime,
            SiMessage siMessage,String appId,String userId) {
        // The schedule is a comma-separated list of epoch milliseconds. The first entry is the
        // start, an optional second entry is the end, and further entries are ignored; e.g.
        // "1000,5000" gives start 1000 and end 5000.
        String schedule = data.getSchedule();
        if (StringUtils.isEmpty(schedule)) {
            return;
        }
        String[] sches = schedule.split(",");
        if (sches == null || sches.length < 1) {
            return;
        }
        // Without value lines nothing is created, since the first value line is passed to AddMemo.
        if (data.getValue() == null || data.getValue().size() <= 0) {
            return;
        }
        // May be null, in which case the memo gets no app name.
        SiAppInfo siAppInfo = SiAppManager.getSiAppInfo(WepiApp.getApplication(), appId);
        StringBuffer remarkSb = new StringBuffer();
        for (int i = 0; i < data.getValue().size(); i++) {
            remarkSb.append(data.getValue().get(i) + "\r\n");
        }
        Date endDate = null;
        if (sches.length >= 2) {
            endDate = new Date(Long.valueOf(sches[1]));
        }
        // Constructing AddMemo is the whole effect here; the instance is not kept.
        new AddMemo(WepiApp.getApplication(), data.getValue().get(0), new Date(
                Long.valueOf(sches[0])), endDate,remindTime, null, remarkSb
                .toString(), userId, false, siAppInfo == null ? null
                : siAppInfo.getAppName(),appId,data.getAction());
    }

}
