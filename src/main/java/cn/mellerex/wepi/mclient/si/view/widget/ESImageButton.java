/*
 * Subclasses ImageButton without adding behaviour; each constructor passes its arguments to the
 * matching ImageButton constructor, so it can be created in code or inflated from XML.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ESImageButton extends ImageButton
{

	public ESImageButton(Context context)
	{
		super(context);
	}
	
	public ESImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ESImageButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

}
