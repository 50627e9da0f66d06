package com.baidu.location;

/** Stand-in for the Baidu location SDK's BDLocation: a position and, if asked for, its address. */
public class BDLocation {
    double latitude;
    double longitude;
    String addrStr;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
