/*
 * Turns a pushed Response into a system notification through Notify, picking the text, model name
 * and id from the command and its payload. The "msg" extra holds two tab-separated parts. The head
 * is a JSON array whose first object has a numeric "type". The body is a JSON array whose first
 * object has "action", "content" and an optional "encode" flag that marks Base64 content. Commands
 * that WepiApp lists as not shown are dropped before any parsing. A parse error is caught and
 * printed, and no notification is posted for it.
 */
package cn.mellerex.wepi.mclient.platform.notify;

import android.content.Context;

import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.MsgTypes;
import cn.mellerex.wepi.mclient.controller.home.AppListConfig;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.utils.ArrayUtils;
import cn.mellerex.wepi.mclient.utils.Base64;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.mclient.utils.logger.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 *                   共用通知处理
 *
 */
public class CommonNotifyImpl implements INotifyController {
    private static final String TAG = "CommonNotifyImpl";

    /**
     * This handler reports -1 as its message type.
     */
    @Override
    public int getMsgType() {
        return -1;
    }

    @Override
    public void notifyHandler(Context context, int cmd, Response response) {
        // A cmd that matches any entry in the not-shown list stops all handling. A null list
        // suppresses nothing.
        boolean showNotity = true;
        int notShowNotifyMsgTypes[] = WepiApp.getInstance().getNotShowNotifyMsgTypes();
        if (notShowNotifyMsgTypes != null) {
            for (int notShowNotifyMsgType : notShowNotifyMsgTypes) {
                if (cmd == notShowNotifyMsgType) {
                    showNotity = false;
                    break;
                }
            }
        }
        if (!showNotity)
            return;
        // modelName starts empty and id starts as "0", so any branch that does not set them posts
        // with these values.
        String modelName = "";
        String id = "0";
        // The listed commands share one parsing path, ANOUNCEMENT_RECEIVENNEW_MSG has its own, and
        // every other cmd posts a generic count notification.
        switch (cmd) {
            case 90022:
            case MsgTypes.TASK_UPDATE:
            case MsgTypes.SURVEY_UPDATE:
            case MsgTypes.MEETING:
            case MsgTypes.ENT_NEWS_NEW_MSG:
            case MsgTypes.BENEVOLENCE:
            case MsgTypes.WAGE_FUNCTION:
            case MsgTypes.SCHEDUL_FUNCTION:
            case MsgTypes.BENEVOLENCE_TRACK:
            case MsgTypes.PAYMENT:
            case MsgTypes.NEW_TASK:
                try {
                    String mgs = response.getExtend("msg");
                    // A message without a tab has no msgs[1], so reading it throws and the catch
                    // below absorbs it.
                    String msgs[] = mgs.split("\\t");
                    JSONArray head = new JSONArray(msgs[0]);
                    String strType = head.getJSONObject(0).getString("type");
                    int type;
                    // A type that is not all digits becomes -1, which matches neither check below,
                    // so nothing is posted.
                    if (strType != null && strType.matches("^\\d+$")) {
                        type = Integer.parseInt(strType);
                    } else {
                        type = -1;
                    }
                    JSONArray body = new JSONArray(msgs[1]);
                    JSONObject msgobj = body.getJSONObject(0);
                    String action = msgobj.optString("action");
                    String content = msgobj.optString("content");
                    // 处理content部分
                    if (content != null && !content.equals("")) {
                        // optInt returns 0 when "encode" is absent, so only an explicit 1 triggers
                        // Base64 decoding.
                        int encode = msgobj.optInt("encode");
                        // 判断是否加密
                        if (encode == 1) {
                            content = Base64.decodeString(content);
                        }
                    }
                    // For type 1004 the content is a JSON array. Its first object supplies "title"
                    // and, for most actions, "id". The action code picks the title prefix and the
                    // model name that Notify uses as its tag.
                    if (type == 1004) {
                        JSONArray bodyArray = new JSONArray(content);
                        JSONObject object = bodyArray.getJSONObject(0);
                        String text = object.getString("title");
                        String title = null;
                        if ("17".equals(action)) {
                            // 微任务的通知
                            title = "召集:" + text;
                            // getString throws when "id" is missing, which ends this message
                            // without a notification.
                            id = object.getString("id");
                            modelName = "together";
                        } else if ("21".equals(action)) {
                            id = object.getString("id");
                            title = "调查问卷:" + text;
                            modelName = "survey";
                        } else if ("12".equals(action)) {
                            id = object.getString("id");
                            title = "任务:" + text;
                            modelName = "task";
                        } else if ("24".equals(action)) {
                            // 会议的通知
                            title = "会议管理:" + text;
                            id = object.getString("id");
                            modelName = "meeting";
                        } else if ("14".equals(action)) {
                            // 公告的通知
                            title = "公告:" + text;
                        } else if ("23".equals(action)) {
                            // 企业新闻的通知
                            title = "企业新闻:" + text;
                            id = object.getString("id");
                            // Several model names come from AppListConfig app numbers rather than
                            // literals; Notify compares against the same calls to record the id.
                            modelName = AppListConfig.entnews.getAppNo();
                        } else if ("26".equals(action)) {
                            // 爱心活动的通知
                            title = "爱心活动:" + text;
                            id = object.getString("id");
                            modelName = "benevolence";
                        } else if ("27".equals(action)) {
                            // 爱心印记的通知
                            title = "爱心印记:" + text;
                            id = object.getString("id");
                            modelName = "benevolence_track";
                        } else if ("28".equals(action)) {
                            //工资条
                            title = "工资条:" + text;
                            id = object.getString("id");
                            modelName = AppListConfig.wagefunction.getAppNo();
                        } else if ("29".equals(action)) {
                            //排班
                            title = "排班:" + text;
                            id = object.getString("id");
                            modelName = AppListConfig.schedulfunction.getAppNo();
                        } else if ("30".equals(action)) {
                            //缴费账单
                            title = "缴费:" + text;
                            id = object.getString("id");
                            modelName = AppListConfig.payment.getAppNo();
                        } else if ("31".equals(action)) {// 新任务通知
                            // The title prefix here is the configured app name rather than a fixed
                            // word.
                            title = AppListConfig.newtask.getAppName() + ":" + text;
                            id = object.getString("id");
                            modelName = AppListConfig.newtask.getAppNo();
                        }

                        // Posts a count of 1. For action "14" only the title is set, so it posts
                        // with the empty model name and id "0". The return skips the type 2011
                        // check.
                        Notify.postNotification(context, title, 1, modelName, id);
                        return;
                    }
                    // Type 2011 with action "9" reads content as one JSON object. The getString
                    // calls make userName, announcementTitle and announcementContent all required.
                    // The post goes under "announcement" with id still "0".
                    if (type == 2011 && "9".equals(action)) {
                        // 公告提醒
                        JSONObject object = new JSONObject(content);
                        String user_name = object.getString("userName");
                        String announTitle = object.getString("announcementTitle");
                        String announContent = object.getString("announcementContent");
                        Notify.postNotification(context, "公告:" + announTitle, 1, "announcement", id);
                    }
                } catch (Exception e) {
                    // Any JSON, Base64 or index failure above ends here and posts nothing.
                    e.printStackTrace();
                }
                break;
            // Announcement messages use the same head/body layout, but can also be a bare success
            // acknowledgement.
            case MsgTypes.ANOUNCEMENT_RECEIVENNEW_MSG:
                try {
                    String msg = response.getExtend("msg");
                    // An empty message is logged and dropped before any split.
                    if (StringUtils.isEmpty(msg)) {
                        Log.d(TAG, "无消息内容，中断处理");
                        return;
                    }
                    String[] msgss = msg.split("\\t");

                    // A head of "成功" is an acknowledgement, not JSON, so it returns before
                    // JSONArray parsing would throw on it.
                    if ("成功".equalsIgnoreCase(msgss[0])) {// 如果是成功的消息，忽略它
                        return;
                    }

                    JSONArray headMsg = new JSONArray(msgss[0]);
                    String strTypes = headMsg.getJSONObject(0).getString("type");
                    int types;
                    if (strTypes != null && strTypes.matches("^\\d+$")) {
                        types = Integer.parseInt(strTypes);
                    } else {
                        types = -1;
                    }

                    JSONArray bodyMsg = new JSONArray(msgss[1]);
                    JSONObject msgobjMsg = bodyMsg.getJSONObject(0);
                    String action2 = msgobjMsg.optString("action");
                    String content2 = msgobjMsg.optString("content");
                    // 处理content部分
                    if (content2 != null && !content2.equals("")) {
                        int encode2 = msgobjMsg.optInt("encode");
                        if (encode2 == 1) {
                            content2 = Base64.decodeString(content2);
                        }
                    }

                    // Type 1004 with action "14" is an announcement batch. The content may be an
                    // array of entries or a single object.
                    if (types == 1004 && "14".equals(action2)) {
                        // 公告：有撤回(op为1)时不提醒
                        Set<String> titleSets = new HashSet<String>();
                        // Content is parsed as an array only when it is non-empty and wrapped in
                        // brackets; anything else goes to the single-object path.
                        if (!StringUtils.isEmpty(content2) && content2.startsWith("[") && content2.endsWith("]")) {
                            JSONArray bodyArray = new JSONArray(content2);
                            int size = bodyArray.length();
                            String title2;
                            for (int i = 0; i < size; i++) {
                                // An entry with op "1" cancels the whole batch, even after earlier
                                // titles were collected.
                                if ("1".equals(bodyArray.getJSONObject(i).optString("op"))) {
                                    return;
                                }
                                // optString with a "" default skips untitled entries instead of
                                // throwing.
                                title2 = bodyArray.getJSONObject(i).optString("title", "");
                                if (!StringUtils.isEmpty(title2)) {
                                    // Titles are trimmed and de-duplicated by the set. id ends as
                                    // the id of the last titled entry, or "-1" if that entry has
                                    // none.
                                    titleSets.add(title2.trim());
                                    id = bodyArray.getJSONObject(i).optString("id", "-1");
                                }
                            }
                        } else {
                            // In the single-object path title, op and id are all required, because
                            // getString throws on a missing key.
                            JSONObject object = new JSONObject(content2);
                            String title2 = object.getString("title");
                            if ("1".equals(object.getString("op"))) {
                                return;
                            }
                            titleSets.add(title2);
                            id = object.getString("id");
                        }

                        // Example: titles "A", "B" and "A " give the set {A, B}. They are joined
                        // with ',' in set order and posted with count 2. An empty set gives count
                        // 0, and Notify posts nothing for that.
                        Notify.postNotification(context, "公告: " + ArrayUtils.join(new ArrayList<String>(titleSets), ','), titleSets.size(),
                                "announcement", id);
                        return;
                    }
                    // Enterprise news from this command posts with modelName still empty and id
                    // "0".
                    if (types == 1004 && "23".equals(action2)) {
                        // 企业新闻
                        JSONObject object = new JSONObject(content2);
                        String title = "企业新闻:" + object.getString("title");
                        Notify.postNotification(context, title, 1, modelName, id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Other commands fall back to the text built from the stored unread count, with an
                // empty model name and id "0".
                Notify.postNotification(context, 1, "", id);
                break;

        }
    }
}
