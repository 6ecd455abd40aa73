/*
 * Lays out a horizontal row with a title on the left and, on the right, a relative layout that
 * holds the content text placed to the left of a location icon. init builds both text views, sizes
 * them by which of title and text are non-empty, and hides the icon. setTitle, setText and
 * setIconVisiable change the views afterwards. A non-empty isArray drops the row padding and the
 * green content colour.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.utils.DensityUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;

public class ESTextViewBox extends LinearLayout {

	private ESTextView esTvTitle;
	private ESTextView esTvText;
	private ImageView imageLocation;
	/**
	 * Only the four-argument constructor sets this before init; for every other constructor init
	 * sees null and applies padding.
	 */
	private String isArray = null;

	public ESTextViewBox(Context context) {
		super(context);
		init(context, null, null);
	}

	/**
	 * These attribute-set constructors pass no title or text to init, so it takes its last branch:
	 * the title wraps, and the content text fills the width in green.
	 */
	@SuppressLint("NewApi")
	public ESTextViewBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, null, null);
	}

	@SuppressLint("NewApi")
	public ESTextViewBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		init(context, null, null);
	}

	/**
	 * Title and text decide both the layout branch in init and the strings displayed.
	 */
	public ESTextViewBox(Context context, String title, String text) {
		super(context);
		init(context, title, text);
		setTitle(title);
		setText(text);
	}

	public ESTextViewBox(Context context, String title, String text,
                         String isArray) {
		super(context);
		// Set before init so that init can read it when choosing padding and colour.
		this.isArray = isArray;
		init(context, title, text);
		setTitle(title);
		setText(text);
	}

	private void init(Context context, String title, String text) {
		// Converts the si_dip_spacing_6 dimension with DensityUtil.px2dip and uses the result as
		// the padding on all four sides, only when isArray is empty.
		int paddingPax = DensityUtil.px2dip(context, context.getResources()
				.getDimension(R.dimen.si_dip_spacing_6));
		if (StringUtils.isEmpty(isArray)) {
			this.setPadding(paddingPax, paddingPax, paddingPax, paddingPax);
		}

		// 标题
		esTvTitle = new ESTextView(context);
		esTvTitle.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.primary_gray));
		esTvTitle.setTextSize(DensityUtil.px2sp(context.getResources()
				.getDimension(R.dimen.si_sp_size_2), context));
		// 内容
		esTvText = new ESTextView(context);
		esTvText.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.primary_black));
		esTvText.setTextSize(DensityUtil.px2sp(context.getResources()
				.getDimension(R.dimen.si_sp_size_2), context));
		ViewGroup.LayoutParams params1, params2;
		// With both non-empty, title and content share the row 0.78 to 0.22 by weight; with a
		// title only, the title takes the full width and the content wraps; with no title, the
		// title wraps, the content fills the width and, unless isArray is set, turns green.
		if (!StringUtils.isEmpty(title) && !StringUtils.isEmpty(text)) {
			params1 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0.78f);
			params2 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0.22f);
		} else if (!StringUtils.isEmpty(title) && StringUtils.isEmpty(text)) {
			params1 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params2 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			params1 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params2 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (StringUtils.isEmpty(isArray)) {
				esTvText.setTextColor(getResources().getColor(
						cn.mellerex.wepi.mclient.R.color.si_item_green));
			}
		}
		esTvTitle.setLayoutParams(params1);
		esTvTitle.setGravity(android.view.Gravity.LEFT
				| android.view.Gravity.CENTER_VERTICAL);
		esTvText.setLayoutParams(params2);
		addView(esTvTitle);
		// The content text and the icon share this RelativeLayout, with the icon pinned to the
		// right edge and the text to its left.
		RelativeLayout layout = new RelativeLayout(context);
		imageLocation = new ImageView(context);
		// The icon needs an id so the content text can be laid out LEFT_OF it.
		imageLocation.setId(2014);
		imageLocation.setBackgroundResource(R.drawable.btn_si_address_default);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params3.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layout.addView(imageLocation, params3);
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params4.addRule(RelativeLayout.LEFT_OF, imageLocation.getId());
		params4.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layout.addView(esTvText, params4);
		// params2 from the branch above sizes this container within the row, while params4 places
		// the text inside it.
		addView(layout, params2);
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setGravity(android.view.Gravity.CENTER_VERTICAL);
		// The icon starts hidden; callers show it with setIconVisiable(true).
		setIconVisiable(false);
	}

	/*
	 * 设置标题
	 */
	public void setTitle(String title) {
		// A null title hides the title view with GONE, while an empty string leaves it visible and
		// blank; a later non-null title sets the text but does not make the view visible again.
		if (esTvTitle != null) {
			if (title != null) {
				esTvTitle.setText(title);
			} else {
				esTvTitle.setVisibility(View.GONE);
			}

		}
	}

	/*
	 * 设置内容
	 */
	public void setText(String text) {
		// Null text is handed to the TextView as is.
		if (esTvText != null) {
			esTvText.setText(text);
		}
	}

	/**
	 * 设置图标是否显示
	 */
	public void setIconVisiable(boolean isvisiable) {
		// GONE rather than INVISIBLE, so a hidden icon takes no space and the text can use it.
		if (imageLocation != null) {
			if (isvisiable) {
				imageLocation.setVisibility(View.VISIBLE);
			} else {
				imageLocation.setVisibility(View.GONE);
			}
		}
	}

}
