package cn.mellerex.wepi.mclient.controller;

import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * 图片加载代理：由持有 BitmapUtils 的界面或适配器实现
 */
public interface BitmapUtilsDelegate {

    /**
     * 初始化 BitmapUtils 与默认显示配置
     */
    public void initBitmapUtils();

    /**
     * 加载图片到 view；config 为 null 时使用默认配置
     */
    public void displayWithBitmapUtils(ImageView view, String url, BitmapDisplayConfig config);
}
