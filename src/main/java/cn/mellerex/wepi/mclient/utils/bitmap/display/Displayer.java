package cn.mellerex.wepi.mclient.utils.bitmap.display;

import android.graphics.Bitmap;
import android.view.View;

import cn.mellerex.wepi.mclient.utils.bitmap.core.BitmapDisplayConfig;

/**
 * 用于显示控件加载基本逻辑
 *
 */
public interface Displayer {
	/**
	 * 加载成功信息
	 * @param image 显示图片的控件
	 * @param data 显示的数据
	 * @param configs 额外的配置
	 */
	void loadCompletedisplay(View image, Bitmap data, BitmapDisplayConfig configs);

    /**
     * 加载失败显示
     * @param image 显示图片的控件
     * @param drawable 失败时显示的图片
     */
	void loadFailDisplay(View image, Bitmap drawable);
}
