/*
 * Builds a form row that shows a title and a device location, then fetches that location, turns it
 * into an address and reports it as a JSON-like string. The init method lays out the title, the
 * value text, a refresh icon and a large "get location" button, and then either starts locating at
 * once or waits for a click, depending on the parsed config. Each fix flows from
 * MyLocationListenner to HandleRunnable, then through a background coordinate conversion, and then
 * to a reverse geocode whose callback writes the final address. mCurrLocationMsg is the shared
 * state that getValue reads. A 60-tick handler countdown stops the refresh animation if no result
 * clears it first.
 */
package cn.mellerex.wepi.mclient.si.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.wepi.R;
import cn.mellerex.wepi.mclient.si.activity.SiMainActivity;
import cn.mellerex.wepi.mclient.si.entity.LocationMsg;
import cn.mellerex.wepi.mclient.si.utils.LngLatConverter;
import cn.mellerex.wepi.mclient.utils.AsyncTask;
import cn.mellerex.wepi.mclient.utils.DensityUtil;
import cn.mellerex.wepi.mclient.utils.StringUtils;
import cn.mellerex.wepi.si.parser.info.ControlInfo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * The context passed in must be a SiMainActivity, because the constructor casts it and uses it to
 * run background tasks.
 */
public class ESLocationBox extends LinearLayout implements ESBaseInterface, View.OnClickListener, OnGetGeoCoderResultListener {

    private ESTextView esTvTitle;
    private ESTextView esTvValue;
    private ImageView ivRightIcon;

    //定位需要的对象
    private LocationClient mLocClient;
    /**
     * Counts down the ticks left before the refresh animation is cleared; it starts at 60 and is
     * reset to 60 on each click.
     */
    private int recLen = 60;
    private Config config = null;
    /**
     * Holds the latest coordinates, altitude, mode and address; getValue builds its output from
     * it.
     */
    private LocationMsg mCurrLocationMsg = new LocationMsg();
    private MyLocationListenner myListener = new MyLocationListenner();
    private GeoCoder mSearch = null;    //  地址解析

    private Animation animation;
    private TextView ivBigIcon;
    /**
     * Each message of type 1 lowers recLen and schedules the next one a second later, so a chain
     * ends after about 60 seconds by clearing the refresh animation. A result that arrives earlier
     * clears the animation itself.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    recLen--;
                    if (recLen > 0) {
                        Message message = handler.obtainMessage(1);
                        handler.sendMessageDelayed(message, 1000);
                    } else {
                        ivRightIcon.clearAnimation();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private SiMainActivity caller;

    public ESLocationBox(Context context, ControlInfo controlInfo) {
        super(context);
        // Throws ClassCastException when the context is not a SiMainActivity.
        caller = (SiMainActivity) context;

        setTag(controlInfo);

        init(context, controlInfo);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void init(final Context context, final ControlInfo controlInfo) {
        setOrientation(HORIZONTAL);
        int paddingPax = DensityUtil.px2dip(context, context.getResources().getDimension(R.dimen.si_dip_spacing_6));
        setPadding(paddingPax, paddingPax, paddingPax, paddingPax);

        // Must run before anything reads config, since initBaiduLocation reads returnType and the
        // autoRun branch below reads autoRun.
        parseConfig(controlInfo.getConfig());

        // The two weights split the row between the title and the area that holds the value, the
        // icon and the button.
        LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.78f);
        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.22f);

        esTvTitle = new ESTextView(context);
        esTvTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        esTvTitle.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.si_item_gray));
        esTvTitle.setTextSize(DensityUtil.px2sp(context.getResources().getDimension(R.dimen.si_sp_size_2), context));

        addView(esTvTitle, params1);

        RelativeLayout relLayout = new RelativeLayout(context);
        addView(relLayout, params2);

        ivRightIcon = new ImageView(context);
        // The view's own hash code serves as its id, so the LEFT_OF rule below can refer to it and
        // onClick can match it.
        ivRightIcon.setId(ivRightIcon.hashCode());
        ivRightIcon.setImageResource(R.drawable.btn_si_refresh_default);
        ivRightIcon.setAdjustViewBounds(true);
        animation = AnimationUtils.loadAnimation(context, R.anim.refresh_rotate);
        // The spin starts at once; when autoRun is off, the icon is hidden anyway.
        ivRightIcon.startAnimation(animation);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params3.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        ivRightIcon.setOnClickListener(this);
        relLayout.addView(ivRightIcon, params3);

        esTvValue = new ESTextView(context);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params4.addRule(RelativeLayout.LEFT_OF, ivRightIcon.getId());
        params4.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        relLayout.addView(esTvValue, params4);

        ivBigIcon = new TextView(context);
        ivBigIcon.setId(ivBigIcon.hashCode());
        ivBigIcon.setBackgroundResource(R.drawable.btn_address_selector);
        Drawable drawableLeft = context.getResources().getDrawable(R.drawable.icon_address);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        ivBigIcon.setCompoundDrawables(drawableLeft, null, null, null);
        ivBigIcon.setTextColor(getResources().getColor(cn.mellerex.wepi.mclient.R.color.pure_white));
        ivBigIcon.setTextSize(DensityUtil.px2sp(context.getResources().getDimension(R.dimen.si_sp_size_2), context));
        ivBigIcon.setText("点击获取位置    ");
        ivBigIcon.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params5.addRule(RelativeLayout.ALIGN_LEFT, -1);
        // The large button stays hidden unless autoRun is false, and then it replaces the value
        // and the icon until it is clicked.
        ivBigIcon.setVisibility(GONE);
        ivBigIcon.setOnClickListener(this);
        relLayout.addView(ivBigIcon, params5);

        esTvValue.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        esTvValue.setTextSize(DensityUtil.px2sp(context.getResources().getDimension(R.dimen.si_sp_size_2), context));

        esTvTitle.setText(controlInfo.getTitle());

        ViewGroup.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

        setGravity(Gravity.CENTER_VERTICAL);

        initBaiduLocation();
        // With autoRun (the default) locating starts right away along with the countdown;
        // otherwise nothing is requested until a click.
        if (config.autoRun) {
            esTvValue.setText("定位中...");
            mLocClient.start();
            Message message = handler.obtainMessage(1);
            handler.sendMessageDelayed(message, 1000);
        } else {
            //第一次进入词条为 点击获取位置
            ivRightIcon.setVisibility(GONE);
            esTvValue.setVisibility(GONE);
            ivBigIcon.setVisibility(VISIBLE);
        }
    }

    private void initBaiduLocation() {
        mLocClient = new LocationClient(caller);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // The address is only requested from the location service for returnType 2, the only type
        // whose output from getValue includes an address.
        if (config.returnType == 2) {
            option.setAddrType("all");// 返回的定位结果包含地址信息
        }
        option.setCoorType("bd09ll"); // 设置坐标类型
        // The client is set to report every 1000 ms, but the listener stops it after the first
        // non-null fix, so each start gives one result.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);

        // 初始化搜索模块，注册事件监听
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
    }

    //停止定位
    public void stop() {
        if (mLocClient != null) {
            mLocClient.unRegisterLocationListener(myListener);
            mLocClient.stop();
            mLocClient = null;
        }
        if (mSearch != null) {
            mSearch.destroy();
            mSearch = null;
        }
    }

    @Override
    public void parseConfig(String strConfig) {
        // A fresh Config is made first, so a null or blank string leaves the defaults: autoRun
        // true and returnType 2.
        config = new Config();
        if (strConfig == null || "".equals(strConfig.trim())) {
            return;
        }
        // Entries are separated by ";" and each has the form "name:value"; an entry that does not
        // split into exactly two parts is ignored, and unknown names are skipped.
        String[] atts = strConfig.split("\\;");
        if (atts.length == 0) {
            return;
        }

        for (String string : atts) {
            String[] nameValue = string.split("\\:");
            if (nameValue.length != 2) {
                continue;
            }
            if ("autoRun".equals(nameValue[0].trim())) {
                // Any value other than "true", ignoring case, turns autoRun off, so "autoRun:yes"
                // gives false.
                config.autoRun = "true".equalsIgnoreCase(nameValue[1]);
            } else if ("returnType".equals(nameValue[0].trim())) {
                // A returnType value that is not an integer makes Integer.valueOf throw
                // NumberFormatException, which escapes from init.
                config.returnType = Integer.valueOf(nameValue[1].trim());
            } else if ("locType".equals(nameValue[0].trim())) {
                config.locType = nameValue[1];
            }
        }
    }


    @Override
    public String getValue() {
        String str;
        // A location counts as present only when both latitude and longitude are nonzero. For
        // example, longitude 116.4 is written as "116.400000" because of the six-decimal pattern.
        if (mCurrLocationMsg!=null && mCurrLocationMsg.getDoubleLatitude()!=0 && mCurrLocationMsg.getDoubleLongitude()!=0){
            StringBuilder sb = new StringBuilder();
            sb.append("{\"longitude\":\"");
            sb.append(StringUtils.doubleFormat(mCurrLocationMsg.getDoubleLongitude(), "0.000000"));
            sb.append("\", \"latitude\":\"");
            sb.append(StringUtils.doubleFormat(mCurrLocationMsg.getDoubleLatitude(), "0.000000"));
            sb.append("\", \"altitude\":\"");
            sb.append(mCurrLocationMsg.getAltitude());
            sb.append("\", \"locationMode\":\"");
            sb.append(mCurrLocationMsg.getLocationMode().getMode());
            sb.append("\"");
            // The address key is only added for returnType 2; any other type leaves it out.
            switch (config.returnType) {
                case 2:
                    sb.append(", \"address\":\"");
                    sb.append(mCurrLocationMsg.getAddress());
                    sb.append("\"");
                    break;
            }
            sb.append("}");
            str = sb.toString();
        }else {
            // With no location, zeros and empty strings are written, and the empty address key is
            // always included whatever returnType is.
            StringBuilder sb = new StringBuilder();
            sb.append("{\"longitude\":\"0.000000");
            sb.append("\", \"latitude\":\"0.000000");
            sb.append("\", \"altitude\":\"0.000000");
            sb.append("\", \"locationMode\":\"");
            sb.append("\"");
            sb.append(", \"address\":\"");
            sb.append("\"");
            sb.append("}");
            str = sb.toString();
        }
        return str;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    public void setTitle(String title) {
        if (esTvTitle != null) {
            esTvTitle.setText(title);
        }
    }

    public void setValue(String value) {
        if (esTvValue != null) {
            // Besides updating the text, this also stores the address in mCurrLocationMsg, so
            // getValue reports it.
            mCurrLocationMsg.setAddress(value);
            esTvValue.setText(value);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by comparing hash codes, which init also used as the view ids.
        int hashCode = v.hashCode();
        if (ivRightIcon.hashCode() == hashCode) {
            if (mLocClient != null) {
                esTvValue.setText("定位中...");
                ivRightIcon.startAnimation(animation);
                mLocClient.start();
                // Restarting the client and asking for a location gives a new fix, because the
                // listener stopped the client after the last one.
                mLocClient.requestLocation();
                recLen = 60;
                Message message = handler.obtainMessage(1);
                handler.sendMessageDelayed(message, 1000);
            }
        } else if (ivBigIcon.hashCode() == hashCode) {
            if (mLocClient != null) {
                esTvValue.setText("定位中...");
                // The first click swaps the large button for the value text and the refresh icon,
                // and after that the icon handles refreshes.
                esTvValue.setVisibility(VISIBLE);
                ivRightIcon.setVisibility(VISIBLE);
                ivBigIcon.setVisibility(GONE);
                ivRightIcon.startAnimation(animation);
                mLocClient.start();
                mLocClient.requestLocation();
                recLen = 60;
                Message message = handler.obtainMessage(1);
                handler.sendMessageDelayed(message, 1000);
            }
        }
    }


    private void setFailedInfo() {
        esTvValue.setText("定位失败");
        ivRightIcon.clearAnimation();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // On success the geocoder's address replaces whatever text was set earlier and is stored
        // for getValue; a null result or any error shows the failure text.
        if ((result != null) && (result.error == SearchResult.ERRORNO.NO_ERROR)) {
            ivRightIcon.clearAnimation();
            ivRightIcon.setVisibility(GONE);
            String strInfo = result.getAddress();
            esTvValue.setText(strInfo);
            ivRightIcon.setVisibility(VISIBLE);
            mCurrLocationMsg.setAddress(strInfo);
        } else {
            setFailedInfo();
        }
    }

    /**
     * 自定义LocationListener
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location is ignored, so the animation keeps going until the countdown ends.
            if (location != null) {
                if (mLocClient != null) {
                    // Stopping here means each start or click gives one fix, even though the scan
                    // span is 1000 ms.
                    mLocClient.stop();
                }
                HandleRunnable updateRunner = new HandleRunnable(location);
                Handler updateHandler = new Handler();
                // The fix is handled 100 ms later through a Handler made on the thread that
                // delivers the callback.
                updateHandler.postDelayed(updateRunner, 100);
            }
        }

        public void onReceivePoi(BDLocation poiLocation){
            System.out.println("baidu ... poi");
        }
    }

    private class HandleRunnable implements Runnable {
        private BDLocation location;
        public HandleRunnable(BDLocation location) {
            this.location = location;
        }

        @Override
        public void run() {
            // A longitude or latitude below 0.000001 counts as a failed fix, so any zero or
            // negative value ends in the failure text.
            if (location.getLongitude() < 0.000001 || location.getLatitude() < 0.000001) {
                setFailedInfo();
            } else {
                // The conversion runs in doInBackground, and the results are applied in
                // onPostExecute; a null conversion result shows the failure text.
                caller.asyncMessage(null, new AsyncTask.TaskCallback() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onPostExecute(Object result) {
                        if (result != null) {
                            LngLatConverter.LngLat lngLat = (LngLatConverter.LngLat) result;
                            LatLng ptCenter = new LatLng(location.getLatitude(), location.getLongitude());
                            // 反Geo搜索
                            if (mSearch != null) {
                                // The reverse geocode uses the raw coordinates, and its result
                                // arrives later in onGetReverseGeoCodeResult.
                                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
                                // The stored value is twice the raw value minus the converted
                                // value. For example, a raw 116.40 and a converted 116.41 give
                                // 116.39.
                                mCurrLocationMsg.longitude = "" + (location.getLongitude() * 2 - lngLat.longitude);
                                mCurrLocationMsg.latitude = "" + (location.getLatitude() * 2 - lngLat.latitude);

                                // This shows the location service's address for now, and the
                                // reverse geocode result overwrites it when it succeeds.
                                setValue(location.getAddrStr());
                                ivRightIcon.clearAnimation();
                            }
                        } else {
                            setFailedInfo();
                        }
                    }

                    @Override
                    public void onError(Exception result) {

                    }

                    @Override
                    public Object doInBackground(Object... params) {
                        return new LngLatConverter().convertTranslate(location.getLongitude(), location.getLatitude());
                    }
                });

                // The mode is set as soon as the task is queued, before the conversion finishes;
                // location types other than GPS or network leave the previous mode in place.
                if (location.getLocType() == BDLocation.TypeGpsLocation) {

                    mCurrLocationMsg.setLocationMode(LocationMsg.LocationMode.GPS);
                } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {

                    mCurrLocationMsg.setLocationMode(LocationMsg.LocationMode.NET);
                }
            }
        }
    }

    public interface RefreshClickListener {
        void onLocationRefreshClick();
    }

    class Config {
        /**
         * The defaults hold whenever the config string leaves a key out or is empty.
         */
        int returnType = 2;
        String locType = "wepi";
        boolean autoRun = true;
    }
}
