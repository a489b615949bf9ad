/*
 * Plain holder of public fields: id, title, file path, duration, size.
 */
package com.prirotia.hyphenate.domain;

public class VideoEntity {
    public int ID;
    public String title;
    public String filePath;
    public int duration;
    public int size;
}
