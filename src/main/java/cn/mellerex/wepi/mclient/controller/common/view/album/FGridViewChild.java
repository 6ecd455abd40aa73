/*
 * Grid cell that shows one image or video with a check box and toggles its selection against the
 * limits held in AlbumControlView. bind fills the cell and registers it with MessageObservable, so
 * that handmsg can clear its tick; unbind removes that registration. For a video, bind also makes
 * a PNG thumbnail through MultimediaContentsTool and records its path in AlbumControlView's shared
 * maps. A click on the image or the check box runs the same toggle. The toggle refuses broken
 * images, oversized items and picks past the remaining slots, then updates the shared selection
 * and tells the PhotoAlbumViewListener.
 */
package cn.mellerex.wepi.mclient.controller.common.view.album;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.mclient.si.view.widget.photoAlbum.ImageBean;
import cn.mellerex.wepi.mclient.si.view.widget.photoAlbum.PhotoAlbumViewListener;

import java.io.File;

public class FGridViewChild extends LinearLayout implements View.OnClickListener,
        MessageObservable.itemCallbac {

    private Context mContext;
    ImageView img, imageCheck, videoMark;
    private ImageBean mBean;
    private Animation animScale;
    private int width;
    int maxSize, currentSize;
    private int mMenuLevel;

    public int getmMenuLevel() {
        return mMenuLevel;
    }

    public void setmMenuLevel(int mMenuLevel) {
        this.mMenuLevel = mMenuLevel;
    }

    private PhotoAlbumViewListener mListener;
    final int LOAD_IMAGE_BITMAP = 104;

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setCurrentSize(int currentSize) {
        this.currentSize = currentSize;
    }

    public FGridViewChild(Context context) {
        super(context);
        this.mContext = context;
    }

    public FGridViewChild(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Cell side in pixels is a third of the screen width less 5, e.g. 1080 / 3 - 5 = 355; the
        // context must be an Activity for the cast. Only this XML constructor sets width and
        // animScale; the one-argument constructor leaves them at 0 and null.
        width = ((Activity) mContext).getWindowManager().getDefaultDisplay()
                .getWidth() / 3 - 5;
        // Scales from nothing to full size about the centre over one second; bind applies it to
        // the video badge.
        animScale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animScale.setDuration(1000);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only once inflation has finished, and bind relies on these fields
        // being set.
        imageCheck = (ImageView) findViewById(R.id.image_check);
        img = (ImageView) findViewById(R.id.img);
        videoMark = (ImageView) findViewById(R.id.show_video_mark);

        imageCheck.setBackgroundResource(R.drawable.checkbox_pictures_default);
        imageCheck.setOnClickListener(this);
        img.setOnClickListener(this);
    }

    public void bind(ImageBean bean, PhotoAlbumViewListener listener, int position) {

        mBean = bean;
        mListener = listener;
        videoMark.setVisibility(View.GONE);
        // Each bind adds a registration and each unbind removes one occurrence, so the
        // registrations balance only when every bind is paired with an unbind.
        MessageObservable.getInstance().attach(this);
        if (bean.getType().equalsIgnoreCase("video")) {
            // A video's thumbnail path is first the video file; once the cached PNG exists, the
            // bean is switched to it and the shared maps entry at row mMenuLevel, item position is
            // updated, so mMenuLevel must be set before bind.
            String temp = MultimediaContentsTool.subFileName(bean.getThumPath());
            boolean ifSuccess = MultimediaContentsTool.createVideoFile(bean.getThumPath(), temp);
            if (ifSuccess) {
                mBean.setThumPath(temp);
                AlbumControlView.changMaps(mMenuLevel, position, temp);
            }
            videoMark.setImageResource(R.drawable.icon_video_big);
            videoMark.setVisibility(View.VISIBLE);
            videoMark.setAnimation(animScale);
        }
        File file = new File(bean.getThumPath());
        img.setTag(position);
        // pic_list_default_no is passed here, and checkImageSwitch later treats that drawable as
        // the sign of a broken item.
        ImageCacheUtil.loadImage(img, R.drawable.bg_video, R.drawable.pic_list_default_no, width, width, file, position);
        // Forces the image square at the computed width.
        LayoutParams lp = (LayoutParams) img
                .getLayoutParams();
        lp.height = width;
        lp.width = width;
        img.setLayoutParams(lp);
        // Recycled cells must show the new bean's state, so the box is set from the bean's flag on
        // every bind.
        if (bean.isIfSelect()) {
            imageCheck.setBackgroundResource(R.drawable.checkbox_pictures_pressed);
        } else {
            imageCheck.setBackgroundResource(R.drawable.checkbox_pictures_default);
        }
        imageCheck.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img:
                checkImageSwitch();
                break;
            case R.id.image_check:
                checkImageSwitch();
                break;
        }
    }

    private void checkImageSwitch() {
        // A cell whose current drawable shares its constant state with pic_list_default_no counts
        // as broken and cannot be toggled, whether selecting or deselecting.
        if (img.getDrawable().getCurrent().getConstantState() == mContext
                .getResources().getDrawable(R.drawable.pic_list_default_no)
                .getConstantState()) {
            WepiToastUtil.showShort(mContext, "此图片已损坏");
            return;
        }
        // The size check is in bytes and also applies when deselecting; the message shows the
        // limit in whole MB, e.g. 20971520 / 1024 / 1024 = 20.
        if (mBean.getSize() > AlbumControlView.meltimediaSize) {
            WepiToastUtil.showShort(mContext, "附件大小不能超过"
                    + (AlbumControlView.meltimediaSize / 1024 / 1024) + "M");
            return;
        }
        if (!mBean.isIfSelect()) {
            int selNumber = 0;
            if (AlbumControlView.getSelectChildsPath() != null) {
                selNumber = AlbumControlView.getSelectChildsPath().size();
            }
            // Remaining slots are maxSize - currentSize; with maxSize 5 and currentSize 2, the
            // third pick is allowed and the fourth is refused. The toast shows maxSize, not the
            // remaining count.
            if (selNumber >= (maxSize - currentSize)) {
                WepiToastUtil.showShort(mContext, "图片个数已达到最大(最大值："
                        + (maxSize) + ")");
                return;
            }
            AlbumControlView.addSelChildPath(mBean);
            mBean.setIfSelect(true);
            // The listener is told through delImage both when selecting and when deselecting.
            mListener.delImage(mBean);
            imageCheck
                    .setBackgroundResource(R.drawable.checkbox_pictures_pressed);
        } else {
            AlbumControlView.removeSelChildPath(mBean);
            mBean.setIfSelect(false);
            mListener.delImage(mBean);
            imageCheck.setBackgroundResource(R.drawable.checkbox_pictures_default);
        }
    }

    @Override
    public void handmsg(String path) {
        // On a matching path, this clears only the cell's flag and box; the shared selection list
        // is left as it is.
        if (path.equals(mBean.getPath())) {
            mBean.setIfSelect(false);
            imageCheck.setBackgroundResource(R.drawable.checkbox_pictures_default);
        }
    }

    public void unbind() {
        MessageObservable.getInstance().detach(this);
    }
}
