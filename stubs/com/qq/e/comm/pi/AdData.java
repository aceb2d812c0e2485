// Stand-in for Tencent's ad SDK (the data bound to an ad view).
package com.qq.e.comm.pi;

public interface AdData {
    String getTitle();

    String getDesc();
}
