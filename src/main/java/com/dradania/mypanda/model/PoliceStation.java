/*
 * Plain data holder for one station; the nearby-station query fills every field except regionCode.
 */
package com.dradania.mypanda.model;

import com.google.android.gms.maps.model.LatLng;

public class PoliceStation {
    public int uid;
    public String label;
    public String address;
    public String phone;
    public  int type;
    public  String country;
    public String regionCode;
    public String city;
    public String cityCode;
    public String street;
    public LatLng coordinates;
}
