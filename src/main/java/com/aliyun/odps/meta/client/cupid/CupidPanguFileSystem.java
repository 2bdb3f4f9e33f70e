/*
 * Serves pangu-scheme paths from a local directory: fromPanguPath turns each path into a canonical
 * file under ./scratchdir, and open and create read or write that file with plain java.io streams.
 * listStatus instead loads a helper class by name and calls its static listStatusOnPanguPath,
 * which fills lists of subdirectories, files and file lengths that are then turned into FileStatus
 * entries. The rename, delete, mkdirs, append and working-directory methods perform no file
 * operation and return false, null or nothing.
 */
package com.aliyun.odps.meta.client.cupid;

import com.aliyun.odps.common.Progressable;
import com.aliyun.odps.conf.Configuration;
import com.aliyun.odps.fs.FSDataInputStream;
import com.aliyun.odps.fs.FSDataOutputStream;
import com.aliyun.odps.fs.FileStatus;
import com.aliyun.odps.fs.Path;
import com.aliyun.odps.meta.client.FileSystem;
import com.aliyun.odps.meta.client.jni.QuotaValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CupidPanguFileSystem extends FileSystem {

    private static final String FS_SCHEME = "pangu";
    private static final String FS_DEFAULT = FS_SCHEME + "://localcluster";
    private static final Logger logger = LoggerFactory.getLogger(CupidPanguFileSystem.class);

    private String fromPanguPath(Path panguPath) throws IOException {
        if (!FS_SCHEME.equals(panguPath.toUri().getScheme()))
            throw new IOException(String.format("Path: %s is not a pangu path.", panguPath.toString()));
        String basePath = new File("./scratchdir/").getCanonicalPath();
        String localPath = new File(String.format("%s/%s", basePath, panguPath.toUri().getPath())).getCanonicalPath();
        // Comparing against the base plus a separator keeps a sibling such as /work/scratchdir2
        // from passing a plain prefix test.
        if (!localPath.equals(basePath) && !localPath.startsWith(basePath + File.separator))
            throw new IOException(String.format("Path: %s is outside the scratch directory.", panguPath.toString()));
        return localPath;
    }

    @Override
    public void initialize(URI uri, Configuration configuration) throws IOException {
        // The URI argument is not kept; getUri always answers with FS_DEFAULT.
        setConf(configuration);
    }

    @Override
    public URI getUri() {
        return URI.create(FS_DEFAULT);
    }

    @Override
    public FSDataInputStream open(Path path, int bufferSize) throws IOException {
        String localPath = fromPanguPath(path);
        return new FSDataInputStream(new FileInputStream(localPath));
    }

    @Override
    public FSDataOutputStream create(Path path, boolean overwrite, int bufferSize, short replication, long blockSize, Progressable progress) throws IOException {
        String localPath = fromPanguPath(path);
        File file = new File(localPath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // An existing file is reused when overwrite is true, and the FileOutputStream below
        // truncates it; bufferSize, replication, blockSize and progress have no effect.
        if (file.exists() && !overwrite) {
            throw new IOException(String.format("Origin Path: %s, converted Path: %s, is already exist.", path.toString(), localPath));
        } else if (!file.exists()) {
            file.createNewFile();
        }
        return new FSDataOutputStream(new FileOutputStream(file));
    }

    @Override
    public FSDataOutputStream append(Path path, int bufferSize, Progressable progressable) throws IOException {
        return null;
    }

    @Override
    public boolean rename(Path path, Path path1) throws IOException {
        return false;
    }

    @Override
    public boolean delete(Path path) throws IOException {
        return false;
    }

    @Override
    public boolean delete(Path path, boolean b) throws IOException {
        return false;
    }

    @Override
    public FileStatus[] listStatus(Path path) throws IOException {
        try {
            // Subdirectories are listed before files
            List<String> panguFiles = new ArrayList();
            List<String> panguSubDirs = new ArrayList();
            List<Long> panguFileLengths = new ArrayList();
            // The helper is a static method, hence the null receiver; its parameter types are
            // looked up as ArrayList, the runtime class of the three lists, and it fills those
            // lists in place.
            getClass().getClassLoader()
                    .loadClass("com.aliyun.odps.cupid.requestcupid.SqlTaskWrapperUtil")
                    .getMethod("listStatusOnPanguPath", String.class, panguSubDirs.getClass(), panguFiles.getClass(), panguFileLengths.getClass())
                    .invoke(null, path.toString(), panguSubDirs, panguFiles, panguFileLengths);

            List<FileStatus> statuses = new ArrayList<FileStatus>();

            for (String tmpSubDir : panguSubDirs) {
                statuses.add(new FileStatus(0, true, 0, 0, 0, new Path(tmpSubDir)));
            }

            // Lengths are paired with files by index, so the helper must fill panguFiles and
            // panguFileLengths in the same order.
            for (int index = 0; index < panguFiles.size(); index++) {
                statuses.add(new FileStatus(panguFileLengths.get(index), false, 0, 0, 0, new Path(panguFiles.get(index))));
            }
            return statuses.toArray(new FileStatus[statuses.size()]);
        } catch (Exception ex) {
            // Reflection failures and errors thrown by the helper, which arrive wrapped in
            // InvocationTargetException, all surface as IOException.
            throw new IOException(ex);
        }
    }

    @Override
    public void setWorkingDirectory(Path path) {

    }

    @Override
    public Path getWorkingDirectory() {
        return null;
    }

    @Override
    public boolean mkdirs(Path path) throws IOException {
        return false;
    }

    @Override
    public FileStatus getFileStatus(Path path) throws IOException {
        return new FileStatus(9999, false, 0, 0, 0, 0, null, null, null);
    }

    @Override
    public void setDirQuota(Path dir, QuotaValue quotaValue) throws IOException {
    }
}
