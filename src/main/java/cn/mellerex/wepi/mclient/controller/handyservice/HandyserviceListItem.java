/*
 * Row view for the handy service list. Once inflation finishes it caches its title and icon
 * children, and bind writes the label into the title and sets one fixed icon whatever the
 * position. onClick and unbind have empty bodies.
 */
package cn.mellerex.wepi.mclient.controller.handyservice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;

public class HandyserviceListItem extends RelativeLayout implements View.OnClickListener
{

	private String model;
	private ImageView btnicon;
	private TextView tvtitle;
	
	 // 图标id
    int icons[] = new int[] {};

	/**
	 * The two-argument constructor is the one LayoutInflater calls when this class is the root of
	 * an XML layout.
	 */
	public HandyserviceListItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		// Both lookups run only after inflation, and bind uses these fields directly, so bind must
		// not be called on an instance that has not finished inflating.
		tvtitle = (TextView) findViewById(R.id.tv_title);
		btnicon = (ImageView) findViewById(R.id.btn_icon);
		
	}

	@Override
	public void onClick(View v)
	{
	}

	
	public final void bind(Context context, String model, final int position)
	{
		 
		this.model=model;
		tvtitle.setText(this.model);
		
		// Every row gets this same drawable; the position argument is not used.
		btnicon.setImageResource(R.drawable.icon_home_busticket);
	}

	public final void unbind()
	{

	}
}
