/*
 * Named compile source that gives its size and a reader over its content.
 */
package com.aliyun.odps.compiler.compiler;

import java.io.IOException;
import java.io.Reader;

public interface CompilerInput {
  String getName();

  Reader getContent() throws IOException;

  long getSize();
}
