// Stand-in for the compute-service SDK's input split of a storage handler (outside code): a
// marker for the parts an input is cut into.
package com.aliyun.odps.exec;

public interface InputSplit {
}
