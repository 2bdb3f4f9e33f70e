// Stand-in for the compute-service client's function collection (outside code): the functions of a
// project under the client's local end point (see LocalStore).
package com.aliyun.odps;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Functions {

  private final Odps odps;

  Functions(Odps odps) {
    this.odps = odps;
  }

  public Function get(String name) {
    return get(odps.getDefaultProject(), name);
  }

  /** The function; it is read lazily, so a missing one shows on reload() or first use. */
  public Function get(String projectName, String name) {
    return new Function(odps, odps.project(projectName), name);
  }

  public boolean exists(String name) throws OdpsException {
    return exists(odps.getDefaultProject(), name);
  }

  public boolean exists(String projectName, String name) throws OdpsException {
    String p = odps.project(projectName);
    odps.store().checkProject(p);
    return odps.store().functionFile(p, name).isFile();
  }

  public Iterator<Function> iterator() {
    return iterator(odps.getDefaultProject());
  }

  /** The project's functions, by name. */
  public Iterator<Function> iterator(String projectName) {
    String p = odps.project(projectName);
    List<Function> list = new ArrayList<Function>();
    // In this stub, the iterator lists the local functions folder at once, unlike the SDK, whose
    // iterator pages through the service's function list.
    for (String n : LocalStore.list(new File(odps.store().projectDir(p), "functions"), ".json")) {
      list.add(new Function(odps, p, n));
    }
    return list.iterator();
  }

  public void create(Function function) throws OdpsException {
    create(odps.getDefaultProject(), function);
  }

  public void create(String projectName, Function function) throws OdpsException {
    put(projectName, function, false);
  }

  public void update(Function function) throws OdpsException {
    update(odps.getDefaultProject(), function);
  }

  public void update(String projectName, Function function) throws OdpsException {
    put(projectName, function, true);
  }

  /**
   * In this stub, create and update write the function's JSON file, setting owner and created time
   * locally, unlike the SDK, which sends the request to the service.
   */
  private void put(String projectName, Function function, boolean update) throws OdpsException {
    String p = odps.project(projectName);
    String name = function.getName();
    if (name == null || name.isEmpty()) {
      throw new OdpsException("Function name is not set");
    }
    boolean exists = exists(p, name);
    if (exists && !update) {
      throw new OdpsException("Function already exists - '" + p + "." + name + "'");
    }
    if (!exists && update) {
      throw new NoSuchObjectException("Function not found - '" + p + "." + name + "'");
    }
    LocalStore.FunctionMeta m = function.meta;
    m.owner = odps.owner();
    m.createdTime = System.currentTimeMillis();
    LocalStore.write(odps.store().functionFile(p, name), m);
    function.odps = odps;
    function.project = p;
  }

  public void delete(String name) throws OdpsException {
    delete(odps.getDefaultProject(), name);
  }

  public void delete(String projectName, String name) throws OdpsException {
    String p = odps.project(projectName);
    if (!exists(p, name)) {
      throw new NoSuchObjectException("Function not found - '" + p + "." + name + "'");
    }
    if (!odps.store().functionFile(p, name).delete()) {
      throw new OdpsException("Cannot delete function " + p + "." + name);
    }
  }
}
