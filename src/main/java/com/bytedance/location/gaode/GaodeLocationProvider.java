/*
 * Wraps the AMap location client as a LocationProvider, caching its last successful result as JSON
 * under the gd_ keys of the "ss_location" preferences. The constructor configures the client with
 * a default option, registers this object as listener and loads the cache. onLocationChanged saves
 * results with error code 0, stops and destroys the client, and forwards the status to
 * resultListener. getLocation and getCachedJson reload the cache on each call and return null once
 * fixTime is more than 5 days old. Message 1 on timeoutHandler stops and destroys the client.
 */
package com.bytedance.location.gaode;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bytedance.common.utility.LogUtils;
import com.bytedance.location.common.Address2;
import com.bytedance.location.common.LocationCallback;
import com.bytedance.location.common.LocationProvider;

import java.util.Locale;

import org.json.JSONObject;

public class GaodeLocationProvider implements Handler.Callback, AMapLocationListener,
        LocationProvider {

    private final Context context;
    /**
     * Wall-clock time of the last successful result, persisted as gd_fix_time. A value of 0, when
     * nothing is saved, always fails the 5-day freshness check.
     */
    private long fixTime;
    private JSONObject cachedLocation;
    private LocationCallback callback;
    /**
     * Counts callbacks since the last stop and is reset to 0 right after stopping.
     */
    private int callCount;
    private LocationExtension extension;
    private AMapLocationClient mLocationClient;
    private final AMapLocationClientOption mLocationOption;
    private long defaultTimeoutMs = 1000 * 60 * 10;
    /**
     * Runs on the main looper with this object as callback, so message 1 reaches handleMessage.
     * One-shot mode removes that pending message after a result arrives.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper(), this);
    private LogUtils.LogSink logger;
    private LocationResultListener resultListener;
    private volatile boolean locating = false;
    private boolean oneShot;
    private boolean stopped;
    private final SharedPreferences prefs;

    /**
     * The extension and logger are assigned after the main constructor has run, so
     * loadCachedLocation runs with logger still null.
     */
    public GaodeLocationProvider(Context context, LocationExtension extension, LogUtils.LogSink logger) {
        this(context);
        this.extension = extension;
        this.logger = logger;
    }

    public GaodeLocationProvider(Context context) {
        this.context = context;
        // Built on the application context, so the client does not hold the passed Context.
        mLocationClient = new AMapLocationClient(this.context.getApplicationContext());
        mLocationOption = new AMapLocationClientOption();
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.setLocationListener(this);
        prefs = this.context.getSharedPreferences("ss_location", 0);
        loadCachedLocation();
    }

    /**
     * Synchronized because several methods call it. Bad JSON is swallowed, leaving the previous
     * cachedLocation, and a missing key also leaves it unchanged.
     */
    private synchronized void loadCachedLocation() {
        try {
            fixTime = prefs.getLong("gd_fix_time", 0L);
            String json = prefs.getString("gd_loc_json", null);
            if (json != null) {
                cachedLocation = new JSONObject(json);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes the current fixTime field, so callers must set fixTime first, as onLocationChanged
     * does. apply persists asynchronously, and the callback gets provider type 2.
     */
    private void saveLocation(AMapLocation loc) {
        if (loc == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("longitude", loc.getLongitude());
            json.put("latitude", loc.getLatitude());
            json.put("loc_type", loc.getProvider());
            json.put("loc_time", loc.getTime());
            json.put("address", loc.getAddress());
            json.put("district", loc.getDistrict());
            json.put("city", loc.getCity());
            json.put("province", loc.getProvince());

            //extra information
            json.put("speed", loc.getSpeed());
            json.put("accuracy", loc.getAccuracy());
            json.put("altitude", loc.getAltitude());
            // Below API 26 the vertical accuracy is stored as 0.0.
            if (Build.VERSION.SDK_INT >= 26) {
                json.put("verticalAccuracy", loc.getVerticalAccuracyMeters());
            } else {
                json.put("verticalAccuracy", 0.0f);
            }
            json.put("horizontalAccuracy", loc.getAccuracy());

            cachedLocation = json;
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong("gd_fix_time", fixTime);
            edit.putString("gd_loc_json", json.toString());
            edit.apply();
            LogUtils.debug("GaodeLocationImpl", "location : " + json);
            if (callback != null) {
                callback.onLocationUpdate(getProviderType(), loc.getLatitude(), loc.getLongitude());
            }
        } catch (Exception e) {
        }
    }

    public JSONObject getCachedJson() {
        loadCachedLocation();
        // 432,000,000 ms is 5 days. For example, fixTime 0 with any current clock returns null.
        if (System.currentTimeMillis() - fixTime > 5 * 24 * 60 * 60 * 1000) {
            return null;
        }
        return cachedLocation;
    }

    @Override
    public Address2 getLocation() {
        loadCachedLocation();
        if (System.currentTimeMillis() - fixTime > 5 * 24 * 60 * 60 * 1000) {
            return null;
        }
        // Maps JSON keys to address fields: city to locality, district to subLocality, province to
        // adminArea, and address to thoroughfare. loc_type and loc_time go into extras; no country
        // fields are set.
        Address2 address = new Address2(Locale.getDefault());
        address.setLatitude(cachedLocation.optDouble("latitude"));
        address.setLongitude(cachedLocation.optDouble("longitude"));

        address.setThoroughfare(cachedLocation.optString("address"));
        address.setLocality(cachedLocation.optString("city"));
        address.setSubLocality(cachedLocation.optString("district"));
        address.setAdminArea(cachedLocation.optString("province"));

        address.setSpeed((float) cachedLocation.optDouble("speed"));
        address.setAccuracy((float) cachedLocation.optDouble("accuracy"));
        address.setAltitude(cachedLocation.optDouble("altitude"));
        address.setVerticalAccuracy((float) cachedLocation.optDouble("verticalAccuracy"));
        address.setHorizontalAccuracy((float) cachedLocation.optDouble("horizontalAccuracy"));
        Bundle b = new Bundle();
        b.putString("loc_type", cachedLocation.optString("loc_type"));
        b.putLong("loc_time", cachedLocation.optLong("loc_time"));
        address.setExtras(b);
        return address;
    }

    @Override
    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Stops, unregisters and destroys the client, then marks it as not locating and stopped.
        switch (msg.what) {
            case 1:
                if (mLocationClient != null) {
                    if (logger != null) {
                        logger.info("GaodeLocationImpl", mLocationClient + " stopLocation by timeout");
                    }
                    mLocationClient.stopLocation();
                    mLocationClient.unRegisterLocationListener(this);
                    mLocationClient.onDestroy();
                    locating = false;
                    stopped = true;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Receives the error code, or -1 for a null location, along with the raw location after every
     * callback.
     */
    public interface LocationResultListener {
        void onLocationResult(int status, AMapLocation amapLocation);
    }

    /**
     * Stores a successful location and stops the client after the first callback.
     *
     * @param amapLocation
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // callCount is incremented before the check at callCount >= 1, so the client is stopped
        // and destroyed after every callback.
        callCount++;
        if (logger != null) {
            logger.info("GaodeLocationImpl", mLocationClient + "  onLocationChanged count " + callCount);
        }
        // Stays -1 when the location is null; otherwise it holds the client's error code, where 0
        // means success.
        int status = -1;
        if (amapLocation != null) {
            LogUtils.debug("GaodeLocationImpl", "amapLocation =" + amapLocation);
            status = amapLocation.getErrorCode();
            if (amapLocation.getErrorCode() == 0) {
                LogUtils.debug("GaodeLocationImpl", "AMapLocation onReceive:" + amapLocation.getAddress());
                fixTime = System.currentTimeMillis();
                saveLocation(amapLocation);
            }
        }
        if (callCount >= 1) {
            callCount = 0;
            try {
                if (mLocationClient != null) {
                    if (logger != null) {
                        logger.info("GaodeLocationImpl", mLocationClient + " stopLocation ");
                    }
                    mLocationClient.stopLocation();
                    mLocationClient.unRegisterLocationListener(this);
                    mLocationClient.onDestroy();
                    // Only one-shot mode clears the flags and cancels the pending timeout message.
                    if (oneShot) {
                        locating = false;
                        stopped = true;
                        timeoutHandler.removeMessages(1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (logger != null) {
                    logger.error("GaodeLocationImpl", "onLocationChanged exception ", e);
                }
            }
        }
        // The listener is notified after the client is stopped, and its exceptions are logged
        // only.
        try {
            if (resultListener != null) {
                resultListener.onLocationResult(status, amapLocation);
            }
        } catch (Exception e) {
            if (logger != null) {
                logger.error("GaodeLocationImpl", "notify onLocationChanged exception ", e);
            }
        }
    }

    @Override
    public int getProviderType() {
        // Type 2 distinguishes this provider from SystemLocationProvider's 1.
        return 2;
    }
}
