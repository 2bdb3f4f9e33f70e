/*
 * Creates a project object for a name without contacting the metastore: the provider supplies the
 * instance and the id becomes its name.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.model.ProjectModel;
import com.google.inject.Inject;
import com.google.inject.Provider;

public class MetaProjectLoader implements Loader<Project, Odps> {

  private Provider<Project> projectProvider;

  @Inject
  public MetaProjectLoader(Provider<Project> projectProvider) {
    this.projectProvider = projectProvider;
  }

  @Override
  public Project load(Odps parent, String id) throws MetaException {
    // The cast requires the provider binding to produce ProjectModel.
    ProjectModel project = (ProjectModel)projectProvider.get();
    project.setName(id);
    // The project name is not validated here.
    return project;
  }
}
