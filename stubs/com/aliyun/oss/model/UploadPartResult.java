// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/alibaba/dt.
package com.aliyun.oss.model;

/**
 * The uploaded part.
 */
public class UploadPartResult {
    private PartETag partETag;

    public UploadPartResult() {
    }

    public PartETag getPartETag() {
        return partETag;
    }

    public void setPartETag(PartETag partETag) {
        this.partETag = partETag;
    }
}
