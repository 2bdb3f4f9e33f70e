/*
 * Exposes a file system backed by native Pangu calls. initialize reads settings from the
 * Configuration. Each path-taking method resolves its Path through getPathName into a full address
 * and passes it to a native method. Reads and writes go through PanguInputStream and
 * PanguOutputStream, optionally wrapped in buffered streams; the static handle maps let open and
 * create reuse a stream registered under the same path string, and the streams unregister
 * themselves on close. Directories are listed either as one native array or page by page through
 * ListStatusIter. initialize must run before any other call, since it sets the maps, the prefix
 * and the conf.
 */
package com.aliyun.odps.meta.client.jni;

import com.aliyun.odps.common.PanguUtils;
import com.aliyun.odps.common.Progressable;
import com.aliyun.odps.conf.Configuration;
import com.aliyun.odps.fs.BufferedFSInputStream;
import com.aliyun.odps.fs.FSDataInputStream;
import com.aliyun.odps.fs.FSDataOutputStream;
import com.aliyun.odps.fs.FileStatus;
import com.aliyun.odps.fs.Path;
import com.google.common.collect.Maps;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.Iterator;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanguFileSystem extends com.aliyun.odps.meta.client.FileSystem {

  private URI uri;
  private String fsDefault;
  /**
   * Passed to every native status and listing call; initialize replaces a missing value with "" so
   * the natives never receive null.
   */
  private String jobTempPath; // job temp dir, or empty
  private Path workingDir;
  private short defaultReplication;
  /**
   * When greater than 0, this replaces the per-stream minimum replication in internalCreate; 0 or
   * less makes the minimum equal to the requested replication.
   */
  private short panguMinReplication;
  private int tempFileMaxCopy;
  private int fileBufferSize;
  /**
   * When non-empty, getFsPrefix returns this for every path, so it overrides whatever cluster the
   * path itself names.
   */
  private String fsPrefix = null;

  /**
   * Static, so both maps are shared by every instance in the JVM and replaced by each initialize
   * call; they are keyed by the unresolved path string that open and create receive.
   */
  private static ConcurrentMap<String, PanguOutputStream> handles4Write;
  private static ConcurrentMap<String, PanguInputStream> handles4Read;
  /**
   * These static defaults are overwritten by initialize and read by each PanguOutputStream when it
   * opens its native handle.
   */
  private static String defaultAppName = "LOCALFILE_APPNAME";
  private static String defaultPartName = "LOCALFILE_PARTNAME";
  private static long defaultBlockSize = 64 * 1024 * 1024;
  private static final Logger logger = LoggerFactory.getLogger(PanguFileSystem.class);

  static {
    // Every native method of this class needs this library; if it cannot be loaded, class
    // initialization fails with UnsatisfiedLinkError.
    System.loadLibrary("planner_pangu_file_system");
  }

  @Override
  public void initialize(URI name, Configuration conf) throws IOException {
    // setConf comes first because getPathName and the working-directory lookup read getConf().
    setConf(conf);
    // fs.defaultFS wins; the older fs.default.name key is consulted only when it is absent.
    fsDefault = conf.get("fs.defaultFS");

    if (fsDefault == null) {
      fsDefault = conf.get("fs.default.name");
    }

    uri = URI.create(fsDefault);
    jobTempPath = PanguUtils.getJobTempPath(conf);
    if (jobTempPath == null) {
      jobTempPath = "";
    }

    defaultReplication = (short) conf.getInt("dfs.replication", 3);
    panguMinReplication = (short) conf.getInt("odps.mapred.pangu.min.replication", 0);
    tempFileMaxCopy = conf.getInt("odps.mapred.tempfile.max.copy", 2);

    fileBufferSize = conf.getInt("io.file.buffer.size", 4096);
    fsPrefix = conf.get("fs.pangu.prefix");

    // Static, so the most recently initialized instance sets the block size seen by all instances
    // and by defaultBlockSize().
    defaultBlockSize = conf.getLong("dfs.block.size", 64 * 1024 * 1024);

    defaultAppName = conf.get("odps.mapred.pangu.default.appname", "LOCALFILE_APPNAME");
    defaultPartName = conf.get("odps.mapred.pangu.default.partname", "LOCALFILE_PARTNAME");

    workingDir = new Path(PanguUtils.getWorkingDir(getConf()));
    // Fresh maps drop any streams that were registered before this call.
    handles4Write = Maps.newConcurrentMap();
    handles4Read = Maps.newConcurrentMap();

    // Runs last, after all fields are set; the access check defaults to true and the capability
    // file name to job.capabilities.
    initCap(conf.get("alsario.security.capability"), conf.getBoolean("pangu.access.check", true),
              conf.get("pangu.capbility.file", "job.capabilities"));
  }

  public static String getDefaultAppName() {
    return defaultAppName;
  }

  public static void setDefaultAppName(String defaultAppName) {
    PanguFileSystem.defaultAppName = defaultAppName;
  }

  public static String getDefaultPartName() {
    return defaultPartName;
  }

  public static void setDefaultPartName(String defaultPartName) {
    PanguFileSystem.defaultPartName = defaultPartName;
  }

  /**
   * The create overloads fill in overwrite=true, the configured buffer size, and the default
   * replication and block size, and all of them end in internalCreate; blockSize and progress are
   * not passed on to the native stream.
   */
  public FSDataOutputStream create(Path f) throws IOException {
    return create(f, true);
  }

  public FSDataOutputStream create(Path f, boolean overwrite) throws IOException {
    return create(f, overwrite, fileBufferSize, getDefaultReplication(), getDefaultBlockSize());
  }

  public FSDataOutputStream create(Path f, Progressable progress) throws IOException {
    return create(f, true, fileBufferSize, getDefaultReplication(), getDefaultBlockSize(), progress);
  }

  public FSDataOutputStream create(Path f, short replication) throws IOException {
    return create(f, true, fileBufferSize, replication, getDefaultBlockSize());
  }

  public FSDataOutputStream create(Path f, short replication,
      Progressable progress) throws IOException {
    return create(f, true, fileBufferSize,
                  replication, getDefaultBlockSize(), progress);
  }

  public FSDataOutputStream create(Path f, boolean overwrite, int bufferSize) throws IOException {
    return create(f, overwrite, bufferSize, getDefaultReplication(), getDefaultBlockSize());
  }

  public FSDataOutputStream create(Path f, boolean overwrite,
      int bufferSize, Progressable progress)
          throws IOException {
    return create(f, overwrite, bufferSize, getDefaultReplication(), getDefaultBlockSize(), progress);
  }

  public FSDataOutputStream create(Path f, boolean overwrite, int bufferSize,
                                   short replication, long blockSize)
          throws IOException {
    return create(f, overwrite, bufferSize, replication, blockSize, null);
  }

  public FSDataOutputStream append(Path f, int bufferSize,
                                   Progressable progress) throws IOException {
    // Opens with overwrite=false and append=true; replication is read again from dfs.replication
    // rather than from defaultReplication, so setDefaultReplication has no effect on appends.
    return internalCreate(f.toString(), false, true, bufferSize, (short) getConf().getInt("dfs.replication", 3));
  }

  public native static long getFileLength(String path) throws IOException;

  public FSDataOutputStream create(Path f, boolean overwrite, int bufferSize, short replication, long blockSize, Progressable progress)
          throws IOException {
    return internalCreate(f.toString(), overwrite, false, bufferSize, replication);
  }

  public FSDataInputStream open(Path f, int bufferSize) throws IOException {
    return internalOpen(f.toString(), bufferSize);
  }

  public boolean delete(Path f) throws IOException {
    return delete(f, true);
  }

  /**
   * The directory check comes first, so a non-recursive delete of a non-empty directory fails with
   * IOException before anything is removed; an exception from the native delete itself is logged
   * and returned as false.
   */
  public boolean delete(Path f, boolean recursive) throws IOException {
    logger.info("PANGU_DELETE: " + f);
    boolean isDir = isDirectory(f);
    if (isDir && !recursive) {
      FileStatus[] status = listStatus(f);
      if (status.length != 0) {
        throw new IOException(f + " is non empty");
      }
    }

    try {
      if (isDir) {
        return deleteDirectory(f);
      } else {
        return deleteFile(f);
      }
    } catch (Exception e) {
      logger.error("Delete file failed. Path: " + f + ", recursive: " + recursive, e);
      return false;
    }
  }

  /**
   * The private Path overloads resolve the path through getPathName before calling the native
   * String overloads.
   */
  private boolean deleteFile(Path path) throws IOException {
    return deleteFile(getPathName(path));
  }

  private boolean deleteDirectory(Path path) throws IOException {
    return deleteDirectory(getPathName(path));
  }

  public native boolean deleteFile(String path) throws IOException;

  public native boolean deleteDirectory(String path) throws IOException;

  public boolean isDirectory(Path path) throws IOException {
    return isDirectory(getPathName(path));
  }

  public boolean isDirectory(Path path, String capability) throws IOException {
    return isDirectory(getPathName(path), capability);
  }

  public native boolean isDirectory(String path) throws IOException;

  public native boolean isDirectory(String path, String capability) throws IOException;

  @Override
  public FileStatus getFileStatus(Path f) throws IOException {
    boolean isDir = this.isDirectory(f);
    String fsPrefix = getFsPrefix(this.fsPrefix, f.toString());
    if (isDir) {
      return getDirectoryStatus(getPathName(f), fsPrefix, this.jobTempPath);
    }
    return this.getFileStatus(getPathName(f), fsPrefix, this.jobTempPath);
  }

  public FileStatus getFileStatus(Path f, String capability) throws IOException {
    boolean isDir = this.isDirectory(f, capability);
    String fsPrefix = getFsPrefix(this.fsPrefix, f.toString());
    if (isDir) {
      return getDirectoryStatus(getPathName(f), fsPrefix, this.jobTempPath, capability);
    }
    return this.getFileStatus(getPathName(f), fsPrefix, this.jobTempPath, capability);
  }

  @Override
  public boolean setReplication(Path src, short replication) throws IOException {
    // The requested value is passed as both the replication and the minimum replication.
    return setReplication(getPathName(src), replication, replication);
  }

  public native boolean setReplication(String path, short replication, short panguMinReplication) throws IOException ;

  public native FileStatus getFileStatus(String path, String fsPrefix, String jobTempPath) throws IOException;

  public native FileStatus getFileStatus(String path, String fsPrefix, String jobTempPath, String capability)
      throws IOException;

  private native FileStatus getDirectoryStatus(String path, String fsPrefix, String jobTempPath) throws IOException;

  private native FileStatus getDirectoryStatus(String path, String fsPrefix, String jobTempPath, String capability)
      throws IOException;

  public URI getUri() {
    return uri;
  }

  public Path getWorkingDirectory() {
    return workingDir;
  }

  /**
   * A plain file is listed as a one-element array holding its own status; a FileNotFoundException
   * is logged and turned into null.
   */
  public FileStatus[] listStatus(Path f) throws IOException {
    try {
      if (this.isFile(f)) {
        return new FileStatus[]{getFileStatus(f)};
      }

      String fsPrefix = getFsPrefix(this.fsPrefix, f.toString());
      return listStatus(getPathName(f), fsPrefix, this.jobTempPath);
    } catch (FileNotFoundException ex) {
      logger.error("listStatus: path " + f + " not found");
      return null;
    }
  }

  /**
   * Files are rejected with IllegalArgumentException. Each iterator() call on the returned
   * Iterable starts a fresh paged listing, and a failure to resolve the path surfaces as a
   * RuntimeException carrying the path text.
   */
  public Iterable<FileStatus> listStatusIterator(final Path f) throws IOException {
    try {
      if (isFile(f)) {
        throw new IllegalArgumentException();
      }
      return () -> {
        try {
          return new ListStatusIter(getPathName(f));
        } catch (IOException e) {
          throw new RuntimeException(f.toString());
        }
      };
    } catch (FileNotFoundException ex) {
      logger.error("listStatus: path " + f + " not found");
      return null;
    }
  }

  public native FileStatus[] listStatus(String path, String fsPrefix, String jobTempPath) throws IOException;

  public native FileStatus[] listStatusByRange(String path, String fsPrefix, String jobTempPath,
                                               String preEntry, int limit);

  /**
   * Pages through a directory BATCH_LIMIT entries at a time, asking listStatusByRange to continue
   * after preEntry, which is the name of the last entry already fetched.
   */
  private class ListStatusIter implements Iterator<FileStatus> {

    FileStatus[] currentBatch;
    int currentIndex;
    /**
     * Latches to false once a fetch returns null or empty, so later hasNext calls make no native
     * call.
     */
    boolean hasNext;
    String path;
    String preEntry;

    public ListStatusIter(String path) {
      currentBatch = new FileStatus[0];
      currentIndex = 0;
      hasNext = true;
      this.path = path;
      this.preEntry = "";
    }

    @Override
    public boolean hasNext() {
      if (!hasNext) {
        return false;
      }
      if (currentIndex < currentBatch.length) {
        return true;
      }
      // current batch scaned all. if it's the last batch, no more next batch to fetch
      if (currentBatch.length > 0 && currentBatch.length < BATCH_LIMIT) {
        return false;
      }
      // A full batch may have more entries after it, so the next page is fetched. With 2500
      // entries the pages are 1000, 1000 and 500, and the short last page ends the listing without
      // a fourth call; exactly 2000 entries needs a third call, which returns empty.
      currentBatch = listStatusByRange(this.path, getFsPrefix(fsPrefix, this.path),
                                       jobTempPath, preEntry, BATCH_LIMIT);
      currentIndex = 0;
      // remember the last entry of this batch to continue the listing from it
      if (currentBatch != null && currentBatch.length > 0) {
        preEntry = getPreEntry(currentBatch[currentBatch.length - 1]);
        return true;
      }
      hasNext = false;
      return false;
    }

    private String getPreEntry(FileStatus s) {
      // Directory names get a trailing "/", matching the slash-terminated form the native calls
      // use for directories.
      return s.isDir() ? s.getPath().getName() + "/" : s.getPath().getName();
    }

    @Override
    public FileStatus next() {
      // Returns null rather than throwing NoSuchElementException once the listing is exhausted.
      if (hasNext()) {
        return currentBatch[currentIndex++];
      }
      return null;
    }
  }

  @Override
  public boolean mkdirs(Path f) throws IOException {
    // Directories are passed to the native layer with a trailing "/".
    String pathstr = getPathName(f) + "/";
    return mkdirs(pathstr);
  }

  public native boolean mkdirs(String path) throws IOException;

  public long getDefaultBlockSize() {
    return defaultBlockSize;
  }

  /**
   * A static view of the same block size, for callers without an instance.
   */
  public static long defaultBlockSize() {
    return defaultBlockSize;
  }

  public short getDefaultReplication() {
    return defaultReplication;
  }

  public void setDefaultReplication(short defaultReplication) {
    this.defaultReplication = defaultReplication;
  }

  public Path getHomeDirectory() {
    return getWorkingDirectory();
  }

  private boolean isSameCluster(String srcStr, String dstStr) {
    // Assumed srcStr and dstStr are regular or absolute path
    boolean isSameCluster = true;

    if (srcStr.startsWith("pangu://") && dstStr.startsWith("pangu://")) {
      int srcPos = srcStr.indexOf('/', 8);
      int dstPos = dstStr.indexOf('/', 8);
      // Different slash positions mean cluster names of different lengths; when neither path has a
      // slash, the whole strings must be equal.
      if (srcPos != dstPos) {
        isSameCluster = false;
      } else if (srcPos == -1) {
        if (!srcStr.equals(dstStr)) {
          isSameCluster = false;
        }
      } else {
        if (!srcStr.substring(0, srcPos).equals(dstStr.substring(0, dstPos))) {
          isSameCluster = false;
        }
      }
    }

    return isSameCluster;
  }

  public boolean rename(Path src, Path dst) throws IOException {
    logger.info("PANGU_RENAME: " + src + " -> " + dst);

    // Both paths are resolved first, so relative paths and a configured prefix are applied before
    // the clusters are compared.
    String srcStr = getPathName(src);
    String dstStr = getPathName(dst);

    // only the cluster address is compared
    if (!isSameCluster(srcStr, dstStr)) {
      logger.warn("Rename from a different cluster is not supported. src=" + src + ", dst=" + dst);
      return false;
    }

    // A file is checked before a directory. Directories are renamed with a trailing slash on both
    // ends, and a path that is neither returns false.
    if (isFile(src)) {
      return renameFile(srcStr, dstStr);
    } else if (isDirectory(src)) {
      return renameDirectory(srcStr + "/", dstStr + "/");
    }

    logger.warn("Can't rename the file or directory. " + src + " does not exist.");
    return false;
  }

  public native boolean renameDirectory(String src, String dst) throws IOException;

  public native boolean renameFile(String src, String dst) throws IOException;

  public void setWorkingDirectory(Path dir) {
    // A relative dir resolves against the current working directory; only the path part of the URI
    // is validated, and an invalid name leaves workingDir unchanged.
    String result = makeAbsolute(dir).toUri().getPath();
    if (!PanguUtils.isValidName(result)) {
      throw new IllegalArgumentException("Invalid DFS directory name " +
                                        result);
    }
    workingDir = makeAbsolute(dir);
  }

  private Path makeAbsolute(Path f) {
    if (f.isAbsolute()) {
      return f;
    } else {
      return new Path(workingDir, f);
    }
  }

  public Path makeQualified(Path path) {
    // Paths are returned unchanged; resolution happens later, in getPathName.
    return path;
  }

  public boolean exists(Path path) throws IOException {
    String pathName = getPathName(path);
    // The root, in either its full local-cluster form or bare form after resolution, counts as
    // existing without a native call.
    if (pathName.equals("pangu://localcluster/") || pathName.equals("/")) {
      return true;
    } else {
      return exists(pathName);
    }
  }

  public native boolean exists(String path) throws IOException;

  private String getPathName(String file) throws IOException {
    return getPathName(getConf(), file);
  }

  private String getPathName(Path file) throws IOException {
    return getPathName(getConf(), file.toString());
  }

  public String getPathName(Configuration conf, String path) throws IOException {
    if (path.startsWith("local://")) {
      return path;
    }

    String pathstr = null;

    if (path.length() == 0) {
      pathstr = PanguUtils.getWorkingDir(conf);
    } else if (path.startsWith("pangu://") || new Path(path).isAbsolute()) {
      pathstr = path;
    } else {
      pathstr = new Path(PanguUtils.getWorkingDir(conf), path).toString();
    }

    return getRealUri(pathstr);
  }

  public String getRealUri(String path) {
    String fsPrefix = getFsPrefix(this.fsPrefix, path);
    if (!fsPrefix.startsWith("pangu://")) {
      return path;
    }
    // Trailing slashes are stripped so that joining with the sub-path from PanguUtils.getSubPath
    // does not double them.
    fsPrefix = fsPrefix.replaceAll("/+$", ""); // remove trailing '/'
    String subPath = PanguUtils.getSubPath(path);
    return fsPrefix + subPath;
  }

  /**
   * 1. a configured fsPrefix is returned regardless of the path.
   * 2. path starts with pangu:// ex. pangu://cluster.example/tmp, get `pangu://cluster.example` as fsPrefix.
   * 3. otherwise it's relative path, still use `pangu://localcluster` as fsPrefix
   */
  public static String getFsPrefix(String fsPrefix, String path) {
    if (!StringUtils.isEmpty(fsPrefix)) {
      return fsPrefix;
    }

    if (path.startsWith("pangu://")) {
      int pos = path.indexOf('/', 8);
      return pos == -1 ? path : path.substring(0, pos);
    }

    return "pangu://localcluster";
  }

  private FSDataInputStream internalOpen(String path, int bufferSize) throws IOException {
    // A stream registered under the same unresolved path string is reused instead of opening a new
    // native handle; a bufferSize of 0 means no buffering layer.
    if (handles4Read != null) {
      PanguInputStream fis = handles4Read.get(path);
      if (fis != null) {
        if (bufferSize == 0) {
          return new FSDataInputStream(fis);
        } else {
          return new FSDataInputStream(new BufferedFSInputStream(fis, bufferSize));
        }
      }
    }

    // Otherwise the path is resolved and a new native read handle is opened.
    String realpath = getPathName(path);
    PanguInputStream fis = new PanguInputStream(realpath);
    if (bufferSize == 0) {
      return new FSDataInputStream(fis);
    } else {
      return new FSDataInputStream(new BufferedFSInputStream(fis, bufferSize));
    }
  }

  private FSDataOutputStream internalCreate(String path, boolean overwrite,
                                            boolean append, int bufferSize,
                                            short replication) throws IOException {
    if (handles4Write != null) {
      PanguOutputStream fos = handles4Write.get(path);
      if (fos != null) {
        if (bufferSize == 0) {
          return new FSDataOutputStream(fos);
        } else {
          return new FSDataOutputStream(new BufferedOutputStream(fos, bufferSize));
        }
      }
    }

    String realpath = getPathName(path);
    // The minimum replication from getPanguMinReplication is passed before the requested
    // replication.
    PanguOutputStream fos = new PanguOutputStream(realpath, overwrite, append,
                                                  getPanguMinReplication(replication), replication);

    if (bufferSize == 0) {
      return new FSDataOutputStream(fos);
    } else {
      return new FSDataOutputStream(new BufferedOutputStream(fos, bufferSize));
    }
  }

  private short getPanguMinReplication(int replication) {
    // For example, with odps.mapred.pangu.min.replication unset (0) and replication 3, the minimum
    // is 3; with the setting at 2, the minimum is 2 whatever the replication.
    if (this.panguMinReplication <= 0) {
      return (short) replication;
    } else {
      return this.panguMinReplication;
    }
  }

  public void setDirQuota(Path dir, QuotaValue quotaValue) throws IOException {
    String dirName = getPathName(dir);
    // Directory quota targets always end in "/"; the four limits are passed in QuotaValue field
    // order.
    setDirQuota(dirName.endsWith("/") ? dirName : dirName + "/", quotaValue.entryNum, quotaValue.fileNum, quotaValue.diskLen, quotaValue.fileLen);
  }

  /**
   * Called by PanguInputStream.close, so a closed stream is no longer handed out by internalOpen.
   */
  public static void removeInputStream(String path) {
    handles4Read.remove(path);
  }

  /**
   * Called by PanguOutputStream.close, so a closed stream is no longer handed out by
   * internalCreate.
   */
  static void removeOutputStream(String path) {
    handles4Write.remove(path);
  }

  public native void setDirQuota(String dirName, long entryNum, long fileNum, long diskLen, long fileLen);

  public native void initCap(String capability, boolean accessCheck, String capabilityFile) throws IOException;

  public static void setCap(String cap) {

  }

  /**
   * Page size for ListStatusIter; a page shorter than this ends the listing.
   */
  private static int BATCH_LIMIT = 1000;
}
