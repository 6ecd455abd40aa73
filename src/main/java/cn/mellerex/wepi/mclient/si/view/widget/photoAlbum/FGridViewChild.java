/*
 * Shows one album cell, an image or video thumbnail with a checkbox, and toggles its selection
 * when either is tapped. onFinishInflate must run before bind, because bind uses the child views
 * it finds. bind loads the thumbnail (for a video, a PNG made by MultimediaContentsTool), makes
 * the image a square one third of the screen wide, and registers with the MessageObservable
 * singleton so that handmsg can clear the check when a matching path is broadcast. Selection lives
 * in the ImageBean's flag and in ESMultimediaContentsView's shared selection list, and
 * checkImageSwitch keeps both in step with the checkbox.
 */
package cn.mellerex.wepi.mclient.si.view.widget.photoAlbum;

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
import cn.mellerex.wepi.mclient.si.view.widget.ESMultimediaContentsView;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;

import java.io.File;

public class FGridViewChild extends LinearLayout implements View.OnClickListener, MessageObservable.itemCallbac{
	
	/**
	 * Passed as the first index to ESMultimediaContentsView.changMaps, with the cell's position as
	 * the second.
	 */
	private int mMenuLevel;//菜单层级
	ImageView imageCheck,videoMark;
	ImageView img;
	private Context mContext;
	private ImageBean mBean;
	/**
	 * maxSize is the selection cap and currentSize the count already taken, so a cell may add a
	 * selection only while the shared selection count is below maxSize - currentSize.
	 */
	int maxSize,currentSize;
	private int width;
	final int LOAD_IMAGE_BITMAP = 104;
	private Animation  animScale;
	private PhotoAlbumViewListener mListener;//添加照片时的回调处理
	public FGridViewChild(Context context) {
		super(context);
		mContext = context;
	}
	public FGridViewChild(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
		// Cell side in pixels: one third of the display width less 5, e.g. a 1080-wide screen
		// gives 360 - 5 = 355. It is set only in this constructor, which is the one used when
		// inflating from XML.
		width = (((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth())/3-5;
		// Grows from nothing to full size around the view's centre over 1000 ms; the thumbnail and
		// the video mark share this instance.
		animScale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animScale.setDuration(1000);
	}
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
	public void setCurrentSize(int currentSize) {
		this.currentSize = currentSize;
	}
	public int getmMenuLevel() {
		return mMenuLevel;
	}
	public void setmMenuLevel(int mMenuLevel) {
		this.mMenuLevel = mMenuLevel;
	}
	
	/**
	 * Looks up the checkbox, image and video mark, and makes both the checkbox and the image route
	 * taps to onClick.
	 */
	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageCheck = (ImageView) findViewById(R.id.image_check);
        img = (ImageView) findViewById(R.id.img);
        videoMark = (ImageView) findViewById(R.id.show_video_mark);
        imageCheck.setBackgroundResource(R.drawable.checkbox_pictures_default);
        imageCheck.setOnClickListener(this);
        img.setOnClickListener(this);
    }
	/**
	 * Called each time the cell is shown, so it resets the video mark and the checkbox from the
	 * bean instead of keeping what a previous bean left.
	 */
	public void bind(ImageBean mBean, PhotoAlbumViewListener  listener , int position) {
		this.mBean = mBean;
		this.mListener = listener;
		videoMark.setVisibility(View.GONE);
		// Each call adds this view to the singleton's list again, so it must be balanced by
		// unbind.
		MessageObservable.getInstance().attach(this);
		if (mBean.getType().equalsIgnoreCase("video")) {
			String temp = MultimediaContentsTool.subFileName(mBean.getThumPath());
			// createVideoFile also returns true when the PNG already exists, so a cached thumbnail
			// still replaces the video path in the bean and, through changMaps, in the shared
			// maps.
			if (MultimediaContentsTool.createVideoFile(mBean.getThumPath(),temp)) {
				this.mBean.setThumPath(temp);
				ESMultimediaContentsView.changMaps(mMenuLevel, position, temp);
			}
			videoMark.setImageResource(R.drawable.icon_video_big);
			videoMark.setVisibility(View.VISIBLE);
			videoMark.setAnimation(animScale);
		}
		File file = new File(mBean.getThumPath());
		// pic_list_default is shown while loading and pic_list_default_no if loading fails;
		// checkImageSwitch later compares against that failure drawable.
		ImageCacheUtil.loadImage(img, R.drawable.pic_list_default, R.drawable.pic_list_default_no, file);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img.getLayoutParams();
		lp.height = width;
		lp.width = width;
		img.setLayoutParams(lp);
		if (mBean.isIfSelect()) {
			imageCheck.setBackgroundResource(R.drawable.checkbox_pictures_pressed);
		} else{
			imageCheck.setBackgroundResource(R.drawable.checkbox_pictures_default);
		}
		img.setAnimation(animScale);
		imageCheck.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Taps on the image and on the checkbox have the same effect.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img:
			checkImageSwitch();
			break;
		case R.id.image_check:
			checkImageSwitch();
			break;

		default:
			break;
		}
	}
	
	private void checkImageSwitch() {
		// Checks in order: failed image, file too large, cap reached, then toggle. The
		// constant-state comparison detects that the failure placeholder is showing.
		if(img.getDrawable().getCurrent().getConstantState()==mContext.getResources().getDrawable(R.drawable.pic_list_default_no).getConstantState()){
			WepiToastUtil.showShort(mContext,"此图片已损坏");
		} else if(mBean.getSize()>ESMultimediaContentsView.meltimediaSize) {
			// meltimediaSize is divided by 1024 twice to show megabytes with integer division,
			// e.g. 10485760 bytes shows as 10.
			WepiToastUtil.showShort(mContext,"附件大小不能超过"+ESMultimediaContentsView.meltimediaSize/1024/1024+"M");
		} else if (!mBean.isIfSelect()) {
			int selNumber = 0;
			// A null selection list counts as zero selected.
			if (ESMultimediaContentsView.getSelectChildsPath() != null) {
				selNumber = ESMultimediaContentsView.getSelectChildsPath().size();
			}
			// E.g. maxSize 9 and currentSize 3 leave 6 free slots, so the seventh selection is
			// refused with the toast.
			if (selNumber>=(maxSize-currentSize)) {
				WepiToastUtil.showShort(mContext,"图片个数已达到最大(最大值："+maxSize+")");
			} else {
				ESMultimediaContentsView.addSelChildPath(mBean);
				mBean.setIfSelect(true);
				// delImage is called after both selecting and deselecting, once the bean's flag
				// has been updated.
				mListener.delImage(mBean);
				imageCheck.setBackgroundResource(R.drawable.checkbox_pictures_pressed);
			}
		} else {
			ESMultimediaContentsView.removeSelChildPath(mBean);
			mBean.setIfSelect(false);
			mListener.delImage(mBean);
			imageCheck.setBackgroundResource(R.drawable.checkbox_pictures_default);
		}
	}

	@Override
	public void handmsg(String path) {
		// Compares against the bean's path, not its thumbnail path, and clears only the flag and
		// checkbox; the shared selection list is not changed here.
		if (path.equals(mBean.getPath())) {
			mBean.setIfSelect(false);
			imageCheck.setBackgroundResource(R.drawable.checkbox_pictures_default);
		}
	}
	//FGridViewChild  view每次bind的时候，都会被attach，这样就造成，这个view消亡的时候，依然会  观察  观察者
	public void unbind()
	{
		MessageObservable.getInstance().detach(this);
	}
}
