/*
 * Shows a list of icon-and-label rows in a PopupWindow and forwards row taps to one registered
 * PopItemClickListener. The constructor inflates custom_actionbar_popup, binds a CustomPopAdapter
 * to its pop_lv list and sizes the window; setPopupData later swaps the rows and refreshes the
 * list. Each row is an AbPopVo that carries either a SubSiApp (icon loaded by URL, name taken from
 * the app) or a pair of drawable and string resource ids. The adapter holds the caller's list
 * itself, not a copy.
 */
package cn.mellerex.wepi.mclient.controller.common.view.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.dao.greendao.SubSiApp;
import cn.mellerex.wepi.mclient.utils.ImageCacheUtil;

import java.util.ArrayList;
import java.util.List;

public class AbPopupWindow extends PopupWindow{
	
	/**
	 * Receives forwarded item clicks; it must be set through setItemClickListener before any row
	 * is tapped, because the forwarding listener calls it unconditionally.
	 */
	private PopItemClickListener listener;
	private CustomPopAdapter adapter;
	
	public AbPopupWindow(Context context,List<AbPopVo> popList){
		// A width of 0 asks the three-argument constructor for its default, screen-relative width.
		this(context,popList,0);
	}
	
	public AbPopupWindow(Context context,List<AbPopVo> popList,final int width) {
		super(context);

		int w = 0;
		// Zero selects 350/720 of Config.DEV_WIDTH; multiplying before dividing keeps integer
		// division from truncating 350/720 to 0. For example, a DEV_WIDTH of 1080 gives
		// 1080*350/720 = 525 pixels.
		if(width == 0){
			w = Config.DEV_WIDTH*350/720;
		} else {
			w = width;
		}
		
		View mMenuView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_actionbar_popup,null,true);
		ListView popListView = (ListView)mMenuView.findViewById(R.id.pop_lv); 
		adapter = new CustomPopAdapter(context);
		// The data is set before setAdapter, so no notifyDataSetChanged call is needed here.
		adapter.setDataList(popList);
		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(parent, view, position, id);
			}
		});
		popListView.setAdapter(adapter);		
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(w);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background, together with the outside-touchable and focusable settings below,
		// lets a touch outside the window or the Back key dismiss it.
		this.setBackgroundDrawable(new BitmapDrawable());
		// 设置弹出窗体外部可点击
		this.setOutsideTouchable(true);
		this.setFocusable(true);
	}
	
	/**
	 * Replaces the adapter's list and redraws the rows; unlike the constructor, this must notify
	 * because the adapter is already attached.
	 */
	public void setPopupData(List<AbPopVo> popupList){
		adapter.setDataList(popupList);
		adapter.notifyDataSetChanged(); 
	}
	
	public void setItemClickListener(PopItemClickListener listener){
		this.listener = listener;
	}
	
	public interface PopItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}
	
	/**
	 * One popup row: when subSipApp is set it takes precedence in both adapter views, and iconId
	 * and nameId are ignored.
	 */
	public static class AbPopVo{
		private int iconId;
		private int nameId;
		private SubSiApp subSipApp;
		public AbPopVo(){
		}
		
		public AbPopVo(int iconId,int nameId){
			this.iconId = iconId;
			this.nameId = nameId;
		}
		
		public int getIconId() {
			return iconId;
		}
		
		public void setIconId(int iconId) {
			this.iconId = iconId;
		}
		
		public int getNameId() {
			return nameId;
		}
		
		public void setNameId(int nameId) {
			this.nameId = nameId;
		}

		public SubSiApp getSubSipApp() {
			return subSipApp;
		}

		public void setSubSipApp(SubSiApp subSipApp) {
			this.subSipApp = subSipApp;
		}
	}
	
	public static class CustomPopAdapter extends BaseAdapter {
	
		private List<AbPopVo> list = new ArrayList<AbPopVo>();
	
		private Context mContext;
		
		/**
		 * Chooses the row layout only when a new row view is inflated; recycled views keep the
		 * layout they were created with, so set this before the list is first drawn.
		 */
		private boolean isShowIcon = true;
	
		public CustomPopAdapter (Context context){
			mContext = context;
		}
		
		public void setDataList(List<AbPopVo> popList){
			this.list = popList;
		}
		
		public void setShowIcon(boolean isShowIcon){
			this.isShowIcon = isShowIcon;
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
			return position;  
		}  
	
		@Override  
		public View getView(int position, View convertView, ViewGroup parent ) {  
			ViewHolder mHolder;  
			if(convertView==null){  
				if(isShowIcon){
					convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_actionbar_item, null);  
				} else {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_actionbar_item_contact, null);  
				}
				
				mHolder = new ViewHolder();  
				mHolder.iconIv =(ImageView)convertView.findViewById(R.id.ab_icon);
				mHolder.nameTv = (TextView)convertView.findViewById(R.id.ab_tv);  
				convertView.setTag(mHolder);  
			}else{  
				mHolder = (ViewHolder)convertView.getTag();  
			}
			// Any exception while binding is swallowed, so a failing row shows whatever the
			// inflated or recycled view already held.
			try{
				AbPopVo ab = list.get(position);  
				mHolder.iconIv.setTag(position);
				if(ab.getSubSipApp() != null){
					ImageCacheUtil.loadImage(mHolder.iconIv, R.drawable.icon_shortcut_default, ab.getSubSipApp().getIconUrl(), position);
					mHolder.nameTv.setText(ab.getSubSipApp().getName());
				}else{
					// nameId goes to setText(int), so it must be a string resource id.
					mHolder.iconIv.setImageResource(ab.getIconId());
					mHolder.nameTv.setText(ab.getNameId());
				}
			}catch (Exception e) {
			}
			return convertView;  
		}
		
		/**
		 * Drop-down rows always use the icon layout, whatever isShowIcon is set to.
		 */
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
	
			 ViewHolder mHolder;  
			  if(convertView==null){  
				convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_actionbar_item, null);  
				mHolder = new ViewHolder();  
				mHolder.iconIv =(ImageView)convertView.findViewById(R.id.ab_icon);
				mHolder.nameTv = (TextView)convertView.findViewById(R.id.ab_tv);  
				convertView.setTag(mHolder);  
			  }else{  
				  mHolder = (ViewHolder)convertView.getTag();  
			  }  
			  
			  AbPopVo ab = list.get(position);  
			  mHolder.iconIv.setTag(position);
			if (ab.getSubSipApp() != null) {
				ImageCacheUtil.loadImage(mHolder.iconIv,
						R.drawable.icon_shortcut_default,
						ab.getSubSipApp().getIconUrl(), position);
				mHolder.nameTv.setText(ab.getSubSipApp().getName());
			} else {
				// An iconId of 0 leaves the ImageView's current image in place instead of setting
				// resource 0.
				if (ab.getIconId() != 0) {
					mHolder.iconIv.setImageResource(ab.getIconId());
				}
				mHolder.nameTv.setText(ab.getNameId());
			}

			return convertView;
		}
	}
	
	/**
	 * Caches the two child views on each row's tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView nameTv;
		ImageView iconIv;
	}
}
