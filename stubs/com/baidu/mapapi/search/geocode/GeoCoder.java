// Stand-in for Baidu map SDK's GeoCoder: there is no search service, so a reverse geocode answers (on the UI
// thread) with error NETWORK_ERROR, unless an address has been set with the static setAddress (by a test or a
// run): then it answers NO_ERROR with that address for the asked position.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

    private static volatile String sAddress;

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    /** 设置逆地理编码的答复地址（null = 没有检索服务） */
    public static void setAddress(String address) {
        sAddress = address;
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        String address = sAddress;
        final ReverseGeoCodeResult result = address != null
                ? new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, address, option.location)
                : new ReverseGeoCodeResult(SearchResult.ERRORNO.NETWORK_ERROR, null, null);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
