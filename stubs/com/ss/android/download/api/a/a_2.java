// Stand-in for the ad download SDK: how a download of an ad's app behaves (modes, dialogs). The plain
// engine (downloadlib.g) has one behaviour, so it reads nothing from it.
package com.ss.android.download.api.a;

public interface a_2 {
}
