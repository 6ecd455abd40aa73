// Stand-in for Baidu map SDK's BaiduMap: keeps the map's status (centre, zoom), overlays, info window and
// listeners; there are no map tiles. Taps on the MapView go to the info window, a marker or the map click listener.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        /**
         * The stub never calls this, since its map has no POIs to tap; the SDK calls it when a
         * point of interest on the map is tapped.
         */
        boolean onMapPoiClick(MapPoi poi);
    }

    private final MapView mapView;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private MapStatus status = new MapStatus(new LatLng(0, 0), 12f);
    private InfoWindow infoWindow;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Only stored, and nothing reads it or the location data below, so unlike the SDK no location
     * layer is ever shown.
     */
    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        this.myLocationData = data;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update != null) {
            status = update.applyTo(status);
            mapView.invalidate();
        }
    }

    /** 没有动画：直接改变状态 */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public Projection getProjection() {
        return new Projection(status, mapView.getWidth(), mapView.getHeight());
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        return overlay;
    }

    public void clear() {
        overlays.clear();
        infoWindow = null;
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
    }

    public void hideInfoWindow() {
        this.infoWindow = null;
    }

    /** MapView 上的一次点击：依次是信息窗、标记（上层优先）、地图 */
    void onTap(int x, int y) {
        Projection projection = getProjection();
        InfoWindow window = infoWindow;
        if (window != null && window.listener != null) {
            Bitmap b = window.bitmap != null ? window.bitmap.getBitmap(mapView.getContext()) : null;
            if (b != null && !b.isRecycled()) {
                Point p = projection.toScreenLocation(window.position);
                int bottom = p.y + window.yOffset;
                if (x >= p.x - b.getWidth() / 2 && x <= p.x + b.getWidth() / 2 && y >= bottom - b.getHeight() && y <= bottom) {
                    window.listener.onInfoWindowClick();
                    return;
                }
            }
        }
        if (markerClickListener != null) {
            Marker hit = null;
            for (Overlay o : overlays) {
                if (!(o instanceof Marker)) {
                    continue;
                }
                Marker m = (Marker) o;
                Bitmap b = m.icon != null ? m.icon.getBitmap(mapView.getContext()) : null;
                if (b == null || b.isRecycled()) {
                    continue;
                }
                Point p = projection.toScreenLocation(m.getPosition());
                // The icon is always taken as bottom-centred on the position, unlike the SDK,
                // where a marker's anchor can be set.
                if (x >= p.x - b.getWidth() / 2 && x <= p.x + b.getWidth() / 2 && y >= p.y - b.getHeight() && y <= p.y
                        && (hit == null || m.zIndex >= hit.zIndex)) {
                    hit = m;
                }
            }
            if (hit != null && markerClickListener.onMarkerClick(hit)) {
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }
}
