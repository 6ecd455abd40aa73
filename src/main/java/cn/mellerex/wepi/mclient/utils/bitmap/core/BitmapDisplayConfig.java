package cn.mellerex.wepi.mclient.utils.bitmap.core;

/**
 * 图片显示时的额外配置，由调用处传给 {@link cn.mellerex.wepi.mclient.utils.bitmap.display.Displayer}
 */
public class BitmapDisplayConfig {
}
