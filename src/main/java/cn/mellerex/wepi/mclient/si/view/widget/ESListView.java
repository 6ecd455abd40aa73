/*
 * Subclasses ListView without adding behaviour; each constructor passes its arguments to the
 * matching ListView constructor, so it can be created in code or from XML.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ESListView extends ListView
{

	public ESListView(Context context)
	{
		super(context);
	}
	
	public ESListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ESListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

}
