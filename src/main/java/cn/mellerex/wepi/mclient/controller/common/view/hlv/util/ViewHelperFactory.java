/*
 * Picks a View helper by the running SDK level. create returns ViewHelper16 from Jelly Bean,
 * ViewHelper14 from Ice Cream Sandwich, and ViewHelperDefault otherwise. Callers use the result
 * only through ViewHelperDefault's methods.
 */
package cn.mellerex.wepi.mclient.controller.common.view.hlv.util;

import android.os.Build;
import android.view.View;

import cn.mellerex.wepi.mclient.controller.common.view.hlv.util.v14.ViewHelper14;
import cn.mellerex.wepi.mclient.controller.common.view.hlv.util.v16.ViewHelper16;

/**
 * 按系统版本提供 View 的滚动/动画帮助方法
 */
public class ViewHelperFactory {

    /**
     * 旧版本的实现：postOnAnimation 用 post 代替
     */
    public static class ViewHelperDefault {

        protected View view;

        public ViewHelperDefault(View view) {
            this.view = view;
        }

        /**
         * 在下一帧执行
         */
        public void postOnAnimation(Runnable action) {
            // View.post queues the action on the UI thread's message queue rather than tying it to
            // the next animation frame.
            view.post(action);
        }

        public void setScrollX(int value) {
            // Only the horizontal position changes; the current vertical scroll is passed back
            // unchanged.
            view.scrollTo(value, view.getScrollY());
        }

        public boolean isHardwareAccelerated() {
            // The fallback always reports no hardware acceleration, whatever the view's real
            // state.
            return false;
        }
    }

    public static ViewHelperDefault create(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return new ViewHelper16(view);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new ViewHelper14(view);
        }
        return new ViewHelperDefault(view);
    }
}
