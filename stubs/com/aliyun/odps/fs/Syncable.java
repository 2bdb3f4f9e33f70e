// Stand-in for the compute-service SDK's "flush to storage" interface (outside code). It is the
// tree's own com.alibaba.alsario.pangu.Syncable under the SDK's package name.
package com.aliyun.odps.fs;

public interface Syncable extends com.alibaba.alsario.pangu.Syncable {
}
