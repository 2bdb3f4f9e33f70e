// Stand-in for the compute-service SDK's abstract file system (outside code). FileSystem.get picks
// the class configured as "fs.<scheme>.impl"; "file" paths and paths without a scheme use a file
// system over the local disk.
package com.aliyun.odps.fs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;

import com.aliyun.odps.common.Progressable;
import com.aliyun.odps.conf.Configuration;

public abstract class FileSystem {

  private Configuration conf;

  public static FileSystem get(URI uri, Configuration conf) throws IOException {
    String scheme = uri.getScheme();
    FileSystem fs;
    if (scheme == null || scheme.equals("file")) {
      fs = new LocalFileSystem();
    } else {
      String cls = conf.get("fs." + scheme + ".impl");
      if (cls == null) {
        throw new IOException("No FileSystem for scheme: " + scheme);
      }
      try {
        fs = (FileSystem) Class.forName(cls, true, Thread.currentThread().getContextClassLoader())
            .getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException | ClassCastException e) {
        throw new IOException("Cannot create FileSystem " + cls, e);
      }
    }
    fs.setConf(conf);
    fs.initialize(uri, conf);
    return fs;
  }

  public Configuration getConf() {
    return conf;
  }

  public void setConf(Configuration conf) {
    this.conf = conf;
  }

  public void initialize(URI name, Configuration conf) throws IOException {
    setConf(conf);
  }

  public abstract URI getUri();

  public FSDataInputStream open(Path f) throws IOException {
    return open(f, getConf() == null ? 4096 : getConf().getInt("io.file.buffer.size", 4096));
  }

  public abstract FSDataInputStream open(Path f, int bufferSize) throws IOException;

  public FSDataOutputStream create(Path f) throws IOException {
    return create(f, true);
  }

  public FSDataOutputStream create(Path f, boolean overwrite) throws IOException {
    return create(f, overwrite, getConf() == null ? 4096 : getConf().getInt("io.file.buffer.size", 4096),
        getDefaultReplication(), getDefaultBlockSize(), null);
  }

  public abstract FSDataOutputStream create(Path f, boolean overwrite, int bufferSize,
                                            short replication, long blockSize,
                                            Progressable progress) throws IOException;

  public abstract FSDataOutputStream append(Path f, int bufferSize, Progressable progress)
      throws IOException;

  public abstract boolean rename(Path src, Path dst) throws IOException;

  public abstract boolean delete(Path f) throws IOException;

  public abstract boolean delete(Path f, boolean recursive) throws IOException;

  public abstract FileStatus[] listStatus(Path f) throws IOException;

  public abstract void setWorkingDirectory(Path newDir);

  public abstract Path getWorkingDirectory();

  public Path getHomeDirectory() {
    return new Path("/user/" + System.getProperty("user.name"));
  }

  public abstract boolean mkdirs(Path f) throws IOException;

  public abstract FileStatus getFileStatus(Path f) throws IOException;

  public boolean exists(Path f) throws IOException {
    try {
      return getFileStatus(f) != null;
    } catch (FileNotFoundException e) {
      return false;
    }
  }

  public boolean isDirectory(Path f) throws IOException {
    try {
      return getFileStatus(f).isDir();
    } catch (FileNotFoundException e) {
      return false;
    }
  }

  public boolean isFile(Path f) throws IOException {
    try {
      return !getFileStatus(f).isDir();
    } catch (FileNotFoundException e) {
      return false;
    }
  }

  public Path makeQualified(Path path) {
    return path;
  }

  public boolean setReplication(Path src, short replication) throws IOException {
    return true;
  }

  public long getDefaultBlockSize() {
    return getConf() == null ? 64L * 1024 * 1024 : getConf().getLong("fs.local.block.size", 64L * 1024 * 1024);
  }

  public short getDefaultReplication() {
    return 1;
  }

  public void close() throws IOException {
  }

  /** The local disk; relative paths resolve against the working directory. */
  static class LocalFileSystem extends FileSystem {

    private Path workingDir = new Path(new File(System.getProperty("user.dir")).getAbsolutePath());

    private File file(Path p) {
      Path abs = p.isAbsolute() ? p : new Path(workingDir, p);
      return new File(abs.toUri().getPath());
    }

    @Override
    public URI getUri() {
      return URI.create("file:///");
    }

    @Override
    public FSDataInputStream open(Path f, int bufferSize) throws IOException {
      return new FSDataInputStream(new BufferedFSInputStream(new LocalInputStream(file(f)), bufferSize));
    }

    @Override
    public FSDataOutputStream create(Path f, boolean overwrite, int bufferSize, short replication,
                                     long blockSize, Progressable progress) throws IOException {
      File file = file(f);
      if (file.exists() && !overwrite) {
        throw new IOException("File already exists: " + f);
      }
      File parent = file.getParentFile();
      if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
        throw new IOException("Cannot create directory " + parent);
      }
      return new FSDataOutputStream(new FileOutputStream(file, false));
    }

    @Override
    public FSDataOutputStream append(Path f, int bufferSize, Progressable progress) throws IOException {
      return new FSDataOutputStream(new FileOutputStream(file(f), true));
    }

    @Override
    public boolean rename(Path src, Path dst) throws IOException {
      return file(src).renameTo(file(dst));
    }

    @Override
    public boolean delete(Path f) throws IOException {
      return delete(f, true);
    }

    @Override
    public boolean delete(Path f, boolean recursive) throws IOException {
      File file = file(f);
      if (!file.exists()) {
        return false;
      }
      if (file.isDirectory()) {
        File[] children = file.listFiles();
        if (children != null && children.length > 0) {
          if (!recursive) {
            throw new IOException(f + " is non empty");
          }
          for (File c : children) {
            delete(new Path(c.getAbsolutePath()), true);
          }
        }
      }
      return file.delete();
    }

    @Override
    public FileStatus[] listStatus(Path f) throws IOException {
      File file = file(f);
      if (!file.exists()) {
        return null;
      }
      if (file.isFile()) {
        return new FileStatus[] {status(file, f)};
      }
      File[] children = file.listFiles();
      java.util.Arrays.sort(children);
      FileStatus[] result = new FileStatus[children.length];
      for (int i = 0; i < children.length; i++) {
        result[i] = status(children[i], new Path(f, children[i].getName()));
      }
      return result;
    }

    private FileStatus status(File file, Path p) {
      return new FileStatus(file.isFile() ? file.length() : 0, file.isDirectory(), 1,
          getDefaultBlockSize(), file.lastModified(), p);
    }

    @Override
    public void setWorkingDirectory(Path newDir) {
      workingDir = newDir.isAbsolute() ? newDir : new Path(workingDir, newDir);
    }

    @Override
    public Path getWorkingDirectory() {
      return workingDir;
    }

    @Override
    public boolean mkdirs(Path f) throws IOException {
      File file = file(f);
      return file.isDirectory() || file.mkdirs();
    }

    @Override
    public FileStatus getFileStatus(Path f) throws IOException {
      File file = file(f);
      if (!file.exists()) {
        throw new FileNotFoundException("File " + f + " does not exist");
      }
      return status(file, f);
    }
  }

  /** A seekable stream over a local file. */
  static class LocalInputStream extends FSInputStream {
    private final RandomAccessFile raf;

    LocalInputStream(File file) throws FileNotFoundException {
      this.raf = new RandomAccessFile(file, "r");
    }

    @Override
    public void seek(long pos) throws IOException {
      raf.seek(pos);
    }

    @Override
    public long getPos() throws IOException {
      return raf.getFilePointer();
    }

    @Override
    public boolean seekToNewSource(long targetPos) {
      return false;
    }

    @Override
    public int read() throws IOException {
      return raf.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
      return raf.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
      raf.close();
    }
  }
}
