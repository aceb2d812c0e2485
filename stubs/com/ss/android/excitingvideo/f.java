// Stand-in for the exciting-video (reward video) SDK: the app's image loader factory.
package com.ss.android.excitingvideo;

public interface f {
    g a();
}
