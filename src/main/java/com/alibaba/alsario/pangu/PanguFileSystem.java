/*
 * Wraps a native distributed file store behind a path-based API. Each instance reads its defaults
 * from the Configuration in the constructor: replication, minimum replication, buffer size, block
 * size, temp path and working directory. Public methods then turn each PanguPath into a full path
 * string with getPathName before calling a native method. Creating and opening a file first looks
 * up a static map of streams pre-opened by the batch methods, keyed by the raw path string, and
 * opens a new native stream only on a miss. batchCloseOutputStream and closeInputStreams end those
 * shared streams and clear the maps.
 */
package com.alibaba.alsario.pangu;

import com.alibaba.alsario.common.LibraryLoader;
import com.aliyun.odps.conf.Configuration;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PanguFileSystem {

  private String fsPrefix;
  /**
   * Never null after construction, because the constructor replaces a null temp path with the
   * empty string before any native call receives it.
   */
  private String jobTempPath;
  private PanguPath workingDir; // default working directory for relative paths

  private short defaultReplication;
  /**
   * A value of 0 or less means "use the requested replication as the minimum", as decided in
   * getPanguMinReplication.
   */
  private short panguMinReplication;
  /**
   * Passed as maxCopy to every temp-file writer that createTempFile builds.
   */
  private int tempFileMaxCopy;
  private int defaultBufferSize;

  private Configuration conf;

  /**
   * These handle maps and the default app and part names are static and shared by all instances;
   * the maps are created once by the first constructed instance, and every constructed instance
   * replaces the default app and part names.
   */
  private static ConcurrentMap<String, PanguOutputStream> handles4Write;
  private static ConcurrentMap<String, PanguInputStream> handles4Read;
  private static String defaultAppName = "BIGFILE_APPNAME";
  private static String defaultPartName = "BIGFILE_PARTNAME";

  /**
   * Static, so each constructor overwrites it from "dfs.block.size" and both getters report the
   * value read by the most recently built instance (64 MiB, 67108864, before any).
   */
  private static long defaultBlockSize = 64 * 1024 * 1024;

  private static final Log logger = LogFactory
      .getLog(PanguFileSystem.class);

  static {
    // The library must be loaded before any native method below is first called, so it is loaded
    // once when the class initializes.
    LibraryLoader.load();
  }

  public PanguFileSystem(Configuration conf, String location)
      throws IOException {
    this.conf = conf;
    
    // Normalizing first collapses "." and ".." segments, so they do not alter the scheme or
    // authority taken below.
    URI uri = URI.create(location).normalize();
    fsPrefix = uri.getScheme() + "://" + uri.getAuthority();
    jobTempPath = PanguUtils.getJobTempPath(conf);
    if (jobTempPath == null) {
      jobTempPath = "";
    }

    // conf.getInt results are narrowed to short, so configured values outside the short range wrap
    // around.
    defaultReplication = (short) conf.getInt("dfs.replication", 3);
    panguMinReplication = (short) conf.getInt("odps.mapred.pangu.min.replication", 0);
    tempFileMaxCopy = conf.getInt("odps.mapred.tempfile.max.copy", 2);
    defaultBlockSize = conf.getLong("dfs.block.size", 64L * 1024 * 1024);
    defaultAppName = conf.get("odps.mapred.pangu.default.appname", "BIGFILE_APPNAME");
    defaultPartName = conf.get("odps.mapred.pangu.default.partname", "BIGFILE_PARTNAME");
    defaultBufferSize = conf.getInt("io.file.buffer.size", (1 << 20));

    workingDir = new PanguPath(PanguUtils.getWorkingDir(conf));

    // The null check and the creation run under the class lock so that concurrent constructors
    // create each map once and every instance shares the same pair.
    synchronized (PanguFileSystem.class) {
      if (handles4Write == null) {
        handles4Write = new ConcurrentHashMap<String, PanguOutputStream>();
      }
      if (handles4Read == null) {
        handles4Read = new ConcurrentHashMap<String, PanguInputStream>();
      }
    }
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

  public PanguDataOutputStream append(PanguPath f) throws IOException {
    return append(f, defaultBufferSize);
  }

  public PanguDataOutputStream append(PanguPath f, int bufferSize)
          throws IOException {
    // Append is a create with overwrite fixed to false and the default replication; the map lookup
    // in internalCreate uses this unresolved string.
    return internalCreate(f.toString(), false, bufferSize, defaultReplication);
  }

  public static native long getFileLength(String path) throws IOException;

  public PanguDataOutputStream create(PanguPath f, boolean overwrite)
      throws IOException {
    return create(f, overwrite, defaultBufferSize, defaultReplication);
  }

  public PanguDataOutputStream create(PanguPath f, short replication,
                                      boolean overwrite) throws IOException {
    return create(f, overwrite, defaultBufferSize, replication);
  }

  public PanguDataOutputStream create(PanguPath f, boolean overwrite,
                                      int bufferSize) throws IOException {
    return create(f, overwrite, bufferSize, defaultReplication);
  }

  public PanguDataOutputStream create(PanguPath f, boolean overwrite,
                                      int bufferSize, short replication) throws IOException {
    return internalCreate(f.toString(), overwrite, bufferSize, replication);
  }

  /**
   * Reads the buffer size from the configuration on each call, with the same key and default the
   * constructor used for defaultBufferSize.
   */
  public PanguDataOutputStream createTempFile(String chunkServer,
                                              String fileGroup, String index, String securityToken) throws IOException {
    int bufSize = conf.getInt("io.file.buffer.size", (1 << 20));
    return createTempFile(chunkServer, fileGroup, index, securityToken,
        bufSize);
  }

  public PanguDataOutputStream createTempFile(String chunkServer,
                                              String fileGroup, String index, String securityToken, int bufferSize)
      throws IOException {
    // The writer is Syncable so that callers can force data into the store through sync(), which
    // calls commitToPangu.
    PanguOutputStream fos = new SyncablePanguOutputStream(chunkServer, fileGroup,
        index, securityToken, tempFileMaxCopy);
    // A bufferSize of 0 returns the writer unbuffered; otherwise SyncableBufferOutputStream keeps
    // sync() reachable by flushing its buffer before committing.
    if (bufferSize == 0) {
      return new PanguDataOutputStream(fos);
    } else {
      return new PanguDataOutputStream(new SyncableBufferOutputStream(fos, bufferSize));
    }
  }

  public PanguDataInputStream open(PanguPath f, int bufferSize)
      throws IOException {
    return internalOpen(f.toString(), bufferSize);
  }

  public PanguDataInputStream open(PanguPath f) throws IOException {
    return open(f, conf.getInt("io.file.buffer.size", (1 << 20)));
  }

  public PanguDataInputStream openTempFile(String chunkServer, String fileGroup,
                                           String index, String securityToken) throws IOException {
    int bufSize = conf.getInt("io.file.buffer.size", (1 << 20));
    return openTempFile(chunkServer, fileGroup, index, securityToken, bufSize);
  }

  public PanguDataInputStream openTempFile(String chunkServer, String fileGroup,
                                           String index, String securityToken, int bufferSize)
      throws IOException {
    // Temp-file reads never consult handles4Read; each call opens its own native reader.
    PanguInputStream fis = new PanguInputStream(chunkServer, fileGroup, index,
        securityToken);
    if (bufferSize == 0) {
      return new PanguDataInputStream(fis);
    } else {
      return new PanguDataInputStream(new BufferedFSInputStream(
          fis, bufferSize));
    }
  }

  public native PanguFileStatus getTempFileStatus(String chunkServer,
                                                  String fileGroup, String index, String securityToken)
      throws IOException;

  public boolean delete(PanguPath f) throws IOException {
    return delete(f, true);
  }

  /**
   * A directory with recursive false is deleted only when listStatus finds it empty, and otherwise
   * an IOException is thrown; false is returned only when the native delete threw.
   */
  public boolean delete(PanguPath f, boolean recursive) throws IOException {
    logger.info("PANGU_DELETE: " + f);

    // isDirectory is queried once, and that result drives both the emptiness check and the choice
    // of native delete.
    boolean isDir = isDirectory(f);
    if (isDir && !recursive) {
      PanguFileStatus[] status = listStatus(f);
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
      // errors while deleting are ignored
    }

    return false;
  }

  private boolean deleteFile(PanguPath path) throws IOException {
    return deleteFile(getPathName(path));
  }

  private boolean deleteDirectory(PanguPath path) throws IOException {
    return deleteDirectory(getPathName(path));
  }
  
  public native boolean deleteFile(String path) throws IOException;
  public native boolean deleteDirectory(String path) throws IOException;

  public native void deleteTempFile(String chunkServer, String fileGroup,
                                    String index, String securityToken) throws IOException;

  public boolean isDirectory(PanguPath path) throws IOException {
    return isDirectory(getPathName(path));
  }

  public native boolean isDirectory(String path) throws IOException;

  /**
   * Defined as the negation of isDirectory, so any path that the native call does not report as a
   * directory counts as a file.
   */
  public boolean isFile(PanguPath p) throws IOException {
    return !isDirectory(p);
  }

  public boolean isFile(String pathStr) throws IOException {
    return !isDirectory(pathStr);
  }

  /**
   * Chooses the native directory or file status call, both given fsPrefix and jobTempPath so that
   * the returned status can be built from them.
   */
  public PanguFileStatus getFileStatus(PanguPath f) throws IOException {
    boolean isDir = isDirectory(f);
    if (isDir) {
      return getDirectoryStatus(this.getPathName(f), fsPrefix, jobTempPath);
    } else {
      return getFileStatus(this.getPathName(f), fsPrefix, jobTempPath);
    }
  }


  public boolean setReplication(PanguPath src, short replication)
      throws IOException {
    // The requested replication is passed as both the target and the minimum.
    return setReplication(getPathName(src), replication, replication);
  }

  public native boolean setReplication(String path, short replication,short minReplication)
      throws IOException;
  public native PanguFileStatus getFileStatus(String path, String prefix,
                                              String tempPath) throws IOException;

  private native PanguFileStatus getDirectoryStatus(String path,
                                                    String prefix, String tempPath) throws IOException;


  public PanguPath getWorkingDirectory() {
    return workingDir;
  }

  public static String makePanguString(String fsDefault) {
    return fsDefault;
  }

  /**
   * A file yields a one-element array holding its own status, and a directory yields the native
   * listing. A FileNotFoundException is logged and null is returned, while other IOExceptions
   * propagate.
   */
  public PanguFileStatus[] listStatus(PanguPath f) throws IOException {
    try {
      if (isFile(f)) {
        return new PanguFileStatus[]{getFileStatus(f)};
      } else {
        return listStatus(getPathName(f), fsPrefix, jobTempPath);
      }
    } catch (FileNotFoundException ex) {
      logger.error("listStatus: path " + f + " not found");
    }
    return null;
  }

  public native PanguFileStatus[] listStatus(String path, String prefix,
                                             String tempPath) throws IOException;

  public boolean mkdirs(PanguPath f) throws IOException {
    // A trailing "/" is appended before the native call, for example "/a/b" becomes "/a/b/".
    String pathstr = getPathName(f) + "/";
    return mkdirs(pathstr);
  }

  public native boolean mkdirs(String path) throws IOException;

  public long getDefaultBlockSize() {
    return defaultBlockSize;
  }

  public static long defaultBlockSize() {
    return defaultBlockSize;
  }

  public short getDefaultReplication() {
    return defaultReplication;
  }

  public void setDefaultReplication(short defaultReplication) {
    this.defaultReplication = defaultReplication;
  }

  public PanguPath getHomeDirectory() {
    return getWorkingDirectory();
  }

  public boolean rename(PanguPath src, PanguPath dst) throws IOException {
    logger.info("PANGU_RENAME: " + src + " -> " + dst);

    // File paths are passed as they resolve, while directory renames append "/" to both source and
    // destination so the native call receives directory form.
    if (isFile(src)) {
      return renameFile(getPathName(src), getPathName(dst));
    } else if (isDirectory(src)) {
      return renameDirectory(getPathName(src) + "/", getPathName(dst) + "/");
    } else {
      logger.warn("Can't rename the file or directory. " + src + " does not exist.");
      return false;
    }
  }
  
  public native boolean renameDirectory(String src, String dst) throws IOException;
  public native boolean renameFile(String src, String dst) throws IOException;

  public void setWorkingDirectory(PanguPath dir) {
    // Validates the path part of the absolute form with isValidName before storing it, so a
    // relative dir is checked against the current working directory.
    String result = (makeAbsolute(dir)).toUri().getPath();
    if (!isValidName(result)) {
      throw new IllegalArgumentException("Invalid DFS directory name "
          + result);
    }
    workingDir = makeAbsolute(dir);
  }

  /**
   * Absolute paths are returned unchanged; relative ones are resolved against the current
   * workingDir, so the result depends on earlier setWorkingDirectory calls.
   */
  private PanguPath makeAbsolute(PanguPath f) {
    if (f.isAbsolute()) {
      return f;
    } else {
      return new PanguPath(workingDir, f);
    }
  }

  public PanguPath makeQualified(PanguPath path) {
    return path;
  }

  public boolean exists(PanguPath path) throws IOException {
    String pathName = getPathName(path);
    // The two literal root forms are answered true without a native call.
    if (pathName.equals("pangu://localcluster/")) {
      return true;
    } else if (pathName.equals("/")){
      return true;
    }
    return exists(pathName);
  }

  public native boolean exists(String path) throws IOException;

  private String getPathName(String file) throws IOException {
    return getPathName(conf, file);
  }

  private String getPathName(PanguPath file) throws IOException {
    return getPathName(conf, file.toString());
  }

  public static String getPathName(Configuration conf, String path)
      throws IOException {
    if (path.startsWith("local://")) {
      return path;
    }

    String pathstr = null;
    if (path.length() == 0) {
      pathstr = PanguUtils.getWorkingDir(conf);
    } else if (!path.startsWith("pangu://")
        && !(new PanguPath(path)).isAbsolute()) {
      pathstr = new PanguPath(PanguUtils.getWorkingDir(conf), path).toString();
    } else {
      pathstr = path;
    }
    return pathstr;
  }

  public static String[] normalizePanguUris(Configuration conf, String[] uris)
      throws IOException {
    // The output array keeps input order, so entry i of the result always pairs with uris[i].
    String[] normalizedUris = new String[uris.length];
    for (int i = 0; i < uris.length; ++i) {
      normalizedUris[i] = getPathName(conf, uris[i]);
    }
    return normalizedUris;
  }

  /**
   * Needs at least one path, since paths[0] is logged, and needs handles4Write to exist, which
   * happens only after a PanguFileSystem has been constructed. The native call returns one handle
   * per path in order, and the stream is stored under the original unresolved path, which
   * internalCreate later looks up.
   */
  public static void batchOpenFiles4Append(Configuration conf, String[] paths, boolean overwrite, int replication)
          throws IOException {
    logger.info("batch open for append, total " + paths.length);
    logger.info("batch open for append, first path: " + paths[0]);
    String[] realUris = normalizePanguUris(conf, paths);
    // Uses the shuffle app and part name keys rather than the instance defaults, and passes
    // replication as both target and minimum.
    long[] streamPtrs = batchOpen4Write(realUris, overwrite, replication, replication,
                                        conf.get("odps.mapred.shuffle.appname", "BIGFILE_APPNAME"),
                                        conf.get("odps.mapred.shuffle.partname", "BIGFILE_PARTNAME"));

    for (int i = 0; i < paths.length; ++i) {
      handles4Write.put(paths[i], new PanguOutputStream(realUris[i], streamPtrs[i]));
    }
  }

  public static void batchOpenFiles4Read(Configuration conf, String[] paths, String metaFile)
      throws IOException {
    logger.info("batch open for read, total " + paths.length);
    logger.info("batch open for read, first path: " + paths[0]);
    String[] realUris = normalizePanguUris(conf, paths);
    
    // A null metaFile selects the plain batch open; otherwise the open is driven by the given meta
    // file.
    long[] streamPtrs = metaFile == null ? batchOpen4Read(realUris) : batchOpen4ReadByMeta(realUris, metaFile);

    for (int i = 0; i < paths.length; ++i) {
      handles4Read.put(paths[i], new PanguInputStream(realUris[i], streamPtrs[i]));
    }
  }

  public static void batchCloseOutputStream() throws IOException {
    if (handles4Write == null) {
      return;
    }
    
    logger.info("batch close output files, total " + handles4Write.size());

    // Handles are first gathered into an array, so all batched writers close natively in one call.
    Iterator<PanguOutputStream> it = handles4Write.values().iterator();
    long[] handles = new long[handles4Write.size()];
    int i = 0;
    while (it.hasNext()) {
      PanguOutputStream os = it.next();
      handles[i] = os.getHandle();
      i++;
    }

    batchClose(handles);

    // reset all the pointers
    it = handles4Write.values().iterator();
    while (it.hasNext()) {
      PanguOutputStream os = it.next();
      os.setHandle(0);
    }

    handles4Write.clear();
  }

  /**
   * On a map hit the shared pre-opened stream is wrapped in a new buffer on every call, so two
   * callers opening the same batched path read through one native stream; on a miss the path is
   * resolved and a new stream opened.
   */
  private PanguDataInputStream internalOpen(String path, int bufferSize)
      throws IOException {
    if (handles4Read != null) {
      PanguInputStream fis = handles4Read.get(path);
      if (fis != null) {
        if (bufferSize == 0) {
          return new PanguDataInputStream(fis);
        } else {
          return new PanguDataInputStream(new BufferedFSInputStream(
              fis, bufferSize));
        }
      }
    }

    String realpath = this.getPathName(path).toString();
    PanguInputStream fis = new PanguInputStream(realpath);
    if (bufferSize == 0) {
      return new PanguDataInputStream(fis);
    } else {
      return new PanguDataInputStream(new BufferedFSInputStream(fis,
          bufferSize));
    }
  }
  
  /**
   * Makes sync() reach the store through a buffer: it flushes buffered bytes into the wrapped
   * stream first, then delegates sync if that stream is Syncable, and otherwise only flushes.
   */
  private static class SyncableBufferOutputStream extends BufferedOutputStream implements Syncable {
	private OutputStream wrappedStream;
	  
    public SyncableBufferOutputStream(OutputStream out, int bufferSize) {
      super(out, bufferSize);
	  this.wrappedStream = out;
	}

	@Override
	public void sync() throws IOException {
      this.flush();
      if (wrappedStream instanceof Syncable) {
    	((Syncable) wrappedStream).sync();
      }
	}	
  }

  /**
   * A PanguOutputStream whose sync() commits written data through commitToPangu.
   */
  private static class SyncablePanguOutputStream extends PanguOutputStream implements Syncable {
    
    public SyncablePanguOutputStream(String src) throws IOException {
      super(src);
    }

    public SyncablePanguOutputStream(String src, boolean overwrite, short replication) throws IOException {
      super(src, overwrite, replication);
    }
    
    public SyncablePanguOutputStream(String src, boolean overwrite, short panguMinReplication, short replication) throws IOException {
      super(src, overwrite, panguMinReplication, replication);
    }

    public SyncablePanguOutputStream(String chunkServer, String fileGroup, String index, String securityToken, int maxCopy) throws IOException {
      super(chunkServer, fileGroup, index, securityToken, maxCopy);
    }

    public SyncablePanguOutputStream(String src, long handle) throws IOException {
      super(src, handle);
    }
    
    @Override
    public void sync() throws IOException {
      this.commitToPangu();
    }
  }

  /**
   * On a map hit the batched stream is returned, and the overwrite and replication arguments are
   * not applied. On a miss the path is resolved and a new native writer opened. This path wraps in
   * a plain BufferedOutputStream, not the Syncable one.
   */
  private PanguDataOutputStream internalCreate(String path, boolean overwrite,
                                               int bufferSize, short replication) throws IOException {
    if (handles4Write != null) {
      PanguOutputStream fos = handles4Write.get(path);
      if (fos != null) {
        if (bufferSize == 0) {
          return new PanguDataOutputStream(fos);
        } else {
          return new PanguDataOutputStream(new BufferedOutputStream(fos, bufferSize));
        }
      }
    }

    String realpath = this.getPathName(path).toString();
    PanguOutputStream fos = new PanguOutputStream(realpath, overwrite,
            getPanguMinReplication(replication), replication);
    if (bufferSize == 0) {
        return new PanguDataOutputStream(fos);
    } else {
        return new PanguDataOutputStream(new BufferedOutputStream(fos, bufferSize));
    }
  }
  
  /**
   * If panguMinReplication is 0 and replication is 3, the result is 3; if panguMinReplication is
   * 2, the result is 2 whatever replication is.
   */
  private short getPanguMinReplication(int replication){
	if(panguMinReplication<=0){
		return (short)replication;
	}else{
 	    return panguMinReplication;
    }	
  }

  /**
   * Closes every pre-opened reader, then clears the map; requires handles4Read to have been
   * created by a constructor.
   */
  public static void closeInputStreams() throws IOException {
    for (PanguInputStream in : handles4Read.values()) {
      in.close();
    }
    handles4Read.clear();
  }

  /**
   * Only drops the map entry; the stream itself is not closed here.
   */
  public static void removeInputStream(String path) {
    handles4Read.remove(path);
  }

  /**
   * Accepts only absolute paths whose segments are not "." or ".." and contain no ":". Empty
   * segments are skipped by the tokenizer, so "/a//b" passes while "/a/./b" and "/a:b" fail.
   */
  public static boolean isValidName(String src) {
    // Path must be absolute.
    if (!src.startsWith("/")) {
      return false;
    }

    // Check for ".." "." ":" "/"
    StringTokenizer tokens = new StringTokenizer(src, "/");
    String element = null;
    while (tokens.hasMoreTokens()) {
      element = tokens.nextToken();
      if (element.equals("..") || element.equals(".")
              || (element.indexOf(":") >= 0) || (element.indexOf("/") >= 0)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Called from PanguOutputStream.close() so that a closed stream is no longer returned by
   * internalCreate.
   */
  static void removeOutputStream(String path) {
    handles4Write.remove(path);
  }

  /**
   * Each returns one native handle per input path, in input order.
   */
  private static native long[] batchOpen4Write(String[] paths, boolean overwrite, int replication, int minReplication, String appName,
      String partName) throws IOException;
  private static native long[] batchOpen4Read(String[] paths) throws IOException;
  private static native long[] batchOpen4ReadByMeta(String[] paths, String metaFile) throws IOException;
  private static native void batchClose(long[] handles) throws IOException;

  /**
   * Native operations on file groups, the containers that temp files are addressed within.
   */
  public native boolean createFileGroup(String fileGroup) throws IOException;

  public native boolean deleteFileGroup(String fileGroup) throws IOException;

  public native boolean isFileGroupExist(String fileGroup) throws IOException;

}
