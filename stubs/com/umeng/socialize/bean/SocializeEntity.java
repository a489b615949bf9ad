// Stand-in for Umeng share (4/5 API) SocializeEntity: the share subject handed to a SnsPostListener.
package com.umeng.socialize.bean;

public class SocializeEntity {

    private final String mDescriptor;

    public SocializeEntity(String descriptor) {
        mDescriptor = descriptor;
    }

    @Override
    public String toString() {
        return mDescriptor;
    }
}
