// Stand-in for Baidu location SDK's BDLocationListener: receives fixes from LocationClient on the UI thread.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
