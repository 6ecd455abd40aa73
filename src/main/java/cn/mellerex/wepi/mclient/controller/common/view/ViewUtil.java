/*
 * Static helpers that apply Android resource values to views. Each one looks up a resource id
 * through the given Context's Resources and passes the resolved value to the matching View,
 * TextView or EditText setter. Padding, margins and text size are read with getInteger, so those
 * resources hold plain integers rather than dimensions.
 */
package cn.mellerex.wepi.mclient.controller.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ViewUtil {
    /**
     * 取得子View
     * @param parentView 父View
     * @param childViewId 子View的id
     * @return 子View
     */
    public static View findViewById(View parentView, int childViewId) {
        return parentView.findViewById(childViewId);
    }

    /**
     * 为Layout动态添加控件的初始化
     */
    public static View inflateView(Context context, int controlResource) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // No root is passed, so the inflated view comes back unattached and the caller must add it
        // to a parent itself.
        return inflater.inflate(controlResource, null);
    }


    /**
     * 设置背景图片
     */
    public static void setBackgroundResource(View view, int resid) {
        view.setBackgroundResource(resid);
    }

    /**
     * 设置背景颜色
     */
    public static void setBackgroundColor(Context context, View view, int color) {
        // color is a color resource id, not an ARGB value; it is resolved to the actual color
        // before being applied.
        view.setBackgroundColor(context.getResources().getColor(color));
    }

    /**
     * 设置内边距
     */
    public static void setPadding(Context context, View view, int left, int top, int right, int bottom) {
        // Each side is an integer resource id, and its stored integer is used directly as pixels
        // with no density conversion.
        int px_left = context.getResources().getInteger(left);
        int px_top = context.getResources().getInteger(top);
        int px_right = context.getResources().getInteger(right);
        int px_bottom = context.getResources().getInteger(bottom);
        view.setPadding(px_left, px_top, px_right, px_bottom);
    }

    /**
     * 设置文本颜色
     */
    public static void setTextColor(Context context, TextView textView, int color) {
        int fc_color = context.getResources().getColor(color);
        textView.setTextColor(fc_color);
    }

    /**
     * 设置文本大小
     */
    public static void setTextSize(Context context, TextView textView, int textSize) {
        // The integer resource becomes a float for setTextSize(float), which treats it as scaled
        // pixels (sp).
        float textViewSize = context.getResources().getInteger(textSize);
        textView.setTextSize(textViewSize);
    }

    /**
     * 设置文本大小
     */
    public static void setTextSize(Context context, EditText editText, int textSize) {
        float editTextSize = context.getResources().getInteger(textSize);
        editText.setTextSize(editTextSize);
    }

    /**
     * 设置文本颜色
     */
    public static void setTextColor(Context context, EditText editText, int color) {
        int fc_color = context.getResources().getColor(color);
        editText.setTextColor(fc_color);
    }

    /**
     * 设置margin
     */
    public static void setMargins(Context context, View view, LinearLayout.LayoutParams lp, int left, int top,int right
            ,int bottom) {
        int px_left = context.getResources().getInteger(left);
        int px_top = context.getResources().getInteger(top);
        int px_right = context.getResources().getInteger(right);
        int px_bottom = context.getResources().getInteger(bottom);
        // The caller's params object is changed in place and then set on the view, so the new
        // margins take effect on the view's next layout.
        lp.setMargins(px_left,px_top,px_right,px_bottom);
        view.setLayoutParams(lp);
    }

}
