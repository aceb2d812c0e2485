package com.bytedance.read.widget;

/**
 * A layout with rounded corners, elevation shadow and borders, as {@link RoundLayoutHelper} draws them.
 */
public interface IQMUILayout {

    void setRadius(int radius);

    void setElevation(int elevation);

    void setShadowAlpha(float shadowAlpha);
}
