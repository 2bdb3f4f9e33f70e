// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/alibaba/dt.
package com.aliyun.oss.model;

/**
 * The joined object.
 */
public class CompleteMultipartUploadResult {
    private String ETag;

    public CompleteMultipartUploadResult() {
    }

    public String getETag() {
        return ETag;
    }

    public void setETag(String ETag) {
        this.ETag = ETag;
    }
}
