// Stand-in for the compute-service SDK's volume file output stream (outside code).
package com.aliyun.odps.volume;

import java.io.DataOutputStream;
import java.io.OutputStream;

public class FSDataOutputStream extends DataOutputStream {

  public FSDataOutputStream(OutputStream out) {
    super(out);
  }
}
