/*
 * Shows the logged-in user's avatar in one of two views: an image loaded from the stored logo
 * token, or a one-character text avatar over a background chosen from the stored user name.
 * Exactly one of the two views is left visible.
 */
package cn.mellerex.wepi.mclient.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;

/**
 * 用户头像（文字头像与图片头像）
 */
public class HeaderViewUtils {

    /**
     * 文字头像：中文姓名取最后一个字（如 "张三" 显示 "三"），其他取第一个字母并大写
     */
    public static void setUserHeaderText(TextView view, String realName) {
        String name = realName == null ? "" : realName.trim();
        String text = "";
        if (name.length() > 0) {
            char last = name.charAt(name.length() - 1);
            // The last character decides the rule: "张三" shows "三", while "tom lee" ends in a Latin
            // letter and shows "T".
            if (Character.UnicodeScript.of(last) == Character.UnicodeScript.HAN) {
                text = String.valueOf(last);
            } else {
                text = name.substring(0, 1).toUpperCase();
            }
        }
        view.setText(text);
    }

    /**
     * 当前登录用户的头像：有头像图片时显示图片，否则显示文字头像，背景按手机号末位选择
     *
     * @param defaultView 文字头像
     * @param picView     图片头像
     */
    public static void setupHeaderView(Context context, TextView defaultView, ImageView picView) {
        BaseSharedPreferences sp = BaseSharedPreferences.getInstance(context);
        String userId = sp.getString(SPConfig.LOG_USER_ID, "");
        // The logo is stored per user, keyed by the id saved at login.
        String logo = sp.getStringByUserId(userId, SPConfig.LOG_USER_LOGO, "");
        if (!StringUtils.isEmpty(logo)) {
            defaultView.setVisibility(View.GONE);
            picView.setVisibility(View.VISIBLE);
            ImageCacheUtil.loadImage(picView, R.drawable.icon_yellowpages_photograph_nodata,
                    R.drawable.icon_yellowpages_failure_384, FileUtils.getWepiImageDownloadUrl(logo));
        } else {
            picView.setVisibility(View.GONE);
            defaultView.setVisibility(View.VISIBLE);
            setUserHeaderText(defaultView, sp.getString(SPConfig.LOG_USER_REALNAME, ""));
            // The background comes from the LOG_USER_NAME value, not the real name used for the
            // text.
            defaultView.setBackgroundResource(ImageUtils.calcHeaderBgResId(sp.getString(SPConfig.LOG_USER_NAME, "")));
        }
    }
}
