// Stand-in for the compute-service SDK's set of output files handed to a user Outputer (outside
// code): next() opens the next output stream.
package com.aliyun.odps.io;

import java.io.IOException;
import java.io.OutputStream;

public abstract class OutputStreamSet {

  public abstract OutputStream next() throws IOException;
}
