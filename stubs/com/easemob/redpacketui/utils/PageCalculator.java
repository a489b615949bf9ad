// Stand-in for the red packet UI library (com.easemob.redpacketui.utils.PageCalculator): pages of 12.
package com.easemob.redpacketui.utils;

public class PageCalculator {
    public static final int PAGE_LENGTH = 12;
    private static final PageCalculator INSTANCE = new PageCalculator();

    public static PageCalculator getInstance() {
        return INSTANCE;
    }

    public int calculatePageCount(int totalCount) {
        return (totalCount + PAGE_LENGTH - 1) / PAGE_LENGTH;
    }
}
