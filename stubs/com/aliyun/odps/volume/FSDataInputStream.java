// Stand-in for the compute-service SDK's volume file input stream (outside code).
package com.aliyun.odps.volume;

import java.io.DataInputStream;
import java.io.InputStream;

public class FSDataInputStream extends DataInputStream {

  public FSDataInputStream(InputStream in) {
    super(in);
  }
}
