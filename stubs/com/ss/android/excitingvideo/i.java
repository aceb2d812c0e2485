// Stand-in for the exciting-video (reward video) SDK: the app's opener of an ad's web page.
package com.ss.android.excitingvideo;

import android.content.Context;

public interface i {
    void a(Context context, String webUrl, String webTitle, com.ss.android.excitingvideo.a.a adModel);
}
