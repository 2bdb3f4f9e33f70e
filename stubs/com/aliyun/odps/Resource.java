// Stand-in for the compute-service client's resource (outside code): its properties live in
// <project>/resources/<name>.res.json under the client's local end point (see LocalStore); a
// file-type resource without that file takes its type from the name (.jar, .py, .zip/.tar/.tgz/.tar.gz).
package com.aliyun.odps;

import java.io.File;
import java.util.Date;

/**
 * Holds a resource's properties in a LocalStore.ResourceMeta and fills it lazily from local files
 * on the first getter call that goes through meta(), not from the service as the SDK does. of()
 * picks the subclass from the stored type or, when no properties file exists, from the name, so
 * "lib.tar.gz" becomes an ArchiveResource.
 */
public class Resource {

  public enum Type {
    FILE,
    JAR,
    PY,
    ARCHIVE,
    TABLE,
    VOLUMEFILE,
    VOLUMEARCHIVE,
    UNKOWN
  }

  LocalStore.ResourceMeta meta = new LocalStore.ResourceMeta();
  String project;
  Odps odps;
  private boolean loaded;

  public Resource() {
    meta.type = Type.UNKOWN.name();
  }

  Resource(Type type) {
    meta.type = type.name();
  }

  /** The resource of the given name in the project, with the class of its type, loaded lazily. */
  static Resource of(Odps odps, String project, String name) {
    LocalStore.ResourceMeta m = null;
    File metaFile = odps.store().resourceMetaFile(project, name);
    if (metaFile.isFile()) {
      try {
        m = LocalStore.read(metaFile, LocalStore.ResourceMeta.class);
      } catch (OdpsException e) {
        throw new ReloadException(e);
      }
    }
    Type type = m != null && m.type != null ? Type.valueOf(m.type) : typeOfName(name);
    Resource r;
    switch (type) {
      case FILE:
        r = new FileResource();
        break;
      case JAR:
        r = new JarResource();
        break;
      case PY:
        r = new PyResource();
        break;
      case ARCHIVE:
        r = new ArchiveResource();
        break;
      case TABLE:
        r = new TableResource();
        break;
      case VOLUMEFILE:
        r = new VolumeFileResource();
        break;
      case VOLUMEARCHIVE:
        r = new VolumeArchiveResource();
        break;
      default:
        r = new Resource();
    }
    r.odps = odps;
    r.project = project;
    r.meta.name = name;
    return r;
  }

  static Type typeOfName(String name) {
    String n = LocalStore.key(name);
    if (n.endsWith(".jar")) {
      return Type.JAR;
    } else if (n.endsWith(".py")) {
      return Type.PY;
    } else if (n.endsWith(".zip") || n.endsWith(".tar") || n.endsWith(".tgz") || n.endsWith(".tar.gz")) {
      return Type.ARCHIVE;
    }
    return Type.FILE;
  }

  /** Reads the resource's properties again; a missing resource gives NoSuchObjectException. */
  public void reload() throws OdpsException {
    if (odps == null) {
      return;
    }
    LocalStore store = odps.store();
    store.checkProject(project);
    File data = store.resourceFile(project, meta.name);
    File metaFile = store.resourceMetaFile(project, meta.name);
    if (!metaFile.isFile() && !data.isFile()) {
      throw new NoSuchObjectException("Resource not found - '" + project + "/" + meta.name + "'");
    }
    LocalStore.ResourceMeta m = new LocalStore.ResourceMeta();
    if (metaFile.isFile()) {
      m = LocalStore.read(metaFile, LocalStore.ResourceMeta.class);
    }
    m.name = meta.name;
    if (m.type == null) {
      m.type = typeOfName(meta.name).name();
    }
    // Times missing from the properties file fall back to the data file's modification time, or to
    // the properties file's when there are no bytes.
    long t = (data.isFile() ? data : metaFile).lastModified();
    if (m.createdTime == null) {
      m.createdTime = t;
    }
    if (m.lastModifiedTime == null) {
      m.lastModifiedTime = t;
    }
    meta = m;
    loaded = true;
  }

  LocalStore.ResourceMeta meta() {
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

  public String getComment() {
    return meta().comment;
  }

  public void setComment(String comment) {
    meta.comment = comment;
  }

  public String getOwner() {
    return meta().owner;
  }

  public Date getCreatedTime() {
    Long t = meta().createdTime;
    return t == null ? null : new Date(t);
  }

  public Date getLastModifiedTime() {
    Long t = meta().lastModifiedTime;
    return t == null ? null : new Date(t);
  }

  public Type getType() {
    return Type.valueOf(meta().type);
  }

  @Override
  public String toString() {
    return (project == null ? "" : project + "/resources/") + meta.name + " (" + meta.type + ")";
  }
}
