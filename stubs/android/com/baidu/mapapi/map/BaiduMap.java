package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for the Baidu map SDK's BaiduMap: draws nothing, records the status, overlays and info window. */
public class BaiduMap {
    private final List<OverlayOptions> overlays = new ArrayList<>();
    private LatLng target;
    private float maxZoom = 21f;
    private float minZoom = 3f;
    private InfoWindow infoWindow;

    BaiduMap() {
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
    }

    public void setMapStatus(MapStatusUpdate update) {
        target = update.target;
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    /** Centre and zoom (12, kept within the zoom levels set). */
    public MapStatus getMapStatus() {
        return new MapStatus(target, Math.max(minZoom, Math.min(maxZoom, 12f)));
    }

    public List<OverlayOptions> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    public InfoWindow getInfoWindow() {
        return infoWindow;
    }
}
