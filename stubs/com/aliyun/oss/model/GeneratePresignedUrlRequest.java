// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/alibaba/dt.
package com.aliyun.oss.model;

/**
 * Asks for a signed URL.
 */
public class GeneratePresignedUrlRequest {
    /**
     * Any method is stored by setMethod here, unlike the SDK, which throws
     * IllegalArgumentException for anything but GET or PUT.
     */
    private String bucketName;
    private String key;
    private com.aliyun.oss.HttpMethod method;
    private java.util.Date expiration;
    private String contentType;

    public GeneratePresignedUrlRequest() {
    }

    public GeneratePresignedUrlRequest(String bucketName, String key, com.aliyun.oss.HttpMethod method) {
        this.bucketName = bucketName;
        this.key = key;
        this.method = method;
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

    public com.aliyun.oss.HttpMethod getMethod() {
        return method;
    }

    public void setMethod(com.aliyun.oss.HttpMethod method) {
        this.method = method;
    }

    public java.util.Date getExpiration() {
        return expiration;
    }

    public void setExpiration(java.util.Date expiration) {
        this.expiration = expiration;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
