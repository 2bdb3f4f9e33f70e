/*
 * Gives a lazily created singleton whose native methods bind and unbind an address for a container
 * id and fetch endpoint strings, with odps_metastore_native loaded before the instance is
 * published.
 */
package com.alibaba.alsario.nuwa;

public class NuwaUtil {
    
    /**
     * Volatile so that a thread reading it outside the lock sees the fully constructed instance.
     */
    private static volatile NuwaUtil instance;
    
    static public NuwaUtil getInstance() {
        if (instance == null) {
            synchronized (NuwaUtil.class) {
                if (instance == null) {
                    try {
                        System.loadLibrary("odps_metastore_native");
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    instance = new NuwaUtil();
                }
            }
        }
        return instance;
    }
    
    private NuwaUtil() {
    }
    
    native public void bindAddress(String ip, int port, String containerId);
    
    native public void unbindAddress(String containerId);
    
    native public String[] getEndPoints(String front, String appName);
}
