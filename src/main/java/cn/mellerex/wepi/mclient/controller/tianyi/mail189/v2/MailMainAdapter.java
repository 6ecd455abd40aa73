/*
 * Builds the rows of the mail list. newView inflates the item layout, and bindView hands each row
 * its Mail along with the row's position and the total count. The scrap-heap callback unbinds a
 * row when the list recycles it.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.mail189.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.dao.greendao.Mail;

/**
 * @Desc邮件主界面列表适配器
 */

public class MailMainAdapter extends BaseListAdapter implements AbsListView.RecyclerListener{
	
	private final LayoutInflater mFactory;

	public MailMainAdapter(Context context) {
		super(context);
		mFactory = LayoutInflater.from(context);
	}
	
	@Override
	public View newView(Context context, int position, ViewGroup parent) {
		View view = mFactory.inflate(R.layout.activity_maillist_items, null);
		return view;
	}
	
	@Override
	public void bindView(View view, Context context, int position) {
		if (view instanceof MailItem) {
			MailItem headerView = (MailItem)view;
			Mail mail = (Mail) this.getItem(position);
			headerView.bind(context, mail, position, this.getCount());
		}
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		MailItem headerView = (MailItem)view;
		headerView.unbind();
		
	}

}
