/*
 * Loads odps_metastore_native when the class initializes, so both static native calls, one
 * returning a String and one void, can bind.
 */
package com.alibaba.alsario.kuafu;

public class RpcClient {
    static {
        System.loadLibrary("odps_metastore_native");
    }

    static native public String rpcCall(String front, String ips,
            String cmd, String req);

    static native public void asyncCall(String front, String ips,
            String cmd, String req);
}
