// Stand-in for the red packet SDK (com.easemob.redpacketsdk.bean.PageInfo): one page of a list.
package com.easemob.redpacketsdk.bean;

public class PageInfo extends RPBean {
    public static final Creator<PageInfo> CREATOR = creator(PageInfo.class);
    public int offset;
    public int length;
}
