// Stand-in for the compute-service client's instance collection (outside code). create() stores the
// task under <project>/instances/<id>/instance.json and reports the instance as ended successfully:
// the stand-in service runs nothing.
package com.aliyun.odps;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class Instances {

  static final int DEFAULT_PRIORITY = 9;
  private static final Random RANDOM = new Random();

  private final Odps odps;

  Instances(Odps odps) {
    this.odps = odps;
  }

  public Instance create(Task task) throws OdpsException {
    return create(odps.getDefaultProject(), task, DEFAULT_PRIORITY);
  }

  public Instance create(Task task, int priority) throws OdpsException {
    return create(odps.getDefaultProject(), task, priority);
  }

  public Instance create(String project, Task task) throws OdpsException {
    return create(project, task, DEFAULT_PRIORITY);
  }

  public Instance create(String project, Task task, int priority) throws OdpsException {
    String p = odps.project(project);
    odps.store().checkProject(p);
    if (task.getName() == null || task.getName().isEmpty()) {
      throw new OdpsException("Task name is not set");
    }
    long now = System.currentTimeMillis();
    String id;
    File dir;
    synchronized (RANDOM) {
      do {
        id = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(now))
            + String.format("%05x", RANDOM.nextInt(0x100000));
        dir = odps.store().instanceDir(p, id);
      } while (dir.exists());
      dir.mkdirs();
    }
    LocalStore.InstanceMeta m = new LocalStore.InstanceMeta();
    m.id = id;
    m.project = p;
    m.priority = priority;
    m.startTime = now;
    m.endTime = now;
    // The instance is stored as already ended and successful, with an empty task result; the real
    // client submits the task for the service to run.
    m.status = Instance.Status.TERMINATED.name();
    m.successful = Boolean.TRUE;
    LocalStore.TaskMeta t = task.toMeta();
    t.result = "";
    m.tasks.add(t);
    LocalStore.write(new File(dir, "instance.json"), m);
    return new Instance(odps, p, id);
  }

  public boolean exists(String id) throws OdpsException {
    return exists(odps.getDefaultProject(), id);
  }

  public boolean exists(String project, String id) throws OdpsException {
    String p = odps.project(project);
    odps.store().checkProject(p);
    return new File(odps.store().instanceDir(p, id), "instance.json").isFile();
  }

  public Instance get(String id) {
    return get(odps.getDefaultProject(), id);
  }

  public Instance get(String project, String id) {
    return new Instance(odps, odps.project(project), id);
  }
}
