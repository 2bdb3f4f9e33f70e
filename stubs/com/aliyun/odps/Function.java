// Stand-in for the compute-service client's function (outside code): a class in resources of the
// project, kept as <project>/functions/<name>.json under the client's local end point. Resource
// names are "name" (this project) or "project/resources/name".
package com.aliyun.odps;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Function {

  LocalStore.FunctionMeta meta = new LocalStore.FunctionMeta();
  Odps odps;
  String project;
  private boolean loaded;

  public Function() {
  }

  Function(Odps odps, String project, String name) {
    this.odps = odps;
    this.project = project;
    meta.name = name;
  }

  /**
   * In this stub, reload reads the function's JSON file from the local store and fills in a
   * missing name, created time (the file's modification time) or resource list, unlike the SDK,
   * which fetches the function's metadata from the service.
   */
  public void reload() throws OdpsException {
    if (odps == null) {
      return;
    }
    odps.store().checkProject(project);
    File f = odps.store().functionFile(project, meta.name);
    if (!f.isFile()) {
      throw new NoSuchObjectException("Function not found - '" + project + "." + meta.name + "'");
    }
    LocalStore.FunctionMeta m = LocalStore.read(f, LocalStore.FunctionMeta.class);
    if (m.name == null) {
      m.name = meta.name;
    }
    if (m.createdTime == null) {
      m.createdTime = f.lastModified();
    }
    if (m.resources == null) {
      m.resources = new ArrayList<String>();
    }
    meta = m;
    loaded = true;
  }

  private LocalStore.FunctionMeta meta() {
    if (!loaded && odps != null) {
      try {
        reload();
      } catch (OdpsException e) {
        throw new ReloadException(e);
      }
    }
    return meta;
  }

  public String getName() {
    return meta.name;
  }

  public void setName(String name) {
    meta.name = name;
  }

  public String getProject() {
    return project;
  }

  public String getOwner() {
    return meta().owner;
  }

  public Date getCreatedTime() {
    Long t = meta().createdTime;
    return t == null ? null : new Date(t);
  }

  public String getClassPath() {
    return meta().classPath;
  }

  public void setClassPath(String classPath) {
    meta.classPath = classPath;
  }

  public String getSqlDefinitionText() {
    return meta().sqlDefinitionText;
  }

  public void setResources(List<String> resources) {
    meta.resources = new ArrayList<String>(resources);
  }

  /**
   * The resources; a missing one gives a ReloadException caused by NoSuchObjectException.
   */
  public List<Resource> getResources() {
    List<Resource> list = new ArrayList<Resource>();
    for (String r : meta().resources) {
      String[] parts = r.split("/");
      String p = parts.length == 3 ? parts[0] : project;
      String n = parts[parts.length - 1];
      Resource res = Resource.of(odps, p, n);
      try {
        res.reload();
      } catch (OdpsException e) {
        throw new ReloadException(e);
      }
      list.add(res);
    }
    return list;
  }
}
