/*
 * TextView subclass that only forwards its three standard constructors; ESTextViewBox builds its
 * title and content text from it.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ESTextView extends TextView {

	public ESTextView(Context context) {
		super(context);
	}

	public ESTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ESTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
