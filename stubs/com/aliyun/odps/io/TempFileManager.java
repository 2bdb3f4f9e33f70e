// Stand-in for the compute-service SDK's manager of a task's temporary files (outside code). The
// files live on the local disk under <root>/<odps.mapred.pangu.tempfile.group>/<odps.mapred.task.id>,
// where root is the system property "odps.local.temp.dir" (default: java.io.tmpdir/odps-temp).
package com.aliyun.odps.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import com.aliyun.odps.conf.Configuration;
import com.aliyun.odps.volume.FSDataInputStream;
import com.aliyun.odps.volume.FSDataOutputStream;
import com.aliyun.odps.volume.FileStatus;
import com.aliyun.odps.volume.Path;

public class TempFileManager {

  private static TempFileManager instance;

  private final File root;
  private final String group;

  private TempFileManager(Configuration conf) {
    this.root = new File(System.getProperty("odps.local.temp.dir",
        new File(System.getProperty("java.io.tmpdir"), "odps-temp").getPath()));
    String g = conf.get("odps.mapred.pangu.tempfile.group", "/");
    String task = conf.get("odps.mapred.task.id", "task");
    this.group = (g.endsWith("/") ? g : g + "/") + task;
  }

  public static synchronized void initialize(Configuration conf) {
    instance = new TempFileManager(conf);
  }

  public static synchronized TempFileManager get() {
    if (instance == null) {
      throw new IllegalStateException("TempFileManager is not initialized");
    }
    return instance;
  }

  /** Deletes the task's temporary files. */
  public static synchronized void clean(Configuration conf) {
    TempFileManager m = new TempFileManager(conf);
    deleteTree(new File(m.root, m.group));
  }

  private static void deleteTree(File f) {
    File[] children = f.listFiles();
    if (children != null) {
      for (File c : children) {
        deleteTree(c);
      }
    }
    f.delete();
  }

  public String getTempFileGroup() {
    return group;
  }

  public String getUserTempFileName(String name) {
    return "user/" + name;
  }

  private File file(PanguTempFileName name) {
    return new File(new File(root, name.getFileGroup()), name.getFileName());
  }

  public FSDataOutputStream createDataOutputStream(PanguTempFileName name) throws IOException {
    return createDataOutputStream(name, 8192);
  }

  public FSDataOutputStream createDataOutputStream(PanguTempFileName name, int bufferSize) throws IOException {
    File f = file(name);
    f.getParentFile().mkdirs();
    return new FSDataOutputStream(new BufferedOutputStream(new FileOutputStream(f), bufferSize));
  }

  public FSDataInputStream createDataInputStream(PanguTempFileName name) throws IOException {
    return createDataInputStream(name, 8192);
  }

  public FSDataInputStream createDataInputStream(PanguTempFileName name, int bufferSize) throws IOException {
    return new FSDataInputStream(new BufferedInputStream(new FileInputStream(file(name)), bufferSize));
  }

  public void deleteTempFile(PanguTempFileName name) throws IOException {
    File f = file(name);
    if (f.exists() && !f.delete()) {
      throw new IOException("Cannot delete " + name);
    }
  }

  public FileStatus getTempFileStatus(PanguTempFileName name) throws IOException {
    File f = file(name);
    if (!f.exists()) {
      throw new FileNotFoundException("Temp file does not exist: " + name);
    }
    return new FileStatus(f.length(), false, f.lastModified(), new Path("/" + name.getFileName()));
  }

  /** A temporary file: its group (directory) and its name in that group. */
  public static class PanguTempFileName {
    private final String fileGroup;
    private final String fileName;

    public PanguTempFileName(String fileGroup, String fileName) {
      this.fileGroup = fileGroup;
      this.fileName = fileName;
    }

    public String getFileGroup() {
      return fileGroup;
    }

    public String getFileName() {
      return fileName;
    }

    @Override
    public String toString() {
      return fileGroup + "/" + fileName;
    }
  }
}
