// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/alibaba/dt.
package com.aliyun.oss.model;

/**
 * The id of a started multipart upload.
 */
public class InitiateMultipartUploadResult {
    private String uploadId;

    public InitiateMultipartUploadResult() {
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }
}
