// Stand-in for the compute-service client's jar resource (outside code): a file resource.
package com.aliyun.odps;

public class JarResource extends FileResource {

  public JarResource() {
    super(Type.JAR);
  }
}
