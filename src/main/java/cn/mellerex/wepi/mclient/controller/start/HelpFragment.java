/*
 * One onboarding page that shows a single drawable resource over the whole page. The host sets the
 * resource with setImgSrc before the view is created.
 */
package cn.mellerex.wepi.mclient.controller.start;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 引导页的一页：整页显示一张图片。
 */
public class HelpFragment extends Fragment {

	private int imgSrc;

	/**
	 * 首次安装的引导页（false 为从“关于”等处再次查看）
	 */
	private boolean isFirst;

	public void setImgSrc(int imgSrc) {
		this.imgSrc = imgSrc;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView imageView = new ImageView(getActivity());
		// FIT_XY stretches the image to fill both dimensions and ignores its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(imgSrc);
		return imageView;
	}
}
