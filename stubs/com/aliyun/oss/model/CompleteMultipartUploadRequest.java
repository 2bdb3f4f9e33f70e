// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/alibaba/dt.
package com.aliyun.oss.model;

/**
 * Joins the uploaded parts into the object.
 */
public class CompleteMultipartUploadRequest {
    private String bucketName;
    private String key;
    private String uploadId;
    private java.util.List<PartETag> partETags;

    public CompleteMultipartUploadRequest() {
    }

    public CompleteMultipartUploadRequest(String bucketName, String key, String uploadId, java.util.List<PartETag> partETags) {
        this.bucketName = bucketName;
        this.key = key;
        this.uploadId = uploadId;
        this.partETags = partETags;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public java.util.List<PartETag> getPartETags() {
        return partETags;
    }

    public void setPartETags(java.util.List<PartETag> partETags) {
        this.partETags = partETags;
    }
}
