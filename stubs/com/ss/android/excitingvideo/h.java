// Stand-in for the exciting-video (reward video) SDK: the app's network for ad requests. The plain
// SDK builds its ads from the request and asks no server, so it needs nothing of it.
package com.ss.android.excitingvideo;

public interface h {
}
