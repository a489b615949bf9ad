/*
 * Serializable value for one entry of a selection list, holding an id, a display label, an
 * optional cover and coordinates. The static constants are ready-made entries: a default city with
 * coordinates, a whole-city range and three sort orders whose ids are "0", "1" and "2".
 */
package com.prirotia.entity;

import java.io.Serializable;

/**
 * 选择列表的一项（城市、区域、排序、品牌）
 */
public class SelectItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only this constant sets coordinates; the other constants keep latitude and longitude at 0.
     */
    public static final SelectItem DEFAULT_CITY = new SelectItem("110000", "北京", 39.90469, 116.40717);
    public static final SelectItem DEFAULT_RANGE = new SelectItem("", "全城", null);
    public static final SelectItem SORT_DISTANCE = new SelectItem("0", "距离最近", null);
    public static final SelectItem SORT_SALARY = new SelectItem("1", "薪资最高", null);
    public static final SelectItem SORT_TIME = new SelectItem("2", "最新发布", null);

    private String id;
    private String label;
    private String cover;
    private double latitude;
    private double longitude;

    public SelectItem() {
    }

    public SelectItem(String id, String label, String cover) {
        this.id = id;
        this.label = label;
        this.cover = cover;
    }

    /**
     * Chains to the three-argument constructor, so cover is always null for items built with
     * coordinates.
     */
    public SelectItem(String id, String label, double latitude, double longitude) {
        this(id, label, null);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Cover has no setter; it can only be set through the three-argument constructor.
     */
    public String getCover() {
        return cover;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
