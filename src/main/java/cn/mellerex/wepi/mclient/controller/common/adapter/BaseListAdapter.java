/*
 * Base adapter for list views backed by an untyped List, with mDataValid tracking whether a list
 * is set. Subclasses create a row in newView and fill it in bindView; getView calls newView only
 * when no recycled view is given. changeDataSource installs a new list, notifies observers, and
 * clears the list it replaced.
 */
package cn.mellerex.wepi.mclient.controller.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter extends BaseAdapter{
	protected Context mContext;
	protected boolean mDataValid;
    protected List<?> mData;

	
	public BaseListAdapter(Context context) {
		this.mContext = context;
		// mData is always null at this point, so mDataValid starts false and getCount reports 0
		// until changeDataSource supplies a list.
		this.mDataValid = mData !=null ? true : false;
		
	}
	
	
	@Override
	public int getCount() {
		return mDataValid ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataValid ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids do not stay with an item when the list changes
		// order.
		return mDataValid ? position: 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no list, getCount is 0, so list views normally never reach this; a direct call
		// throws instead of binding an empty row.
		if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        View v;
        if (convertView == null) {
            v = newView(mContext, position, parent);
        } else {
            v = convertView;
        }
        bindView(v, mContext, position);
        return v;
	}

	/**
	 * 来更换数据源
	 * 
	 * @param mData
	 */
	public void changeDataSource(List<?> mData) {
		final List<?> old = swapDataSource(mData);
		if (old != null) {
			// The old list is emptied in place, so a caller must not keep using a list after
			// passing a different one here.
			old.clear();
		}
	}

	/**
	 * 来更换数据源
	 * 
	 * @param mData
	 * @return
	 */
	private List<?> swapDataSource(List<?> mData) {
		// Passing the current list again returns null, so nothing is notified and the list is not
		// cleared; in-place edits need their own notifyDataSetChanged.
		if (mData == this.mData) {
			return null;
		}
		final List<?> oldList = this.mData;
		this.mData = mData;
		if (mData != null) {
			this.mDataValid = true;
			notifyDataSetChanged();
		} else {
			this.mDataValid = false;
			notifyDataSetInvalidated();
		}
		return oldList;
	}
	
	/**
	 * 获取数据源
	 * 
	 * @return
	 */
	public List<?> getDataSource() {
		return mData;
	}
	
	/**
	 * 具体的绑定
	 * 
	 * @param view
	 * @param context
	 * @param position
	 */
	public abstract void bindView(View view, Context context, int position);

	/**
	 * 
	 * 具体的View,但不用绑定
	 * 
	 * @param context
	 * @param position
	 * @param parent
	 * @return
	 */
	public abstract View newView(Context context, int position, ViewGroup parent);
}
