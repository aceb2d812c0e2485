/*
 * Lets a Fresco SimpleDraweeView serve wherever the Polaris SDK expects a PolarisImageView.
 */
package com.bytedance.read.polaris;

import android.content.Context;

import com.bytedance.polaris.depend.PolarisImageView;
import com.facebook.drawee.view.SimpleDraweeView;

public class PolarisDraweeView extends SimpleDraweeView implements PolarisImageView {

    public PolarisDraweeView(Context context) {
        super(context);
    }
}
