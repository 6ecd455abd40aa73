// Stand-in for Baidu map SDK's MapPoi (a point of interest tapped on the map): the stand-in map has no POIs,
// so none is ever passed.
package com.baidu.mapapi.map;

public class MapPoi {

    private MapPoi() {
    }
}
