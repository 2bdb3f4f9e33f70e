/*
 * Treats each subdirectory of the root as a project. load wraps an existing directory. store
 * copies a source project's tables, resources and functions, in that order, into the containers of
 * a new FileSystemProject over the target directory. create(name) makes the directory and runs
 * store only when mkdir reports that it was newly made; the new project is then both the source
 * and the target.
 */
package com.aliyun.odps.compiler.meta.provider.fs;

import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.Functions;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Projects;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.meta.Resources;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.Tables;

import java.io.File;
import java.io.IOException;

/**
 * The projects directory, where each sub directory is a project.
 *
 */
public class FileSystemProjects extends
    FileSystemEntities<Project> implements Projects {

  private final boolean hiveCompatible;

  FileSystemProjects(FileSystemOdps odps, File projectsDir,
      boolean hiveCompatible) {
    // true makes entities directories, so the inherited create calls mkdir before store, and
    // delete removes the whole tree.
    super(odps, projectsDir, true);
    this.hiveCompatible = hiveCompatible;
  }

  @Override
  void store(FileSystemOdps odps, Project project, File projectDir)
      throws IOException {
    // The target containers are built over projectDir, while the source project can be any Project
    // implementation.
    FileSystemProject fileSystemProject = new FileSystemProject(odps,
                                                                projectDir, hiveCompatible);

    // store tables
    Tables fileSystemTables = fileSystemProject.getTables();
    for (Table table : project.getTables()) {
      fileSystemTables.create(table);
    }

    // store resources
    Resources fileSystemResources = fileSystemProject.getResources();
    for (Resource resource : project.getResources()) {
      fileSystemResources.create(resource);
    }

    Functions fileSystemFunctions = fileSystemProject.getFunctions();
    for (Function function : project.getFunctions()) {
      fileSystemFunctions.create(function);
    }
  }

  @Override
  Project load(FileSystemOdps odps, String name, File projectDir)
      throws IOException {
    return new FileSystemProject(odps, projectDir, hiveCompatible);
  }

  @Override
  public Project create(String name) {
    File projectDir = getEntityFile(name);
    // mkdir returns false both when the directory already exists and when it cannot be made; in
    // either case the project object is returned without storing.
    boolean created = projectDir.mkdir();
    FileSystemProject fileSystemProject = new FileSystemProject(odps,
                                                                projectDir, hiveCompatible);
    try {
      // This stores the project into its own directory, so it is only done for a newly created
      // directory; an existing directory keeps its tables, resources and functions as they are.
      if (created) {
        store(odps, fileSystemProject, projectDir);
      }
      return fileSystemProject;
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
