/*
 * Binds a list of MailBean entries to rows that show each entry's user name on a background
 * coloured from its mail prefix, with a delete icon shown or hidden for all rows at once. The
 * owner passes the data and a PersonMultiLineListener together through setDataSource. Taps on the
 * name and on the delete area go to that listener. Rows are recycled through a ViewHolder kept in
 * the row's tag. Every bind resets the text, visibility and click handlers, so a reused row keeps
 * nothing from its previous item.
 */
package cn.mellerex.wepi.mclient.controller.common.view.personpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;

import java.util.List;

/**
 * 类描述:多行名字长按控件 
 */
public class PersonMultiLineAdapter  extends CustomAdapter {

	/**
	 * Null until setDataSource is called, and getCount treats null as empty.
	 */
	private List<MailBean> mDataSource;
	private Context mContext;
	private PersonMultiLineListener pmListener;
	
	/**
	 * 是否显示删除键
	 */
	private boolean isShowDelIcon = false;

	public PersonMultiLineAdapter(Context context) {
		mContext = context;
	}

	public void setDataSource(List<MailBean> dataSource,PersonMultiLineListener pmListener) {
		mDataSource = dataSource;
		this.pmListener = pmListener;
	}
	

	public boolean isShowDelIcon() {
		return isShowDelIcon;
	}


	public void setShowDelIcon(boolean isShowDelIcon) {
		this.isShowDelIcon = isShowDelIcon;
	}
	

	@Override
	public int getCount() {
		return mDataSource == null ? 0 : mDataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder mHolder = null;	
		
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.contro_person_adapter, null);
			mHolder = new ViewHolder();
			mHolder.itemNameTv = (TextView) convertView.findViewById(R.id.person_item_et);
			mHolder.itemBgLlyt  = (LinearLayout) convertView.findViewById(R.id.person_item_llyt);
			mHolder.itemDelIv = (ImageView) convertView.findViewById(R.id.person_item_delete_iv);
			mHolder.itemDelLlyt = (LinearLayout) convertView.findViewById(R.id.person_item_delete_llyt);
			mHolder.itemBg = (LinearLayout) convertView.findViewById(R.id.person_bg);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// Captured as final for the delete handler below. Because the handlers are replaced on
		// each bind, a recycled row always reports the item it currently shows.
		final MailBean model = mDataSource.get(position);
		mHolder.itemNameTv.setText(PersonContentUtile.getMailUserName(model));

		PersonContentUtile.setUserColor(PersonContentUtile.getMailPrefix(model.getMail()), mHolder.itemBgLlyt); // 设置背景色
		
		if(isShowDelIcon){
			mHolder.itemDelIv.setVisibility(View.VISIBLE);
		}else{
			mHolder.itemDelIv.setVisibility(View.GONE);
		}
		mHolder.itemBg.setPadding(0, 0, 3, 3);
		
		//用户名字
		mHolder.itemNameTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pmListener != null) {
					pmListener.onItemNameClickListener();
				}
			}
		});
		
		//删除按钮
		mHolder.itemDelLlyt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (pmListener != null) {
					pmListener.onItemDelIconClickList(model);
				}
			}
		});

		return convertView;
	}
	
	public interface PersonMultiLineListener{
		public void onItemNameClickListener();
		public void onItemDelIconClickList(MailBean model);
	}
	
	/**
	 * Holds the row's child views, looked up once at inflation, so recycled rows skip
	 * findViewById.
	 */
	public class ViewHolder{
		private TextView itemNameTv;
		private LinearLayout itemBgLlyt;
		private ImageView  itemDelIv;
		private LinearLayout itemDelLlyt;
		private LinearLayout itemBg;
	}

}
