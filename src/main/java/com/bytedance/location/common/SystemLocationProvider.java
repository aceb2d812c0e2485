/*
 * Supplies a location from the platform LocationManager and Geocoder and keeps the latest address
 * in the "ss_location" SharedPreferences. The constructor calls getLocation once, which loads the
 * saved address lazily. When a fix arrives, onLocationChanged stops listening and, unless the fix
 * is within 10 km of a current address that has a locality, runs refreshLocation on a background
 * task. refreshLocation reverse-geocodes the fix and stores the result; if that fails it falls
 * back to AddressFilter.resolveCity or a coordinates-only address. selectLocation requests one
 * round of updates, which a 60-second handler message cancels. Each store goes through
 * saveLocation, which persists the fields and notifies the callback.
 */
package com.bytedance.location.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.common.location.LocationRequests;
import com.bytedance.common.location.LocationTimes;
import com.bytedance.common.utility.LogUtils;
import com.bytedance.common.utility.collection.CallbackHandler;
import com.bytedance.common.utility.concurrent.BackgroundTask;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class SystemLocationProvider implements LocationListener, CallbackHandler.Callback,
        LocationProvider {
    /**
     * Public mutable interval of 600,000 ms (10 × 60 × 1000).
     */
    public static long refreshIntervalMs = 1000 * 60 * 10;

    private final Context context;
    private LocationCallback callback;
    /**
     * Counts background refreshes that onLocationChanged has started and that have not finished.
     * It is incremented before the task is queued and decremented after refreshLocation returns.
     */
    private final AtomicInteger pendingRefreshes = new AtomicInteger(0);
    /**
     * Consulted only when the Geocoder produced no usable address. A true result from resolveCity
     * makes the coordinates-only address the current one.
     */
    private final AddressFilter addressFilter;
    /**
     * Bound to the main looper with this class as its callback, so the delayed message 1 from
     * selectLocation reaches handleMsg and cancels location updates.
     */
    private final CallbackHandler handler;

    public SystemLocationProvider(Context context, AddressFilter af) {
        this.context = context;
        this.addressFilter = af;
        // The handler is ready before any update request. The getLocation call that follows loads
        // the persisted address, so early callers get it without waiting for a new fix.
        handler = new CallbackHandler(Looper.getMainLooper(), this);
        //load saved location
        getLocation();
    }

    /**
     * Stores an address for a fix in three tiers. The first is a Geocoder address in Chinese
     * locale. The second is the coordinates-only address if resolveCity accepts it. The third is
     * the coordinates-only address, used only when the stored one is not within 10 km and is over
     * 3 hours old. Every Throwable is caught and logged, so callers never see a failure.
     */
    void refreshLocation(android.location.Location location, boolean forceGps) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // With no fix passed in, selectLocation both requests fresh updates and returns the
            // newest recent last-known fix. When none exists, the method returns without touching
            // state.
            if (location == null) {
                location = selectLocation(location, forceGps, manager);
            }
            if (location == null) {
                return;
            }
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            // Holds raw coordinates only. It is nulled once a geocoded address is stored, and that
            // null is what skips all the fallbacks below.
            Address2 preciseAddress = new Address2(Locale.getDefault());
            preciseAddress.setLatitude(lat);
            preciseAddress.setLongitude(lon);

            try {
                Geocoder geocoder = new Geocoder(context, Locale.CHINESE);
                // Asks for at most 2 results and keeps the first that has both coordinates. An
                // empty list or a thrown exception leaves preciseAddress non-null, so a fallback
                // runs.
                List<Address> list = geocoder.getFromLocation(lat, lon, 2);
                for (Address address : list) {
                    if (address.hasLatitude() && address.hasLongitude()) {
                        LogUtils.debug("SystemLocationImpl", "location refreshed: " + address);
                        synchronized (this) {
                            // The geocoded address takes speed, accuracy and altitude from the
                            // fix. Horizontal accuracy repeats getAccuracy, and vertical accuracy
                            // is copied only on API 26 and later, where Location provides it.
                            Address2 geocodedAddress = new Address2(address);
                            geocodedAddress.setSpeed(location.getSpeed());
                            geocodedAddress.setAccuracy(location.getAccuracy());
                            geocodedAddress.setHorizontalAccuracy(location.getAccuracy());
                            if (Build.VERSION.SDK_INT >= 26) {
                                geocodedAddress.setVerticalAccuracy(location.getVerticalAccuracyMeters());
                            }
                            geocodedAddress.setAltitude(location.getAltitude());
                            currentAddress = geocodedAddress;
                            locationLoaded = true;
                            // fixTime records when the address was stored (wall clock), while
                            // locationTime comes from the fix itself.
                            fixTime = System.currentTimeMillis();
                            if (location != null) {
                                locationTime = LocationTimes.getTime(location);
                            }
                            // Persists the fields and fires the callback while still holding the
                            // object lock.
                            saveLocation();
                            preciseAddress = null;
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtils.debug("SystemLocationImpl", "geocoder exception: " + e);
            }
            if (preciseAddress == null) {
                return;
            }
            // If the filter accepts the coordinates-only address, it replaces the current one even
            // without a locality, and the method ends.
            if (addressFilter.resolveCity(preciseAddress)) {
                if (preciseAddress != null) {
                    synchronized (this) {
                        currentAddress = preciseAddress;
                        locationLoaded = true;
                        fixTime = System.currentTimeMillis();
                        if (location != null) {
                            locationTime = LocationTimes.getTime(location);
                        }
                        saveLocation();
                    }
                    LogUtils.debug("SystemLocationImpl", "location city refreshed: " + preciseAddress.getLocality());
                }

                return;
            }
            if (preciseAddress != null && preciseAddress.hasLatitude() && preciseAddress.hasLongitude()) {
                long now = System.currentTimeMillis();
                Address oldAddress = currentAddress;
                // A fix within 10 km of the current address keeps that address and its geocoded
                // fields, and only moves the timestamps forward. For example, with fixTime 1000,
                // locationTime 900 and a fix time of 5000, both become 5000. A fix time of 800
                // changes neither.
                if (oldAddress != null && isNearby(oldAddress.getLatitude(), oldAddress.getLongitude(),
                        preciseAddress.getLatitude(), preciseAddress.getLongitude())) {
                    long locTime = LocationTimes.getTime(location);
                    if (locTime > fixTime) {
                        fixTime = locTime;
                    }
                    if (locTime > locationTime) {
                        locationTime = locTime;
                    }
                    return;
                }
                // Replaces the address only when the stored fix is older than 10,800,000 ms (3
                // hours). fixTime is then stamped 300,000 ms in the past: at now = 20,000,000 it
                // becomes 19,700,000.
                if (now - fixTime > 3 * 60 * 60 * 1000) {
                    LogUtils.debug("SystemLocationImpl", "location fixed: latitude/longitude only");
                    synchronized (this) {
                        fixTime = now - 5 * 60 * 1000;
                        locationTime = LocationTimes.getTime(location);
                        currentAddress = preciseAddress;
                        locationLoaded = true;
                        saveLocation();
                    }
                }
            }
        } catch (Throwable e) {
            LogUtils.debug("SystemLocationImpl", "Exception in doRefreshLocation: " + e.toString());
        }
    }

    /**
     * First registers this listener for GPS, when forceGps is set and GPS is enabled, or otherwise
     * for the network provider when that is enabled. Either branch posts message 1 after 60,000 ms
     * to cancel the request. It then scans the enabled providers' last-known fixes.
     */
    private Location selectLocation(Location location, boolean forceGps, LocationManager manager) {
        //request a gps or network location update
        try {
            if (forceGps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                LocationRequests.requestUpdates(manager, LocationManager.GPS_PROVIDER, this, Looper.getMainLooper());
                handler.sendEmptyMessageDelayed(1, 60 * 1000);
            } else if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                LocationRequests.requestUpdates(manager, LocationManager.NETWORK_PROVIDER, this, Looper.getMainLooper());
                handler.sendEmptyMessageDelayed(1, 60 * 1000);
            }
        } catch (Exception e) {
            LogUtils.debug("SystemLocationImpl", "request update error: " + e);
        }

        //get last known location of all providers
        List<String> providers = manager.getProviders(true);
        for (String provider : providers) {
            android.location.Location location2 = manager.getLastKnownLocation(provider);
            // Ignores fixes older than 432,000,000 ms (5 days). This product fits in int, so no
            // overflow occurs.
            if (location2 != null && System.currentTimeMillis() - location2.getTime() <= 5 * 24 * 60 * 60 * 1000) {
                if (LogUtils.isDebugEnabled()) {
                    LogUtils.debug("SystemLocationImpl", "location " + provider + " " + location2.toString());
                }
                // Returns the first recent fix that is newer than the passed-in location, or any
                // recent fix when that is null. Later providers are not compared, so provider
                // order decides which fix wins.
                if (location == null || location.getTime() < location2.getTime()) {
                    return location2;
                }
            }
        }

        // When no provider has a recent fix, the input comes back unchanged; from refreshLocation
        // that is null.
        return location;
    }

    /**
     * Requires currentAddress to be non-null. Null strings are written as "", so getLocation reads
     * back empty strings rather than nulls. Latitude, longitude and altitude are stored as strings
     * because SharedPreferences has no double type.
     */
    private void saveLocation() {
        SharedPreferences.Editor edit = context.getSharedPreferences("ss_location", 0).edit();
        edit.putString("latitude", String.valueOf(currentAddress.getLatitude()));
        edit.putString("longitude", String.valueOf(currentAddress.getLongitude()));
        String countryCode = currentAddress.getCountryCode();
        if (countryCode == null) {
            countryCode = "";
        }
        edit.putString("country_code", countryCode);
        String adminArea = currentAddress.getAdminArea();
        if (adminArea == null) {
            adminArea = "";
        }
        edit.putString("admin_area", adminArea);
        String locality = currentAddress.getLocality();
        if (locality == null) {
            locality = "";
        }
        edit.putString("locality", locality);

        String countryName = currentAddress.getCountryName();
        if (countryName == null) {
            countryName = "";
        }
        edit.putString("country_name", countryName);

        String thoroughfare = currentAddress.getThoroughfare();
        if (thoroughfare == null) {
            thoroughfare = "";
        }
        edit.putString("address", thoroughfare);

        String district = currentAddress.getSubLocality();
        if (district == null) {
            district = "";
        }
        edit.putString("district", district);

        edit.putFloat("speed", currentAddress.getSpeed());
        edit.putFloat("accuracy", currentAddress.getAccuracy());
        edit.putString("altitude", String.valueOf(currentAddress.getAltitude()));
        edit.putFloat("verticalAccuracy", currentAddress.getVerticalAccuracy());
        edit.putFloat("horizontalAccuracy", currentAddress.getHorizontalAccuracy());

        edit.putLong("fix_time", fixTime);
        edit.putLong("location_time", locationTime);
        // commit writes synchronously, so the values are on disk before the callback runs. The
        // callback gets provider type 1, and any exception it throws is discarded.
        edit.commit();
        try {
            if (callback != null) {
                callback.onLocationUpdate(getProviderType(), currentAddress.getLatitude(), currentAddress.getLongitude());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Once true, getLocation never reads preferences again. The refresh paths also set it, so a
     * later getLocation cannot overwrite a fresh address with the saved one.
     */
    private volatile boolean locationLoaded;
    private Address2 currentAddress;
    /**
     * fixTime is when an address was stored, and locationTime is the fix's own time. getLatestTime
     * prefers locationTime whenever it is positive.
     */
    private volatile long fixTime;
    private volatile long locationTime;

    /**
     * get location info
     *
     * @return last location info or null if not available
     */
    @Override
    public synchronized Address2 getLocation() {
        // The flag is set before reading, so an empty or unparsable store is not retried on later
        // calls.
        if (!locationLoaded) {
            locationLoaded = true;
            SharedPreferences sp = context.getSharedPreferences("ss_location", 0);
            Address2 address = null;
            try {
                String latStr = sp.getString("latitude", null);
                String lngStr = sp.getString("longitude", null);
                // Missing coordinates return null at once and leave currentAddress as it was,
                // which is null at construction time.
                if (TextUtils.isEmpty(latStr) || TextUtils.isEmpty(lngStr)) {
                    return null;
                }
                double latitude = Double.parseDouble(latStr);
                double longtitude = Double.parseDouble(lngStr);
                String countryCode = sp.getString("country_code", "");
                String adminArea = sp.getString("admin_area", "");
                String city = sp.getString("locality", "");

                String countryName = sp.getString("country_name", "");
                String district = sp.getString("district", "");
                String thoroughfare = sp.getString("address", "");

                float speed = sp.getFloat("speed", 0.0f);
                float accuracy = sp.getFloat("accuracy", 0.0f);
                String altitudeStr = sp.getString("altitude", "0");
                double altitude = 0.0;
                // A bad altitude string falls back to 0.0. Any other parse failure, such as bad
                // coordinates, reaches the outer catch and leaves currentAddress unchanged.
                try {
                    altitude = Double.parseDouble(altitudeStr);
                } catch (NumberFormatException e) {
                }
                float verticalAccuracy = sp.getFloat("verticalAccuracy", 0.0f);
                float horizontalAccuracy = sp.getFloat("horizontalAccuracy", 0.0f);

                final long saveFixTime = sp.getLong("fix_time", 0L);
                final long saveLocationTime = sp.getLong("location_time", 0L);

                address = new Address2(Locale.getDefault());
                address.setLatitude(latitude);
                address.setLongitude(longtitude);
                address.setCountryCode(countryCode);
                address.setAdminArea(adminArea);
                address.setLocality(city);
                address.setCountryName(countryName);
                address.setSubLocality(district);
                address.setThoroughfare(thoroughfare);

                address.setSpeed(speed);
                address.setVerticalAccuracy(verticalAccuracy);
                address.setHorizontalAccuracy(horizontalAccuracy);
                address.setAltitude(altitude);
                address.setAccuracy(accuracy);

                LogUtils.debug("SystemLocationImpl", "parse addr : " + address);

                currentAddress = address;

                long now = System.currentTimeMillis();
                fixTime = saveFixTime;
                // Clamps saved times to now, so a clock set backwards never yields a future
                // timestamp. For example, saved 5000 with now 4000 gives 4000.
                if (fixTime > now) {
                    fixTime = now;
                }
                locationTime = saveLocationTime > now ? now : saveLocationTime;
            } catch (Exception e) {
                LogUtils.debug("SystemLocationImpl", "load saved location exception: " + e);
            }
        }
        Address2 address = currentAddress;
        // Returns the same instance held in currentAddress, after resetting its loc_time extra to
        // getLatestTime on every call. An address without coordinates yields null.
        if (address != null && address.hasLatitude() && address.hasLongitude()) {
            Bundle b = new Bundle();
            b.putLong("loc_time", getLatestTime());
            address.setExtras(b);
            return address;
        }

        return null;
    }

    /**
     * Example: fixTime 2000 with locationTime 0 returns 2000, and with locationTime 1500 returns
     * 1500.
     */
    public long getLatestTime() {
        long latestTime = fixTime;
        long t = locationTime;
        if (t > 0) {
            latestTime = t;
        }
        return latestTime;
    }

    /**
     * Set to wall-clock time whenever onLocationChanged schedules a background refresh.
     */
    private long lastChangeTime;

    /**
     * results[0] is the distance in metres. For example, 9,999 m counts as nearby and 10,000 m
     * does not.
     */
    private boolean isNearby(double lati, double lon, double lati2, double lon2) {
        float[] results = new float[3];
        android.location.Location.distanceBetween(lati, lon, lati2, lon2, results);
        return results[0] < 10000;
    }

    @Override
    public void onLocationChanged(final Location location) {
        // Updates are removed first, so each request yields at most one handled fix. This callback
        // arrives on the main looper, so the Geocoder lookup is moved to a BackgroundTask.
        try {
            removeUpdates2();
            if (location == null) {
                return;
            }
            LogUtils.debug("SystemLocationImpl", "onLocationChanged: " + location);
            Address oldAddress = currentAddress;
            if (oldAddress != null && oldAddress.hasLatitude() && oldAddress.hasLongitude()
                    && isNearby(oldAddress.getLatitude(), oldAddress.getLongitude(),
                    location.getLatitude(), location.getLongitude())) {
                //still near the saved address
                if (oldAddress.getLocality() != null) {
                    return;
                }
            }
            // Reached when the new fix is over 10 km away, when the current address lacks
            // coordinates or a locality, or when there is no current address.
            pendingRefreshes.incrementAndGet();
            lastChangeTime = System.currentTimeMillis();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    refreshLocation(location, false);
                    pendingRefreshes.decrementAndGet();
                }
            };
            BackgroundTask localeTask = new BackgroundTask(r, "localechange", true);
            localeTask.execute();
        } catch (Exception e) {
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Disabling a provider cancels the pending request.
        removeUpdates2();
    }

    @Override
    public void onProviderEnabled(String provider) {
        LogUtils.debug("SystemLocationImpl", "onProviderEnabled");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Any status change also cancels the request, like the timeout does.
        removeUpdates2();
    }

    /**
     * Unregisters this listener and ignores every Throwable, so the call is harmless when nothing
     * is registered.
     */
    private void removeUpdates2() {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            manager.removeUpdates(this);
        } catch (Throwable e) {
        }
    }

    @Override
    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handleMsg(Message msg) {
        // Message 1 is the 60-second timeout posted by selectLocation.
        switch (msg.what) {
            case 1:
                removeUpdates2();
                break;
            default:
                break;
        }
    }

    @Override
    public int getProviderType() {
        // Type 1 identifies this provider in onLocationUpdate callbacks; GaodeLocationProvider
        // reports 2.
        return 1;
    }
}
