// Stand-in for the maker's device registration SDK (plain): there is no registration service, so
// no device id arrives and a listener is never called.
package com.ss.android.deviceregister;

public class d {
    public interface a {
        void a(String oldDeviceId, String newDeviceId);

        void a(boolean changed, boolean fromCache);

        void a(boolean appLogSuccess);
    }

    public static void a(a listener) {
    }
}
