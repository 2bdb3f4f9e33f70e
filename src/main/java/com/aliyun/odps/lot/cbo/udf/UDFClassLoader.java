package com.aliyun.odps.lot.cbo.udf;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads the classes of signed user functions that the optimizer evaluates itself; jars are added
 * one by one as functions are met. It is closed with its query context.
 */
public class UDFClassLoader extends URLClassLoader {

  private volatile boolean closed = false;

  public UDFClassLoader(ClassLoader parent) {
    super(new URL[0], parent);
  }

  @Override
  public void addURL(URL url) {
    super.addURL(url);
  }

  public boolean isClosed() {
    return closed;
  }

  @Override
  public void close() throws IOException {
    // Set before the superclass closes, so isClosed answers true even if that close throws.
    closed = true;
    super.close();
  }
}
