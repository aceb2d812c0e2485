/*
 * Gson target for the title-bar call. The optional buttons are nested objects.
 */
package com.bytedance.read.hybrid.bridge.methods.titlebar;

import com.google.gson.annotations.SerializedName;

public class TitleBarParams {

    @SerializedName(value = "title")
    public String title;

    @SerializedName(value = "left")
    public TitleButton leftButton;

    @SerializedName(value = "right")
    public TitleButton rightButton;

    /**
     * This is a primitive, so a missing showShadow turns the shadow off.
     */
    @SerializedName(value = "showShadow")
    public boolean hasShadow;

    /**
     * A title-bar button's JSON object. Its action is the event name sent back to the page when
     * the button is tapped.
     */
    public static class TitleButton {
        @SerializedName(value = "action")
        public String action;
    }

}
