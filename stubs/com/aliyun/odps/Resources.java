// Stand-in for the compute-service client's resource collection (outside code): the resources of a
// project under the client's local end point (see LocalStore): bytes in <project>/resources/<name>,
// properties in <project>/resources/<name>.res.json.
package com.aliyun.odps;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Keeps resources as local files rather than calling the service as the SDK does. Creates and
 * updates of both kinds go through put(), which checks the name and whether the resource exists,
 * stamps owner and times, then writes the bytes and the properties file.
 */
public class Resources {

  private static final String META_SUFFIX = ".res.json";

  private final Odps odps;

  Resources(Odps odps) {
    this.odps = odps;
  }

  public Resource get(String name) {
    return get(odps.getDefaultProject(), name);
  }

  /** The resource; it is read lazily, so a missing one shows as a ReloadException on first use. */
  public Resource get(String projectName, String name) {
    return Resource.of(odps, odps.project(projectName), name);
  }

  public boolean exists(String name) throws OdpsException {
    return exists(odps.getDefaultProject(), name);
  }

  public boolean exists(String projectName, String name) throws OdpsException {
    String p = odps.project(projectName);
    odps.store().checkProject(p);
    return odps.store().resourceMetaFile(p, name).isFile() || odps.store().resourceFile(p, name).isFile();
  }

  public Iterator<Resource> iterator() {
    return iterator(odps.getDefaultProject());
  }

  /** The project's resources, by name. */
  public Iterator<Resource> iterator(String projectName) {
    String p = odps.project(projectName);
    File dir = new File(odps.store().projectDir(p), "resources");
    TreeSet<String> names = new TreeSet<String>();
    String[] files = dir.list();
    if (files != null) {
      for (String f : files) {
        if (f.endsWith(META_SUFFIX)) {
          names.add(f.substring(0, f.length() - META_SUFFIX.length()));
        } else if (!f.endsWith(".tmp") && new File(dir, f).isFile()) {
          names.add(f);
        }
      }
    }
    List<Resource> list = new ArrayList<Resource>();
    for (String n : names) {
      list.add(Resource.of(odps, p, n));
    }
    return list.iterator();
  }

  public void create(FileResource resource, InputStream in) throws OdpsException {
    create(odps.getDefaultProject(), resource, in);
  }

  public void create(String projectName, FileResource resource, InputStream in) throws OdpsException {
    put(projectName, resource, in, false);
  }

  public void update(FileResource resource, InputStream in) throws OdpsException {
    update(odps.getDefaultProject(), resource, in);
  }

  public void update(String projectName, FileResource resource, InputStream in) throws OdpsException {
    put(projectName, resource, in, true);
  }

  public void create(TableResource resource) throws OdpsException {
    create(odps.getDefaultProject(), resource);
  }

  public void create(String projectName, TableResource resource) throws OdpsException {
    put(projectName, resource, null, false);
  }

  public void update(TableResource resource) throws OdpsException {
    update(odps.getDefaultProject(), resource);
  }

  public void update(String projectName, TableResource resource) throws OdpsException {
    put(projectName, resource, null, true);
  }

  private void put(String projectName, Resource resource, InputStream in, boolean update)
      throws OdpsException {
    String p = odps.project(projectName);
    String name = resource.getName();
    // A "/" would leave the resources folder, and a name ending in the properties suffix would
    // clash with another resource's properties file.
    if (name == null || name.isEmpty() || name.contains("/") || name.endsWith(META_SUFFIX)) {
      throw new OdpsException("Invalid resource name: " + name);
    }
    boolean exists = exists(p, name);
    if (exists && !update) {
      throw new OdpsException("Resource already exists - '" + p + "/" + name + "'");
    }
    if (!exists && update) {
      throw new NoSuchObjectException("Resource not found - '" + p + "/" + name + "'");
    }
    long now = System.currentTimeMillis();
    LocalStore.ResourceMeta m = resource.meta;
    m.owner = odps.owner();
    m.createdTime = exists ? Resource.of(odps, p, name).meta().createdTime : now;
    m.lastModifiedTime = now;
    try {
      if (in != null) {
        File data = odps.store().resourceFile(p, name);
        data.getParentFile().mkdirs();
        // The bytes go to a .tmp file first, so a copy that fails leaves the old bytes in place;
        // iterator() skips .tmp names for this reason.
        File tmp = new File(data.getParentFile(), name + ".tmp");
        Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.move(tmp.toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
      LocalStore.write(odps.store().resourceMetaFile(p, name), m);
    } catch (IOException e) {
      throw new OdpsException(e.getMessage(), e);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          // the copy is done
        }
      }
    }
    resource.odps = odps;
    resource.project = p;
  }

  public void delete(String name) throws OdpsException {
    delete(odps.getDefaultProject(), name);
  }

  public void delete(String projectName, String name) throws OdpsException {
    String p = odps.project(projectName);
    if (!exists(p, name)) {
      throw new NoSuchObjectException("Resource not found - '" + p + "/" + name + "'");
    }
    odps.store().resourceFile(p, name).delete();
    odps.store().resourceMetaFile(p, name).delete();
  }

  /** The bytes of a file-type resource. */
  public InputStream getResourceAsStream(String projectName, String name) throws OdpsException {
    String p = odps.project(projectName);
    odps.store().checkProject(p);
    try {
      return new FileInputStream(odps.store().resourceFile(p, name));
    } catch (FileNotFoundException e) {
      throw new NoSuchObjectException("Resource not found - '" + p + "/" + name + "'", e);
    }
  }
}
