// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/alibaba/dt.
package com.aliyun.oss.model;

/**
 * The position after an append.
 */
public class AppendObjectResult {
    private Long nextPosition;

    public AppendObjectResult() {
    }

    public Long getNextPosition() {
        return nextPosition;
    }

    public void setNextPosition(Long nextPosition) {
        this.nextPosition = nextPosition;
    }
}
