/*
 * Callback that receives a page name; RNCorrespond forwards it to JavaScript.
 */
package com.prirotia.listener;

public interface OnPagerInfoListener {
    public void onPager(String pager);
}
