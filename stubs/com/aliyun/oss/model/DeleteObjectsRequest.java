// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/alibaba/dt.
package com.aliyun.oss.model;

/**
 * Deletes several keys.
 */
public class DeleteObjectsRequest {
    private String bucketName;
    private java.util.List<String> keys;
    private String versionId;

    public DeleteObjectsRequest() {
    }

    public DeleteObjectsRequest(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public java.util.List<String> getKeys() {
        return keys;
    }

    /**
     * No checks here; the SDK rejects a null, empty or over-1000 key list.
     */
    public void setKeys(java.util.List<String> keys) {
        this.keys = keys;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public DeleteObjectsRequest withKeys(java.util.List<String> keys) {
        this.keys = keys;
        return this;
    }
}
