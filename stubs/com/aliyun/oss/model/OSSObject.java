// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/alibaba/dt.
package com.aliyun.oss.model;

/**
 * An object with its content stream.
 */
public class OSSObject {
    private String bucketName;
    private String key;
    private java.io.InputStream objectContent;
    private ObjectMetadata objectMetadata;

    public OSSObject() {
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

    public java.io.InputStream getObjectContent() {
        return objectContent;
    }

    public void setObjectContent(java.io.InputStream objectContent) {
        this.objectContent = objectContent;
    }

    public ObjectMetadata getObjectMetadata() {
        return objectMetadata;
    }

    public void setObjectMetadata(ObjectMetadata objectMetadata) {
        this.objectMetadata = objectMetadata;
    }

    public void close() throws java.io.IOException {
        if (objectContent != null) {
            objectContent.close();
        }
    }
}
