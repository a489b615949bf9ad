/*
 * Callbacks the native host implements so React Native code can switch between the main and map
 * pages, handle back presses and open the image chooser.
 */
package com.prirotia.listener;

/**
 * 页面切换接口
 */

public interface OnPagerChangeListener {
    public static final String PAGE_MAIN = "main";
    public static final String PAGE_MAP = "map";

    /**
     * 加载当前界面
     */
    public void loadCurrentPager(OnPagerInfoListener listener);

    /**
     * 返回处理
     */
    public void onBackPress();

    /**
     * 显示地图界面
     */
    public void showMapPager(String cityCode, String userAvatar);

    /**
     * 显示主界面
     */
    public void showMainPager();

    /**
     * 打开图片选择器
     */
    public void chooseImageDialog();

}
