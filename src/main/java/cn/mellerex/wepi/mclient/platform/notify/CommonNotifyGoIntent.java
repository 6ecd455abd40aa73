/*
 * Builds the Intents that open detail screens from notifications. One opens the do-together detail
 * activity with a model that holds only the id. The other opens the announcement web page with a
 * URL that carries the user id, a timestamp and a token. The announcement path first reads the
 * logged-in user id from preferences into a static field and then uses it in the URL.
 */
package cn.mellerex.wepi.mclient.platform.notify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import cn.mellerex.wepi.mclient.constant.NetConfig;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.announcement.AnnouncementDetailsWebsite;
import cn.mellerex.wepi.mclient.controller.dotogether.DotogetherDetailActivity;
import cn.mellerex.wepi.mclient.model.vo.DoTogetherResultModel;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.SystemUtils;

/**
 * @Target：Notify
 * @describe：通知提醒公用类
 * 
 */
public class CommonNotifyGoIntent {
    /**
     * getUserId overwrites this on each announcementIntent call; it is the empty string until that
     * first happens.
     */
    private static String userId = "";

    /**
     * Only doTogetherIntent assigns this; announcementIntent builds its own local Intent.
     */
    private static Intent intent = null;

    /**
     * Falls back to the empty string when no user id is stored, which leaves "userId=" empty in
     * the URL.
     */
    private static void getUserId(BaseSharedPreferences mSPManager) {
        userId = mSPManager.getString(SPConfig.LOG_USER_ID, "");
    }

    /*
     * 跳到微任务详细页面
     *
     * @param id:微任务id
     * @return
     */
    public static Intent doTogetherIntent(String id, Context context) {
        // Only the id is set on the model; DotogetherDetailActivity receives it under the
        // "dotogetherBean" extra.
        DoTogetherResultModel dotogetherResultModel = new DoTogetherResultModel();
        dotogetherResultModel.setId(id);
        intent = new Intent(context, DotogetherDetailActivity.class);
        intent.putExtra("dotogetherBean", dotogetherResultModel);
        return intent;
    }

    /*
     * 跳到公告提醒详细页面
     *
     * @param id:公告ID
     * @return
     */
    @SuppressLint("NewApi")
    public static Intent announcementIntent(String id, Context context, BaseSharedPreferences mSPManager) {
        getUserId(mSPManager);
        // The same timestamp feeds both the token and the t parameter, so the two must come from
        // this one value.
        long t = System.currentTimeMillis();
        String toke = SystemUtils.generateToken(t);
        String announcementId = String.valueOf(id);
        // Example: id "42", userId "u1" and t 1000 give "?id=42&userId=u1&t=1000&token=" followed
        // by the generated token.
        String announTemp = "?id=" + announcementId + "&userId=" + userId + "&t=" + t + "&token=" + toke;
        String url = NetConfig.ANNOUNCEMENT_DATAIL + announTemp;
        Intent intent = new Intent(context, AnnouncementDetailsWebsite.class);
        // The raw id goes under "notifyAnnounId" and the full URL under
        // "ANNOUNCEMENT_DETAILS_WEBVIEW_URL".
        intent.putExtra("notifyAnnounId", id);
        intent.putExtra("ANNOUNCEMENT_DETAILS_WEBVIEW_URL", url);
        return intent;
    }
}
