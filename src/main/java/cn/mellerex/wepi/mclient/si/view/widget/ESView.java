/*
 * Plain View subclass with the three standard constructors, which also declares ESClickListener, a
 * callback that receives the clicked view, an int flag and an arbitrary object.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ESView extends View {

	public ESView(Context context) {
		super(context);
	}

	public ESView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ESView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public interface ESClickListener
	{
		public void onEsClick(View v,int flag,Object object);
	}

}
