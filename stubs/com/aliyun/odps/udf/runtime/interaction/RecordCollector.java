// Stand-in for the compute-service SDK's receiver of rows a user-defined join emits (outside code).
package com.aliyun.odps.udf.runtime.interaction;

import com.aliyun.odps.data.Record;

public interface RecordCollector {

  void collect(Record record);
}
