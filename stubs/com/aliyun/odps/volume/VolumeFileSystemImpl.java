// Stand-in for the compute-service SDK's volume file system over the distributed file system
// (outside code). The stand-in keeps the volume's files on the local disk under the volume's
// location (its path part, when the location has a scheme); an input volume is read-only.
package com.aliyun.odps.volume;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

import com.alibaba.alsario.pangu.PanguFileSystem;
import com.aliyun.odps.data.VolumeInfo;

public class VolumeFileSystemImpl extends FileSystem {

  private final VolumeInfo volumeInfo;
  private final File root;
  private final boolean readOnly;

  public VolumeFileSystemImpl(VolumeInfo volumeInfo, String location, PanguFileSystem fs) {
    this(volumeInfo, location, fs, false);
  }

  public VolumeFileSystemImpl(VolumeInfo volumeInfo, String location, PanguFileSystem fs,
                              boolean readOnly) {
    this.volumeInfo = volumeInfo;
    String path = location.contains("://") ? URI.create(location).getPath() : location;
    this.root = new File(path);
    this.readOnly = readOnly;
  }

  public VolumeInfo getVolumeInfo() {
    return volumeInfo;
  }

  private File file(Path p) {
    return new File(root, p.toString());
  }

  private void checkWritable(Path p) throws IOException {
    if (readOnly) {
      throw new IOException("Volume is read-only: " + p);
    }
  }

  @Override
  public FSDataInputStream open(Path f) throws IOException {
    return new FSDataInputStream(new FileInputStream(file(f)));
  }

  @Override
  public FSDataInputStream open(Path f, int bufferSize) throws IOException {
    return new FSDataInputStream(new java.io.BufferedInputStream(new FileInputStream(file(f)), bufferSize));
  }

  @Override
  public FSDataOutputStream create(Path f, boolean overwrite) throws IOException {
    return create(f, overwrite, 8192);
  }

  @Override
  public FSDataOutputStream create(Path f, boolean overwrite, int bufferSize) throws IOException {
    checkWritable(f);
    File file = file(f);
    if (file.exists() && !overwrite) {
      throw new IOException("File already exists: " + f);
    }
    file.getParentFile().mkdirs();
    return new FSDataOutputStream(new java.io.BufferedOutputStream(new FileOutputStream(file), bufferSize));
  }

  @Override
  public FSDataOutputStream append(Path f) throws IOException {
    return append(f, 8192);
  }

  @Override
  public FSDataOutputStream append(Path f, int bufferSize) throws IOException {
    checkWritable(f);
    return new FSDataOutputStream(new java.io.BufferedOutputStream(new FileOutputStream(file(f), true), bufferSize));
  }

  @Override
  public FileStatus getFileStatus(Path p) throws IOException {
    File file = file(p);
    if (!file.exists()) {
      throw new FileNotFoundException("path does not exist: " + p);
    }
    return new FileStatus(file.isFile() ? file.length() : 0, file.isDirectory(), file.lastModified(), p);
  }

  @Override
  public FileStatus[] listStatus(Path p) throws IOException {
    File file = file(p);
    if (!file.exists()) {
      throw new FileNotFoundException("path does not exist: " + p);
    }
    if (file.isFile()) {
      return new FileStatus[] {getFileStatus(p)};
    }
    String[] names = file.list();
    java.util.Arrays.sort(names);
    FileStatus[] result = new FileStatus[names.length];
    for (int i = 0; i < names.length; i++) {
      result[i] = getFileStatus(new Path(p, names[i]));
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
    File file = file(p);
    if (file.isDirectory()) {
      String[] names = file.list();
      if (names.length > 0) {
        if (!recursive) {
          throw new IOException(p + " is non empty");
        }
        for (String n : names) {
          delete(new Path(p, n), true);
        }
      }
    }
    return file.delete();
  }

  @Override
  public boolean mkdirs(Path p) throws IOException {
    checkWritable(p);
    File file = file(p);
    return file.isDirectory() || file.mkdirs();
  }

  @Override
  public boolean rename(Path src, Path dst) throws IOException {
    checkWritable(src);
    return file(src).renameTo(file(dst));
  }
}
