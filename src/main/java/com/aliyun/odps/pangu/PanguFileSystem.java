/*
 * Implements the framework FileSystem over Pangu by resolving each Path to a full URI with
 * getPathName and passing it to native methods from a JNI library loaded once per class.
 * initialize must run first: it reads replication, block size and naming settings from the
 * Configuration and creates the two static handle maps. Callers can pre-open many files in one
 * native call with batchOpenFiles4Append or batchOpenFiles4Read. Those streams are stored under
 * the caller's path strings, and later create, append or open calls for the same string reuse them
 * instead of opening again; batchCloseOutputStream and closeInputStreams release the pooled
 * handles.
 */
package com.aliyun.odps.pangu;

import com.aliyun.odps.common.PanguUtils;
import com.aliyun.odps.common.Progressable;
import com.aliyun.odps.conf.Configuration;
import com.aliyun.odps.fs.BufferedFSInputStream;
import com.aliyun.odps.fs.FSDataInputStream;
import com.aliyun.odps.fs.FSDataOutputStream;
import com.aliyun.odps.fs.FileStatus;
import com.aliyun.odps.fs.FileSystem;
import com.aliyun.odps.fs.Path;
import com.aliyun.odps.fs.Syncable;
import com.google.common.collect.Maps;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.Iterator;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanguFileSystem extends FileSystem {

  private URI uri;
  private String fsDefault;
  private String jobTempPath;
  private Path workingDir;
  /**
   * getDefaultReplication reports defaultReplication. panguMinReplication, when above zero,
   * replaces the minimum given to new output streams, and tempFileMaxCopy is the copy count used
   * for temp-file streams.
   */
  private short defaultReplication;
  private short panguMinReplication;
  private int tempFileMaxCopy;
  /**
   * These handle maps are static and shared by every instance; the first initialize() call creates
   * them and later calls keep them.
   */
  private static ConcurrentMap<String, PanguOutputStream> handles4Write;
  private static ConcurrentMap<String, PanguInputStream> handles4Read;

  static {
    // Every native method in this class depends on this library, so class initialization fails if
    // it cannot be loaded.
    System.loadLibrary("odps_jni_pangufilesystem");
  }

  private static String defaultAppName = "LOCALFILE_APPNAME";
  private static String defaultPartName = "LOCALFILE_PARTNAME";
  /**
   * 64 * 1024 * 1024 = 67108864 bytes. PanguFileStatus reads this static value as its block size.
   */
  private static long defaultBlockSize = 64 * 1024 * 1024;

  private static final Logger logger = LoggerFactory.getLogger(PanguFileSystem.class);

  public PanguFileSystem() {
    super();
  }

  @Override
  public void initialize(URI name, Configuration conf) throws IOException {
    setConf(conf);
    // fs.defaultFS is preferred, and the older fs.default.name key is read only when it is absent.
    fsDefault = conf.get("fs.defaultFS");
    if (fsDefault == null) {
      fsDefault = conf.get("fs.default.name");
    }
    uri = URI.create(fsDefault);
    jobTempPath = PanguUtils.getJobTempPath(conf);
    if (jobTempPath == null) {
      jobTempPath = "";
    }
    // get from  configuration
    this.defaultReplication = (short) conf.getInt("dfs.replication", 3);
    this.panguMinReplication = (short) conf.getInt("odps.mapred.pangu.min.replication", 0);
    this.tempFileMaxCopy = conf.getInt("odps.mapred.tempfile.max.copy", 2);
    // These three assignments write static fields through this. The last initialize call therefore
    // sets block size, app name and part name for every instance and for the static getters.
    this.defaultBlockSize = conf.getLong("dfs.block.size", 64 * 1024 * 1024);
    this.defaultAppName = conf.get("odps.mapred.pangu.default.appname", "LOCALFILE_APPNAME");
    this.defaultPartName = conf.get("odps.mapred.pangu.default.partname", "LOCALFILE_PARTNAME");
    this.workingDir = new Path(PanguUtils.getWorkingDir(getConf()));
    // The null check keeps a later instance from replacing a map that a batch call has already
    // filled with pooled streams.
    if (handles4Write == null) {
      this.handles4Write = Maps.newConcurrentMap();
    }
    if (handles4Read == null) {
      this.handles4Read = Maps.newConcurrentMap();
    }

    // Passes the job capability, the access-check switch (default true) and the capability file
    // name (default job.capabilities) to native code.
    initCap(
        conf.get("alsario.security.capability"),
        conf.getBoolean("pangu.access.check", true),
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

  @Override
  public FSDataOutputStream append(Path f, int bufferSize, Progressable progress) throws IOException {
    // Opens with overwrite off and append on. Replication comes from dfs.replication (default 3),
    // and progress is not used.
    return internalCreate(f.toString(), false, true, bufferSize,
        (short) getConf().getInt("dfs.replication", 3));
  }

  public static native long getFileLength(String src) throws IOException;

  @Override
  public FSDataOutputStream create(Path f,
                               boolean overwrite,
                               int bufferSize,
                               short replication,
                               long blockSize,
                               Progressable progress)
      throws IOException {
    // blockSize and progress are not passed on; the minimum replication is chosen by
    // getPanguMinReplication inside internalCreate.
    return internalCreate(f.toString(), overwrite, false, bufferSize, replication);
  }

  //create temp file for writing:
  //chunkServer(host:port), filegroup, chunkid, chunkdata_capability
  public FSDataOutputStream createTempFile(String chunkServer,
                                     String fileGroup,
                                     String index,
                                     String securityToken) throws IOException {
    // The buffer is 1048576 bytes when io.file.buffer.size is unset.
    int bufSize = getConf().getInt("io.file.buffer.size", 1024 * 1024);
    return createTempFile(chunkServer, fileGroup, index, securityToken, bufSize);
  }

  public FSDataOutputStream createTempFile(String chunkServer,
                                     String fileGroup,
                                     String index,
                                     String securityToken,
                                     int bufferSize) throws IOException {
    // Temp streams are syncable. With a buffer they are wrapped in SyncableBufferOutputStream, so
    // sync first flushes buffered bytes and then commits them; a bufferSize of 0 returns the raw
    // stream.
    PanguOutputStream fos =
        new SyncablePanguOutputStream(chunkServer, fileGroup, index, securityToken, tempFileMaxCopy);
    if (bufferSize == 0) {
      return new FSDataOutputStream(fos);
    }
    return new FSDataOutputStream(new SyncableBufferOutputStream(fos, bufferSize));
  }

  @Override
  public FSDataInputStream open(Path f, int bufferSize) throws IOException {
    return internalOpen(f.toString(), bufferSize);
  }

  //open temp file for reading:
  //chunkServer(host:port), filegroup, chunkid, chunkdata_capability
  public FSDataInputStream openTempFile(String chunkServer,
                                      String fileGroup,
                                      String index,
                                      String securityToken) throws IOException {
    int bufSize = getConf().getInt("io.file.buffer.size", 1024 * 1024);
    return openTempFile(chunkServer, fileGroup, index, securityToken, bufSize);
  }

  public FSDataInputStream openTempFile(String chunkServer,
                                      String fileGroup,
                                      String index,
                                      String securityToken,
                                      int bufferSize) throws IOException {
    // Temp reads never consult the pooled read handles, and a bufferSize of 0 gives an unbuffered
    // stream.
    PanguInputStream fis = new PanguInputStream(chunkServer, fileGroup, index, securityToken);
    if (bufferSize == 0) {
      return new FSDataInputStream(fis);
    }
    return new FSDataInputStream(new BufferedFSInputStream(fis, bufferSize));
  }

  public native FileStatus getTempFileStatus(String chunkServer,
                                          String fileGroup,
                                          String index,
                                          String securityToken) throws IOException;

  @Override
  public boolean delete(Path f) throws IOException {
    // The single-argument delete is recursive.
    return delete(f, true);
  }

  @Override
  public boolean delete(Path f, boolean recursive) throws IOException{
    logger.info("PANGU_DELETE: " + f);
    // 添加非空目录不能删除的检查逻辑
    boolean isDir = this.isDirectory(f);
    if (isDir && !recursive) {
      // Children are listed through a file system resolved from the path with a fresh
      // Configuration. A directory with any entry makes the call throw rather than return false.
      FileSystem fs = f.getFileSystem(new Configuration());
      FileStatus[] status = fs.listStatus(f);
      if (status.length != 0) {
        throw new IOException(f + " is non empty");
      }
    }
    try {
      // Exceptions from the native delete are logged and turned into a false result.
      if (isDir) {
        return deleteDirectory(f);
      } else {
        return deleteFile(f);
      }
    } catch (Exception e) {
      logger.error("Delete file failed. Path: " + f + ", recursive: " + recursive, e);
    }
    return false;
  }

  private boolean deleteFile(Path path) throws IOException {
    return deleteFile(getPathName(path));
  }

  private boolean deleteDirectory(Path path) throws IOException {
    return deleteDirectory(getPathName(path));
  }

  public native boolean deleteFile(String src) throws IOException;

  public native boolean deleteDirectory(String src) throws IOException;

  public native boolean deleteDirectory(String src, String capaility) throws IOException;

  public native void deleteTempFile(String chunkServer,
                                   String fileGroup,
                                   String index,
                                   String securityToken) throws IOException;

  public boolean isDirectory(Path path) throws IOException {
    return isDirectory(getPathName(path));
  }

  public boolean isDirectory(Path path, String capaility) throws IOException {
    return isDirectory(getPathName(path), capaility);
  }

  public native boolean isDirectory(String path) throws IOException;

  public native boolean isDirectory(String path, String capability) throws IOException;

  @Override
  public FileStatus getFileStatus(Path f) throws IOException {
    boolean isDir = isDirectory(f);
    // Directory and file status come from separate native calls. Both receive the file-system
    // prefix and the job temp path, which is empty when unset.
    String fsPrefix = PanguUtils.getFsPrefix(getConf(), f.toString());
    if (isDir) {
      return getDirectoryStatus(getPathName(f), fsPrefix, jobTempPath);
    } else {
      return getFileStatus(getPathName(f), fsPrefix, jobTempPath);
    }
  }

  public FileStatus getFileStatus(Path f, String capability) throws IOException {
    boolean isDir = isDirectory(f, capability);
    String fsPrefix = PanguUtils.getFsPrefix(getConf(), f.toString());
    if (isDir) {
      return getDirectoryStatus(getPathName(f), fsPrefix, jobTempPath, capability);
    } else {
      return getFileStatus(getPathName(f), fsPrefix, jobTempPath, capability);
    }
  }

  @Override
  public boolean setReplication(Path src, short replication) throws IOException {
    // The requested count is used both as the replication and as the Pangu minimum.
    return setReplication(getPathName(src), replication, replication);
  }

  public native boolean setReplication(String pathName,
                                       short replication,
                                       short panguMinReplication) throws IOException;

  public native FileStatus getFileStatus(String pathName, String fsPrefix, String tempFileRoot) throws IOException;

  public native FileStatus getFileStatus(String pathName, String fsPrefix, String tempFileRoot, String cap) throws IOException;

  private native FileStatus getDirectoryStatus(String pathName, String fsPrefix, String tempFileRoot) throws IOException;

  private native FileStatus getDirectoryStatus(String pathName, String fsPrefix, String tempFileRoot, String cap) throws IOException;

  @Override
  public URI getUri() {
    return this.uri;
  }

  @Override
  public Path getWorkingDirectory() {
    return workingDir;
  }

  public static String makePanguString(String src) {
    return src;
  }

  @Override
  public FileStatus[] listStatus(Path f) throws IOException {
    try {
      // A plain file is listed as a one-element array holding its own status.
      if (isFile(f)) {
        return new FileStatus[]{getFileStatus(f)};
      }
      String fsPrefix = PanguUtils.getFsPrefix(getConf(), f.toString());
      return listStatus(getPathName(f), fsPrefix, jobTempPath);
    } catch (FileNotFoundException ex) {
      logger.error("listStatus: path " + f + " not found");
      return null;
    }
  }
  public native FileStatus[] listStatus(String src, String fsPrefix, String tempFileRoot) throws IOException;

  @Override
  public boolean mkdirs(Path f) throws IOException {
    String pathstr = getPathName(f) + "/";
    return mkdirs(pathstr);
  }

  public native boolean mkdirs(String src) throws IOException;

  @Override
  public long getDefaultBlockSize() {
    return defaultBlockSize;
  }

  public static long defaultBlockSize() {
    return defaultBlockSize;
  }

  @Override
  public short getDefaultReplication() {
    return defaultReplication;
  }

  public void setDefaultReplication(short repl) {
    this.defaultReplication = repl;
  }

  @Override
  public Path getHomeDirectory() {
    return getWorkingDirectory();
  }

  private boolean isSameCluster(String srcStr, String dstStr) {
    boolean isSameCluster = true;
    if (srcStr.startsWith("pangu://") && dstStr.startsWith("pangu://")) {
      int srcPos = srcStr.indexOf('/', 8);
      int dstPos = dstStr.indexOf('/', 8);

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

  @Override
  public boolean rename(Path src, Path dst) throws IOException {
    logger.info("PANGU_RENAME: " + src + " -> " + dst);
    // Both sides are resolved to full URIs before the cluster check, so relative paths are
    // compared after joining with the working directory. Directories are later renamed with a
    // trailing '/' on each name, as mkdirs uses.
    String srcStr = getPathName(src);
    String dstStr = getPathName(dst);
    if (!isSameCluster(srcStr, dstStr)) {
      logger.warn("Rename from a different cluster is not supported. src=" + src + ", dst=" + dst);
      return false;
    }
    // test src is a file or directory
    if (isFile(src)) {
      // src is a file
      return renameFile(srcStr, dstStr);
    } else if (isDirectory(src)) {
      // src is a directory
      return renameDirectory(srcStr + '/', dstStr + '/');
    }
    // Reached when src is neither a file nor a directory.
    logger.warn("Can't rename the file or directory. " + src + " does not exist.");
    return false;
  }

  public native boolean renameDirectory(String src, String dst) throws IOException;

  public native boolean renameFile(String src, String dst) throws IOException;

  public native void renameTempFile(String chunkServer,
                                  String fileGroup,
                                  String index,
                                  String securityToken,
                                  String target);

  @Override
  public void setWorkingDirectory(Path dir) {
    // Validation looks only at the path component of the absolute form; the absolute Path itself
    // is what gets stored.
    String result = makeAbsolute(dir).toUri().getPath();
    if (!PanguUtils.isValidName(result)) {
      throw new IllegalArgumentException("Invalid DFS directory name " + result);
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

  @Override
  public Path makeQualified(Path path) {
    // Paths are returned unchanged; resolution to a full URI happens later in getPathName.
    return path;
  }

  @Override
  public boolean exists(Path path) throws IOException {
    String pathName = getPathName(path);
    // Both root forms count as existing without a native call.
    if (pathName.equals("pangu://localcluster/") || pathName.equals("/")) {
      return true;
    }
    return exists(pathName);
  }

  public native boolean exists(String path) throws IOException;

  private String getPathName(String file) throws IOException {
    return getPathName(getConf(), file);
  }

  private String getPathName(Path file) throws IOException {
    return getPathName(getConf(), file.toString());
  }

  public static String getPathName(Configuration conf, String path) throws IOException {
    // user defined protocol "local://" is passed through unchanged
    if (path.startsWith("local://")) {
      return path;
    }

    String pathstr = null;
    if (path.length() == 0) {
      pathstr = PanguUtils.getWorkingDir(conf);
    } else {
      if (path.startsWith("pangu://")) {
        pathstr = path;
      } else if (new Path(path).isAbsolute()) {
        pathstr = path;
      } else {
        pathstr = new Path(PanguUtils.getWorkingDir(conf), path).toString();
      }
    }

    return PanguUtils.getRealUri(conf, pathstr);
  }

  public static String[] normalizePanguUris(Configuration conf, String[] uris) throws IOException {
    // The output keeps the input's order and length, so index i matches uris[i] and the native
    // handle arrays built from it.
    String[] normalizedUris = new String[uris.length];
    for (int i = 0; i < uris.length; i++) {
      normalizedUris[i] = getPathName(conf, uris[i]);
    }
    return normalizedUris;
  }

  /**
   * Opens every path for writing in one native call. paths must be non-empty, since paths[0] is
   * logged, and initialize must already have created handles4Write. The replication argument
   * serves as both replication and minimum, and app and part names come from the shuffle settings.
   * Each stream is stored under the caller's original string, not the resolved URI, so a later
   * create or append must pass the same string to reuse it.
   */
  public static void batchOpenFiles4Append(Configuration conf,
                                           String[] paths,
                                           boolean overwrite,
                                           int replication) throws IOException {
    logger.info("batch open for append, total " + paths.length);
    logger.info("batch open for append, first path: " + paths[0]);
    String[] realUris = normalizePanguUris(conf, paths);
    long[] streamPtrs = batchOpen4Write(
        realUris,
        overwrite,
        replication,
        replication,
        conf.get("odps.mapred.shuffle.appname", "LOCALFILE_APPNAME"),
        conf.get("odps.mapred.shuffle.partname", "LOCALFILE_PARTNAME"));
    for (int i = 0; i < paths.length; i++) {
      handles4Write.put(paths[i], new PanguOutputStream(realUris[i], streamPtrs[i]));
    }
  }

  public static void batchOpenFiles4Read(Configuration conf,
                                         String[] paths,
                                         String metaFile) throws IOException {
    logger.info("batch open for read, total " + paths.length);
    logger.info("batch open for read, first path: " + paths[0]);
    String[] realUris = normalizePanguUris(conf, paths);
    // A null metaFile selects the plain batch open; otherwise the native side also receives the
    // meta file.
    long[] streamPtrs = metaFile == null ?
        batchOpen4Read(realUris) :
        batchOpen4ReadByMeta(realUris, metaFile);
    for (int i = 0; i < paths.length; i++) {
      // Keyed by the caller's original path; internalOpen looks streams up by the Path's string
      // form.
      handles4Read.put(paths[i], new PanguInputStream(realUris[i], streamPtrs[i]));
    }
  }

  public static void batchCloseOutputStream() throws IOException {
    // Nothing to do if no instance has been initialized yet.
    if (handles4Write == null) {
      return;
    }
    logger.info("batch close output files, total " + handles4Write.size());
    Iterator<PanguOutputStream> it = handles4Write.values().iterator();
    // The handles are copied into an array so that all streams close in one native batchClose
    // call.
    long[] handles = new long[handles4Write.size()];
    int i = 0;
    while (it.hasNext()) {
      PanguOutputStream os = it.next();
      handles[i] = os.getHandle();
      i++;
    }
    batchClose(handles);
    it = handles4Write.values().iterator();
    while (it.hasNext()) {
      PanguOutputStream os = it.next();
      // Zeroing each handle after the batch close stops the stream objects from holding the
      // released native handle.
      os.setHandle(0);
    }
    handles4Write.clear();
  }

  private FSDataInputStream internalOpen(String path, int bufferSize) throws IOException {
    // A pooled stream is returned as the same object on each open of that path, so its position is
    // shared between those callers.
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
    // Without a pooled handle, a new native stream opens on the resolved URI.
    String realpath = getPathName(path).toString();
    PanguInputStream fis = new PanguInputStream(realpath);

    if (bufferSize == 0) {
      return new FSDataInputStream(fis);
    }

    return new FSDataInputStream(new BufferedFSInputStream(fis, bufferSize));
  }

  // A wrapper class to make OutputStream implement Syncable
  private static class SyncableBufferOutputStream extends BufferedOutputStream implements Syncable {
    private OutputStream wrappedStream;

    public SyncableBufferOutputStream(OutputStream out, int bufferSize) {
      super(out, bufferSize);
      this.wrappedStream = out;
    }

    /**
     * Buffered bytes are flushed into the wrapped stream before its own sync, so sync covers
     * everything written so far.
     */
    public void sync() throws IOException {
      flush();
      if (wrappedStream instanceof Syncable) {
        ((Syncable)wrappedStream).sync();
      }
    }
  }

  private static class SyncablePanguOutputStream extends PanguOutputStream implements Syncable {
    public SyncablePanguOutputStream(String src) throws IOException {
      super(src, true, (short) 3);
    }

    public SyncablePanguOutputStream(String src, boolean overwrite,
                                     short replication) throws IOException {
      this(src, overwrite, replication, replication);
    }

    public SyncablePanguOutputStream(String src, boolean overwrite,
                                     short panguMinReplication, short replication) throws IOException {
      super(src, overwrite, true, panguMinReplication, replication);
    }

    public SyncablePanguOutputStream(String chunkServer,
                                     String fileGroup,
                                     String index,
                                     String securityToken,
                                     int maxCopy) throws IOException {
      super(chunkServer, fileGroup, index, securityToken, maxCopy);
    }

    public SyncablePanguOutputStream(String path, long handle) throws IOException {
      super(path, handle);
    }

    public void sync() throws IOException {
      // Sync commits the written data through the native stream.
      this.commitToPangu();
    }
  }

  private FSDataOutputStream internalCreate(String path,
                                            boolean overwrite,
                                            boolean append,
                                            int bufferSize,
                                            short replication)
    throws IOException {
    // A pooled stream is reused as it is; overwrite, append and replication are not applied to it.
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

    String realpath = getPathName(path).toString();
    // The minimum replication comes from getPanguMinReplication and the upper value from the
    // caller.
    PanguOutputStream fos = new PanguOutputStream(
        realpath,
        overwrite,
        append,
        getPanguMinReplication(replication),
        replication);

    if (bufferSize == 0) {
      return new FSDataOutputStream(fos);
    }

    return new FSDataOutputStream(new BufferedOutputStream(fos, bufferSize));
  }

  /**
   * A configured minimum above zero wins; otherwise the requested count is used. With
   * odps.mapred.pangu.min.replication at 0 and a replication of 3, the minimum is 3; with the
   * setting at 2, it is 2 whatever the request.
   */
  private short getPanguMinReplication(int replication) {
    if (panguMinReplication <= 0) {
      return (short)replication;
    } else {
      return panguMinReplication;
    }
  }

  public static void closeInputStreams() throws IOException {
    // Requires initialize to have created handles4Read. Each close also calls removeInputStream
    // with the stream's own resolved path, and the final clear empties the map in any case.
    for (PanguInputStream ins : handles4Read.values()) {
      ins.close();
    }
    handles4Read.clear();
  }
  public static void removeInputStream(String path) {
    // Called from PanguInputStream.close so that a closed stream is no longer handed out by
    // internalOpen.
    handles4Read.remove(path);
  }

  static void removeOutputStream(String path) {
    // Package-private counterpart for output streams.
    handles4Write.remove(path);
  }

  private static native long[] batchOpen4Write(String[] paths,
                                               boolean overwrite,
                                               int replication,
                                               int panguMinReplication,
                                               String panguAppName,
                                               String panguPartName) throws IOException;

  private static native long[] batchOpen4Read(String[] files) throws IOException;

  private static native long[] batchOpen4ReadByMeta(String[] files, String meta) throws IOException;

  private static native void batchClose(long[] handles) throws IOException;

  private static native void initCap(String jobCapability, boolean checkAccess, String capabilityFileName) throws IOException;

  public static void setCap(String jobCap) {}

}
