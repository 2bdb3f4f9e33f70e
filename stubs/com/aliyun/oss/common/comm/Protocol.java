// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/alibaba/dt.
package com.aliyun.oss.common.comm;

public enum Protocol {
    HTTP,
    HTTPS;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
