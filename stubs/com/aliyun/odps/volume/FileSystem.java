// Stand-in for the compute-service SDK's volume file system (outside code): the operations user
// code may run on an input, output or temporary volume.
package com.aliyun.odps.volume;

import java.io.IOException;

public abstract class FileSystem {

  public abstract FSDataInputStream open(Path f) throws IOException;

  public abstract FSDataInputStream open(Path f, int bufferSize) throws IOException;

  public abstract FSDataOutputStream create(Path f, boolean overwrite) throws IOException;

  public abstract FSDataOutputStream create(Path f, boolean overwrite, int bufferSize) throws IOException;

  public abstract FSDataOutputStream append(Path f) throws IOException;

  public abstract FSDataOutputStream append(Path f, int bufferSize) throws IOException;

  public abstract FileStatus getFileStatus(Path p) throws IOException;

  public abstract FileStatus[] listStatus(Path p) throws IOException;

  public abstract boolean delete(Path p) throws IOException;

  public abstract boolean delete(Path p, boolean recursive) throws IOException;

  public abstract boolean mkdirs(Path p) throws IOException;

  public abstract boolean rename(Path src, Path dst) throws IOException;
}
