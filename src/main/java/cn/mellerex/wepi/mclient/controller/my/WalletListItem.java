/*
 * A list row that shows a WalletEntity's image and title. Its child views are looked up in
 * onFinishInflate, so bind works only after inflation.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.model.db.WalletEntity;

import java.util.List;

/**
 * 功能说明： 列表项
 */
public class WalletListItem extends RelativeLayout implements View.OnClickListener {
	private static final String TAG = "WalletListItem";
	public WalletListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	ImageView iv_img ;
	TextView tv_title ;
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		iv_img = (ImageView) findViewById(R.id.iv_img);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}
	private WalletEntity model;
	/**
	 * Casts the element at the given position to WalletEntity and always returns true; the context
	 * and count arguments are not used.
	 */
	public final boolean bind(Context context, List<?> dataSrouce, int position, int count) {
		model = (WalletEntity) dataSrouce.get(position);
		iv_img.setBackgroundResource(model.getImgId());
		tv_title.setText(model.getTitle());
		return true;
	}
	
	@Override
	public void onClick(View view) {
		
	}
	
	public final void unbind() {
	}
}
