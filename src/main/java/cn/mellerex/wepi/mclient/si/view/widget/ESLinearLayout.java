/*
 * An abstract LinearLayout whose constructors each call init to force vertical orientation;
 * subclasses must supply getValue to report their content as a string.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class ESLinearLayout extends LinearLayout
{
	public ESLinearLayout(Context context)
	{
		super(context);
		init();
	}

	public ESLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	/**
	 * defStyle is not passed on, so this behaves like the two-argument constructor.
	 */
	@SuppressLint("NewApi")
	public ESLinearLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs);
		init();
	}

	/**
	 * Initial
	 */
	private void init()
	{
		this.setOrientation(LinearLayout.VERTICAL);
	}
	
	/**
	 * Get value
	 */
	public abstract String getValue();
}
