/*
 * Embeds a Baidu map in a form control that captures one location, marks it with a single marker
 * and reports it as a JSON string through getValue. Construction parses the control's config,
 * builds the map (with a refresh button for the two-argument constructor) and starts the location
 * client. Each fix reaches MyLocationListenner, which stops the client, converts the coordinates
 * in the background, then places the marker and asks for a reverse geocode; that answer returns
 * through onGetReverseGeoCodeResult. mCurrLocationMsg is the shared state these callbacks fill and
 * getValue reads. destroy saves the zoom and center that initMapPosition reads for the next map,
 * then releases the location client, geocoder and map.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.si.activity.SiMainActivity;
import cn.mellerex.wepi.mclient.si.entity.LocationMsg;
import cn.mellerex.wepi.mclient.si.manager.SelectorManager;
import cn.mellerex.wepi.mclient.si.utils.LngLatConverter;
import cn.mellerex.wepi.mclient.si.utils.SiPrefs;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.si.parser.info.ControlInfo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * 地图
 * 
 */
@SuppressLint("ViewConstructor")
public class ESMapView extends RelativeLayout implements ESBaseInterface, OnGetGeoCoderResultListener,View.OnClickListener{
	
	private MapView baiduMapView = null;	// 百度地图控件
	private BaiduMap mBaiduMap = null;		// 百度地图对象
	/**
	 * The one marker for the current location; refreshLocation moves and retitles it rather than
	 * adding another.
	 */
	private Marker mCurItem;
	private InfoWindow mInfoWindow;
	/**
	 * Bitmap of the last bubble shown; it is recycled when that bubble is tapped.
	 */
	private BitmapDescriptor mPopView; 
	
	private View viewCache = null;			// 气泡默认布局
	private Config config = null;	// 控件配置
	private LocationMsg mCurrLocationMsg = new LocationMsg();
    private LocationClient mLocClient = null;
    public MyLocationListenner myListener = new MyLocationListenner();
	private GeoCoder mSearch = null;  			// 搜索模块
    private ImageView ivRefresh  = null;
    private BitmapDescriptor dbMakerIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.si_location_marker);

	private SiMainActivity caller;
	
	public ESMapView(Context context, ControlInfo controlInfo) {
		super(context);
		
		// The context must be a SiMainActivity, or this cast throws ClassCastException; its
		// toasts, background tasks and layout inflater are used throughout.
		caller = (SiMainActivity) context;
		setTag(controlInfo);
		// Created before init so that init adds the refresh button; the three-argument constructor
		// skips this, so its map has no button.
		ivRefresh = new ImageView(context);
        // init must run before initBaiduLocation, because it parses the config whose returnType
        // decides whether the client asks for addresses.
        init(context, controlInfo);
        initBaiduLocation();
        
	}

	public ESMapView(Context context, ControlInfo controlInfo, LocationMsg locationMsg) {
		super(context);
		caller = (SiMainActivity) context;
		setTag(controlInfo);
		
        init(context, controlInfo);
        initBaiduLocation();
        // A preset location is used only when its latitude and longitude strings are not empty; it
        // becomes the value getValue reports, while the marker is drawn at the converted point.
        if((locationMsg!=null)&&!"".equals(locationMsg.latitude)&&!"".equals(locationMsg.longitude)){
        	mCurrLocationMsg = locationMsg;
            caller.asyncMessage(null, new AsyncTask.TaskCallback() {
				@Override
				public void onPreExecute() {
				}
	
				@Override
				public void onPostExecute(Object result) {
					if(result!=null){
						LngLatConverter.LngLat lngLat = (LngLatConverter.LngLat)result;
						LatLng point = new LatLng(lngLat.latitude, lngLat.longitude);
						mCurItem = addMarker(point,locationMsg.getAddress());
						moveTo(point);
					}
				}
	
				@Override
				public void onError(Exception result) {

				}
				@Override
				public Object doInBackground(Object... params) {
					// Runs off the main thread; the converted LngLat is handed to onPostExecute,
					// which places the marker and centers the map on it.
					return new LngLatConverter().convertTranslate(locationMsg.getDoubleLongitude(), locationMsg.getDoubleLatitude());
				}});
        }
        
	}

	@Override
	public void init(Context context, ControlInfo controlInfo) {
		setGravity(Gravity.CENTER);
		// Fills config first, since the map and location setup read it.
		parseConfig(controlInfo.getConfig());
		// 地图窗口（百度地图通用版）
		baiduMapView = new MapView(context);
		LayoutParams mapParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(baiduMapView, mapParams);
		
		StateListDrawable btnIcon = SelectorManager.newSelector( context,
				R.drawable.btn_map_refresh_default,
				R.drawable.btn_map_refresh_pressed,
				R.drawable.btn_map_refresh_pressed, -1);
		// Null for the three-argument constructor, which never creates the button.
		if(ivRefresh!=null){
        	ivRefresh.setImageDrawable(btnIcon);
        	ivRefresh.setAdjustViewBounds(true);
        	ivRefresh.setOnClickListener(this);
        	LayoutParams btnRefresh = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        	btnRefresh.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        	btnRefresh.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        	// Margins are raw pixels, not dips.
        	btnRefresh.setMargins(0, 10, 10, 0);
        	addView(ivRefresh, btnRefresh);
        }
		ViewGroup.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		initMap();
	}
	
	@Override
	public void parseConfig(String strConfig) {
		config = new Config();
		// Config is a semicolon-separated list of name:value pairs, for example
		// "returnType:1;autoRun:true"; entries without exactly one colon are skipped, unknown
		// names are ignored, and absent names keep the Config defaults. A non-numeric returnType
		// throws NumberFormatException.
		if (strConfig != null && !"".equals(strConfig.trim())) {
			String[] atts = strConfig.split("\\;");
			if (atts.length != 0) {
				for (String att : atts) {
					String[] nameValue = att.split("\\:");
					if (nameValue.length != 2)
						continue;

					if ("autoRun".equals(nameValue[0].trim()))
						config.autoRun = "true".equalsIgnoreCase(nameValue[1]);
					else if ("returnType".equals(nameValue[0].trim()))
						config.returnType = Integer.valueOf(nameValue[1].trim());
					else if ("locType".equals(nameValue[0].trim()))
						config.locType = nameValue[1];
					else if ("readOnly".equals(nameValue[0].trim()))
						config.readOnly = "true".equalsIgnoreCase(nameValue[1]);
				}
			}
		}
	}
	
	@Override
	public String getValue() {
		String value = "";
		// Returns an empty string until both coordinates are known.
		if(mCurrLocationMsg!=null && !StringUtils.isEmpty(mCurrLocationMsg.getLongitude())&& !StringUtils.isEmpty(mCurrLocationMsg.getLatitude())){
			StringBuilder builder = new StringBuilder();
			// Coordinates are formatted to six decimals, so 116.4 becomes "116.400000".
			builder.append("{\"longitude\":\"").append(StringUtils.doubleFormat(mCurrLocationMsg.getDoubleLongitude(), "0.000000")).append("\"");
			builder.append(", \"latitude\":\"").append(StringUtils.doubleFormat(mCurrLocationMsg.getDoubleLatitude(), "0.000000")).append("\"");
			builder.append(", \"altitude\":\"").append(mCurrLocationMsg.getAltitude()).append("\"");
			builder.append(", \"locationMode\":\"").append(mCurrLocationMsg.getLocationMode().getMode()).append("\"");
			
			// Only returnType 2 appends the address; 1 and every other value leave it out.
			switch (config.returnType) {
			case 1:
				break;
			case 2:
				builder.append(", \"address\":\"").append(mCurrLocationMsg.getAddress()).append("\"");
				break;
			}
			
			builder.append("}");
			value = builder.toString();
		}
		return value;
	}

	@Override
	public boolean isReady() {
		return true;
	}
	
	private Marker addMarker(LatLng point,String address) {
		// A z-index of 9 draws the marker above overlays with a lower index; refreshLocation sets
		// the title separately.
		OverlayOptions ooA = new MarkerOptions().position(point).icon(dbMakerIcon)
				.zIndex(9);
		return (Marker) mBaiduMap.addOverlay(ooA);

	}
	
	public void moveTo(LocationMsg locationMsg) {
		// Animates to the location, unlike the LatLng overload, which jumps without animation and
		// skips null points or a missing map.
		LatLng ll = new LatLng(locationMsg.getDoubleLatitude(), locationMsg.getDoubleLongitude());
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
	}
	
	public void moveTo(LatLng point) {
		try {
			if (mBaiduMap != null && point != null) {
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
				mBaiduMap.setMapStatus(u);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化地图
	 */
	private void initMap() {
		// The map object must exist before positioning and bubble setup, because both call it.
		mBaiduMap = this.baiduMapView.getMap();
		this.initMapPosition();
		this.createPaopao();
	}

	/**
	 * 初始化地图位置
	 */
	private void initMapPosition() {
		// 设置地图默认级别
		float mapLevel = SiPrefs.getMapLevel();
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(mapLevel);
		mBaiduMap.setMapStatus(u);
		int latitude = SiPrefs.getMapCenterLatitude();
		int longitude = SiPrefs.getMapCenterLongitude();
		// The stored center is in millionths of a degree, so 39915000 becomes 39.915.
		LatLng p = new LatLng(latitude / 1E6 , longitude / 1E6);
		moveTo(p);
	}
	
	private void saveMapInfo(){
		MapStatus mapStatus = mBaiduMap.getMapStatus();
		// The cast truncates toward zero, dropping anything past the sixth decimal;
		// initMapPosition divides by 1E6 to undo this.
		int latitude = (int) (mapStatus.target.latitude * 1E6);
		int longtitude = (int) (mapStatus.target.longitude * 1E6);
		SiPrefs.SaveMapInfo(mapStatus.zoom, latitude, longtitude);
	}
	// 销毁地图，释放资源
	public void destroy (){
		// Must run first, while mBaiduMap is still set, because it reads the map's status.
		saveMapInfo();
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
			mLocClient = null;
		}
		if (null != mSearch) {
			mSearch.destroy();
			mSearch = null;
		}
		
        if (dbMakerIcon != null) {
        	dbMakerIcon.recycle();
        	dbMakerIcon = null;
		}
				
		if (mBaiduMap != null) {
			mBaiduMap.clear();
			mBaiduMap = null;
		}
		
		// MapView teardown is delayed 400 ms on the calling thread's Looper, which Handler()
		// requires to exist; baiduMapView stays non-null until then.
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				if (baiduMapView != null) {
					baiduMapView.removeAllViews();
					baiduMapView.onPause();
					baiduMapView.destroyDrawingCache();
					baiduMapView.onDestroy();
					baiduMapView = null;
				}
			}}, 400);
		
	}
	
	/**
	 * 创建气泡对象
	 */
	private void createPaopao() {
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
		    public boolean onMarkerClick(final Marker marker) {
	            LatLng ll = marker.getPosition();
	    		Point p = mBaiduMap.getProjection().toScreenLocation(ll);
	    		// Shifts the anchor 4 screen pixels up before converting back to a map coordinate,
	    		// so the bubble sits slightly above the marker.
	    		p.y -= 4;
	    		LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
	    		// A new bubble view is inflated on every tap and shows the current stored address,
	    		// whichever marker was tapped.
	    		viewCache = caller.getLayoutInflater().inflate(R.layout.si_map_popview, null);
	    		TextView tvBubleText = (TextView)viewCache.findViewById(R.id.map_bubbleText);
	    		tvBubleText.setText(mCurrLocationMsg.address);
	    		// 创建InfoWindow的点击事件监听者
	    		InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
	    			public void onInfoWindowClick() {
	    				mBaiduMap.hideInfoWindow();
	    				if(mPopView!=null){
	    					mPopView.recycle();
	    				}
	    			}
	    		};
	    		mPopView = BitmapDescriptorFactory.fromView(viewCache);
	    		mInfoWindow = new InfoWindow(mPopView, llInfo, 0, listener);
	    		mBaiduMap.showInfoWindow(mInfoWindow);
		        // Returning true consumes the tap.
		        return true;
		    }
		});
	}
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(final BDLocation location) {
			SimpleProgressDialog.dismiss();
			if(mLocClient!=null){
				// Stops after the first fix even though the client is set to scan every second;
				// the refresh button starts it again.
				mLocClient.stop();
			}
			
            if (location == null){
				caller.showToastLong("定位失败");
				return;
            }
            
            // Values below 0.000001, including zero and negatives, count as a failed fix.
            if(location.getLongitude()<0.000001 || location.getLatitude()<0.000001){
				caller.showToastLong("定位失败");
				return;
            }
            
			caller.asyncMessage(null, new AsyncTask.TaskCallback() {
				@Override
				public void onPreExecute() {
				}
	
				@Override
				public void onPostExecute(Object result) {
					if(result!=null){
						LngLatConverter.LngLat lngLat = (LngLatConverter.LngLat)result;
						// Stores twice the reading minus the converted value, which shifts the
						// reading by the converter's offset in the opposite direction: a reading
						// of 116.40 converted to 116.41 stores 116.39.
						mCurrLocationMsg.longitude = location.getLongitude()*2-lngLat.longitude + "";
						mCurrLocationMsg.latitude = location.getLatitude()*2-lngLat.latitude  + "";
						
						{
							LatLng ptCenter = new LatLng(location.getLatitude(), location.getLongitude());
							if (null != mSearch) {
								// The reverse geocode reply lands in onGetReverseGeoCodeResult,
								// which stores the address and refreshes the marker again.
								mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
							}
							
							refreshLocation(ptCenter,location.getAddrStr());
						}
					}
				}
	
				@Override
				public void onError(Exception result) {
					
				}
				@Override
				public Object doInBackground(Object... params) {
					return new LngLatConverter().convertTranslate(location.getLongitude(), location.getLatitude());
				}});
            
			// Other location types leave the previous mode in place.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				mCurrLocationMsg.setLocationMode(LocationMsg.LocationMode.GPS);
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				mCurrLocationMsg.setLocationMode(LocationMsg.LocationMode.NET);
			}
			
            LatLng p = new LatLng(location.getLatitude(), location.getLongitude());
            // Runs before the background conversion finishes, with whatever address is stored so
            // far; refreshLocation ignores the call while that address is empty.
            refreshLocation(p, mCurrLocationMsg.address);
		}
		public void  onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null) {
				return ;
			}
			String address = poiLocation.getAddrStr();
			Log.v(ESMapView.class.getSimpleName(), address);
		}
	}
	
	private void  initBaiduLocation() {
		// 定位初始化   
		mLocClient = new LocationClient(caller);   
		mLocClient.registerLocationListener(myListener);   
		LocationClientOption option = new LocationClientOption();   
		option.setOpenGps(true); // 打开GPS   
		// Addresses are requested only when returnType is 2, the same case in which getValue
		// reports one.
		if (config.returnType == 2) 
			option.setAddrType("all"); // 返回位置   
		
		// Asks for Baidu bd09ll latitude and longitude, so fixes can be placed on the map
		// directly.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);	// 间隔1秒
		mLocClient.setLocOption(option);   
		mLocClient.start();
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		
	}
	
	private void refreshLocation(LatLng ptCenter,String addr){
		// Does nothing when the address is empty or after destroy has cleared the map.
		if (StringUtils.isEmpty(addr) || mBaiduMap == null) {
			return;
		}		
		
		if (mCurItem == null) {
			mCurItem  = addMarker(ptCenter, addr);
		} else {
			mCurItem.setPosition(ptCenter);
			mCurItem.setTitle(addr);
		}
		// Hides any open bubble, since it may show an older address.
		mBaiduMap.hideInfoWindow();
		moveTo(ptCenter);
	}
	


	class Config {
		boolean readOnly = true;								//控件是否可编辑
		int returnType = 2;										//返回值类型，2:附带地址信息。默认为2
		String locType = "wepi";								//定位类型
		boolean autoRun = false;								//是否定位
	}


	//获取反向地理编码结果
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Null or failed results leave the stored address unchanged.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
		/** 添加数据 **/
		mCurrLocationMsg.setAddress(result.getAddress());
		refreshLocation(result.getLocation(), result.getAddress());
	}
	/**
	 * 获取地理编码结果
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}
	@Override
	public void onClick(View v) {
		if (v.equals(ivRefresh)) {
			if(mLocClient!=null){
				// The progress dialog is dismissed by the next onReceiveLocation.
				SimpleProgressDialog.show(caller);
				mLocClient.start();
			}
		}		
	}

}
