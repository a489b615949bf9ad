/*
 * Holds one set of search filters as a serializable value: a city with its coordinates, plus
 * district, sort type, position, salary, brand ids, trading area, keywords and a market-poster
 * flag. Every setter returns the same instance, so calls can be chained, and copy() relies on that
 * to build a duplicate field by field. clear() puts the ten non-city fields back to the
 * constructor's defaults but keeps the city, so the chosen city survives a filter reset.
 */
package com.prirotia.entity;

import java.io.Serializable;

public class FilterItem implements Serializable {
    /**
     * Fixed stream version id; changing it makes FilterItem objects serialized earlier fail to
     * deserialize.
     */
    private static final long serialVersionUID = -9182976586429763675L;

    private String cityId;
    private String cityName;
    private double lat;
    private double lng;
    private String districtId;
    private int sortType;
    private String positionType;
    private String positionId;
    private String salaryValue;
    private int salaryType;
    private String brandIds;
    private String tradingArea;
    private String keywords;
    private boolean isMarketPoster;

    /**
     * Starts from SelectItem.DEFAULT_CITY's id, label and coordinates. sortType 4 and salaryType 2
     * are the same values clear() restores, so change both places together. The other strings
     * start null.
     */
    public FilterItem() {
        cityId = SelectItem.DEFAULT_CITY.getId();
        cityName = SelectItem.DEFAULT_CITY.getLabel();
        lat = SelectItem.DEFAULT_CITY.getLatitude();
        lng = SelectItem.DEFAULT_CITY.getLongitude();
        sortType = 4;
        salaryType = 2;
        isMarketPoster = false;
    }

    public String getCityId() {
        return cityId;
    }

    /**
     * Returns this instead of void so setters can be chained, as copy() does.
     */
    public FilterItem setCityId(String cityId) {
        this.cityId = cityId;
        return this;
    }

    public String getCityName() {
        return cityName;
    }

    public FilterItem setCityName(String cityName) {
        this.cityName = cityName;
        return this;
    }

    public double getLat() {
        return lat;
    }

    public FilterItem setLat(double lat) {
        this.lat = lat;
        return this;
    }

    public double getLng() {
        return lng;
    }

    public FilterItem setLng(double lng) {
        this.lng = lng;
        return this;
    }

    public String getDistrictId() {
        return districtId;
    }

    public FilterItem setDistrictId(String districtId) {
        this.districtId = districtId;
        return this;
    }

    public int getSortType() {
        return sortType;
    }

    public FilterItem setSortType(int sortType) {
        this.sortType = sortType;
        return this;
    }

    public String getPositionType() {
        return positionType;
    }

    public FilterItem setPositionType(String positionType) {
        this.positionType = positionType;
        return this;
    }

    public String getSalaryValue() {
        return salaryValue;
    }

    public FilterItem setSalaryValue(String salaryValue) {
        this.salaryValue = salaryValue;
        return this;
    }

    public int getSalaryType() {
        return salaryType;
    }

    public FilterItem setSalaryType(int salaryType) {
        this.salaryType = salaryType;
        return this;
    }

    public String getBrandIds() {
        return brandIds;
    }

    public FilterItem setBrandIds(String brandIds) {
        this.brandIds = brandIds;
        return this;
    }

    public String getTradingArea() {
        return tradingArea;
    }

    public FilterItem setTradingArea(String tradingArea) {
        this.tradingArea = tradingArea;
        return this;
    }

    public String getPositionId() {
        return positionId;
    }

    public FilterItem setPositionId(String positionId) {
        this.positionId = positionId;
        return this;
    }

    public String getKeywords() {
        return keywords;
    }

    public FilterItem setKeywords(String keywords) {
        this.keywords = keywords;
        return this;
    }

    public boolean isMarketPoster() {
        return isMarketPoster;
    }

    public FilterItem setMarketPoster(boolean pMarketPoster) {
        isMarketPoster = pMarketPoster;
        return this;
    }

    /**
     * Starts from a fresh default instance and then overwrites all fourteen fields, so no
     * constructor default is left in the copy. Strings are shared by reference, which is harmless
     * because String is immutable.
     */
    public FilterItem copy() {
        return new FilterItem().setCityId(cityId)
                .setCityName(cityName)
                .setLat(lat)
                .setLng(lng)
                .setDistrictId(districtId)
                .setSortType(sortType)
                .setPositionType(positionType)
                .setPositionId(positionId)
                .setSalaryType(salaryType)
                .setSalaryValue(salaryValue)
                .setBrandIds(brandIds)
                .setTradingArea(tradingArea)
                .setKeywords(keywords)
                .setMarketPoster(isMarketPoster);
    }

    /**
     * Changes this object in place and returns it. Afterwards it matches a new FilterItem except
     * that cityId, cityName, lat and lng are kept. Call copy() first if the earlier filters are
     * still needed.
     */
    public FilterItem clear() {
        districtId = null;
        sortType = 4;
        positionType = null;
        salaryValue = null;
        salaryType = 2;
        brandIds = null;
        tradingArea = null;
        positionId = null;
        keywords = null;
        isMarketPoster = false;
        return this;
    }

    @Override
    public String toString() {
        // Lists every field except the market-poster flag.
        return "FilterItem [cityId=" + cityId + ", cityName=" + cityName
                + ", lat=" + lat + ", lng=" + lng + ", districtId="
                + districtId + ", sortType=" + sortType + ", positionType="
                + positionType + ", salaryValue=" + salaryValue
                + ", salaryType=" + salaryType + ", brandIds=" + brandIds
                + ", tradingArea=" + tradingArea + ", positionId=" + positionId
                + ", keywords=" + keywords + "]";
    }
}
