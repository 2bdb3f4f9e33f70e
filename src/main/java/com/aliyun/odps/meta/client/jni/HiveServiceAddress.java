/*
 * Loads the planner_hiveservice_address native library and exposes one static native lookup
 * returning a String.
 */
package com.aliyun.odps.meta.client.jni;

public class HiveServiceAddress {
    static {
        System.loadLibrary("planner_hiveservice_address");
    }

    public static native String OnGetAddress();
}
