/*
 * Adapter that shows each AbPopVo as a centered, padded black TextView built in code. It reuses
 * TextView convertViews, sets the item text from the string resource id and forwards taps, with
 * the item and its position, to BtotoomPopItemClickListener.
 */
package cn.mellerex.wepi.mclient.controller.common.view.bottommenupopup;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 底部菜单的按钮列表：每项显示 AbPopVo 的文字，点击交给 BtotoomPopItemClickListener
 */
public class BtottomBtnMenuAdpater extends BaseAdapter {

    private final Context mContext;
    private final List<AnnexBottomMenuPopup.AbPopVo> mDataSource;
    private final BtotoomPopItemClickListener mListener;

    public BtottomBtnMenuAdpater(Context context, List<AnnexBottomMenuPopup.AbPopVo> dataSource,
            BtotoomPopItemClickListener listener) {
        mContext = context;
        mDataSource = dataSource;
        mListener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives an empty menu, so getItem and getView are not asked for rows.
        return mDataSource == null ? 0 : mDataSource.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView itemView;
        // Styling is applied only to new views; a recycled TextView keeps its style and gets only
        // new text and a new listener.
        if (convertView instanceof TextView) {
            itemView = (TextView) convertView;
        } else {
            itemView = new TextView(mContext);
            // 14dp of padding converted to pixels, e.g. density 2.0 gives 28px on each side.
            int padding = (int) (14 * mContext.getResources().getDisplayMetrics().density);
            itemView.setPadding(padding, padding, padding, padding);
            itemView.setGravity(Gravity.CENTER);
            // setTextSize(float) takes the size in sp.
            itemView.setTextSize(16);
            itemView.setTextColor(Color.BLACK);
        }
        final AnnexBottomMenuPopup.AbPopVo ab = mDataSource.get(position);
        // setText(int) resolves nameId as a string resource.
        itemView.setText(ab.getNameId());
        // The click listener is replaced on every bind, so a recycled view reports its current
        // item and position, not the previous ones.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, taps do nothing.
                if (mListener != null) {
                    mListener.onItemClick(v, ab, position);
                }
            }
        });
        return itemView;
    }

    /**
     * 菜单项点击
     */
    public interface BtotoomPopItemClickListener {
        public void onItemClick(View v, AnnexBottomMenuPopup.AbPopVo ab, int position);
    }
}
