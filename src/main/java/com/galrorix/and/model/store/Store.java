/*
 * Holds one store's name, address parts, hours, phone and coordinates, all read through getters;
 * getLatLng builds a new LatLng from the two coordinates on each call.
 */
package com.galrorix.and.model.store;

import com.galrorix.and.model.base.MBase;
import com.google.android.gms.maps.model.LatLng;

/**
 * A store found by the store lookup.
 */
public class Store extends MBase {

  private String storeName;
  private String address1;
  private String address2;
  private String city;
  private String state;
  private String zip;
  private String hours;
  private String phone;
  /**
   * If never set, latitude and longitude keep Java's default of 0.0, and getLatLng then gives the
   * point 0,0.
   */
  private double latitude;
  private double longitude;

  public String getStoreName() {
    return storeName;
  }

  public String getAddress1() {
    return address1;
  }

  public String getAddress2() {
    return address2;
  }

  public String getCity() {
    return city;
  }

  public String getState() {
    return state;
  }

  public String getZip() {
    return zip;
  }

  public String getHours() {
    return hours;
  }

  public String getPhone() {
    return phone;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public LatLng getLatLng() {
    return new LatLng(latitude, longitude);
  }
}
