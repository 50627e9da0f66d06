package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's OverlayOptions: what to add to the map. */
public abstract class OverlayOptions {
}
