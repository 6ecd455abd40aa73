/*
 * Subclass of BannerMyImgScroll for callers that pass the scroll interval as the last argument:
 * start reorders the arguments and delegates, and the two timer overrides only widen access from
 * protected to public so a hosting screen can pause and resume the carousel.
 */
package cn.mellerex.wepi.mclient.bnner;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import cn.mellerex.wepi.mclient.banner.BannerMyImgScroll;

/**
 * 旧版首页（HomeView11Fragment、HomeView12Fragment）的轮播：翻页间隔放在最后，由页面控制计时。
 */
public class MyImgScroll extends BannerMyImgScroll {

	public MyImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start(Activity activity, List<View> imgList, LinearLayout ovalLayout, int ovalLayoutId,
			int ovalLayoutItemId, int focusedId, int normalId, int scrollTime) {
		start(activity, imgList, scrollTime, ovalLayout, ovalLayoutId, ovalLayoutItemId, focusedId, normalId);
	}

	@Override
	public void startTimer() {
		super.startTimer();
	}

	@Override
	public void stopTimer() {
		super.stopTimer();
	}
}
