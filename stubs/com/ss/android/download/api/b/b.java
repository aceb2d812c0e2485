// Stand-in for the ad download SDK: how to open an ad's app once installed (deep link). The plain
// engine opens the app by openUrl; the web page, id and log extra are for events it does not send.
package com.ss.android.download.api.b;

public class b {
    private final String openUrl;

    public b(String openUrl, String webUrl, String webTitle) {
        this.openUrl = openUrl;
    }

    public void a(long id) {
    }

    public void d(String logExtra) {
    }

    public String getOpenUrl() {
        return openUrl;
    }
}
