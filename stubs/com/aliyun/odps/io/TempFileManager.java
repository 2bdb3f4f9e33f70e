// Stand-in for the compute-service SDK's manager of a task's temporary files (outside code). The
// files are temp files of the distributed file system (com.alibaba.alsario.pangu.PanguFileSystem
// on "fs.default.name", default pangu://localcluster): chunk server = that name, file group =
// <odps.mapred.pangu.tempfile.group><odps.mapred.task.id>, index = the file's name in the group.
// The file system is opened on first use.
package com.aliyun.odps.io;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.alibaba.alsario.pangu.PanguFileStatus;
import com.alibaba.alsario.pangu.PanguFileSystem;
import com.alibaba.alsario.pangu.PanguPath;
import com.aliyun.odps.conf.Configuration;
import com.aliyun.odps.volume.FSDataInputStream;
import com.aliyun.odps.volume.FSDataOutputStream;
import com.aliyun.odps.volume.FileStatus;
import com.aliyun.odps.volume.Path;

public class TempFileManager {

  private static TempFileManager instance;

  private final Configuration conf;
  private final String chunkServer;
  private final String group;
  private PanguFileSystem fs;

  private TempFileManager(Configuration conf) {
    this.conf = conf;
    String c = conf.get("fs.default.name", "pangu://localcluster");
    this.chunkServer = c.endsWith("/") ? c.substring(0, c.length() - 1) : c;
    String g = conf.get("odps.mapred.pangu.tempfile.group", "/");
    String task = conf.get("odps.mapred.task.id", "task");
    this.group = (g.startsWith("/") ? "" : "/") + (g.endsWith("/") ? g : g + "/") + task;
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

  /** Deletes the task's temporary files (its file group). */
  public static synchronized void clean(Configuration conf) {
    TempFileManager m = new TempFileManager(conf);
    try {
      m.fs().delete(new PanguPath(m.chunkServer + m.group), true);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private synchronized PanguFileSystem fs() throws IOException {
    if (fs == null) {
      fs = new PanguFileSystem(conf, chunkServer);
    }
    return fs;
  }

  public String getTempFileGroup() {
    return group;
  }

  public String getUserTempFileName(String name) {
    return "user/" + name;
  }

  public FSDataOutputStream createDataOutputStream(PanguTempFileName name) throws IOException {
    return new FSDataOutputStream(fs().createTempFile(chunkServer, name.getFileGroup(), name.getFileName(), null));
  }

  public FSDataOutputStream createDataOutputStream(PanguTempFileName name, int bufferSize) throws IOException {
    return new FSDataOutputStream(
        fs().createTempFile(chunkServer, name.getFileGroup(), name.getFileName(), null, bufferSize));
  }

  public FSDataInputStream createDataInputStream(PanguTempFileName name) throws IOException {
    return new FSDataInputStream(fs().openTempFile(chunkServer, name.getFileGroup(), name.getFileName(), null));
  }

  public FSDataInputStream createDataInputStream(PanguTempFileName name, int bufferSize) throws IOException {
    return new FSDataInputStream(
        fs().openTempFile(chunkServer, name.getFileGroup(), name.getFileName(), null, bufferSize));
  }

  public void deleteTempFile(PanguTempFileName name) throws IOException {
    fs().deleteTempFile(chunkServer, name.getFileGroup(), name.getFileName(), null);
  }

  public FileStatus getTempFileStatus(PanguTempFileName name) throws IOException {
    PanguFileStatus s = fs().getTempFileStatus(chunkServer, name.getFileGroup(), name.getFileName(), null);
    return new FileStatus(s.getFileLength(), s.isDir(), s.getLastModifyTime(), new Path("/" + name.getFileName()));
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
