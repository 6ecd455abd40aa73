/*
 * Adds item lookup and item-click dispatch to ViewGroup for views that get their children from an
 * Adapter. Subclasses own the adapter through getAdapter and setAdapter, and call performItemClick
 * when a child is clicked.
 */
package cn.mellerex.wepi.mclient.controller.common.view.hlv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 由 Adapter 提供子视图的容器（横向列表的基类）
 */
public abstract class AdapterView<T extends Adapter> extends ViewGroup {

    private OnItemClickListener mOnItemClickListener;

    public AdapterView(Context context) {
        super(context);
    }

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    /**
     * 取得 position 对应的数据（adapter.getItem）
     */
    public Object getItemAtPosition(int position) {
        T adapter = getAdapter();
        // Positions past the end are not checked here and go straight to the adapter's getItem.
        return (adapter == null || position < 0) ? null : adapter.getItem(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * 点击了某项：回调 OnItemClickListener
     *
     * @return 有监听器时为 true
     */
    public boolean performItemClick(View view, int position, long id) {
        // The click sound plays only when a listener is set, so unhandled clicks stay silent; the
        // return value tells the caller whether the click was consumed.
        if (mOnItemClickListener != null) {
            playSoundEffect(SoundEffectConstants.CLICK);
            mOnItemClickListener.onItemClick(this, view, position, id);
            return true;
        }
        return false;
    }

    /**
     * 列表项点击
     */
    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
