/*
 * Wraps a Baidu LocationClient in a process-wide singleton that reports positions through a local
 * broadcast. getInstance creates the instance once and configures the client, and location()
 * starts the client if needed and asks for a fix. The inner listener packs province, city and
 * coordinates into an ACTION_LOCATED intent. In one-shot mode the listener also stops the client
 * and calls destroy, which clears the singleton so the next getInstance builds a fresh one.
 */
package cn.mellerex.wepi.mclient.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BdLocationService {
	private static final String TAG = "BdLocationService";

    /**
     * Receivers register for this action to get a bundle holding province, city, geox and geoy.
     */
    public static final String ACTION_LOCATED = BdLocationService.class.getName() + ".ACTION_LOCATED";
	private LocalBroadcastManager mLocalBroadcastManager;
	
	private static BdLocationService sBdLocationService;

	private LocationClient mLocClient;
	private MyLocationListenner myListener = new MyLocationListenner();
	private Handler handler;
	private Context context;
	private boolean mIsDisposable = false; // 是否只定位一次
		
	class Config {
		int returnType = 2;
		String locType = "wepi";
		boolean autoRun = true;
	}

	private BdLocationService(Context context, boolean isDisposable) {
		this.context = context;
		mIsDisposable = isDisposable;
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
	}

	/**
	 * Context and isDisposable only take effect on the call that creates the instance; later calls
	 * get the existing object with whatever mode it was built with.
	 */
	public static BdLocationService getInstance(Context context, boolean isDisposable) {
		if (sBdLocationService == null) {
			synchronized (BdLocationService.class) {
				if (sBdLocationService == null) {
					sBdLocationService = new BdLocationService(context, isDisposable);
					sBdLocationService.initBaiduLocation();
				}
			}
		}
		return sBdLocationService;
	}

	/**
	 * Releases the client and clears the singleton; a second call finds it null and does nothing.
	 */
	public synchronized void destroy() {
		if (sBdLocationService != null) {
			synchronized (BdLocationService.class) {
				if (sBdLocationService != null) {
					sBdLocationService.mLocClient
							.unRegisterLocationListener(myListener);
					sBdLocationService.mLocClient.stop();
					sBdLocationService.mLocClient = null;
					sBdLocationService.mLocalBroadcastManager = null;
					sBdLocationService = null;
				}
			}
		}
	}

	/**
	 * 开始百度定位，结果通过本地广播ACTION_LOCATED发出
	 */
	public void location() {
		// Does nothing once destroy has cleared the client; start or request failures are logged
		// instead of thrown.
		if (mLocClient != null) {
			try {
				if (!mLocClient.isStarted()) {					
					mLocClient.start();
				}
				mLocClient.requestLocation();
			} catch (Exception e) {
				Log.d(TAG,"请求百度定位出现异常", e);
			}	
		}
	}
	
	/**
	 * 初始化百度定位
	 */
	private void initBaiduLocation() {
		mLocClient = new LocationClient(context); // 初始化百度定位客户端
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
	}
	
	/**
	 * 百度定位监听类
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			if (mLocClient != null && mIsDisposable) {
				mLocClient.stop();
			}
            
            Bundle data = new Bundle();
            data.putString("province", location.getProvince());
            data.putString("city", location.getCity());
            // geox carries longitude and geoy latitude, in the bd09ll coordinate type set on the
            // client.
            data.putDouble("geox", location.getLongitude());
            data.putDouble("geoy", location.getLatitude());
            
            if (mLocalBroadcastManager != null) {
                Intent bcsIntent = new Intent(ACTION_LOCATED);
                bcsIntent.putExtras(data);
                mLocalBroadcastManager.sendBroadcast(bcsIntent);
            }
            
            // Runs after the broadcast so the one-shot result goes out before destroy clears the
            // broadcast manager.
            if (mIsDisposable) {
                destroy();
            }
		}

		public void onReceivePoi(BDLocation poiLocation) {
			System.out.println("baidu ... poi");
		}
	}
}
