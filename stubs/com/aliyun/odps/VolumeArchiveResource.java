// Stand-in for the compute-service client's volume archive resource (outside code).
package com.aliyun.odps;

public class VolumeArchiveResource extends VolumeFileResource {

  public VolumeArchiveResource() {
    super(Type.VOLUMEARCHIVE);
  }
}
