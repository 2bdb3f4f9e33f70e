// Stand-in for the compute-service client's project (outside code): a project directory and its
// optional project.json (owner, comment, times; the directory's time when absent).
package com.aliyun.odps;

import java.io.File;
import java.util.Date;

public class Project {

  private final Odps odps;
  private final String name;
  private LocalStore.ProjectMeta meta;

  Project(Odps odps, String name) {
    this.odps = odps;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void reload() throws OdpsException {
    File dir = odps.store().checkProject(name);
    File f = new File(dir, "project.json");
    LocalStore.ProjectMeta m = f.isFile() ? LocalStore.read(f, LocalStore.ProjectMeta.class)
        : new LocalStore.ProjectMeta();
    // Without times in project.json, the directory's modification time fills both; the real client
    // gets them from the service.
    if (m.createdTime == null) {
      m.createdTime = dir.lastModified();
    }
    if (m.lastModifiedTime == null) {
      m.lastModifiedTime = m.createdTime;
    }
    meta = m;
  }

  private LocalStore.ProjectMeta meta() {
    if (meta == null) {
      try {
        reload();
      } catch (OdpsException e) {
        throw new ReloadException(e);
      }
    }
    return meta;
  }

  public String getOwner() {
    return meta().owner;
  }

  public String getComment() {
    return meta().comment;
  }

  public Date getCreatedTime() {
    return new Date(meta().createdTime);
  }

  public Date getLastModifiedTime() {
    return new Date(meta().lastModifiedTime);
  }
}
