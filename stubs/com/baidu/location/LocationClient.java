// Stand-in for Baidu location SDK's LocationClient: there is no positioning service, so it gives no fix unless
// one is set with the static setLocation (by a test or a run). While started it hands the set fix to its
// listeners on the UI thread: at start(), at requestLocation(), when a fix is set, and every scan span (>= 1000 ms).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class LocationClient {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static volatile BDLocation sLocation;
    private static final Set<LocationClient> sStarted =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<LocationClient, Boolean>()));

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            MAIN.removeCallbacks(this);
            BDLocation location = sLocation;
            if (!started || location == null) {
                return;
            }
            for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                l.onReceiveLocation(location);
            }
            int span = option.getScanSpan();
            if (started && span >= 1000) {
                MAIN.postDelayed(this, span);
            }
        }
    };

    public LocationClient(Context context) {
    }

    /** 设置当前位置（null = 没有定位结果），并交给已启动的客户端 */
    public static void setLocation(BDLocation location) {
        sLocation = location;
        LocationClient[] clients;
        synchronized (sStarted) {
            clients = sStarted.toArray(new LocationClient[0]);
        }
        for (LocationClient c : clients) {
            c.post();
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        sStarted.add(this);
        post();
    }

    public void stop() {
        started = false;
        sStarted.remove(this);
        MAIN.removeCallbacks(deliver);
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        post();
    }

    private void post() {
        if (started) {
            MAIN.removeCallbacks(deliver);
            MAIN.post(deliver);
        }
    }
}
