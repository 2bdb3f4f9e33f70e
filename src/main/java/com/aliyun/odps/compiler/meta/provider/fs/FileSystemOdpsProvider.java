/*
 * Builds a FileSystemOdps from properties: local_root gives the root directory and project_name
 * gives the default project.
 */
package com.aliyun.odps.compiler.meta.provider.fs;

import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.OdpsProvider;

import java.util.Properties;

public class FileSystemOdpsProvider implements OdpsProvider {

  @Override
  public Odps createOdps(Properties props) {
    String odpsLocalRoot = props.getProperty("local_root");
    String defaultProject = props.getProperty("project_name");
    // Hive mode is on only for the exact string "true"; "TRUE" or a missing key both give false.
    boolean hiveCompatible = props.getProperty("odps.sql.hive.compatible",
                                               "false").equals("true");
    return new FileSystemOdps(odpsLocalRoot, defaultProject, hiveCompatible);
  }

}
