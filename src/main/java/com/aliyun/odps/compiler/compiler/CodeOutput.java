/*
 * Named piece of generated code, readable as an object or written to a stream.
 */
package com.aliyun.odps.compiler.compiler;

import java.io.IOException;
import java.io.OutputStream;

public interface CodeOutput {
  String getName();

  Object getCode();

  void writeTo(OutputStream out) throws IOException;
}
