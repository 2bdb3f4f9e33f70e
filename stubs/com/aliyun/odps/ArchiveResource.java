// Stand-in for the compute-service client's archive resource (outside code): a file resource.
package com.aliyun.odps;

public class ArchiveResource extends FileResource {

  public ArchiveResource() {
    super(Type.ARCHIVE);
  }
}
