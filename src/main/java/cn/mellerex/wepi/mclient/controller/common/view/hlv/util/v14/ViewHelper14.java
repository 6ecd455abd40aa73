/*
 * Forwards the horizontal scroll offset and the hardware-acceleration query straight to the
 * wrapped View's own methods, replacing what ViewHelperFactory.ViewHelperDefault does for them;
 * other calls keep the inherited behavior.
 */
package cn.mellerex.wepi.mclient.controller.common.view.hlv.util.v14;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import cn.mellerex.wepi.mclient.controller.common.view.hlv.util.ViewHelperFactory;

public class ViewHelper14 extends ViewHelperFactory.ViewHelperDefault {

    public ViewHelper14(View view) {
        super(view);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setScrollX(int value) {
        view.setScrollX(value);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean isHardwareAccelerated() {
        return view.isHardwareAccelerated();
    }

}
