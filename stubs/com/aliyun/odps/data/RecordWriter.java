// Stand-in for the compute-service SDK's row writer (outside code).
package com.aliyun.odps.data;

import java.io.Closeable;
import java.io.IOException;

public interface RecordWriter extends Closeable {

  void write(Record record) throws IOException;
}
