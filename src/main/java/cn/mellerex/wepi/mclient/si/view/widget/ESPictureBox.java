/*
 * Shows a bordered, five-column grid of media thumbnails built from an ImgInfo array, and opens
 * either a video player or an image preview when an item is tapped. The constructor stores the
 * hosting Activity and the array, sets the background and padding, and then calls init. init
 * builds the GridView, attaches the adapter, and installs the click listener. Both the adapter and
 * the listener read the same imgInfos array, so grid positions map directly onto array indexes.
 * When no network is available, a tap shows a toast instead of navigating.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.view.ShowImageView;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.controller.companynews.FImage;
import cn.mellerex.wepi.mclient.si.view.adapter.ESPictureBoxGridViewAdapter;
import cn.mellerex.wepi.mclient.si.view.widget.video.ESPlayVideo;
import cn.mellerex.wepi.mclient.utils.AndroidDeviceUtils;
import cn.mellerex.wepi.mclient.utils.DensityUtil;
import cn.mellerex.wepi.si.protocol.base.ImgInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片容器，里面装入图片或视频，点击图片进入图片预览或视频播放窗口
 */
public class ESPictureBox extends LinearLayout {


    /**
     * Media entries in display order; the click listener indexes this array with the tapped grid
     * position.
     */
    private ImgInfo[] imgInfos;
    private Activity caller;
    private GridView gridView;
    private ESPictureBoxGridViewAdapter gridViewAdapter;

    /**
     * 初始化
     *
     * @param context
     * @param infos   图片或视频信息
     */
    public ESPictureBox(final Context context, ImgInfo[] infos) {
        super(context);

        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        this.caller = (Activity) context;
        this.imgInfos = infos;

        // 设置背景边框
        this.setBackgroundResource(R.drawable.bg_si_photograph);
        // The spacing dimension is converted with px2dip, and the one resulting value is used as
        // padding on all four sides.
        int pading = DensityUtil.px2dip(context, context.getResources().getDimension(R.dimen.si_dip_spacing_4));
        this.setPadding(pading, pading, pading, pading);

        // init runs after imgInfos is assigned because the adapter and the click listener both
        // read it.
        init(context);
    }

    private void init(final Context context) {

        this.setGravity(Gravity.CENTER);

        gridView = new GridView(context);
        // 设置GridView的属性
        gridView.setNumColumns(5); // 每行显示5个Item
        // The grid has a fixed height taken from the si_dip_spacing_13 dimension, while its width
        // wraps its content.
        int height = (int) caller.getResources().getDimension(
                R.dimen.si_dip_spacing_13);
        LayoutParams itemParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, height);
        this.addView(gridView, itemParams);

        // 设置LinearLayout的布局
        LayoutParams layParams = new LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The box itself fills the parent's width and wraps its content vertically.
        this.setLayoutParams(layParams);

        // 加载图片数据
        gridViewAdapter = new ESPictureBoxGridViewAdapter(context, imgInfos);
        gridView.setAdapter(gridViewAdapter);
        // 添加点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The network is checked before the tapped item is examined, so offline taps open
                // neither viewer.
                if (!AndroidDeviceUtils.isNetworkAvailable(context)) {
                    WepiToastUtil.showShort(context, "网络不可用,请检查网络设置");
                } else {
                    // 点击触发的事件
                    ImgInfo info = imgInfos[position];
                    String type = info.getFileType();
                    // The comparison is case-sensitive, so a type such as "MP4" does not match
                    // here and falls through to the image branch.
                    if (type.equals("mp4") || type.equals("3gp") || type.equals("3pg") || type.equals("wmv") || type.equals("mov")) {
                        Intent intent = new Intent(context, ESPlayVideo.class);
                        // For videos, the large-image URL is passed to the player as the video
                        // address.
                        intent.putExtra("videoUrl", info.getLargeImage());
                        context.startActivity(intent);
                    } else {
                        // 点击的是图片显示图片
                        List<FImage> mIages = new ArrayList<FImage>();
                        // Only jpg, png and gif entries are collected, so if videos are mixed in,
                        // the list is shorter than imgInfos; the tapped item's index within this
                        // list is tracked separately.
                        int imageIndex = 0;
                        for (int k = 0; k < imgInfos.length; k++) {
                            ImgInfo imgInfo = imgInfos[k];
                            // The index is recorded before the entry is added, so it equals that
                            // entry's position in the filtered list; for example, with [jpg, mp4,
                            // png], tapping position 2 gives imageIndex 1.
                            if (k == position) {
                                imageIndex = mIages.size();
                            }
                            String mediatype = imgInfo.getFileType();
                            // 说明是图片
                            if (mediatype.equals("jpg") || mediatype.equals("png") || mediatype.equals("gif")) {
                                FImage fImage = new FImage();
                                fImage.setmImageKind(4);
                                fImage.setNetUrl(imgInfo.getLargeImage());
                                mIages.add(fImage);
                            }
                        }
                        Intent i = new Intent(caller, ShowImageView.class);
                        // The list is passed as a Serializable extra, which works because
                        // ArrayList implements Serializable.
                        i.putExtra("YELLOW_DE_P", (Serializable) mIages);
                        // The preview receives the index into the filtered image list.
                        i.putExtra("YELLOW_DE_PI", imageIndex);
                        caller.startActivity(i);
                    }

                }
            }
        });

    }

    /**
     * The title argument is ignored.
     */
    public void setTitle(String title) {
        // NO-OP
    }

}
