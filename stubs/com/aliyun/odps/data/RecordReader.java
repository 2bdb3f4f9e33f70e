// Stand-in for the compute-service SDK's row reader (outside code): read() gives null at the end.
package com.aliyun.odps.data;

import java.io.Closeable;
import java.io.IOException;

public interface RecordReader extends Closeable {

  Record read() throws IOException;
}
