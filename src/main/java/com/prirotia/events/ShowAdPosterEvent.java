/*
 * Event carrying a poster's id, image and url plus a city id. The constructor takes the city id
 * first.
 */
package com.prirotia.events;

public class ShowAdPosterEvent {

    public String id;
    public String image;
    public String url;
    public String cityId;

    public ShowAdPosterEvent(String pCityId, String pId, String pImage, String pUrl) {
        cityId=pCityId;
        id = pId;
        image = pImage;
        url = pUrl;
    }
}
