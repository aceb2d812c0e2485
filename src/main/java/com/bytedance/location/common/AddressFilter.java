package com.bytedance.location.common;

/**
 * Fills in the city of a coordinate-only address when the geocoder gave none; true when it did.
 */
public interface AddressFilter {
    boolean resolveCity(Address2 address);
}
