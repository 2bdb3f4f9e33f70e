/*
 * Binds instance methods to the planner_meta_native library, loaded once when the class
 * initializes; Init takes endpoint, credential and server settings, and each lookup returns a
 * String.
 */
package com.aliyun.odps.meta.client.jni;

public class MetaClientJni {
    static {
        System.loadLibrary("planner_meta_native");
    }

    public native String OnGetUFInfo(String funcName, String source);
    public native String OnGetResourceInfo(String tableName, String options);
    public native String OnDownloadFileToSharedCache(long projectId, String tableName, String partition, String resourceName);
    /**
     * Only Init is synchronized, so concurrent Init calls on one instance run one at a time.
     */
    public synchronized native void Init(String endpoint, String accessKeyId, String accessKeySecret, String authToken,
                                  String serviceName, String stsAccount, String userAgent, String odpsServer,
                                  String tunnelServer);
    public native String OnGetShard(String tableName, String partition);
    public native String GetPanguPath(String projectName, String tableName, String partitionStr, String bucketNum, String shardIdList);
}
