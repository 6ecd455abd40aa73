/*
 * ImageView that hands all zoom and pan handling to a PhotoViewAttacher it creates for itself.
 * Every way of setting an image tells the attacher to recompute the base fit, and this also drops
 * any current zoom.
 */
package cn.mellerex.wepi.mclient.controller.common.view.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可双指缩放、双击放大、拖动的图片
 * <p>
 * 缩放由内部的 PhotoViewAttacher 处理；setScaleType 设置的是图片初始的显示方式。
 */
public class PhotoView extends ImageView {

    private final PhotoViewAttacher mAttacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        super(context, attr);
        // super is called directly because the override below would hand MATRIX to the attacher,
        // which ignores it; the view must stay in MATRIX mode for the attacher's matrix to take
        // effect.
        super.setScaleType(ScaleType.MATRIX);
        mAttacher = new PhotoViewAttacher(this);
    }

    /**
     * 是否允许缩放
     */
    public void setZoomable(boolean zoomable) {
        mAttacher.setZoomable(zoomable);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // mAttacher is still null while the ImageView superclass constructor runs, so early calls
        // from there, here and in the setters below, go to the plain ImageView.
        if (mAttacher != null) {
            mAttacher.setScaleType(scaleType);
        } else {
            super.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }
}
