// Stand-in for the compute-service SDK's volume file system over the distributed file system
// (outside code). The volume's files are the files below its location (e.g.
// pangu://localcluster/volumes/p/v) in the given com.alibaba.alsario.pangu.PanguFileSystem; a
// volume path "/a/b" is <location>/a/b. An input volume is read-only.
package com.aliyun.odps.volume;

import java.io.FileNotFoundException;
import java.io.IOException;

import com.alibaba.alsario.pangu.PanguFileStatus;
import com.alibaba.alsario.pangu.PanguFileSystem;
import com.alibaba.alsario.pangu.PanguPath;
import com.aliyun.odps.data.VolumeInfo;

public class VolumeFileSystemImpl extends FileSystem {

  private final VolumeInfo volumeInfo;
  private final String location;
  private final PanguFileSystem fs;
  private final boolean readOnly;

  public VolumeFileSystemImpl(VolumeInfo volumeInfo, String location, PanguFileSystem fs) {
    this(volumeInfo, location, fs, false);
  }

  public VolumeFileSystemImpl(VolumeInfo volumeInfo, String location, PanguFileSystem fs,
                              boolean readOnly) {
    this.volumeInfo = volumeInfo;
    this.location = location.endsWith("/") ? location.substring(0, location.length() - 1) : location;
    this.fs = fs;
    this.readOnly = readOnly;
  }

  public VolumeInfo getVolumeInfo() {
    return volumeInfo;
  }

  private PanguPath file(Path p) {
    String s = p.toString();
    return new PanguPath(location + (s.startsWith("/") ? s : "/" + s));
  }

  private void checkWritable(Path p) throws IOException {
    if (readOnly) {
      throw new IOException("Volume is read-only: " + p);
    }
  }

  @Override
  public FSDataInputStream open(Path f) throws IOException {
    return new FSDataInputStream(fs.open(file(f)));
  }

  @Override
  public FSDataInputStream open(Path f, int bufferSize) throws IOException {
    return new FSDataInputStream(fs.open(file(f), bufferSize));
  }

  @Override
  public FSDataOutputStream create(Path f, boolean overwrite) throws IOException {
    checkWritable(f);
    if (!overwrite && fs.exists(file(f))) {
      throw new IOException("File already exists: " + f);
    }
    return new FSDataOutputStream(fs.create(file(f), true));
  }

  @Override
  public FSDataOutputStream create(Path f, boolean overwrite, int bufferSize) throws IOException {
    checkWritable(f);
    if (!overwrite && fs.exists(file(f))) {
      throw new IOException("File already exists: " + f);
    }
    return new FSDataOutputStream(fs.create(file(f), true, bufferSize));
  }

  @Override
  public FSDataOutputStream append(Path f) throws IOException {
    checkWritable(f);
    return new FSDataOutputStream(fs.append(file(f)));
  }

  @Override
  public FSDataOutputStream append(Path f, int bufferSize) throws IOException {
    checkWritable(f);
    return new FSDataOutputStream(fs.append(file(f), bufferSize));
  }

  private FileStatus status(PanguFileStatus s, Path p) {
    return new FileStatus(s.getFileLength(), s.isDir(), s.getLastModifyTime(), p);
  }

  @Override
  public FileStatus getFileStatus(Path p) throws IOException {
    return status(fs.getFileStatus(file(p)), p);
  }

  @Override
  public FileStatus[] listStatus(Path p) throws IOException {
    PanguPath dir = file(p);
    if (!fs.isDirectory(dir)) {
      return new FileStatus[] {getFileStatus(p)};
    }
    PanguFileStatus[] list = fs.listStatus(dir);
    if (list == null) {
      throw new FileNotFoundException("path does not exist: " + p);
    }
    FileStatus[] result = new FileStatus[list.length];
    for (int i = 0; i < list.length; i++) {
      result[i] = status(list[i], new Path(p, list[i].getPath().getName()));
    }
    return result;
  }

  @Override
  public boolean delete(Path p) throws IOException {
    return delete(p, false);
  }

  @Override
  public boolean delete(Path p, boolean recursive) throws IOException {
    checkWritable(p);
    return fs.delete(file(p), recursive);
  }

  @Override
  public boolean mkdirs(Path p) throws IOException {
    checkWritable(p);
    return fs.mkdirs(file(p));
  }

  @Override
  public boolean rename(Path src, Path dst) throws IOException {
    checkWritable(src);
    return fs.rename(file(src), file(dst));
  }
}
