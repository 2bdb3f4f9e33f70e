/*
 * Loads a project's resources at construction from <basePath>/<project>/resources, registering
 * each entry as a DdlResource. In local mode it instead registers the files found in each
 * immediate subdirectory.
 */
package com.aliyun.odps.compiler.meta.provider.ddl;

import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.meta.Resources;

import java.io.File;

public class DdlResources extends MapEntityContainer<Resource> implements Resources {
  String projectName;

  DdlResources(DdlOdps odps, String projectName, String basePath) {
    super(odps);
    this.projectName = projectName;
    basePath = basePath + File.separator + projectName + File.separator + "resources";
    File file = new File(basePath);
    //本地ddl 但是resource不一定在ddl的下一级目录下
    if (odps.ddlLocal) {
      createLocalRunResource(odps, file);
      return;
    }
    // Outside local mode every direct entry is registered, subdirectories included. A missing
    // directory leaves the container empty.
    if (file.exists()) {
      for (String s : file.list()) {
        DdlResource ddlResource = new DdlResource(odps, projectName, s, basePath + File.separator + s);
        create(ddlResource);
      }
    }
  }


  private void createLocalRunResource(DdlOdps odps, File resRootFile) {
    if (!resRootFile.exists()) {
      return;
    }

    for (File file : resRootFile.listFiles()) {
      if (file.isDirectory()) {
        // A file such as resources/lib/udf.jar is registered as udf.jar. Plain files directly
        // under resources are skipped.
        for (String s : file.list()) {
          DdlResource ddlResource = new DdlResource(odps, projectName, s,
                  file.getAbsolutePath().toString() + File.separator + s);
          create(ddlResource);
        }
      }
    }
  }
}
