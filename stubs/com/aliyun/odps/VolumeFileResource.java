// Stand-in for the compute-service client's volume file resource (outside code): names a file of a volume.
package com.aliyun.odps;

public class VolumeFileResource extends Resource {

  public VolumeFileResource() {
    super(Type.VOLUMEFILE);
  }

  VolumeFileResource(Type type) {
    super(type);
  }
}
