// Stand-in for the compute-service SDK's progress callback (outside code). It is the tree's own
// com.aliyun.odps.util.Progressable under the SDK's package name.
package com.aliyun.odps.common;

public interface Progressable extends com.aliyun.odps.util.Progressable {
}
