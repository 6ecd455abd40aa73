/*
 * Grid adapter for album images. setmDataSource appends each page to one growing list and never
 * replaces earlier items. Each cell is an FGridViewChild that gets the selection limit, the count
 * already selected and the directory index, and is then bound to its ImageBean, the listener and
 * its position. Cells are unbound before every rebind and again when the grid moves them to its
 * recycle heap.
 */
package cn.mellerex.wepi.mclient.controller.common.view.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.si.view.widget.photoAlbum.ImageBean;
import cn.mellerex.wepi.mclient.si.view.widget.photoAlbum.PhotoAlbumViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册图片格子的适配器；setmDataSource 追加一页数据
 */
public class FGridViewAdapter extends BaseAdapter implements AbsListView.RecyclerListener {

    private Context mContext;
    private int maxSize;
    private int currentSize;
    private int menuLevel;
    private PhotoAlbumViewListener mListener;
    private List<ImageBean> mDataSource = new ArrayList<ImageBean>();

    /**
     * @param maxSize     最多可选数量
     * @param currentSize 打开相册前已选数量
     * @param menuLevel   所在目录序号
     * @param listener    选择变化回调
     */
    public FGridViewAdapter(Context context, int maxSize, int currentSize, int menuLevel,
            PhotoAlbumViewListener listener) {
        this.mContext = context;
        this.maxSize = maxSize;
        this.currentSize = currentSize;
        this.menuLevel = menuLevel;
        this.mListener = listener;
    }

    /**
     * 追加一页数据并刷新
     */
    public void setmDataSource(List<ImageBean> dataSource) {
        if (dataSource != null) {
            // A null page adds nothing, but notifyDataSetChanged still runs.
            mDataSource.addAll(dataSource);
        }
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
        // convertView is reused only if it is an FGridViewChild; otherwise the item layout is
        // inflated, and the cast requires its root to be an FGridViewChild.
        if (convertView instanceof FGridViewChild) {
            child = (FGridViewChild) convertView;
        } else {
            child = (FGridViewChild) LayoutInflater.from(mContext).inflate(R.layout.contro_album_grid_item, parent, false);
        }
        // These values are fixed at construction, so every cell gets the same limit and starting
        // count.
        child.setMaxSize(maxSize);
        child.setCurrentSize(currentSize);
        child.setmMenuLevel(menuLevel);
        // Unbinding before binding clears any item left from the cell's previous position.
        child.unbind();
        child.bind(mDataSource.get(position), mListener, position);
        return child;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // Runs when a cell goes to the recycle heap; unbinding detaches it from its item until
        // getView binds it again.
        if (view instanceof FGridViewChild) {
            ((FGridViewChild) view).unbind();
        }
    }
}
