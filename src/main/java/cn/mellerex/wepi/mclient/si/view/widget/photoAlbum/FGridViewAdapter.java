/*
 * Supplies FGridViewChild cells, each bound to one ImageBean together with the limits, menu level
 * and listener passed to the constructor. A recycled cell is unbound before it is rebound, and
 * onMovedToScrapHeap unbinds cells leaving the screen. That callback runs only if the grid
 * registers this adapter with setRecyclerListener.
 */
package cn.mellerex.wepi.mclient.si.view.widget.photoAlbum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import cn.mellerex.wepi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册目录内的图片网格，每格为 FGridViewChild；格子移出屏幕时解除消息观察
 */
public class FGridViewAdapter extends BaseAdapter implements AbsListView.RecyclerListener {

	private Context mContext;
	private int maxSize;
	private int currentSize;
	private int menuLevel;
	private PhotoAlbumViewListener listener;
	private List<ImageBean> mDataSource = new ArrayList<ImageBean>();

	public FGridViewAdapter(Context context, int maxSize, int currentSize, int menuLevel,
			PhotoAlbumViewListener listener) {
		this.mContext = context;
		this.maxSize = maxSize;
		this.currentSize = currentSize;
		this.menuLevel = menuLevel;
		this.listener = listener;
	}

	public void setmDataSource(List<ImageBean> dataSource) {
		// The caller's list is kept by reference, so later changes to it appear at the next
		// refresh; null becomes an empty list.
		mDataSource = dataSource != null ? dataSource : new ArrayList<ImageBean>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FGridViewChild child;
		if (convertView instanceof FGridViewChild) {
			child = (FGridViewChild) convertView;
			// Unbinding first releases the previous item's binding before the cell takes a new
			// one.
			child.unbind();
		} else {
			child = (FGridViewChild) LayoutInflater.from(mContext).inflate(R.layout.si_photo_album_grid_item,
					parent, false);
		}
		// The same maxSize, currentSize and menuLevel, fixed at construction, go to every cell.
		child.setMaxSize(maxSize);
		child.setCurrentSize(currentSize);
		child.setmMenuLevel(menuLevel);
		child.bind(mDataSource.get(position), listener, position);
		return child;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		if (view instanceof FGridViewChild) {
			((FGridViewChild) view).unbind();
		}
	}
}
