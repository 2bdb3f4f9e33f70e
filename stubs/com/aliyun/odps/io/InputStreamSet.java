// Stand-in for the compute-service SDK's set of input files handed to a user Extractor (outside
// code): next() gives the next file's stream, null after the last.
package com.aliyun.odps.io;

import java.io.IOException;
import java.io.InputStream;

public abstract class InputStreamSet {

  public abstract InputStream next() throws IOException;
}
