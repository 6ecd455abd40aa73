/*
 * List adapter that draws one row per map in its data source, with the map's key as the row name,
 * its first item as the cover and a count of all its items. A video cover gets a PNG thumbnail
 * through MultimediaContentsTool, and the new path is written back into AlbumControlView's shared
 * maps by row position. That position matches because AlbumControlView passes this same list to
 * setmDataSource. Tapping a row calls the MultimedMenuOnClick given at construction with that
 * row's map and position.
 */
package cn.mellerex.wepi.mclient.controller.common.view.album;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.mclient.si.view.widget.photoAlbum.ImageBean;

import java.io.File;
import java.util.List;
import java.util.Map;

public class FListViewAdapter extends BaseAdapter {

    private List<Map<String, List<ImageBean>>> mDataSource;    // list集合
    private Context mContext;
    /**
     * Row views are cached in the convertView tag so that recycled rows skip findViewById.
     */
    class Holder {
        ImageView multimeIv, videoIv;// 图标
        TextView nameTv, numberTv;    // 目录名、数量
        LinearLayout menuListRlyt;    // 父容器
    }

    /**
     * Holds the holder of the row last drawn; getView reassigns it on every call.
     */
    private Holder mHolder = null;
    private MultimedMenuOnClick mOnClick;
    private Animation animScale;

    public FListViewAdapter(Activity context, MultimedMenuOnClick onclick) {
        this.mContext = context;
        this.mOnClick = onclick;
        // Half-second scale from the centre, applied to the cover and the video badge.
        animScale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animScale.setDuration(500);
    }

    public void setmDataSource(List<Map<String, List<ImageBean>>> mDataSource) {
        this.mDataSource = mDataSource;
    }

    @Override
    public int getCount() {
        // A null source counts as zero rows, so getView and getItem are not reached before
        // setmDataSource.
        return mDataSource == null ? 0 : mDataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            mHolder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.contro_album_list_adapter, null);
            mHolder.multimeIv = (ImageView) convertView
                    .findViewById(R.id.menu_image_iv);
            mHolder.nameTv = (TextView) convertView
                    .findViewById(R.id.menu_name_tv);
            mHolder.numberTv = (TextView) convertView
                    .findViewById(R.id.menu_number_tv);
            mHolder.menuListRlyt = (LinearLayout) convertView
                    .findViewById(R.id.menu_list_rlyt);
            mHolder.videoIv = (ImageView) convertView.findViewById(R.id.video_mark);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }
        // An empty or null map is shown as a blank row.
        Map<String, List<ImageBean>> imageBeanMap = mDataSource.get(position);
        String key = "";
        List<ImageBean> imageList = null;
        if (imageBeanMap != null && imageBeanMap.size() != 0) {
            // If a map has several keys, the last one iterated wins.
            for (String imageBeanKey : imageBeanMap.keySet()) {
                key = imageBeanKey;
                imageList = imageBeanMap.get(imageBeanKey);
            }
        } else {
            mHolder.nameTv.setText("");
            mHolder.numberTv.setText("");
            mHolder.videoIv.setVisibility(View.GONE);
            mHolder.multimeIv.setImageResource(R.drawable.pic_list_default);
            mHolder.menuListRlyt.setOnClickListener(null);
            return convertView;
        }
        try {
            // Reset first because the row may be a recycled one that showed a video.
            mHolder.videoIv.setVisibility(View.GONE);
            // An empty item list throws here; the catch below prints the exception and the row is
            // returned partly filled.
            if (imageList.get(0).getType().equalsIgnoreCase("video")) {
                String temp = MultimediaContentsTool.subFileName(imageList.get(0).getThumPath());
                boolean ifSuccess = MultimediaContentsTool.createVideoFile(imageList.get(0).getThumPath(), temp);
                if (ifSuccess) {
                    imageList.get(0).setThumPath(temp);
                    // The row position doubles as the index into AlbumControlView's maps, and item
                    // 0 is the cover.
                    AlbumControlView.changMaps(position, 0, temp);
                }
                mHolder.videoIv.setVisibility(View.VISIBLE);
                mHolder.videoIv.setAnimation(animScale);
            }

            File file = new File(imageList.get(0).getThumPath());
            mHolder.multimeIv.setTag(position);
            // Requests the cover widthValue pixels square, passing pic_list_default and
            // pic_list_default_no as the two drawables.
            ImageCacheUtil.loadImage(mHolder.multimeIv, R.drawable.pic_list_default, R.drawable.pic_list_default_no,
                    widthValue, widthValue, file, position);
            mHolder.nameTv.setText(key);
            mHolder.multimeIv.setAnimation(animScale);
            // The count string resource is formatted with the item total as a string, e.g. "12"
            // for twelve items.
            mHolder.numberTv.setText(String.format(
                    mContext.getString(R.string.multimedia_controls_number), String.valueOf(imageList.size())));

            mHolder.menuListRlyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map is read again at click time, and the position is passed as
                    // menuLevel.
                    mOnClick.onclickMultimeMenu(mDataSource.get(position), position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Cover size in pixels; its initializer runs at construction, so it is set before any getView
     * call even though it is declared below getView.
     */
    private int widthValue = 114;

    public interface MultimedMenuOnClick {
        void onclickMultimeMenu(Map<String, List<ImageBean>> imageBeans, int menuLevel);
    }
}
