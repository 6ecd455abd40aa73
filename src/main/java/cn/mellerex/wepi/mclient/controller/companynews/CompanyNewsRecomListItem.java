/*
 * Shows one company as a list row: its logo, its name and, when asked, its class type, and opens
 * CompanyNewsDetialActivity for that company on tap. The child views are looked up once in
 * onFinishInflate, so bind works only after the row has been inflated from XML. A reused row can
 * be bound again, and each bind replaces the texts, the image request and the click listener.
 */
package cn.mellerex.wepi.mclient.controller.companynews;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.model.vo.CompanyNewsModel;
import cn.mellerex.wepi.mclient.utils.FileUtils;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;

public class CompanyNewsRecomListItem extends RelativeLayout {

	private Drawable drawable;
	private ImageView compIconIv; // 图标
	private TextView compNameTv; // 公司名称
	private TextView compInfoTv; // 介绍
	private RelativeLayout compItemRlyt;

	public CompanyNewsRecomListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// This drawable is only read for its intrinsic width and height, which bind passes as the
		// target size for the logo.
		this.drawable = getResources().getDrawable(R.drawable.bg_ent_yel_b);
		compIconIv = (ImageView) findViewById(R.id.yel_rec_icon);
		compNameTv = (TextView) findViewById(R.id.yel_rec_text);
		compInfoTv = (TextView) findViewById(R.id.yel_rec_des);
		compItemRlyt = (RelativeLayout) findViewById(R.id.item_rlyt);
	}

	public void bind(final Context context, final CompanyNewsModel cnModel,
			final int position, View view, boolean mShowClassType,
			int maxShowDataNum) {

		// 从网络获取图片前，为了方便用户阅读，先加载一个默认图片
		String imageUrl = "";
		// Only a non-null logo becomes a download URL; otherwise the empty string goes to the
		// loader.
		if (cnModel.getLogo() != null) {
			imageUrl = FileUtils
					.getWepiImageDownloadUrl(cnModel.getLogo());
		}
		ImageCacheUtil.loadImage(compIconIv, R.drawable.pic_96_default,
				R.drawable.pic_96_default, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), imageUrl);
		compNameTv.setText(cnModel.getName()); // 公司名称
		if (mShowClassType) {
			// A null or empty class type is shown as blank text, but the view still stays visible.
			compInfoTv.setText(StringUtils.isEmpty(cnModel.getClasstype()) ? ""
					: cnModel.getClasstype());
			// 显示分类标签
			compInfoTv.setVisibility(View.VISIBLE);
		} else {
			// 不显示分类标签
			compInfoTv.setVisibility(View.GONE);
		}
		
		// The listener sits on the inner item_rlyt view, not on the row itself, and it keeps the
		// model from this bind call.
		compItemRlyt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(context, CompanyNewsDetialActivity.class);
				// The whole model travels as an extra, so CompanyNewsModel must fit one of the
				// Serializable or Parcelable putExtra overloads.
				i.putExtra("YELLOW_DE", cnModel);
				i.putExtra("YELLOW_MY", 1);
				context.startActivity(i);
			}
		});
	}

}
