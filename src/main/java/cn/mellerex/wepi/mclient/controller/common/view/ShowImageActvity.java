/*
 * Shows a list of images full-screen in a Workspace, one ImageView per entry, opens at a given
 * position, and closes when any image is tapped. onCreate calls getInt to read the FImage list
 * from the YELLOW_DE_P extra. With no list or an empty one the activity finishes at once.
 * Otherwise the start index comes from YELLOW_DE_PI, with 0 as the default.
 */
package cn.mellerex.wepi.mclient.controller.common.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.applist.imagepage.Workspace;
import cn.mellerex.wepi.mclient.controller.companynews.FImage;
import cn.mellerex.wepi.mclient.utils.FileUtils;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;

import java.io.File;
import java.util.List;

public class ShowImageActvity extends BaseActivity {

	List<FImage> mImage;
	int index = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getInt also fills mImage, so it must run before the loop below uses it.
		if (getInt()) {
			index = getIntent().getIntExtra("YELLOW_DE_PI", 0);
			Workspace callery = new Workspace(this);
			callery.setBackgroundColor(Color.WHITE);
			setContentView(callery);

			for (int k = 0; k < mImage.size(); k++) {
				ImageView child = new ImageView(this);
				// 1为网络图片，3为添加按钮，其余为本地图片
				if (mImage.get(k).mImageKind == 1) {
					String imageUrl = FileUtils.getWepiImageDownloadUrl(mImage
							.get(k).netUrl);
					ImageCacheUtil
							.loadImage(
									child,
									R.drawable.icon_yellowpages_photograph_nodata,
									R.drawable.icon_yellowpages_failure_384,
									imageUrl);
				} else if (mImage.get(k).mImageKind != 3) {
					// The local path is the plain concatenation of getmLocalDic() and
					// getmLocalUrl(), with no separator added.
					ImageCacheUtil
							.loadImage(
									child,
									R.drawable.icon_yellowpages_photograph_nodata,
									R.drawable.icon_yellowpages_failure_384,
									new File(mImage.get(k).getmLocalDic()
											+ mImage.get(k).getmLocalUrl()));
				}

				// Kind 3 entries still get a page holding an empty ImageView. Every page closes
				// the activity when tapped.
				child.setFocusableInTouchMode(true);
				child.setFocusable(true);
				child.setClickable(true);
				child.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {

						finish();
					}
				});
				callery.addView(child);
			}
			callery.setCurrentScreen(index);
		} else {
			finish();
		}

	}

	/**
	 * The content view is built in onCreate, so this method does nothing.
	 */
	@Override
	public void initView() {
	}

	boolean getInt() {
		mImage = (List<FImage>) getIntent().getSerializableExtra("YELLOW_DE_P");
		return mImage != null && mImage.size() > 0;
	}

}
