/*
 * Grid cell that loads one picture into its ImageView at a square size taken from a dimension
 * resource. It uses a download URL when one can be built from the item, and otherwise treats the
 * item as a local file path.
 */
package cn.mellerex.wepi.mclient.controller.companynews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.utils.FileUtils;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.io.File;

/**  
 * 说明 子内容ITEM
 */

public class CompanyNewsDetialItem extends FrameLayout {
	private ImageView vIcon;
	private int width;

	public CompanyNewsDetialItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Dimension converted to pixels and used for both width and height of the decoded image.
		width = (int) (context.getResources().getDimension(R.dimen.dip_spacing_11));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The ImageView exists only after inflation finishes, so bind must come after inflation.
		vIcon = (ImageView) findViewById(R.id.comnews_icon_iv);
	}

	// 读取图片信息
	public void bind(Context context, String iconUrl, int position) {
		String imageUrl = FileUtils.getWepiImageDownloadUrl(iconUrl);
			// An empty download URL means the item is loaded as a local file; both branches use
			// the same placeholder and failure drawables.
			if (StringUtils.isEmpty(imageUrl)) {
				ImageCacheUtil.loadImage(vIcon, R.drawable.icon_yellowpages_photograph_nodata, R.drawable.icon_yellowpages_failure, width, width, new File(iconUrl));
			} else {
				ImageCacheUtil.loadImage(vIcon, R.drawable.icon_yellowpages_photograph_nodata, R.drawable.icon_yellowpages_failure, width, width, imageUrl);
			}
	}
}
