// Stand-in for the compute-service SDK's progress reporter of a storage handler (outside code).
package com.aliyun.odps.exec;

import com.aliyun.odps.util.Progressable;

public interface Reporter extends Progressable {
}
