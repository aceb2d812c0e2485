/*
 * Empty interface whose instance GaodeLocationProvider's constructor stores in a field.
 */
package com.bytedance.location.gaode;

public interface LocationExtension {

}
