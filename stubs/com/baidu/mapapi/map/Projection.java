// Stand-in for Baidu map SDK's Projection: converts between map positions and pixels of the MapView
// (Web Mercator, 256 px tiles, centred on the map status target).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

    private final MapStatus status;
    private final int width;
    private final int height;

    /**
     * Unlike the SDK, which asks its map engine, pixels come from plain Mercator over the view's
     * current size, so before layout (size 0) the target maps to pixel (0, 0).
     */
    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    private double worldSize() {
        return 256.0 * Math.pow(2, status.zoom);
    }

    private double worldX(double lng) {
        return (lng + 180.0) / 360.0 * worldSize();
    }

    private double worldY(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    public Point toScreenLocation(LatLng latLng) {
        double x = worldX(latLng.longitude) - worldX(status.target.longitude) + width / 2.0;
        double y = worldY(latLng.latitude) - worldY(status.target.latitude) + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = point.x - width / 2.0 + worldX(status.target.longitude);
        double y = point.y - height / 2.0 + worldY(status.target.latitude);
        double lng = x / worldSize() * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize()))));
        return new LatLng(lat, lng);
    }
}
