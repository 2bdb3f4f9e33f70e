// Stand-in for the compute-service client's file resource (outside code): a resource with bytes.
package com.aliyun.odps;

public class FileResource extends Resource {

  public FileResource() {
    super(Type.FILE);
  }

  FileResource(Type type) {
    super(type);
  }
}
