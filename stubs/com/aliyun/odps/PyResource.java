// Stand-in for the compute-service client's py resource (outside code): a file resource.
package com.aliyun.odps;

public class PyResource extends FileResource {

  public PyResource() {
    super(Type.PY);
  }
}
