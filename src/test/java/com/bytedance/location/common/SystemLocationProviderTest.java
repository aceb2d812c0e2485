/*
 * Drives SystemLocationProvider with a network fix simulated in Robolectric's location manager.
 * Both location permissions are granted and the network provider is enabled. After refreshLocation
 * the test expects three things: the address carries the locality written by the AddressFilter,
 * the callback receives provider type 1 with the fix's coordinates, and a second provider on the
 * same application reads the stored address back as soon as it is constructed.
 */
package com.bytedance.location.common;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemLocationProviderTest {

    /** Stands where the host's city lookup would: the geocoder here has no answer. */
    private final AddressFilter cityLookup = new AddressFilter() {
        // Always writes one fixed locality and reports success, so the locality assertions below
        // depend on this filter alone.
        @Override
        public boolean resolveCity(Address2 address) {
            address.setLocality("北京市");
            return true;
        }
    };

    @Test
    public void aPlatformFixGetsItsCityAndIsStoredReportedAndReadBackAfterRestart() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);

        SystemLocationProvider provider = new SystemLocationProvider(app, cityLookup);
        // Nothing is stored yet, so a fresh provider returns null before its first refresh.
        assertNull(provider.getLocation());
        // Slot 0 holds the provider type, 1 the latitude and 2 the longitude. An array lets the
        // anonymous callback hand values back to the test.
        final double[] reported = new double[3];
        provider.setCallback(new LocationCallback() {
            @Override
            public void onLocationUpdate(int providerType, double latitude, double longitude) {
                reported[0] = providerType;
                reported[1] = latitude;
                reported[2] = longitude;
            }
        });
        // No looper is drained after this call, so the assertions that follow expect the fix, the
        // city lookup and the callback to have completed within it.
        provider.refreshLocation(null, false);

        assertEquals("北京市", provider.getLocation().getLocality());
        assertEquals(1, (int) reported[0]);
        assertEquals(39.9, reported[1], 1e-9);
        assertEquals(116.4, reported[2], 1e-9);
        // Built on the same application, this second provider stands for a restart. Reading back
        // the longitude as well as the locality shows that the coordinates are stored too.
        Address2 restored = new SystemLocationProvider(app, cityLookup).getLocation();
        assertEquals("北京市", restored.getLocality());
        assertEquals(116.4, restored.getLongitude(), 1e-9);
    }
}
