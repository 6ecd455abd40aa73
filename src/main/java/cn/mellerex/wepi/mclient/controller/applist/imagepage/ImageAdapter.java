package cn.mellerex.wepi.mclient.controller.applist.imagepage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用详情的截图缩略图（Gallery）适配器。
 * 截图地址为相对地址时，接在该应用的图片目录（WepiApp.getIconSiPath(appNo)）之后。
 */
public class ImageAdapter extends BaseAdapter {

    private final Context mContext;
    private final String mAppNo;
    private List<String> mImageUrls = new ArrayList<String>();

    public ImageAdapter(Context context, String appNo) {
        this.mContext = context;
        this.mAppNo = appNo;
    }

    public void setImageUrls(List<String> imageUrls) {
        // Null is treated as an empty list, so getCount never sees null. The list is kept as
        // given, not copied.
        mImageUrls = imageUrls != null ? imageUrls : new ArrayList<String>();
        notifyDataSetChanged();
    }

    /**
     * 截图的完整地址
     */
    static String fullImageUrl(String appNo, String url) {
        // Absolute http/https addresses and null pass through unchanged. A relative "a.jpg"
        // becomes getIconSiPath(appNo) + "a.jpg".
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return WepiApp.getInstance().getIconSiPath(appNo) + url;
    }

    @Override
    public int getCount() {
        return mImageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return mImageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A recycled view is reused only if it is already an ImageView.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);
            // Gallery.LayoutParams because the parent is a Gallery. The width is fixed from a
            // dimension and the height fills the parent.
            imageView.setLayoutParams(new Gallery.LayoutParams(
                    mContext.getResources().getDimensionPixelSize(R.dimen.app_poster_thumb_width),
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        ImageCacheUtil.loadImage(imageView, R.drawable.pic_default, fullImageUrl(mAppNo, mImageUrls.get(position)));
        return imageView;
    }
}
