// Stand-in for the compute-service SDK's volume description (outside code). It is the tree's own
// Gson model com.aliyun.odps.compiler.VolumeInfo (label, project, volume, partition), given the
// constructor the UDF runtime calls.
package com.aliyun.odps.data;

public class VolumeInfo extends com.aliyun.odps.compiler.VolumeInfo {

  public VolumeInfo(String projectName, String volumeName, String partitionSpec, String label) {
    setmProjectName(projectName);
    setmVolumeName(volumeName);
    setmPartitionSpec(partitionSpec);
    setmLabel(label);
  }
}
