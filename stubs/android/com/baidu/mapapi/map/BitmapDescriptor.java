package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's BitmapDescriptor: a marker image, here just its resource id. */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
