// Stand-in for Baidu map SDK's Overlay: something added to the map with BaiduMap.addOverlay.
package com.baidu.mapapi.map;

public abstract class Overlay {

    Overlay() {
    }
}
