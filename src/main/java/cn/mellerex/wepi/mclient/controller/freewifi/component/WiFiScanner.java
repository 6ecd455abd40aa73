/*
 * Scans for nearby WiFi networks and reports their SSIDs to a listener, waiting at most 20
 * seconds. search() runs on a new thread: it turns WiFi on if it is off, registers the receiver
 * for the scan-results broadcast, starts a scan and waits on a condition. The receiver builds the
 * SSID list and calls the listener with success or NO_WIFI_FOUND. It then sets the completion flag
 * and signals under the shared lock. If the wait ends without the flag set, the worker reports a
 * timeout. The receiver is unregistered afterwards either way.
 */
package cn.mellerex.wepi.mclient.controller.freewifi.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WiFiScanner {
	
	/**
	 * Counted in seconds, matching TimeUnit.SECONDS in the await call.
	 */
	private static final int WIFI_SEARCH_TIMEOUT = 20;
	
	/**wifi搜索接口**/
	public interface SearchWifiListener {
		/**
		 * 搜索wifi失败回调
		 * @param errorType 
		 */
		void onSearchWifiFailed(ErrorType errorType);
		
		/**
		 * 搜索wifi成功后的回调
		 * @param wifiSSIDs	wifi SSID列表
		 */
		void onSearchWifiSuccess(List<String> wifiSSIDs);
	}
	
	public enum ErrorType{
		/** 超时 */
		SEARCH_WIFI_TIMEOUT,
		/** 没找到WIFI */
		NO_WIFI_FOUND,
		NONE
	}
	
	/**搜索wifi监听*/
	private SearchWifiListener mSearchWifiListener;
	/**上下文*/
	private Context mContext;
	/**Android wifi的管理类*/
	private WifiManager mWifiManager;
	/**扫描到WiFI的回调*/
	private WiFiScanReceiver mWifiReceiver;
	/**等待扫描结束的lock*/
	private Lock mLock;
	/**
	 * Created from mLock, so mIsWifiScanCompleted is written and checked while that lock is held.
	 */
	private Condition mCondition;
	/** 标记wifi扫描是否完成的flag */
	private boolean mIsWifiScanCompleted = false;

	/**
	 * 构造WiFI搜索查找类
	 * @param context
	 * @param listener 搜索完成后的回调接口
	 */
	public WiFiScanner(Context context, SearchWifiListener listener) {
		mContext = context;
		mSearchWifiListener = listener;
		mLock = new ReentrantLock();
		mCondition = mLock.newCondition();
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		// One receiver instance is reused by every search and is registered and unregistered
		// around each one.
		mWifiReceiver = new WiFiScanReceiver(); 
	}
	
	/**
	 * wifi搜索函数，最长等待20秒
	 */
	public void search() {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Names the worker thread after this class so it can be told apart from other
				// threads.
				Thread.currentThread().setName(WiFiScanner.class.getName());
				/**只有在WiFI打开的情况下，程序才能搜索WiFI信号*/
				if (!mWifiManager.isWifiEnabled()) {
					mWifiManager.setWifiEnabled(true);
				}
				
				try {
					//wifi扫描结果注册回调函数
					mContext.registerReceiver(mWifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
					/**开始搜索wifi*/
					mWifiManager.startScan();
					
					// await releases this lock while waiting, which lets the receiver take it to
					// set the flag and signal.
					mLock.lock();
					/** 重置标志位 */
					mIsWifiScanCompleted = false;
					
					/**每次开始搜寻的时候，等待20秒，超过20秒，不能搜索到wifi，则搜索wifi结束*/
					mCondition.await(WIFI_SEARCH_TIMEOUT, TimeUnit.SECONDS);
					
					// await also returns when the 20 seconds run out, so the flag tells a
					// signalled finish from a timeout; the timeout callback runs on this worker
					// thread.
					if (!mIsWifiScanCompleted) {
						/**搜索超时*/
						mSearchWifiListener.onSearchWifiFailed(ErrorType.SEARCH_WIFI_TIMEOUT);
					}
				} catch (InterruptedException e) {
					// An interrupted wait reports nothing to the listener.
					e.printStackTrace();
				} finally {
					try {
						// Unregistering after the wait stops further scan broadcasts reaching the
						// listener; an exception such as the receiver not being registered is
						// swallowed.
						mContext.unregisterReceiver(mWifiReceiver);
					} catch (Exception e) {
						//仅仅是为了catch异常
					}
				}
				mLock.unlock();
			}
		}).start();
	}
	
	protected class WiFiScanReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent intent) {
			/**
			 * 获取搜索到的wifi列表
			 */
			List<String> ssidResults = new ArrayList<String>();
			List<ScanResult> scanResults = mWifiManager.getScanResults();
			for (ScanResult scanResult : scanResults) {
				// Strips one leading and one trailing double quote, so "\"Home\"" becomes Home
				// while unquoted names stay unchanged.
				String pureSSID = scanResult.SSID.replaceAll("^\"|\"$", ""); //去掉wifi name前后的双引号，若有双引号
				ssidResults.add(pureSSID);
			}
			/**
			 * 返回搜索到的wifi列表
			 */
			if (ssidResults.isEmpty()) {
				// An empty result still counts as a completed scan, so no timeout is reported
				// after it.
				mSearchWifiListener.onSearchWifiFailed(ErrorType.NO_WIFI_FOUND);
			} else {
				mSearchWifiListener.onSearchWifiSuccess(ssidResults);
			}
			/** 给出信号，唤醒等待 */
			mLock.lock();
			// The flag is set under the lock before signalling, so the waiting thread sees it once
			// await returns.
			mIsWifiScanCompleted = true;
			mCondition.signalAll();
			mLock.unlock();
		}
	}

}
