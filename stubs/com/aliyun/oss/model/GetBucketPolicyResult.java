// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/alibaba/dt.
package com.aliyun.oss.model;

/**
 * The policy of a bucket.
 */
public class GetBucketPolicyResult {
    private String policyText;

    public GetBucketPolicyResult() {
    }

    public String getPolicyText() {
        return policyText;
    }

    public void setPolicyText(String policyText) {
        this.policyText = policyText;
    }
}
