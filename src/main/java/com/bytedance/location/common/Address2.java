/*
 * Extends the platform Address with the speed, accuracies and altitude of a location fix, kept as
 * plain fields with getters and setters. The copy constructor takes over a geocoder address's
 * fields so these extras can be attached to it afterwards.
 */
package com.bytedance.location.common;

import android.location.Address;

import java.util.Locale;

/**
 * An Address that also carries the fix's speed, accuracy and altitude.
 */
public class Address2 extends Address {

    /**
     * Speed, the three accuracies and altitude start at 0 in both constructors and change only
     * through their setters, so 0 can also mean never set.
     */
    private float speed;
    private float accuracy;
    private float horizontalAccuracy;
    private float verticalAccuracy;
    private double altitude;

    public Address2(Locale locale) {
        super(locale);
    }

    /** A copy of a geocoder address. */
    public Address2(Address address) {
        super(address.getLocale());
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            setAddressLine(i, address.getAddressLine(i));
        }
        setFeatureName(address.getFeatureName());
        setAdminArea(address.getAdminArea());
        setSubAdminArea(address.getSubAdminArea());
        setLocality(address.getLocality());
        setSubLocality(address.getSubLocality());
        setThoroughfare(address.getThoroughfare());
        setSubThoroughfare(address.getSubThoroughfare());
        setPremises(address.getPremises());
        setPostalCode(address.getPostalCode());
        setCountryCode(address.getCountryCode());
        setCountryName(address.getCountryName());
        // The platform latitude and longitude getters throw when the value was never set, so each
        // is copied only when present and otherwise stays unset here too.
        if (address.hasLatitude()) {
            setLatitude(address.getLatitude());
        }
        if (address.hasLongitude()) {
            setLongitude(address.getLongitude());
        }
        setPhone(address.getPhone());
        setUrl(address.getUrl());
        setExtras(address.getExtras());
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public void setHorizontalAccuracy(float horizontalAccuracy) {
        this.horizontalAccuracy = horizontalAccuracy;
    }

    public float getVerticalAccuracy() {
        return verticalAccuracy;
    }

    public void setVerticalAccuracy(float verticalAccuracy) {
        this.verticalAccuracy = verticalAccuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }
}
