/*
 * Shows a rotating home-page banner built from images cached in a local table, and refreshes that
 * cache from a remote service. onCreate loads the cached rows off the main thread, and the first
 * rebuild of the pager then starts a one-time server check. onResume starts a second server task
 * when a version pushed into shared preferences is newer than the one stored for the current
 * company. Both server tasks replace every cached row, download each image, store the new version
 * and rebuild the pager. The isRun and isDone flags keep these tasks from overlapping or
 * repeating.
 */
package cn.mellerex.wepi.mclient.bnner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.WepiApp;
import cn.mellerex.wepi.mclient.constant.Config;
import cn.mellerex.wepi.mclient.constant.SPConfig;
import cn.mellerex.wepi.mclient.constant.ServiceCodes;
import cn.mellerex.wepi.mclient.controller.BaseFragment;
import cn.mellerex.wepi.mclient.dao.BannerDao;
import cn.mellerex.wepi.mclient.framework.service.ServiceFacade;
import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;
import cn.mellerex.wepi.mclient.model.vo.BannerModel;
import cn.mellerex.wepi.mclient.model.vo.BannerRequestVo;
import cn.mellerex.wepi.mclient.model.vo.BannerRespone;
import cn.mellerex.wepi.mclient.platform.SharedPreferences.BaseSharedPreferences;
import cn.mellerex.wepi.mclient.utils.MessageObservable;

import java.util.ArrayList;
import java.util.List;

public class BannerImageFragment extends BaseFragment implements AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener{

	private LayoutInflater mFactory;
	/**
	 * Handed to the scroller as the container for its indicator items, together with the item
	 * layout and the active and inactive drawables.
	 */
	LinearLayout ovalLayout;
	/**
	 * Emptied and given a new scroller each time the banner list is rebuilt.
	 */
	LinearLayout viewLyout;
	
	private View view;
	/**
	 * False while a server task may be running; onResume and the preference listener start a push
	 * refresh only when it is true, and each server task sets it back to true when it finishes.
	 */
	private boolean isRun = true;
	private BaseSharedPreferences preferences;
	/**
	 * Version read from UPDATE_BANNER in onResume; it must parse as an int, and the push task
	 * saves it as the company's version after a successful refresh.
	 */
	private String newVersion ="0";
	/**
	 * Lets InitViewPager start the full server check only on its first call for this fragment
	 * instance.
	 */
	boolean isDone=true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		mFactory = LayoutInflater.from(getBaseActivity());
		view = mFactory.inflate(R.layout.bannerfragmenthome, null);
		
		ovalLayout = (LinearLayout) (view.findViewById(R.id.vb));
		viewLyout = (LinearLayout) (view.findViewById(R.id.layout_1));
		
		return view;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cached rows are shown first; isRun stays false until a server task completes, so
		// onResume does not start a push refresh while the startup check is still pending.
		new getDataFromDB().execute();
		isRun = false;
	}
	@Override
	public void onResume() {
		super.onResume();
		preferences = BaseSharedPreferences.getInstance(WepiApp.getApplication());
        // 获取取Banner新版本号
        newVersion = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString("UPDATE_BANNER", "0");
        // 获得本地保存的版本号
        int oldId = Integer.valueOf(BaseSharedPreferences.getInstance(WepiApp.getApplication())
        		.getString(BaseSharedPreferences.getInstance(WepiApp.getApplication()).
        				getString(SPConfig.LOG_USER_COMPANY_ID, "")+"BANNER_VERSION", "0"));
        int newId = Integer.valueOf(newVersion);
        // With stored version 3 and UPDATE_BANNER at 5, 5 > 3 starts a push refresh, provided no
        // server task is pending.
        if(newId > oldId && isRun){
        	isRun = false;
        	new getDataFromServerPush().execute();
        }

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();

		// preferences is assigned in onResume, which the lifecycle runs before onPause, so it is
		// set by this point.
		preferences.unregisterOnSharedPreferenceChangeListener(this);
	}
	/** 取数据并显示 **/
	private void InitViewPager(final List<BannerModel> dataList) {
		// Task results can arrive after the fragment has detached; with no activity, no views can
		// be created.
		if (getActivity() == null) {
			return;
		}

		List<View> listViews = new ArrayList<View>();

		if(dataList != null && dataList.size() > 0){
			for (int i = 0; i < dataList.size(); i++) {
				// Each image is decoded inside its own try, so a row whose data cannot be handled
				// is skipped and the rest are still shown.
				try{
					final BannerModel modle;
					ImageView imageView;
					modle = dataList.get(i);
					imageView = new ImageView(getActivity());
					Bitmap bitmap = BitmapFactory.decodeByteArray(modle.getData(), 0,modle.getData().length);
					imageView.setImageBitmap(bitmap);
					// The click handler reads the model back from the tag instead of capturing the
					// loop variable.
					imageView.setTag(modle); 
					imageView.setClickable(true);
					imageView.setFocusable(true);
					imageView.setFocusableInTouchMode(true);
					imageView.requestFocus();
					imageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							BannerModel modle = (BannerModel)v.getTag();
							// Only a non-empty location opens the web page; the stored user name
							// is appended as the mobile query parameter, and the banner name
							// becomes the page title.
							if(!"".equals(modle.getLocation())){
								
								String url = modle.getLocation()+"?mobile="+BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString("USER_NAME_KEY", "");
								String name = modle.getName();
								
								Intent intent=new Intent(getActivity(),BannerWebViewActivity.class);
								intent.putExtra("webUrl", url);
								intent.putExtra("webTitle", name);
								startActivity(intent);
							}else{
								System.out.println("haha...keyikeyi");
							}
						}
					});
					listViews.add(imageView);
				}catch (Exception e) {	
					e.printStackTrace();
				}
			}
		}else{
			// A null or empty list still yields one page, the bundled default banner.
			ImageView imageView;
			imageView = new ImageView(getActivity());
			
			imageView.setImageResource(R.drawable.banner_default);
			listViews.add(imageView);
		}
		
		// Old pagers are removed first so repeated rebuilds do not stack scrollers in the
		// container.
		viewLyout.removeAllViews();
		BannerMyImgScroll myPager = new BannerMyImgScroll(getActivity(), null);
		myPager.start(getActivity(), listViews, 15000, ovalLayout, R.layout.ad_bottom_item, R.id.ad_item_v,
				R.drawable.icon_paging_activation, R.drawable.icon_paging_default);
		viewLyout.addView(myPager);
		// Because the DB load is the first caller, the server check always starts after the cached
		// banners are on screen.
		if(isDone){
			new getDataFromServer().execute();
    		isDone = false;
    	}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		
	}

	/**
	 * Push-driven refresh started when UPDATE_BANNER exceeds the stored company version; a null
	 * result leaves the current pager in place.
	 */
	class getDataFromServerPush extends AsyncTask<Void, Void, List<BannerModel>>{

		@Override
		protected List<BannerModel> doInBackground(Void... params) {
			// The version comparison is repeated in the background because newVersion can change
			// between scheduling and running.
			int oldId = Integer.valueOf(BaseSharedPreferences.getInstance(WepiApp.getApplication()).
					getString(BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, "")+"BANNER_VERSION", "0"));
			int newId = Integer.valueOf(newVersion);
			if(newId > oldId){
				Request request = new Request();
	            request.setServiceCode(ServiceCodes.BANNER_SERVICE_CODE + ServiceCodes.BANNER_GET);
	            BannerRespone b = new BannerRespone();
	            b.setUserId(BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_ID, ""));
	            b.setCompanyId(BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, ""));
	            b.setCatalog("cfg");
	            b.setName("banner");
	            request.putParam(b);
	            Response res = ServiceFacade.App.callService(request);
	            if (res != null) {
	            	// A non-success result code returns null, so nothing is redrawn.
	            	if (res.getResultCode() != Config.WEPI_HTTP_STATUS) {
	            		return null;
	            	}
	            	List<BannerRequestVo> list = (List<BannerRequestVo>) res.getResultList();
	            	// An empty or missing list keeps the existing rows and version, and the cached
	            	// rows are returned.
	            	if(list != null && list.size() > 0){
	            		// All rows are deleted before any download, so the table only holds the
	            		// new set once the loop completes.
	            		BannerDao.deleteAllBanner();
	            		for (int i = 0; i < list.size(); i++) {
	            			BannerModel mo = new BannerModel();
		    				byte[] data = GetBitMap.downloadBytes(list.get(i).getUrl());
		    				// If a download fails, the rows inserted so far stay in the table, and
		    				// the stored version is left unchanged, so a later check still sees
		    				// the newer version.
		    				if(data == null){
		    					return null;
		    				}
		    				mo.setData(data);
		    				mo.setImageurl(list.get(i).getUrl());
		    				mo.setLocation(list.get(i).getLocation());
		    				mo.setType(list.get(i).getType());
		    				mo.setName(list.get(i).getName());
		    				BannerDao.insertBannerDao(mo);
		    			}
	            		// The version is saved only after every image has been stored.
	            		BaseSharedPreferences.getInstance(WepiApp.getApplication()).
	            				setString(BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, "")+"BANNER_VERSION", newVersion );
	            		
	            	}
	            }
	            return BannerDao.getAllBanners("homePage");
			}else{
				return null;
			}
		}
		@Override
		protected void onPostExecute(List<BannerModel> result) {
			if(result != null){
				MessageObservable.getInstance().notifyObservers(880714, null);
				InitViewPager(result);
			}
			
			// Reset even when nothing is redrawn, so a later resume can trigger another push
			// refresh.
			isRun = true;
		}
	}
	/**
	 * One-time startup check that uses the version carried by the first returned entry instead of
	 * the pushed value.
	 */
	class getDataFromServer extends AsyncTask<Void, Void, List<BannerModel>>{

		@Override
		protected List<BannerModel> doInBackground(Void... params) {
			Request request = new Request();
            request.setServiceCode(ServiceCodes.BANNER_SERVICE_CODE + ServiceCodes.BANNER_GET);
            BannerRespone b = new BannerRespone();
            b.setUserId(BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_ID, ""));
            b.setCompanyId(BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, ""));
            b.setCatalog("cfg");
            b.setName("banner");
            request.putParam(b);
            Response res = ServiceFacade.App.callService(request);
            // A null response, an error code or an empty list all fall back to the cached rows, so
            // the pager is redrawn unchanged.
            if (res != null) {
            	if (res.getResultCode() != Config.WEPI_HTTP_STATUS) {
            		return BannerDao.getAllBanners("homePage");
            	}
            	List<BannerRequestVo> list = (List<BannerRequestVo>) res.getResultList();
            	if(list == null || list.size() <= 0){
            		return BannerDao.getAllBanners("homePage");
            	}
            		if(list.size() >0){
            			int oldId = Integer.valueOf(BaseSharedPreferences.getInstance(WepiApp.getApplication()).
    							getString(BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, "")+"BANNER_VERSION", "0"));
            			// Only the first entry's version is read; the whole list is treated as one
            			// set sharing it.
            			int newId = Integer.valueOf(list.get(0).getVersion());
            			String company_id = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, "");
    	    			String up_company_id = BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.UP_LOG_USER_COMPANY_ID, "");
    	    			// A company switch forces a refresh even without a newer version: stored
    	    			// 4, server 4, but company "7" against last-loaded "5" still reloads.
    	    			if(newId > oldId || !company_id.equals(up_company_id)){
    	    				BannerDao.deleteAllBanner();
    		        		for (int i = 0; i < list.size(); i++) {
    		        			BannerModel mo = new BannerModel();
    		        			byte[] data = GetBitMap.downloadBytes(list.get(i).getUrl());
    		        			if(data == null){
    		        				return null;
    		        			}
    		        			mo.setData(data);
    		        			mo.setImageurl(list.get(i).getUrl());
    		        			mo.setLocation(list.get(i).getLocation());
    		        			mo.setType(list.get(i).getType());
    		        			mo.setName(list.get(i).getName());
    		        			BannerDao.insertBannerDao(mo);
    		        		}
    		        		BaseSharedPreferences.getInstance(WepiApp.getApplication()).
            				setString(BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, "")+"BANNER_VERSION", list.get(0).getVersion());
    		        		// Records which company the cache now belongs to, so the next check
    		        		// can detect a switch.
    		        		BaseSharedPreferences.getInstance(WepiApp.getApplication()).setString(SPConfig.UP_LOG_USER_COMPANY_ID, BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, ""));
    	    			}else{
    	    				// Null signals that nothing changed, so onPostExecute skips the
    	    				// rebuild and the notification.
    	    				return null;
    	    			}
            			
            		}
            }
			return BannerDao.getAllBanners("homePage");
		}
		@Override
		protected void onPostExecute(List<BannerModel> result) {
			if(result != null){
				MessageObservable.getInstance().notifyObservers(880714, null);
				InitViewPager(result);
			}
			
			isRun = true;
		}
	}
	
	/**
	 * Reads only the local table; its result may be empty, which InitViewPager renders as the
	 * default banner.
	 */
	class getDataFromDB extends AsyncTask<Void, Void, List<BannerModel>>{
		@Override
		protected List<BannerModel> doInBackground(Void... params) {
			return BannerDao.getAllBanners("homePage");
		}
		
		@Override
		protected void onPostExecute(List<BannerModel> result) {
			InitViewPager(result);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		newVersion = key;
		int oldId = Integer.valueOf(BaseSharedPreferences.getInstance(WepiApp.getApplication()).
				getString(BaseSharedPreferences.getInstance(WepiApp.getApplication()).getString(SPConfig.LOG_USER_COMPANY_ID, "")+"BANNER_VERSION", "0"));
		int newId = Integer.valueOf(newVersion);
		// Same gate as in onResume: only a newer version starts a push refresh, and only when no
		// server task is pending.
		if(newId > oldId && isRun){
			isRun = false;
			new getDataFromServerPush().execute();
		}
	}
	private final int SERVER_SUCESS=0;
	@Override
	public void handleMessageOnUi(int action, cn.mellerex.wepi.mclient.framework.service.transfer.Response response) {
		
	}
	
	@Override
	public int[] getMessageTypes() {
		return null;
	}
	
}
