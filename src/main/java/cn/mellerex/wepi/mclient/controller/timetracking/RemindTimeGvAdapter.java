/*
 * Backs a grid of reminder-time choices. Each cell shows one string from the reminds array and a
 * check mark, and the check mark is visible only on the cell whose index equals the selected
 * position given at construction. Tapping a cell's text passes that cell's position to the
 * supplied MemoNewActivity.onItemClick listener, so the owning screen, not this adapter, decides
 * what a choice does.
 */
package cn.mellerex.wepi.mclient.controller.timetracking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;

/**
 * 时光管理-备忘修改-时间提醒
 */
public class RemindTimeGvAdapter extends BaseAdapter {

    // 备忘提醒时间
    private String[] reminds;
    // 该变量为了适配器中的控件能响应Activity中点击事件
    private MemoNewActivity.onItemClick listener;

    private LayoutInflater inflater;

    /**
     * Index of the cell that shows the check mark. It is set only in the constructor, and this
     * class offers no way to change it later.
     */
    private int selectedPostion = 0;

    /**
     * @param reminds 提醒时间
     */
    public RemindTimeGvAdapter(Context ct, String[] reminds, MemoNewActivity.onItemClick listener, int selectedPostion) {
        this.reminds = reminds;
        inflater = LayoutInflater.from(ct);
        this.listener = listener;
        this.selectedPostion = selectedPostion;
    }

    @Override
    public int getCount() {
        // A null array gives an empty grid rather than an exception.
        return reminds == null ? 0 : reminds.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // convertView为null的时候初始化convertView。
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.btn_remind_time, null);
            holder.reButton = (TextView) convertView.findViewById(R.id.btn_remind_time);
            holder.reCheck = (ImageView) convertView.findViewById(R.id.check_remind_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.reButton.setText(reminds[position]);
        // The listener is attached on every bind, because a recycled view would otherwise report
        // the position it was first created for.
        holder.reButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.click(position);
                }
            }
        });
        // Both branches are needed because a recycled cell keeps the visibility it had for its
        // previous position.
        if (selectedPostion == position) {
            holder.reCheck.setVisibility(View.VISIBLE);
        } else {
            holder.reCheck.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder
    {
        /** 备忘提醒时间 */
        private TextView reButton;
        /** 备忘提醒时间是否选中 */
        private ImageView reCheck;
    }
}
