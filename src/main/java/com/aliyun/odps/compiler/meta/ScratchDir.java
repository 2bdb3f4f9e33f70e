/*
 * Gives the scratch, split and resource directories for a plan. The plan id is set as an int but
 * read back as a String.
 */
package com.aliyun.odps.compiler.meta;

public interface ScratchDir {
  String getScratchDir();
  String getScratchSplitDir();
  String getScratchResourceDir();
  void setPlanId(int id);
  String getPlanId();
}
