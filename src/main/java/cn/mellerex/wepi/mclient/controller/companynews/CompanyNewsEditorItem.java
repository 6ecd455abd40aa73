/*
 * One picture cell of the editor grid. It shows the add button, a local picture according to its
 * upload state, or a server picture. Its delete icon reports the removal to a
 * DeleImageNoticeListener. The child views are found in onFinishInflate, so bind works only on a
 * view inflated from the layout. bind is called on every adapter rebind and reattaches the delete
 * listener with that call's position and item.
 */
package cn.mellerex.wepi.mclient.controller.companynews;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.utils.FileUtils;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;

import java.io.File;

/**
 * @Description: GridView上面的item现实无本地图片和有图片的情况处理
 */
public class CompanyNewsEditorItem extends RelativeLayout {

	/**
	 * @Description 构造函数
	 * @param context
	 * @param attrs
	 */
	public CompanyNewsEditorItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Taken from a dimension resource and used as both width and height when images are loaded
		// into the icon.
		width = (int) context.getResources().getDimension(
				R.dimen.dip_spacing_11);

	}

	private ImageView vIcon;
	private ImageView vdelete;
	private int width;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		vIcon = (ImageView) findViewById(R.id.comnews_icon_iv);
		vdelete = (ImageView) findViewById(R.id.delete_icon_iv);

	}

	/**
	 * @Description 处理图片显示各种状态
	 * @param context
	 * @param position
	 * @param mItem
	 * @param delListener
	 *            void
	 */
	public void bind(Context context, final int position, final FImage mItem,final DeleImageNoticeListener delListener) {
		vIcon.setTag(position);
		if (mItem.mImageKind == 3) { // 添加按钮事件
			vdelete.setVisibility(View.GONE);
			vIcon.setVisibility(View.VISIBLE);
			vIcon.setImageResource(R.drawable.icon_yellowpages_photograph);

		} else if (mItem.mImageKind == 2) { // 本地图片
			if (mItem.getmState() == 1) { // 本地图片上传成功
				vdelete.setVisibility(View.VISIBLE);
				vIcon.setVisibility(View.VISIBLE);
				ImageCacheUtil.loadImage(vIcon,
						R.drawable.icon_yellowpages_photograph,
						R.drawable.icon_yellowpages_failure, width, width, new File(
								mItem.getmLocalUrl()), position);
			} else if (mItem.getmState() == 2) { // 上传中的效果，加载动画
				// The delete icon is hidden while uploading and after a failure, so only uploaded
				// local pictures and server pictures can be removed.
				vdelete.setVisibility(View.GONE);
				vIcon.setImageResource(R.drawable.companynew_upimage_animation);
				// The cast relies on companynew_upimage_animation being an animation drawable;
				// starting it makes the frames play.
				AnimationDrawable ad = (AnimationDrawable) vIcon.getDrawable();
				if (ad != null) {
					ad.start();
				}
			} else if (mItem.getmState() == 3) { // 上传失败的
				vdelete.setVisibility(View.GONE); // 处理删除效果
				vIcon.setImageResource(R.drawable.icon_yellowpages_retry);
			}

		} else if (mItem.mImageKind == 1) {// 网络上面的图片

			vdelete.setVisibility(View.VISIBLE);
			vIcon.setVisibility(View.VISIBLE);
			// The stored netUrl is converted into a download URL before loading.
			String imageUrl = FileUtils.getWepiImageDownloadUrl(mItem.netUrl);
			ImageCacheUtil.loadImage(vIcon,
					R.drawable.icon_yellowpages_photograph,
					R.drawable.icon_yellowpages_failure, width, width, imageUrl, position);
		}

		vdelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only server pictures pass their URL; local pictures pass an empty string, which
				// the activity does not record for deletion.
				String del = "";
				if (mItem.mImageKind == 1) {
					del = mItem.netUrl;
				}
				if (delListener != null) {
					delListener.deleImageNotice(del, position);
				}
			}
		});
	}
	
	
	/**
	 * @Description: 删除图片的时候，添加到待删除的删列表中
	 */
	public interface DeleImageNoticeListener {
		/**
		 * 
		 * @Description 添加到删列表
		 * @param delStr
		 * @param position void
		 */
		public void deleImageNotice(String delStr, int position);
	}





}
