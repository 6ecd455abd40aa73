/*
 * Shows a drop-down popup holding a one-column grid of shortcut entries. The entry passed to
 * initalData always comes first. When isAddSi is true, it is followed by the logged-in user's
 * stored entries whose action contains either of two codes. Callers construct the popup, may
 * change isAddSi with setifAddSi, then call initalData to build the list and size the window
 * before showing it. Tapping a row reports its position to the registered listener and closes the
 * popup.
 */
package cn.mellerex.wepi.mclient.controller.timetracking;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.dao.greendao.SubSiApp;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.si.DatabaseOperationsSI;

import java.util.ArrayList;
import java.util.List;

public class ContactSelectPopWindow extends PopupWindow {

	private LayoutInflater inflater;

	private GridView innerGridView;

	private List<SubSiApp> mShowList;

	/**
	 * Only read by getDataFromDB, so a change takes effect at the next initalData call.
	 */
	private boolean isAddSi = true;

	private Context context;

	private OnContactItemSelectListener listener;

	public ContactSelectPopWindow(Context context, boolean ifAddSi) {
		super(context);
		this.context = context;
		init(context);
		this.isAddSi = ifAddSi;
	}

	/**
	 * Returns the list built by the most recent initalData call, or null if it has not run yet.
	 */
	public List<SubSiApp> getShortCutApp() {
		return mShowList;
	}

	/**
	 * Outside touch and focus let the popup close when the user taps beside it.
	 */
	private void init(Context ct) {
		inflater = LayoutInflater.from(ct);
		View mView = inflater.inflate(R.layout.pop_contactselect, null);
		innerGridView = (GridView) mView.findViewById(R.id.gv_contact_select);
		setOutsideTouchable(true);

		setFocusable(true);

		setContentView(mView);
	}

	/**
	 * Width is half of Config.DEV_WIDTH, so a width of 1080 gives 540, and height wraps the rows.
	 */
	public void initalData(SubSiApp si) {
		mShowList = getDataFromDB(si);

		Log.v("strong2", "size " + String.valueOf(mShowList.size()));

		innerGridView.setAdapter(new ContactSelectAdapter(mShowList));
		innerGridView.setNumColumns(1);
		setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.bg_contact_more_popup));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWidth((int) (Config.DEV_WIDTH * 0.5));
	}

	public void setifAddSi(boolean ifAddSi) {
		this.isAddSi = ifAddSi;
	}

	/**
	 * The result always holds si at index 0, so it has at least one row. Stored entries are added
	 * only when isAddSi is set and only if their action contains one of the two codes.
	 */
	private List<SubSiApp> getDataFromDB(SubSiApp si) {
		List<SubSiApp> subSiApps = null;
		List<SubSiApp> mTemp = new ArrayList<SubSiApp>();
		mTemp.add(si);
		if (isAddSi) {
			String logId = BaseSharedPreferences.getInstance(context)
			.getString(SPConfig.LOG_USER_ID, "");
			DatabaseOperationsSI dos = new DatabaseOperationsSI();
			subSiApps = dos.selectSubSiApp(logId);
			if (subSiApps != null && subSiApps.size() > 0) {
				for (int i = 0; i < subSiApps.size(); i++) {
					if (subSiApps.get(i).getAction().contains("10100008") || subSiApps.get(i).getAction().contains("10100014")) {
						mTemp.add(subSiApps.get(i));
					}
				}
			}
		}
		return mTemp;
	}

	/**
	 * Counts rows through the adapter that initalData installs.
	 */
	public int getCount() {
		return innerGridView == null ? -1 : innerGridView.getAdapter()
				.getCount();
	}

	public interface OnContactItemSelectListener {
		void onItemClick(ViewGroup parent, View view, int position);
	}

	public void setContactItemSelectListener(OnContactItemSelectListener listener) {
		this.listener = listener;
	}

	class ContactSelectAdapter extends BaseAdapter {
		List<SubSiApp> mSubSiApp;

		public ContactSelectAdapter(List<SubSiApp> sis) {
			mSubSiApp = sis;
		}

		@Override
		public int getCount() {
			// A null or empty list yields zero rows.
			return mSubSiApp != null && mSubSiApp.size() > 0 ? mSubSiApp.size()
					: 0;
		}

		@Override
		public Object getItem(int position) {
			// Rows are identified by position only, and callers map a position back through
			// getShortCutApp.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			final ViewHolder holder;

			// New rows inflate the layout and cache their views in a ViewHolder; recycled rows
			// reuse the cached holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_selectfrom_contact,
						null);
				holder.iconImage = (ImageView) convertView
						.findViewById(R.id.iv_contact_select);
				holder.iconText = (TextView) convertView
						.findViewById(R.id.tv_contact_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == 0) {
				// the first entry carries its icon as a resource id in the icon URL
				holder.iconImage
						.setImageResource(Integer
								.parseInt(mSubSiApp.get(position).getIconUrl()));
				holder.iconText.setText(mSubSiApp.get(position).getName());
			} else {
			    // Entries after the first use a built-in icon chosen by their action code instead
			    // of their icon URL.
			    if(mSubSiApp.get(position).getAction().contains("10100014")){
			        holder.iconImage.setImageResource(R.drawable.icon_shortcut_newtask_2);
			    }
			    else{
                    holder.iconImage.setImageResource(R.drawable.icon_shortcut_addconference_2);
			    }
				
				holder.iconText.setText(mSubSiApp.get(position).getName());
			}

			// The click handler is set again on every bind because a recycled row may now show a
			// different position. The popup closes even when no listener is registered.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(parent, v, position);
					}
					dismiss();
				}
			});

			return convertView;
		}

		private class ViewHolder {
			private ImageView iconImage;
			private TextView iconText;
		}

	}

}
