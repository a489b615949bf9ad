/*
 * Event carrying a city's id, label, latitude and longitude, all public and set once by its
 * constructor.
 */
package com.prirotia.events;

public class CityChangedEvent {
    public String id;
    public String label;
    public double latitude;
    public double longitude;

    public CityChangedEvent(String pId, String pLabel, double pLatitude,
                            double pLongitude) {
        id = pId;
        label = pLabel;
        latitude = pLatitude;
        longitude = pLongitude;
    }
}
