/*
 * Builds a DdlOdps from properties, using project_name as the default project. DDL files come
 * either from the ddl_files list or from scanning the subdirectories of ddl_base_dir.
 */
package com.aliyun.odps.compiler.meta.provider.ddl;

import com.aliyun.odps.compiler.meta.OdpsProvider;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Odps Provider
 */
public class DdlOdpsProvider implements OdpsProvider {
  public DdlOdpsProvider() {
  }

  @Override
  public DdlOdps createOdps(Properties props) {
    assert props != null;
    String ddlFilesProp = props.getProperty("ddl_files");
    String resourceBaseDir = props.getProperty("resource_base_dir");
    String[] ddlFiles;
    // ddl_files is split on the platform path separator, e.g. a.ddl:b.ddl on Unix. If
    // resource_base_dir is absent, DdlOdps derives the directory from the first file.
    if (ddlFilesProp != null) {
        ddlFiles = ddlFilesProp.split(File.pathSeparator);
    } else {
        // Without ddl_files, ddl_base_dir replaces resource_base_dir, so resources are also looked
        // up under that base.
        resourceBaseDir = props.getProperty("ddl_base_dir");
        File ddlBaseDir = new File(resourceBaseDir);
        File[] ddlDirs = ddlBaseDir.listFiles(new FileFilter() {
          @Override
          public boolean accept(File file) {
            return file.isDirectory();
          }
        });
        ArrayList<String> ddlFilesList = new ArrayList<String>();
        // Each immediate subdirectory adds its tables.ddl before its functions.ddl when they
        // exist, e.g. base/p1/tables.ddl. Other files are ignored, and listFiles gives the
        // subdirectories in no specified order.
        for (File ddlDir : ddlDirs) {
            File ddl = new File(ddlDir, "tables.ddl");
            if (ddl.exists()) {
                ddlFilesList.add(ddl.getAbsolutePath());
            }
            ddl = new File(ddlDir, "functions.ddl");
            if (ddl.exists()) {
                ddlFilesList.add(ddl.getAbsolutePath());
            }
        }
        ddlFiles = ddlFilesList.toArray(new String[ddlFilesList.size()]);
    }
    String defaultProject = props.getProperty("project_name");
    return new DdlOdps(defaultProject, ddlFiles, resourceBaseDir, props);
  }
}
