/*
 * Shows a drop-down popup that lists text entries and reports a tap on one to a
 * PopupWindowItemListener with its value and position. The constructor inflates a layout holding
 * one ListView, backs it with a MemorySearchPopAdapter, and sets up a window that wraps its
 * content's height and reacts to touches outside it. Later calls to setPopupData swap the
 * adapter's data and redraw the rows. When number is positive the adapter keeps only that many
 * leading entries.
 */
package cn.mellerex.wepi.mclient.controller.common.view.memorysearch;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mellerex.wepi.R;

import java.util.List;

/**
 * 记录搜索下拉弹出框
 *
 */
public class ContentPopupWindow extends PopupWindow{
    private ListView popListView;
    private MemorySearchPopAdapter adapter;
    /**
     * The list given to the constructor or to setList; setPopupData does not touch it, so getList
     * can return entries other than the rows on screen.
     */
    private List<String> list;

    public ContentPopupWindow(Context mContext, List<String> list, int number, PopupWindowItemListener listener) {
        this(mContext, list, number, 0, listener);
    }

    public ContentPopupWindow(Context mContext, List<String> list, int number, int listWidth, PopupWindowItemListener listener) {
        super(mContext);
        this.list = list;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_memorysearch_popup, null);
        popListView = (ListView) view.findViewById(R.id.memorysearch_pop_lv);

        // The adapter trims the list at once when number is positive, so a longer list shows only
        // its first entries.
        adapter = new MemorySearchPopAdapter(mContext, number, listener);
        adapter.setDataSource(list);
        popListView.setAdapter(adapter);
        this.setWidth(listWidth);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(view);
        // A background drawable is set so that PopupWindow, with outside touches enabled on the
        // next line, can dismiss itself when the user touches outside it.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);
        // Not focusable, so the window does not take input focus and typing keeps going to the
        // view it drops below.
        this.setFocusable(false);
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    /**
     * Re-applies the row limit to tempList and refreshes the ListView; the list field and getList
     * stay unchanged.
     */
    public void setPopupData(List<String> tempList){
        adapter.setDataSource(tempList);
        adapter.notifyDataSetChanged();
    }


    public static class MemorySearchPopAdapter extends BaseAdapter{
        private PopupWindowItemListener listener;
        private List<String> dataSource;
        private Context mContext;
        private int mShowItemNumber;

        public MemorySearchPopAdapter(Context context, int showItemNumber, PopupWindowItemListener listener){
            this.mContext = context;
            mShowItemNumber = showItemNumber;
            this.listener = listener;
        }

        public void  setDataSource(List<String> list){
            // Example: with mShowItemNumber 3 and a list of five entries, dataSource becomes
            // subList(0, 3), a view over the first three entries of the caller's list; the list
            // must not be null.
            dataSource = list;
            // 0 or a negative count means show all entries
            if(mShowItemNumber > 0 && dataSource.size() > mShowItemNumber){
                dataSource = dataSource.subList(0,mShowItemNumber);
            }
        }

        @Override
        public int getCount() {
            return dataSource.size();
        }

        @Override
        public Object getItem(int position) {
            return dataSource.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View converView, ViewGroup parent) {
            ViewHolder vHolder;
            // A row and its ViewHolder are built only for a new row; recycled rows take the holder
            // back from their tag.
            if (converView == null) {
                vHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                converView =  inflater.inflate(R.layout.custom_memorysearch_textitem, null);
                vHolder.tv = (TextView) converView.findViewById(R.id.memorysearch_tv);
                converView.setTag(vHolder);
            }else{
                vHolder = (ViewHolder) converView.getTag();
            }

            if(position > mShowItemNumber && mShowItemNumber >0){
                converView = null;
            }else{
                if (mShowItemNumber <= 0) {
                    vHolder.tv.setText(dataSource.get(position));
                } else if(mShowItemNumber > 0 && position <= mShowItemNumber){
                    vHolder.tv.setText(dataSource.get(position));
                }
                // The click listener sits on the TextView, not the ListView, so taps are reported
                // only through listener, which must be non-null by the time a row is tapped.
                vHolder.tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.onItemListener(dataSource.get(position), position);
                    }
                });

            }

            return converView;
        }

        private class ViewHolder{
            TextView tv;
        }
    }

    /**
     * Implemented by the owner to learn which entry was tapped; the popup itself neither dismisses
     * nor changes anything on a tap.
     */
    public interface PopupWindowItemListener{
        /**
         * 点击Item时的回调监听
         *
         * @param value 当前点击项的值
         * @param positioin 当前点击所在位置
         */
        void onItemListener(String value, int positioin);
    }

}
