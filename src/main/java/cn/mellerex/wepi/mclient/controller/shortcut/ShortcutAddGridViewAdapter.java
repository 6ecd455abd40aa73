/*
 * Fills the add-shortcut grid with sub-apps, each showing an icon, a name and an add or delete
 * button picked by its status string. Tapping the button flips the status in the local database
 * between "0" and "1", capping the user's active shortcuts at five, then hands the sub-app's app
 * number to ItemOnClickListener so the owner can reload. The adapter keeps its own list, which
 * changes only through setDataSource.
 */
package cn.mellerex.wepi.mclient.controller.shortcut;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.common.view.toast.WepiToastUtil;
import cn.mellerex.wepi.mclient.dao.greendao.SubSiApp;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ShortcutAddGridViewAdapter extends BaseAdapter {

    public Context mContext;
    /**
     * The adapter's own list; setDataSource copies elements into it instead of keeping the
     * caller's list.
     */
    private ArrayList<SubSiApp> list;

    private ItemOnClickListener listener;


    public ShortcutAddGridViewAdapter(Context mContext, ItemOnClickListener listener) {
        this.mContext = mContext;
        list = new ArrayList<SubSiApp>();
        this.listener = listener;
    }

    /**
     * A null argument leaves the current items and the grid unchanged.
     */
    public void setDataSource(ArrayList<SubSiApp> mlist) {
        if (mlist != null) {
            list.clear();
            list.addAll(mlist);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are reused through the ViewHolder kept in the view tag; a layout is inflated only
        // when no view is recycled.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_si_items, null);
            holder.iconIv = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.dataNameTv = (TextView) convertView.findViewById(R.id.tv_context);
            holder.actionIconIv = (ImageView) convertView.findViewById(R.id.btn_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SubSiApp bean = list.get(position);
        if (!StringUtils.isNull(bean.getIconUrl())) {
            ImageCacheUtil.loadImageForMemory(holder.iconIv, R.drawable.icon_shortcut_default, bean.getIconUrl());
        }

        holder.dataNameTv.setText(bean.getName());

        // Status "0" means not yet added and shows the add button; any other value shows the
        // delete button.
        if ("0".equals(bean.getStatus())) {
            holder.actionIconIv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_shortcut_add_selector));
        } else {
            holder.actionIconIv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_shortcut_delete_selector));
        }

        holder.actionIconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read from the list when the tap happens, so it reflects the data
                // present at that moment.
                SubSiApp bf = list.get(position);
                String useId = BaseSharedPreferences.getInstance(mContext).getString(SPConfig.LOG_USER_ID, "");
                if (!StringUtils.isNull(bf)) {
                    DatabaseOperationsSI db = new DatabaseOperationsSI();
                    String mark = "0";
                    // Example: with four shortcuts at status "1" for this user, adding one updates
                    // the row and notifies the listener, leaving five; with five already, nothing
                    // is updated and a toast is shown.
                    if ("0".equals(bf.getStatus())) {
                        mark = "1";
                        List<SubSiApp> list = new DatabaseOperationsSI().getAddFastShotcut(useId, "1");//查询状态为1的快捷方式
                        if (list.size() < 5) {// 快捷方式只能是5个
                            db.updateSubSiAppStatuById(bf.getId(), useId, mark);
                            listener.itemClick(bf.getAppNo());
                        } else {
                            // The context is cast to SIMenuActivity, so the adapter must be built
                            // with that activity.
                            WepiToastUtil.showShort((SIMenuActivity) mContext, "快捷方式不能超过五个");
                        }
                    } else {
                        // Removing has no limit: the status goes to "0" and the listener is told
                        // to reload.
                        db.updateSubSiAppStatuById(bf.getId(), useId, mark);
                        listener.itemClick(bf.getAppNo());
                    }
                }
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SubSiApp getItem(int location) {
        return list.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface ItemOnClickListener {
        public void itemClick(String appNo);
    }

    public void stopBitmapLoader() {

    }

    private class ViewHolder {
        ImageView iconIv;
        TextView dataNameTv;
        ImageView actionIconIv;
    }
}
