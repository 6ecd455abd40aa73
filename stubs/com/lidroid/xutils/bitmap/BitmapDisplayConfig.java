// Stand-in for xUtils 2's BitmapDisplayConfig: the loading / load-failed drawables BitmapUtils.display shows.
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

/**
 * Only two drawables here; xUtils 2's also holds size and animation.
 */
public class BitmapDisplayConfig {

    private Drawable loadingDrawable;
    private Drawable loadFailedDrawable;

    public BitmapDisplayConfig() {
    }

    public Drawable getLoadingDrawable() {
        return loadingDrawable;
    }

    public void setLoadingDrawable(Drawable loadingDrawable) {
        this.loadingDrawable = loadingDrawable;
    }

    public Drawable getLoadFailedDrawable() {
        return loadFailedDrawable;
    }

    public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
        this.loadFailedDrawable = loadFailedDrawable;
    }
}
