/*
 * Puts text on the system clipboard as a plain-text clip with no label; if no clipboard service is
 * returned, the call does nothing.
 */
package cn.mellerex.wepi.mclient.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板工具类
 */
public class ClipboardUtils {

    /**
     * 复制文字到剪贴板
     */
    public static void setText2Clipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}
