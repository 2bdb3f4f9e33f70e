// Stand-in for the compute-service SDK's source of input rows of a user-defined join (outside
// code): pull() gives null after the last row.
package com.aliyun.odps.udf.runtime.interaction;

import com.aliyun.odps.data.Record;

public interface RecordPuller {

  Record pull();
}
