/*
 * Row of a working-time list: either a title-only item flagged as simple, or a title with content
 * and an extra note.
 */
package com.prirotia.entity;

/**
 * 工作时间的一行：只有标题的简单项，或者标题、内容、附加说明三段
 */
public class TimeItem {

    private String title;
    private String content;
    private String extra;
    private boolean simple;

    /**
     * The only constructor that sets simple; content and extra stay null here.
     */
    public TimeItem(String title) {
        this.title = title;
        this.simple = true;
    }

    public TimeItem(String title, String content, String extra) {
        this.title = title;
        this.content = content;
        this.extra = extra;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isSimple() {
        return simple;
    }
}
