// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/alibaba/dt and com/aliyun/odps/lot.
package com.aliyun.oss.model;

/**
 * A page of a listing.
 */
public class ObjectListing {
    /**
     * Null until set here; the SDK starts with an empty list.
     */
    private java.util.List<OSSObjectSummary> objectSummaries;
    private java.util.List<String> commonPrefixes = new java.util.ArrayList<>();
    private String nextMarker;
    private boolean truncated;

    public ObjectListing() {
    }

    public java.util.List<OSSObjectSummary> getObjectSummaries() {
        return objectSummaries;
    }

    public void setObjectSummaries(java.util.List<OSSObjectSummary> objectSummaries) {
        this.objectSummaries = objectSummaries;
    }

    public java.util.List<String> getCommonPrefixes() {
        return commonPrefixes;
    }

    public void setCommonPrefixes(java.util.List<String> commonPrefixes) {
        this.commonPrefixes = commonPrefixes;
    }

    public String getNextMarker() {
        return nextMarker;
    }

    public void setNextMarker(String nextMarker) {
        this.nextMarker = nextMarker;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public void setTruncated(boolean truncated) {
        this.truncated = truncated;
    }
}
