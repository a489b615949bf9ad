package com.prirotia;

/**
 * Custom permission names. C2D_MESSAGE uses a different package prefix from the other two.
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.prirotia.permission.JPUSH_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.prirotia.permission.MIPUSH_RECEIVE";
        public static final String C2D_MESSAGE = "com.easemob.uikit.permission.C2D_MESSAGE";
    }
}
