// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/alibaba/dt.
package com.aliyun.oss.model;

/**
 * Appends to an object at a position.
 */
public class AppendObjectRequest {
    private String bucketName;
    private String key;
    private java.io.InputStream inputStream;
    private Long position;

    public AppendObjectRequest() {
    }

    public AppendObjectRequest(String bucketName, String key, java.io.InputStream inputStream) {
        this.bucketName = bucketName;
        this.key = key;
        this.inputStream = inputStream;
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

    public java.io.InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(java.io.InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public Long getPosition() {
        return position;
    }

    public void setPosition(Long position) {
        this.position = position;
    }
}
