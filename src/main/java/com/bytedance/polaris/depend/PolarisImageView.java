package com.bytedance.polaris.depend;

import android.net.Uri;

/**
 * An image view made by the host (PolarisApi.createImageView); the implementor is a View.
 */
public interface PolarisImageView {
    void setImageURI(Uri uri);
}
