/*
 * Adapts a List to an Android list view and keeps a map from each item to its index, so getItemId
 * can return that index. Subclasses supply newView and bindView; getView creates a view only when
 * none is recycled, and it rebinds every view it returns. changeDataSource installs a new list,
 * rebuilds the map, notifies observers and then clears the list it replaced.
 */
package cn.mellerex.wepi.mclient.controller.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * 类描述：以List为数据源的适配器，记录每个数据项对应的位置作为itemId
 */
public abstract class BaseMapAdapter extends BaseAdapter {
	/**
	 * List源
	 */
	protected List<?> mData;
	/**
	 * 数据项与其位置的映射
	 */
	protected HashMap<Object, Integer> map = new HashMap<Object, Integer>();
	/**
	 * 是否加载完全
	 */
	protected boolean mDataValid = mData != null;
	/**
	 * 内容
	 */
	protected Context mContext;

	/**
	 * 
	 * 方法描述：初始化高级适配器
	 * 
	 * @param context
	 * 
	 * @see BaseMapAdapter
	 */
	public BaseMapAdapter(Context context) {
		mContext = context;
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
		// Looks up the item's index in the map. With equal items, such as [A, B, A], the later put
		// wins, so positions 0 and 2 both report id 2.
		return mDataValid ? map.get(getItem(position)) : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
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
	 * 
	 * 方法描述：设置新的List数据源，并清除旧的数据
	 * 
	 * @param data
	 *            new List
	 */
	public void changeDataSource(List<?> data) {
		List<?> old = swapDataSource(data);
		if (old != null) {
			// The replaced list is emptied after the swap, so a caller must not keep using the
			// list it passed in earlier.
			old.clear();
		}
	}

	/**
	 * 
	 * 方法描述：设置新的List数据源
	 * 
	 * @param newData
	 *            new List
	 * @return 旧的数据源
	 */
	private List<?> swapDataSource(List<?> newData) {
		List oldData;

		// Passing the current list again changes nothing and returns null. changeDataSource then
		// clears nothing, and no observer is notified.
		if (newData == mData) {
			oldData = null;
		} else {
			map.clear();
			if (newData != null) {
				for (int i = 0; i < newData.size(); i++) {
					map.put(newData.get(i), i);
				}
			}
			oldData = mData;
			mData = newData;
			if (mData != null) {
				mDataValid = true;
				notifyDataSetChanged();
			} else {
				mDataValid = false;
				notifyDataSetInvalidated();
			}
		}
		return oldData;
	}

	public List<?> getDataSource() {
		return mData;
	}

	public abstract void bindView(View view, Context context, int position);

	public abstract View newView(Context context, int position, ViewGroup parent);
}
