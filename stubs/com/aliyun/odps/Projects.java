// Stand-in for the compute-service client's project collection (outside code): the project
// directories under the client's local end point.
package com.aliyun.odps;

public class Projects {

  private final Odps odps;

  Projects(Odps odps) {
    this.odps = odps;
  }

  public boolean exists(String name) throws OdpsException {
    return odps.store().projectExists(name);
  }

  public Project get(String name) throws OdpsException {
    // Checks the project at once; the SDK's Projects.get returns a lazy Project.
    odps.store().checkProject(name);
    return new Project(odps, name);
  }

  public Project get() throws OdpsException {
    return get(odps.getDefaultProject());
  }
}
