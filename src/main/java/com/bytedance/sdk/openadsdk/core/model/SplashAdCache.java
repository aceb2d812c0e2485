/*
 * Groups material metadata with its raw byte data and, optionally, ad info. Every field can be
 * replaced through its setter after construction.
 */
package com.bytedance.sdk.openadsdk.core.model;

public class SplashAdCache {

  private AdInfo mAdInfo;
  private MaterialMeta mMaterialMeta;
  private byte[] mData;

  /**
   * Leaves ad info null, so getAdInfo returns null until setAdInfo is called.
   */
  public SplashAdCache(MaterialMeta meta, byte[] data) {
    this.mMaterialMeta = meta;
    // The array is kept as given rather than copied, so later caller edits show through getData.
    this.mData = data;
  }

  public SplashAdCache(AdInfo adInfo, MaterialMeta meta, byte[] data) {
    this.mAdInfo = adInfo;
    this.mMaterialMeta = meta;
    this.mData = data;
  }

  public MaterialMeta getMaterialMeta() {
    return mMaterialMeta;
  }

  public void setMaterialMeta(MaterialMeta materialMeta) {
    this.mMaterialMeta = materialMeta;
  }

  public byte[] getData() {
    return mData;
  }

  public void setData(byte[] data) {
    this.mData = data;
  }

  public AdInfo getAdInfo() {
    return mAdInfo;
  }

  public void setAdInfo(AdInfo adInfo) {
    this.mAdInfo = adInfo;
  }
}
