/*
 * Shows a Baidu map on which the user confirms or picks a location, then hands its coordinates and
 * address back to the caller. If the launching intent carries positive latitude and longitude, the
 * activity runs in show mode: it centres on that point, places a marker there and reverse-geocodes
 * it. Otherwise it runs in auto mode and starts the location client, and each fix triggers a
 * reverse-geocode lookup. Each successful lookup redraws the single marker, its address bubble and
 * the map centre, and map taps can then move the marker. Leaving through back or the action bar
 * returns the marker's position and address with result code 102.
 */
package cn.mellerex.wepi.mclient.si.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.controller.BaseActivity;
import cn.mellerex.wepi.mclient.controller.common.view.dialog.SimpleProgressDialog;
import cn.mellerex.wepi.mclient.utils.StringUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * 使用GeoCoder进行地理编码、逆地理编码
 */
public class MapViewActivity extends BaseActivity implements OnGetGeoCoderResultListener, BaiduMap.OnMarkerClickListener, View.OnClickListener
{
    private final static String TAG = MapViewActivity.class.getSimpleName();
   
    /**
     * Supplied coordinates count as a real position only when both are strictly above this value,
     * so a missing extra, which defaults to 0, leads to auto mode.
     */
    private final static double CONSTANT_LATITUDE_ERROR = 0.000001;
    // 定位相关
    LocationClient mLocClient;
    /**
     * Registered with mLocClient in initData and unregistered in onDestroy.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    
    // 地图相关
    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;
    
    // Marker 图标
    BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.si_location_marker);
    
    // UI相关
    private ImageView iv_refresh;
    
    // 本地变量
    private Marker mMarkerA;
    private InfoWindow mInfoWindow;
    private GeoCoder mSearch = null; // 搜索模块
    /**
     * False when the intent supplied a point. The location listener clears it on the first fix
     * after placing the marker. The handler reads it to choose between geocoding the stored point
     * and starting location.
     */
    boolean isFirstLoc = true;// 是否首次定位,如果是第一次显示指定位置,否则定位到当前
    /**
     * Set by the first successful reverse-geocode result, and required before map taps may move
     * the marker.
     */
    boolean isFirstlocOK = false;// 是否第一次定位完成
    private String myAddress = "";// 我的位置信息
    /**
     * Cleared when the caller passes a non-empty locationInfo, so geocode results and map taps
     * leave that address unchanged.
     */
    private boolean isGeGeotAdresss = true;// 是否进行逆GEO得到位置信息
    double latitude = 0; // 纬度
    double longitude = 0; // 经度
    String locationInfo = "";// 位置信息
    /**
     * Decides what the refresh button does: re-geocode the supplied point in show mode, or restart
     * location in auto mode.
     */
    private MapType mapType = MapType.auto;
    enum MapType
    {
        show, auto;
    }
    
    /**
     * Set by the refresh button and consumed by the next location fix, so the map recentres only
     * once per manual refresh.
     */
    boolean isRefreshing = false;// 是否正在刷新中
    
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            // Message 100 recentres on the stored latitude and longitude. In show mode it also
            // repeats the reverse lookup and re-places the marker, showing the bubble only if an
            // address is already known; in auto mode it starts the location client.
            switch (msg.what) {
                case 100:
                    LatLng latLng = new LatLng(latitude, longitude);
                    MapStatusUpdate u = MapStatusUpdateFactory
                            .newLatLng(latLng);
                    mBaiduMap.animateMapStatus(u);
                    
                    if(!isFirstLoc){
                        LatLng ptCenter = new LatLng(latitude, longitude);
                        // 反Geo搜索
                        if(mSearch != null){
                            mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                                    .location(ptCenter));
                        }
                        
                        mMarkerA = getMarker(latitude,longitude);
                        if (!StringUtils.isEmpty(myAddress)) {
                            showButtonDialog(mMarkerA, myAddress);
                        }
                    }else{
                        mLocClient.start();
                    }
                    break;
            }
        };
    };
    
    
    /**
     * Order matters: initData uses mMapView and iv_refresh, which initUI looks up.
     */
    @Override
    public void initView() {
        initUI();
        initTitle();
        initData();
    }

    private void initUI() {
        setContentView(R.layout.activity_mapview);
        mMapView = (MapView) findViewById(R.id.mapview);
        iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        
    }

    private void initTitle() {
        setActionBarTitle(R.string.map);
        setActionBarBackListener(new OnActionBarBackListener()
        {
            @Override
            public void onBack(MenuItem item) {
                callActivityResult();
            }
        });
        
    }

    /**
     * The progress dialog shown here stays up until the first geocode callback dismisses it.
     */
    private void initData() {
        SimpleProgressDialog.show(MapViewActivity.this, true);
        Intent intent = this.getIntent();
        latitude = intent.getDoubleExtra("latitude", 0);
        longitude = intent.getDoubleExtra("longitude", 0);
        locationInfo = intent.getStringExtra("locationInfo");
        // For example latitude 31.2 and longitude 121.5 select show mode; an intent without extras
        // gives 0 and 0, which selects auto mode.
        if(latitude > CONSTANT_LATITUDE_ERROR && longitude > CONSTANT_LATITUDE_ERROR){
            isFirstLoc = false;
            mapType = MapType.show;
            
            // 延迟移动到指定位置并显示标记
            mHandler.sendEmptyMessageDelayed(100, 100);
            // The same message is posted twice, at 100 and 200 ms. Both run after the map and
            // geocoder below are set up.
            mHandler.sendEmptyMessageDelayed(100, 200);
        }else{
            mapType = MapType.auto;
        }
        // 位置信息不为空,则不进行逆GEO查询
        if (locationInfo != null && !"".equalsIgnoreCase(locationInfo)) {
            myAddress = locationInfo;
            isGeGeotAdresss = false;
        }
        
        iv_refresh.setOnClickListener(this);
        
        // 地图初始化
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setOnMarkerClickListener(MapViewActivity.this);
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A fix arrives about every 1000 ms, and each one starts a reverse lookup until
        // onGetReverseGeoCodeResult stops the client.
        option.setScanSpan(1000);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mLocClient.setLocOption(option);
        // 初始化搜索模块，注册事件监听
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

        // Mirrors the handler: show mode geocodes the supplied point at once, while auto mode
        // waits for the first location fix.
        if (!isFirstLoc) {
            LatLng ptCenter = new LatLng(latitude, longitude);
            // 反Geo搜索
            if(mSearch != null){
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(ptCenter));
            }
            
            mMarkerA = getMarker(latitude,longitude);
            
        }else{
            mLocClient.start();
        }

        // 地图点击事件处理
        mBaiduMap.setOnMapClickListener(myOnMapClickListener);
    }
    
    // 移动到指定位置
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
    
    // 反GEO查寻处理
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        SimpleProgressDialog.dismiss();
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            
            LatLng point = result.getLocation();
            // Location stops once a result has positive coordinates and a non-empty address, so in
            // auto mode the periodic fixes end after the first usable address.
            if(point.longitude > CONSTANT_LATITUDE_ERROR && point.latitude > CONSTANT_LATITUDE_ERROR
                    && !StringUtils.isEmpty(result.getAddress()) && mLocClient.isStarted()){
                mLocClient.stop();
            }
            
            isFirstlocOK = true;
            if (isGeGeotAdresss)
                myAddress = result.getAddress();
            mBaiduMap.clear();
            // Redraws the marker at the result's location, which getMarker also stores in mMarkerA
            // for later clicks and for the returned result.
            mMarkerA = getMarker(result.getLocation().latitude,result.getLocation().longitude);
            showButtonDialog(mMarkerA, myAddress);
            LatLng latLng = new LatLng(result.getLocation().latitude,
                    result.getLocation().longitude);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
            mBaiduMap.animateMapStatus(u);
        }
        
        
    }

    /**
     * 地理编码查寻
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        SimpleProgressDialog.dismiss();
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }

        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            if (isGeGeotAdresss)
                myAddress = result.getAddress();
            if (mMarkerA != null) {
                LatLng llNew = new LatLng(result.getLocation().latitude,
                        result.getLocation().longitude);
                mMarkerA.setPosition(llNew);
                showButtonDialog(mMarkerA, myAddress);
            }
            Log.i(TAG, "onGetGeoCodeResult:" + result.getAddress());
        }

    }
    
    
    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.i(TAG, "marker...");
        if (marker == mMarkerA) {
            showButtonDialog(marker, myAddress);
        }
        
        return true;
    }
    
    /**
     * Clears every overlay first, so at most one marker is on the map. It also overwrites mMarkerA
     * as a side effect, and callers assign the return value to it as well.
     */
    private Marker getMarker(double latitude,double longitude){
        mBaiduMap.clear();
        LatLng latLng = new LatLng(latitude, longitude);
        OverlayOptions ooA = new MarkerOptions().position(latLng).icon(bdA)
                .zIndex(9);
        mMarkerA = (Marker) mBaiduMap.addOverlay(ooA);
        return mMarkerA;
    }
    
    // 在标记上显示地址气泡
    private void showButtonDialog(final Marker marker, String address) {
        Button button = new Button(getApplicationContext());
        button.setBackgroundResource(R.drawable.si_paopao_bg);
        if(address != null && !"".equalsIgnoreCase(address)){
            button.setText(address);
        }else{
            button.setText("无法获取地址");
        }
        InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener()
        {
            public void onInfoWindowClick() {
                mBaiduMap.hideInfoWindow();
            }
        };
        LatLng ll = marker.getPosition();
        mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button),
                ll, -47, listener);
        mBaiduMap.showInfoWindow(mInfoWindow);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_refresh:
                SimpleProgressDialog.show(MapViewActivity.this, true);
                isRefreshing = true;
                if(mapType == MapType.show){
                    LatLng ptCenter = new LatLng(latitude, longitude);
                    // 反Geo搜索
                    if(mSearch != null){
                        mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                                .location(ptCenter));
                    }
                    
                    mMarkerA = getMarker(latitude,longitude);
                    
                }else if(mapType == MapType.auto){
                    if (mLocClient.isStarted()) {
                        mLocClient.stop();
                        mLocClient.start();
                    } else {
                        mLocClient.start();
                    }
                }
                break;
            default:
                break;
        }
        
    }
    
    // 地图单击事件,作用：定位
    private BaiduMap.OnMapClickListener myOnMapClickListener = new BaiduMap.OnMapClickListener()
    {
        public boolean onMapPoiClick(MapPoi mapPoi) {
            return false;
        }

        public void onMapClick(LatLng point) {
            // Taps are ignored until the first lookup succeeds, when the caller fixed the address,
            // or before any marker exists.
            if (isFirstlocOK && isGeGeotAdresss && mMarkerA != null) {
                LatLng llNew = new LatLng(point.latitude, point.longitude);
                mMarkerA = getMarker(point.latitude,point.longitude);// 根据点击坐标，打上标记
                
                Log.i(TAG, point.latitude + " onMapClick: " + point.longitude);
                mBaiduMap.hideInfoWindow();
                
                //先停止定位
                mLocClient.stop();
                //然后进行逆GEO定位
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(llNew));
            }
        }
    };
    
    // 按默认返回按纽,回调
    @Override
    public void onBackPressed() {
        callActivityResult();
    };
    
    /**
     * Without a marker no result is set before finish, so the caller gets Android's default
     * cancelled result. With one, the marker's current position is returned, not the original
     * extras.
     */
    private void callActivityResult(){
        if (mMarkerA != null) {
            longitude = mMarkerA.getPosition().longitude;
            latitude = mMarkerA.getPosition().latitude;
            locationInfo = myAddress;
            Intent resultIntent = new Intent();
            resultIntent.putExtra("longitude", longitude);
            resultIntent.putExtra("latitude", latitude);
            resultIntent.putExtra("locationInfo", locationInfo);
            setResult(102, resultIntent);
        }
        finish();
    }

    /**
     * Forwards the lifecycle to the MapView, as the Baidu map SDK expects.
     */
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    /**
     * Releases the location client, overlays, map view, geocoder and marker bitmap. Setting
     * mMapView to null is what the location listener checks.
     */
    protected void onDestroy() {
        if(mLocClient != null ){
            mLocClient.unRegisterLocationListener(myListener);
            mLocClient.stop();
            mLocClient = null;
        }
        
        mBaiduMap.setMyLocationEnabled(false);
        if(mBaiduMap != null ){
            mBaiduMap.clear();
            mBaiduMap = null;
        }
        
        mMapView.onDestroy();
        mMapView = null;
        if(mSearch != null ){
            mSearch.destroy();
            mSearch = null;
        }
        
        if(bdA != null ){
            bdA.recycle();
            bdA = null;
        }
        
        super.onDestroy();
    }
    
    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener
    {
        /**
         * Every fix updates the my-location dot, using a fixed direction of 100, and starts a
         * reverse lookup. Only the first fix in auto mode places the marker, and the lookup result
         * moves it afterwards.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 方向，顺时针0-360
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            Log.i(TAG, location.getLatitude() + " getLongitude: " + location.getLongitude());
            if(isFirstLoc){
                isFirstLoc = false;
                mMarkerA = getMarker(location.getLatitude(),location.getLongitude());
            }
            
            LatLng ptCenter = new LatLng(location.getLatitude(), location.getLongitude());
            // 反Geo搜索
            if(mSearch != null){
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(ptCenter));
            }
            
            // 只有手动刷新后才移动
            if (isRefreshing) {
                moveTo(ptCenter);
                isRefreshing = false;
            }

        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
    
}
