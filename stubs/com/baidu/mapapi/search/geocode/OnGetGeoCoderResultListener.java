// Stand-in for Baidu map SDK's OnGetGeoCoderResultListener: receives GeoCoder results on the UI thread.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
