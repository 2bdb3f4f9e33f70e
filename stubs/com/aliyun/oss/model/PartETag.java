// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/alibaba/dt.
package com.aliyun.oss.model;

/**
 * One uploaded part.
 */
public class PartETag {
    private int partNumber;
    private String ETag;

    public PartETag() {
    }

    public PartETag(int partNumber, String ETag) {
        this.partNumber = partNumber;
        this.ETag = ETag;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(int partNumber) {
        this.partNumber = partNumber;
    }

    public String getETag() {
        return ETag;
    }

    public void setETag(String ETag) {
        this.ETag = ETag;
    }
}
