/*
 * Shows SiApp records as rows in the order list. newView inflates the order item layout, and
 * bindView passes each row its record and this adapter. The adapter also keeps a set of installed
 * package names, filled when it is built, which each row reads to decide whether an apk is still
 * on the device.
 */
package cn.mellerex.wepi.mclient.controller.my;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.adapter.BaseListAdapter;
import cn.mellerex.wepi.mclient.controller.home.HomePagerListItem;
import cn.mellerex.wepi.mclient.dao.greendao.SiApp;

import java.util.HashSet;
import java.util.List;

public class OrderAdapter extends BaseListAdapter implements AbsListView.RecyclerListener {


	private final LayoutInflater mFactory;
	
	/**
	 * Holds the installed package names. initPackageInfo adds to it, and each OrderListItem reads
	 * it through getAllPackage when it binds an apk record.
	 */
	private HashSet<String> allPackage = null;

	public HashSet<String> getAllPackage() {
		return allPackage;
	}


	public OrderAdapter(Context context) {
		super(context);
		mFactory = LayoutInflater.from(context);
		allPackage = new HashSet<String>();
		initPackageInfo(context);
	}

	@Override
	public View newView(Context context, int position, ViewGroup parent) {
		View view = mFactory.inflate(R.layout.layout_myapps_item_order, null);
		return view;
	}

	@Override
	public void bindView(View view, Context context, int position) {
		// Only an OrderListItem is bound; any other view type is returned with nothing set.
		if (view instanceof OrderListItem) {
			OrderListItem headerView = (OrderListItem) view;
			headerView.bind(context, (SiApp) getItem(position), position,this);
		}
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		// Only rows that are a HomePagerListItem are unbound here, while newView inflates an
		// order item layout.
		if (view instanceof HomePagerListItem) {
			HomePagerListItem headerView = (HomePagerListItem) view;
			headerView.unbind();
		}
	}
	
	/**
	 * Adds the name of each package from the PackageManager to allPackage. The set is not cleared
	 * first, so calling this again only adds names.
	 */
	public void initPackageInfo(Context context){
		List<PackageInfo> mApps = context.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < mApps.size(); i++) {
			allPackage.add(mApps.get(i).packageName);
        }
	}
	
	

}
