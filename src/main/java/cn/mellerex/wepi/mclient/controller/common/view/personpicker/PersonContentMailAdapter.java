/*
 * Shows mail beans in a list with a name, an address and a checkbox, marking a row checked when
 * its mail equals that of a bean in the shared selection list. A tap on the checkbox changes the
 * selection through the hosting PersonContent189MailView (the context must be that activity) and
 * then calls its refreshUI. That call hands both lists back to this adapter and notifies it.
 */
package cn.mellerex.wepi.mclient.controller.common.view.personpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class PersonContentMailAdapter extends BaseAdapter
{
	private Context mContext;
	/**
	 * The activity's mailList; while it is null the list shows zero rows.
	 */
	private List<MailBean> mDataSource;
	/**
	 * Null is ignored and keeps the previous list.
	 */
	private List<MailBean> selList = new ArrayList<MailBean>();
	
	
	public void setDataSource(List<MailBean> dataSource)
	{
	    this.mDataSource = dataSource;
	}
	
	public void setSelDataSource(List<MailBean> selList)
	{
		if (null != selList)
		{
			this.selList = selList;
		}
	}
	
	public PersonContentMailAdapter(Context context)
	{
		this.mContext = context;
	}
	
	@Override
	public int getCount()
	{
		return mDataSource == null ? 0 : mDataSource.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return mDataSource.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		// The position itself serves as the id.
		return position;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder mHolder;
		// A new row is inflated only when no recycled view is given; a recycled row keeps its
		// holder in its tag.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_mail189_personcontent_adapter, null);
			mHolder = new ViewHolder();
			mHolder.itemNameTv = (TextView) convertView.findViewById(R.id.contact_name);
			mHolder.itemMailTv = (TextView) convertView.findViewById(R.id.contact_mail);
			mHolder.itemSeleIv = (ImageView) convertView.findViewById(R.id.contact_select);
			convertView.setTag(mHolder);
		}
		else
		{
			mHolder = (ViewHolder) convertView.getTag();
		}
		final MailBean model = mDataSource.get(position);
		mHolder.itemNameTv.setText(PersonContentUtile.getMailUserName(model));
		mHolder.itemMailTv.setText(model.getMail());
		// Reset to the default icon first, because recycled rows keep the last row's image.
		mHolder.itemSeleIv.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.checkbox_setting_default));
		// 绑定选中的数据
		for (int i = 0; i < selList.size(); i++)
		{
			if (model.getMail().equals(selList.get(i).getMail()))
			{
				mHolder.itemSeleIv.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.checkbox_setting_focused));
				mDataSource.get(position).setSelect(true);
				break;
			}
		}
		// A tap removes the bean if its flag is set. Otherwise it adds the bean unless the limit
		// is reached: with maxNumber 2 and 2 selected, only the toast shows and the flag stays
		// unchanged.
		mHolder.itemSeleIv.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// 已选中的联系人被点击则取消选中
				if (mDataSource.get(position).isSelect())
				{
					((PersonContent189MailView) mContext).removeSelectList(mDataSource.get(position));
				}
				else if (!mDataSource.get(position).isSelect())
				{
					// 超过最大数则不添加进列表
					if (((PersonContent189MailView) mContext).getMaxNumber() <= ((PersonContent189MailView) mContext)
							.getSelectList().size())
					{
						WepiToastUtil.showShort(mContext, "\u53ef\u9009\u6700\u5927\u6570\u91cf\u4e3a\uff1a"
								+ ((PersonContent189MailView) mContext).getMaxNumber());
						return;
					}
					((PersonContent189MailView) mContext).addSelectList(mDataSource.get(position));
				}
				((PersonContent189MailView) mContext).refreshUI();
				// The flag is flipped after the refresh so that it matches membership, because
				// getView only ever sets it to true.
				mDataSource.get(position).setSelect(!mDataSource.get(position).isSelect());
			}
		});
		return convertView;
	}
	
	/**
	 * Caches the row's views in the row's tag so that recycled rows skip findViewById.
	 */
	public class ViewHolder
	{
		private TextView itemNameTv;
		private TextView itemMailTv;
		private ImageView itemSeleIv;
	}
	
}
