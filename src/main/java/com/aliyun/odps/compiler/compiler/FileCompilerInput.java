package com.aliyun.odps.compiler.compiler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Implementation of <code>CompilerInput</code> interface with actual files as input
 */
public final class FileCompilerInput implements CompilerInput {
  /* file path of the compiler input */
  private String path;

  public FileCompilerInput(String path) {
    assert path != null;
    this.path = path;
  }

  @Override
  public String getName() {
    return path;
  }

  @Override
  public Reader getContent() throws IOException {
    // Always decodes as UTF-8 whatever the platform default is; the caller owns the returned
    // reader and must close it.
    return new InputStreamReader(new FileInputStream(path), "UTF-8");
  }

  @Override
  public long getSize() {
    return new File(path).length();
  }
}
