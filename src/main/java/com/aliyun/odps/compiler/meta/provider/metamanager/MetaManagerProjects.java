/*
 * Caches project wrappers by lower-cased name, in insertion order, creating each on first get from
 * the underlying Odps held by MetaManagerOdps. Iteration walks only the projects already fetched.
 */
package com.aliyun.odps.compiler.meta.provider.metamanager;

import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Projects;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MetaManagerProjects implements Projects {

  final MetaManagerOdps odps;
  final Map<String, Project> projects = new LinkedHashMap<String, Project>();

  MetaManagerProjects(MetaManagerOdps odps) {
    assert odps != null;
    this.odps = odps;
  }

  @Override
  public Project get(String name) {
    // "Foo" and "foo" resolve to one entry, and the upstream lookup also receives the lower-cased
    // name; a null name throws NullPointerException.
    name = name.toLowerCase();
    Project project = projects.get(name);
    if (project == null) {
      // wrap once and cache by lower-cased name
      project = new MetaManagerProject(odps, odps.odps.getProjects().get(name));
      projects.put(name, project);
    }
    return project;
  }

  @Override
  public boolean exists(String name) {
    // Reports true for any name without consulting the underlying store.
    return true;
  }

  @Override
  public void create(Project project) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void delete(String name) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Iterator<Project> iterator() {
    return projects.values().iterator();
  }

  @Override
  public Project create(String name) {
    // Unlike get, keeps the given case and neither caches the wrapper nor returns a cached one.
    return new MetaManagerProject(odps, odps.odps.getProjects().get(name));
  }

}
