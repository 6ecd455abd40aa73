/*
 * Full-screen image pager activity. It reads a serialized list of image entries and a starting
 * index from the launching intent. It then builds one ImageView per entry inside a Workspace and
 * loads each image from a download URL, a raw URL or a local file, depending on the entry's kind
 * value. It opens on the given index, and tapping any page closes the activity. If the list is
 * missing or empty, the activity finishes at once; a separate static helper maps the display
 * rotation to a preview angle.
 */
package cn.mellerex.wepi.mclient.controller.common.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.applist.imagepage.Workspace;
import cn.mellerex.wepi.mclient.controller.companynews.FImage;
import cn.mellerex.wepi.mclient.utils.FileUtils;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;

import java.io.File;
import java.util.ArrayList;

public class ShowImageView extends BaseActivity
{
	// 附件列表
	ArrayList<FImage> mImage;
	// 点击的缩略图序列号
	int index = -1;

	/** 获取必要的信息 */
	boolean getInt()
	{
		// The cast is unchecked. The method returns true only for a non-null, non-empty list, and
		// initView relies on that before indexing mImage.
		mImage = (ArrayList<FImage>) getIntent().getSerializableExtra("YELLOW_DE_P");
		if(mImage != null && mImage.size() > 0)
		{
			return true;
		}
		return false;
	}

	@Override
	public void initView()
	{
		showActionBar(false);
		if(getInt())
		{
			// If the extra is absent, the pager opens on the first image (index 0).
			index = getIntent().getIntExtra("YELLOW_DE_PI", 0);
			Workspace callery = new Workspace(this);
			callery.setBackgroundColor(Color.WHITE);
			setContentView(callery);
			for(int k = 0; k < mImage.size(); k++)
			{
				String url = "";
				ImageView image = new ImageView(ShowImageView.this);
				// Kind 1 turns netUrl into a download URL through FileUtils; kind 4 passes netUrl
				// as it is; kind 3 still adds an empty ImageView, so page positions keep matching
				// list indices.
				if (mImage.get(k).mImageKind == 1) 
				{
					url = FileUtils.getWepiImageDownloadUrl(mImage.get(k).netUrl);
					ImageCacheUtil.loadImage(image, R.drawable.icon_yellowpages_photograph_nodata,
							R.drawable.icon_yellowpages_failure_384, url);
				}
				else if (mImage.get(k).mImageKind == 4)
				{
					ImageCacheUtil.loadImage(image, R.drawable.icon_yellowpages_photograph_nodata,
							R.drawable.icon_yellowpages_failure_384, mImage.get(k).netUrl);
				}
				else if (mImage.get(k).mImageKind == 3)
				{
					// 类型3不加载图片
				}
				else
				{
					// The directory and file name are joined by plain string concatenation, so the
					// stored directory must already end with a path separator.
					File image_file = new File(mImage.get(k).getmLocalDic()
							+ mImage.get(k).getmLocalUrl());
					ImageCacheUtil.loadImage(image, R.drawable.icon_yellowpages_photograph_nodata,
							R.drawable.icon_yellowpages_failure_384, image_file);
				}
				image.setFocusableInTouchMode(true);  
				image.setFocusable(true);  
				image.setClickable(true);
				// Every page gets the same listener, so a tap on any image closes the viewer.
				image.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						finish();
					}
				});
				callery.addView(image);
			}
			// The content view is set again only after all pages have been added; setCurrentScreen
			// then jumps to the tapped thumbnail.
			setContentView(callery);
			callery.setCurrentScreen(index);
		}
		else
		{
			this.finish();
		}
	}

	/**
	 * 用来返回当前手机的旋转度数
	 * @param activity 当前的Activity
	 * @return int 手机旋转的角度，0，90，180,270
	 */
	public static int getPreviewDegree(Activity activity)
	{
		// 获得手机的方向
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		// Any rotation value outside the four Surface constants leaves the result at 0.
		int degree = 0;
		// 根据手机的方向计算相机预览画面应该选择的角度
		switch(rotation)
		{
			// The angle is a quarter turn behind the display rotation. For example, ROTATION_0
			// gives 90 and ROTATION_90 gives 0.
			case Surface.ROTATION_0:
				degree = 90;
				break;
			case Surface.ROTATION_90:
				degree = 0;
				break;
			case Surface.ROTATION_180:
				degree = 270;
				break;
			case Surface.ROTATION_270:
				degree = 180;
				break;
		}
		return degree;
	}
}
