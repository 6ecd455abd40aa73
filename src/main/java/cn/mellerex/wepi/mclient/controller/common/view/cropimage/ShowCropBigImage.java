/*
 * Shows one image full-screen on a black background inside a PhotoView, so it can be pinched,
 * double-tapped and dragged. The image address comes from the "bigImagePath" intent extra and is
 * handed to ImageCacheUtil together with the view.
 */
package cn.mellerex.wepi.mclient.controller.common.view.cropimage;

import android.graphics.Color;
import android.view.ViewGroup;

import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.photoview.PhotoView;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;

/**
 * 查看大图（头像等）：Intent 参数 "bigImagePath" 为图片地址，可缩放
 */
public class ShowCropBigImage extends BaseActivity {

    @Override
    public void initView() {
        PhotoView photoView = new PhotoView(this);
        photoView.setBackgroundColor(Color.BLACK);
        setContentView(photoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Without the extra this is null, and null is passed on unchanged.
        String imagePath = getIntent().getStringExtra("bigImagePath");
        ImageCacheUtil.loadImage(photoView, 0, imagePath);
    }
}
