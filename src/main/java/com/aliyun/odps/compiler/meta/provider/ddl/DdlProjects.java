/*
 * Project container whose create(name) builds a DdlProject with the shared resource base directory
 * and registers it in the inherited map.
 */
package com.aliyun.odps.compiler.meta.provider.ddl;

import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Projects;

public class DdlProjects extends MapEntityContainer<Project> implements Projects {
  final String resourceBaseDir;

  public DdlProjects(DdlOdps odps, String resourceBaseDir) {
    super(odps);
    this.resourceBaseDir = resourceBaseDir;
  }

  @Override
  public DdlProject create(String name) {
    // The cast holds because the constructor accepts only a DdlOdps.
    DdlProject project = new DdlProject((DdlOdps) odps, name, resourceBaseDir);
    super.create(project);
    return project;
  }
}
