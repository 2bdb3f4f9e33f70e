/*
 * Abstract file-system client whose two factories each return a new mock or JNI-backed instance;
 * subclasses report a file's length, list files under a URI and close.
 */
package com.aliyun.odps.meta.client;

import com.aliyun.odps.fs.FileStatus;

import java.io.IOException;
import java.net.URISyntaxException;

abstract public class PanguClient {
  public static PanguClient MOCK() {
    return new MockPanguClient();
  }

  public static PanguClient JNI_CLIENT() {
    return new JniPanguClient();
  }

  abstract public long getLen(String uri) throws IOException, URISyntaxException;

  abstract public Iterable<FileStatus> listFiles(String uri) throws IOException, URISyntaxException;

  abstract public void close() throws IOException;

}
