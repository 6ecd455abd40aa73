/*
 * Renders the user's chosen shortcuts in a grid, each with an icon, a name and a delete control,
 * and passes taps to two callbacks set by the owner. Entries whose action names the memo or
 * settings activity get fixed local icons and a text label in place of the delete icon; every
 * other entry shows the delete icon. The list is held by reference, not copied, and remote icons
 * are loaded at the size of the default shortcut drawable.
 */
package cn.mellerex.wepi.mclient.controller.shortcut;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.my.SettingActivity;
import cn.mellerex.wepi.mclient.controller.timetracking.MemoNewActivity;
import cn.mellerex.wepi.mclient.dao.greendao.SubSiApp;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.List;

public class ShortcutGridViewAdapter extends BaseAdapter {

    public Context mContext;
    /**
     * setList swaps this reference without notifying, so the caller must call notifyDataSetChanged
     * for the grid to redraw.
     */
    private List<SubSiApp> list;
    private DeleteIconCallBack callback;
    private ItemClickCallBack itemCollback;
    /**
     * Minimum size of the default shortcut drawable, read once in the constructor and passed to
     * every remote icon load.
     */
    private int width = 0;
    private int height = 0;

    public ShortcutGridViewAdapter(Context mContext, List<SubSiApp> mlist) {
        this.mContext = mContext;
        this.list = mlist;
        Drawable dr = mContext.getResources().getDrawable(R.drawable.icon_shortcut_default);
        width = dr.getMinimumWidth();
        height = dr.getMinimumHeight();
    }

    public void setList(List<SubSiApp> list) {
        this.list = list;
    }

    public void setCallBackDeleteIcon(DeleteIconCallBack back) {
        this.callback = back;
    }

    public void setItemClickCallBack(ItemClickCallBack collback) {
        this.itemCollback = collback;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_shortcut_manager_items, null);
            holder.iconIv = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.dataNameTv = (TextView) convertView.findViewById(R.id.tv_context);
            holder.delTextTv = (TextView) convertView.findViewById(R.id.tv_delete);
            holder.delIconIv = (ImageView) convertView.findViewById(R.id.btn_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row position is stored on the icon view and also handed to the image loader with the
        // URL.
        holder.iconIv.setTag(position);

        final SubSiApp bean = list.get(position);
        // A failure while setting the name is printed, and the row is still drawn.
        try {
            holder.dataNameTv.setText(bean.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 对于不能删除的图标进行处理
        if (bean.getAction().equals(MemoNewActivity.class.getName())) {
            holder.iconIv.setImageResource(R.drawable.icon_shortcut_memo);
            holder.delIconIv.setVisibility(View.GONE);
            holder.delTextTv.setVisibility(View.VISIBLE);
        } else if (bean.getAction().equals(SettingActivity.class.getName())) {
            holder.iconIv.setImageResource(R.drawable.icon_shortcut_set);
            holder.delIconIv.setVisibility(View.GONE);
            holder.delTextTv.setVisibility(View.VISIBLE);
        } else {
            holder.delIconIv.setVisibility(View.VISIBLE);
        }

        // A remote icon is requested after any fixed icon is set, using the default drawable's
        // size read in the constructor.
        if (!StringUtils.isNull(bean.getIconUrl())) {
            String url = bean.getIconUrl();
            ImageCacheUtil.loadImage(holder.iconIv, R.drawable.icon_shortcut_default, R.drawable.icon_shortcut_default, width, height, url, position);
        }
        // callback must be set through setCallBackDeleteIcon before a delete tap, or this throws a
        // NullPointerException; it gets the item bound when the row was drawn and its position.
        holder.delIconIv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                synchronized (this) {
                    callback.deleteStatus(bean, position);
                }
            }
        });

        // Returning false leaves the long press unconsumed, so a normal click is still delivered
        // when the touch is released.
        holder.iconIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        // itemCollback must be set through setItemClickCallBack before an icon tap; it gets the
        // item bound when this row was drawn.
        holder.iconIv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                synchronized (v) {
                    itemCollback.itemClick(bean);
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

    private class ViewHolder {
        ImageView iconIv;
        TextView dataNameTv;
        TextView delTextTv;
        ImageView delIconIv;
    }

    public interface DeleteIconCallBack {
        public void deleteStatus(SubSiApp bean, int position);
    }

    public interface ItemClickCallBack {
        public void itemClick(SubSiApp bean);
    }

    /**
     * Loads the given animation with fillAfter set, so a view keeps the animation's final state
     * once it ends.
     */
    public Animation getAnimation(int animId) {
        Animation shake = AnimationUtils.loadAnimation(mContext, animId);
        shake.setFillAfter(true);
        return shake;
    }
}
