/*
 * Extends ViewHelper14 by handing postOnAnimation to the wrapped View, which runs the runnable on
 * the next animation frame; scroll and acceleration calls stay as ViewHelper14 defines them.
 */
package cn.mellerex.wepi.mclient.controller.common.view.hlv.util.v16;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import cn.mellerex.wepi.mclient.controller.common.view.hlv.util.v14.ViewHelper14;

public class ViewHelper16 extends ViewHelper14 {

    public ViewHelper16(View view) {
        super(view);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void postOnAnimation(Runnable action) {
        view.postOnAnimation(action);
    }

}
