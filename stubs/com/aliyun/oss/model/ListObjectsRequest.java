// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/alibaba/dt and com/aliyun/odps/lot.
package com.aliyun.oss.model;

/**
 * Lists the keys after a marker that start with a prefix; with a delimiter, the keys that hold it
 * after the prefix are rolled up into common prefixes.
 */
public class ListObjectsRequest {
    private String bucketName;
    private String prefix;
    private String marker;
    private Integer maxKeys;
    private String delimiter;

    public ListObjectsRequest() {
    }

    public ListObjectsRequest(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getMarker() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public Integer getMaxKeys() {
        return maxKeys;
    }

    /**
     * Any value is kept here; the SDK rejects max keys below 0 or above 1000.
     */
    public void setMaxKeys(Integer maxKeys) {
        this.maxKeys = maxKeys;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public ListObjectsRequest withPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public ListObjectsRequest withMarker(String marker) {
        this.marker = marker;
        return this;
    }

    public ListObjectsRequest withMaxKeys(Integer maxKeys) {
        this.maxKeys = maxKeys;
        return this;
    }

    public ListObjectsRequest withDelimiter(String delimiter) {
        this.delimiter = delimiter;
        return this;
    }
}
