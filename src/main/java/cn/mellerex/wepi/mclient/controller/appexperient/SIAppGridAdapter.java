/*
 * Feeds SiApp entries to a grid, one item_hotapp cell each showing name, download count and icon.
 * The constructor first merges the logged-in user's locally stored app records into the given
 * list. Entries found in the local database then carry that user id, their stored dui JSON and
 * status "1" before any cell is drawn.
 */
package cn.mellerex.wepi.mclient.controller.appexperient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import java.util.List;

/**
 * 发现界面-gridview适配器.
 */
public class SIAppGridAdapter extends BaseAdapter {
    private final String STATUS_OK = "1";
    private List<SiApp> list;
    private Context ctx;
    private LayoutInflater mInflater;

    /**
     * The context must be a BaseActivity, because its shared preferences supply the user id; any
     * other context throws ClassCastException here.
     */
    public SIAppGridAdapter(Context context, List<SiApp> list){
        this.ctx = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
        
        // 与已安装应用进行对比设置是否已经安装
        List<SiApp> siList = new DatabaseOperationsSI().selectSiApp(((BaseActivity)ctx).getSp().getString(SPConfig.LOG_USER_ID, ""));
        // Nested loops over both lists, so the cost grows with their product. The break stops at
        // the first list entry with the same appNo, so a later entry sharing that appNo stays
        // unchanged.
        for (SiApp app : siList) {
            for (SiApp siApp : list) {
                if (siApp.getAppNo().equals(app.getAppNo())) {
                    siApp.setUserId(((BaseActivity)ctx).getSp().getString(SPConfig.LOG_USER_ID, ""));
                    siApp.setDuiJson(app.getDuiJson());
                    siApp.setStatus(STATUS_OK);
                    break;
                }
            }
        }
    }
    
    private CollBack collBack;
    public void setCollBack(CollBack collBack){
        this.collBack = collBack;
    }
    
    public interface CollBack{
        void resultBack(boolean validate,SiApp app);
    }
    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the entry.
        return position;
    }
    @SuppressLint("InflateParams") @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final SiApp entity = list.get(position);
        // Cells are recycled through convertView. A new one is inflated only when none is offered,
        // and its child views are cached in a ViewHolder tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_hotapp, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.appname_tv);
            viewHolder.btn_icon = (ImageView) convertView.findViewById(R.id.app_icon);
            viewHolder.tv_downloadCount = (TextView) convertView.findViewById(R.id.appdowncount_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_title.setText(entity.getAppName());
        // Appending "" turns the count into text; passing an int to setText would be read as a
        // string resource id.
        viewHolder.tv_downloadCount.setText(entity.getDownloadCount()+"");
        if (!StringUtils.isNull(entity.getIconUrl())) {
            // The icon URL is the per-app icon path plus the entry's iconUrl, and the placeholder
            // drawable is passed alongside it.
            String downUrl = WepiApp.getInstance().getIconSiPath(entity.getAppNo()) + entity.getIconUrl();
            
            ImageCacheUtil.loadImage(viewHolder.btn_icon, R.drawable.icon_home_announcement,
                    downUrl);
        }

        return convertView;
    }

    /**
     * Holds the looked-up child views so getView skips findViewById on recycled cells.
     */
    private static class ViewHolder {
        /** 名称，下载数，图标. */
        public TextView tv_title, tv_downloadCount;
        public ImageView btn_icon;
    }
}
