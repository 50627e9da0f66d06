/*
 * Each start() or restart() runs one lookup; the listener list is copied when it ends, and started
 * is checked again when the posted callback runs, so stop() before then suppresses delivery.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient: start()/restart() hand the platform's last
 * known location (GPS, else network), with its Geocoder address if asked for, to the listeners on
 * the main thread. No known location, no callback; none either once stop() is called.
 */
public class LocationClient {
    private static Geocoder geocoder;
    private static Context geocoderContext;
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        started = true;
        locate();
    }

    public void stop() {
        started = false;
    }

    public void restart() {
        start();
    }

    private void locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        Location location = lastKnown(manager, LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            return;
        }
        final BDLocation result = new BDLocation();
        result.latitude = location.getLatitude();
        result.longitude = location.getLongitude();
        if (option.needAddress) {
            try {
                List<Address> addresses = getGeocoder(context).getFromLocation(result.latitude, result.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address a = addresses.get(0);
                    result.addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                }
            } catch (IOException | IllegalArgumentException e) {
                // No address: the position alone is reported.
            }
        }
        final List<BDAbstractLocationListener> targets = new ArrayList<>(listeners);
        mainHandler.post(() -> {
            for (BDAbstractLocationListener listener : targets) if (started) listener.onReceiveLocation(result);
        });
    }

    /** The Geocoder that gives addresses, one per application (a test sets its answers through Robolectric). */
    public static synchronized Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext();
        if (geocoder == null || geocoderContext != app) {
            geocoder = new Geocoder(app);
            geocoderContext = app;
        }
        return geocoder;
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
