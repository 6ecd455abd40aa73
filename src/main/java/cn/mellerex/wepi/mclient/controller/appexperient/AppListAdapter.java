/*
 * Adapts promoted apps to AppListItem rows and wires each row to this adapter for icon loading and
 * button visibility. Before a row binds, the app's appType is replaced by the value recorded for
 * its appNo in the installed-apps map, which lets the button states read the install status. Rows
 * moved to the scrap heap are unbound.
 */
package cn.mellerex.wepi.mclient.controller.appexperient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BitmapUtilsDelegate;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.model.vo.PromoteSiAppModel;
import cn.mellerex.wepi.mclient.utils.XBitmapUtilsHolder;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.Map;

/**应用adapter
 *
 */
public class AppListAdapter extends BaseListAdapter implements AbsListView.RecyclerListener,BitmapUtilsDelegate{

    private final LayoutInflater mFactory;
    BitmapUtils bmpUtils;
    BitmapDisplayConfig bmpConfig;
    /**
     * Maps appNo to a replacement appType; AppButtonState later parses values such as "apk:true"
     * from it.
     */
    private Map<String,String>  intalledApkNos;

    public AppListAdapter(Context context,Map<String,String >  intalledApkNos) {
        super(context);
        mFactory = LayoutInflater.from(context);
        this.intalledApkNos = intalledApkNos;
        initBitmapUtils();
    }

    @Override
    public View newView(Context context, int position, ViewGroup parent) {
        View view = mFactory.inflate(R.layout.activity_applist_items, null);
        return view;
    }

    @Override
    public void bindView(View view, Context context, int position) {
        // Binding happens only when the inflated root is an AppListItem; any other view is left
        // unfilled.
        if (view instanceof AppListItem) {
            AppListItem itemView = (AppListItem) view;
            itemView.setAdapter(this);
            itemView.setBitmapUtilsDelegate(this);
            PromoteSiAppModel model = (PromoteSiAppModel) getItem(position);
            // The override writes into the shared model itself, so the new appType persists after
            // this row is gone.
            if(intalledApkNos.containsKey(model.appNo)) {
                model.appType = intalledApkNos.get(model.appNo);
            }
            itemView.bind(context, model, position);
        }
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // The cast assumes every recycled view is an AppListItem; any other view type would throw
        // here.
        AppListItem headerView = (AppListItem) view;
        headerView.unbind();
    }

    @Override
    public void initBitmapUtils() {
        bmpUtils = XBitmapUtilsHolder.getInstance();
        bmpConfig = XBitmapUtilsHolder.getDiscoveryAppConfig(mContext);
    }

    @Override
    public void displayWithBitmapUtils(ImageView view, String imageURL, BitmapDisplayConfig config) {
        // The config argument is ignored; the discovery config loaded in initBitmapUtils is always
        // used.
        bmpUtils.display(view, imageURL,bmpConfig);
    }
}
