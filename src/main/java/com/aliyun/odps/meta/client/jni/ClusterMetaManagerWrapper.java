/*
 * Loads the odps_cluster_meta_manager_jni library on class load and forwards metadata loading,
 * merging and adding to native methods; the constructor calls initNativeManager before any other
 * call can run.
 */
package com.aliyun.odps.meta.client.jni;

public class ClusterMetaManagerWrapper {
    static {
        System.loadLibrary("odps_cluster_meta_manager_jni");
    }

    /**
     * No Java code assigns this field, so only the native side can set the handle that
     * getClusterMetaManager returns.
     */
    private long nativeManagerPtr;

    public native boolean initWithFolderPath(int capacity, String folderPath, String logConfFile);
    public native boolean initWithFilePath(int capacity, String filePath, String logConfFile);

    public native byte[] load();

    public native byte[] loadFilesMeta(int offset, int count);

    public native byte[] loadHistogram(int offset, int count);

    public native void close();

    private synchronized native void initNativeManager();

    public native void dispose();

    public native boolean merge(byte[] clusterMeta);

    public native boolean addFileMeta(byte[] fileMeta);

    public native boolean addHistogram(byte[] histogram);

    public long getClusterMetaManager() {
        return this.nativeManagerPtr;
    }

    public ClusterMetaManagerWrapper() {
        this.initNativeManager();
    }

}
