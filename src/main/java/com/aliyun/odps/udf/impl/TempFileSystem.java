/*
 * Keeps an in-memory tree of directory and file names, while the file bytes live in a
 * UserTempFileProvider. The tree answers questions about existence, listing and type, and the
 * provider handles the data. Every path is walked from root by splitting it on '/', and a file's
 * provider key is its path without the leading slash. The public operations that read or change
 * the tree are synchronized on the instance, since nothing else guards the tree maps. create adds
 * missing parent directories and refuses existing names, delete removes files or whole subtrees
 * from both provider and tree, and append and rename throw.
 */
package com.aliyun.odps.udf.impl;

import com.aliyun.odps.conf.Configuration;
import com.aliyun.odps.io.TempFileManager;
import com.aliyun.odps.volume.FSDataInputStream;
import com.aliyun.odps.volume.FSDataOutputStream;
import com.aliyun.odps.volume.FileStatus;
import com.aliyun.odps.volume.FileSystem;
import com.aliyun.odps.volume.Path;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TempFileSystem extends FileSystem {

    /************************************************
     * A mini in-memory filesystem implementation, with only basic
     * operations available.
     */
    private DirEntry root;
    private UserTempFileProvider provider = null;

    /**
     * The default provider forwards every call to the TempFileManager singleton. It turns each
     * relative name into a temp file name built from the manager's temp file group and its user
     * temp file name for that name.
     */
    public TempFileSystem() throws IOException {
        this(new UserTempFileProvider() {

            private TempFileManager.PanguTempFileName getTempFileName(String name) throws IOException {
                return new TempFileManager.PanguTempFileName(TempFileManager.get().getTempFileGroup(),
                        TempFileManager.get().getUserTempFileName(name));
            }

            @Override
            public FileStatus getTempFileStatus(String name) throws IOException {
                return TempFileManager.get().getTempFileStatus(getTempFileName(name));
            }

            @Override
            public FSDataOutputStream createTempFile(String name) throws IOException {
                return TempFileManager.get().createDataOutputStream(getTempFileName(name));
            }

            @Override
            public FSDataOutputStream createTempFile(String name, int bufferSize) throws IOException {
                return TempFileManager.get().createDataOutputStream(getTempFileName(name), bufferSize);
            }

            @Override
            public FSDataInputStream openTempFile(String name) throws IOException {
                return TempFileManager.get().createDataInputStream(getTempFileName(name));
            }

            @Override
            public FSDataInputStream openTempFile(String name, int bufferSize) throws IOException {
                return TempFileManager.get().createDataInputStream(getTempFileName(name), bufferSize);
            }

            @Override
            public void deleteTempFile(String name) throws IOException {
                TempFileManager.get().deleteTempFile(getTempFileName(name));
            }

        });
    }

    public TempFileSystem(UserTempFileProvider provider) throws IOException {
        this.provider = provider;
        //root path is "/"
        root = new DirEntry("ROOT");
    }

    /**
     * Directories exist only in the tree, so they get a status built from constants without asking
     * the provider. Files get the provider's status, and its path is then replaced by p so callers
     * see the path they asked for rather than the relative key.
     */
    private FileStatus getTempFileStatus(Entry e, Path p) throws IOException {
        if (e.isDir()) {
            return new FileStatus(0L, true, 0L, p);
        }

        FileStatus fileStatus = provider.getTempFileStatus(getRelativePath(p));
        fileStatus.setPath(p);
        return fileStatus;
    }

    @Override
    public synchronized FileStatus getFileStatus(Path p) throws IOException {

        Entry e = getEntry(p);
        if (e == null) {
            throw new FileNotFoundException("path does not exist: " + p.toString());
        }
        return getTempFileStatus(e, p);
    }

    @Override
    public synchronized FileStatus[] listStatus(Path p) throws IOException {
        Entry e = getEntry(p);
        if (e == null) {
            throw new FileNotFoundException("path does not exist: " + p.toString());
        }
        // A directory yields one status per child, in HashMap iteration order, which is
        // unspecified, and an empty directory yields an empty array. A file yields an array
        // holding just its own status.
        if (e.isDir()) {
            DirEntry dir = (DirEntry) e;
            Collection<Entry> entryList = dir.getEntries();
            FileStatus[] statusList = new FileStatus[entryList.size()];
            int i = 0;
            for (Entry childEntry : dir.getEntries()) {
                Path child = new Path(p, childEntry.getName());
                statusList[i] = getTempFileStatus(childEntry, child);
                i++;
            }
            return statusList;
        } else {
            return new FileStatus[]{getTempFileStatus(e, p)};
        }
    }

    public Path getWorkingDirectory() {
        return null;
    }

    @Override
    public synchronized FSDataOutputStream create(Path f, boolean overwrite) throws IOException {
        // A buffer size of -1 makes the three-argument create use the provider overload without a
        // buffer size.
        return create(f, overwrite, -1);
    }

    @Override
    public synchronized FSDataOutputStream create(Path f, boolean overwrite, int bufferSize) throws IOException {
        // won't support overwrite for now
        Path parent = f.getParent();
        Entry e = getEntry(parent);
        // A missing parent is created along with every missing ancestor. For example,
        // create(/a/b/c.txt) on an empty tree makes a and b, hands the provider a/b/c.txt and adds
        // c.txt under b.
        if (e == null) {
            mkdirs(parent);
            e = getEntry(parent);
        } else if (!e.isDir()) {
            throw new IOException("invalid file path: " + f.toString());
        }
        String fileName = f.getName();
        DirEntry dir = (DirEntry) e;
        if (dir.hasEntry(fileName)) {
            throw new IOException("file already exists: " + f.toString());
        } else {
            // The provider file is created before the tree entry is added, so if the provider
            // throws, the tree is left unchanged.
            FSDataOutputStream os = (bufferSize < 0) ? provider.createTempFile(getRelativePath(f))
                                                     : provider.createTempFile(getRelativePath(f), bufferSize);
            dir.addEntry(new FileEntry(fileName));
            return os;
        }
    }

    @Override
    public synchronized boolean delete(Path p) throws IOException {
        // for temp file: recursive will always be true
        Path parent = p.getParent();
        // Deletion returns false instead of throwing when the parent is missing or is a file, or
        // when the target name is absent.
        Entry e = getEntry(parent);
        if (e == null) {
            return false;
        } else if (!e.isDir()) {
            return false;
        }
        String entryName = p.getName();
        DirEntry dir = (DirEntry) e;
        Entry target = dir.getEntry(entryName);
        if (target == null) {
            return false;
        } else if (!target.isDir()) {
            provider.deleteTempFile(getRelativePath(p));
        } else {
            recursiveDelete((DirEntry) target, p);
        }
        // The entry leaves the tree only after provider deletion returns; an exception from the
        // provider skips this line and keeps the entry.
        dir.removeEntry(target.getName());
        return true;
    }

    @Override
    public boolean delete(Path path, boolean b) throws IOException {
        return false;
    }

    /**
     * Works depth-first: subdirectories are emptied before their own entry goes, and each file is
     * deleted from the provider. Removal goes through the iterator of the live map view, because
     * removing from the map directly while iterating would throw ConcurrentModificationException.
     * A provider failure midway leaves the children already removed gone and the rest in place.
     */
    private void recursiveDelete(DirEntry dir, Path p) throws IOException {
        Iterator<Entry> it = dir.getEntries().iterator();
        while(it.hasNext()) {
            Entry e = it.next();
            Path entryPath = new Path(p, e.getName());
            if (e.isDir()) {
                recursiveDelete((DirEntry) e, entryPath);
            } else {
                provider.deleteTempFile(getRelativePath(entryPath));
            }
            it.remove();
        }
    }

    @Override
    public synchronized FSDataInputStream open(Path f) throws IOException {
        // Directories have no provider data, so opening one is reported as not found, the same as
        // a missing path.
        Entry e = getEntry(f);
        if (e == null || e.isDir()) {
            throw new FileNotFoundException("file does not exist: " + f.toString());
        }
        return provider.openTempFile(getRelativePath(f));
    }

    public void initialize(URI uri, Configuration configuration) throws IOException {
    }

    public URI getUri() {
        return null;
    }

    @Override
    public synchronized FSDataInputStream open(Path f, int bufferSize) throws IOException {
        Entry e = getEntry(f);
        if (e == null || e.isDir()) {
            throw new FileNotFoundException("file does not exist: " + f.toString());
        }
        return provider.openTempFile(getRelativePath(f), bufferSize);
    }

    @Override
    public synchronized FSDataOutputStream append(Path f) throws IOException {
        throw new UnsupportedOperationException("temp file append not supported yet.");
    }

    @Override
    public synchronized FSDataOutputStream append(Path f, int bufferSize) throws IOException {
        throw new UnsupportedOperationException("temp file append not supported yet.");
    }

    @Override
    public synchronized boolean rename(Path src, Path dst) throws IOException {
        throw new UnsupportedOperationException("temp file rename not supported yet.");
    }

    // Directories are also created implicitly by create()
    @Override
    public synchronized boolean mkdirs(Path p) throws IOException {
        if (isRootPath(p)) {
            return true;
        }
        // Walks the components from root, creating missing ones and entering existing directories.
        // For example, with /x already a directory, mkdirs(/x/y) enters x and adds y. It returns
        // false at a component that names a file, keeping any directories already created on the
        // way.
        String[] nameList = splitPath(p);
        DirEntry d = root;
        for (String n : nameList) {
            Entry entry = d.getEntry(n);
            if (entry == null) {
                // create new directory
                DirEntry subdir = new DirEntry(n);
                d.addEntry(subdir);
                d = subdir;
            } else if (!entry.isDir()) {
                // path name collision, cannot create
                return false;
            } else {
                // directory already exists, walk into that dir
                d = (DirEntry) entry;
            }
        }
        return true;
    }

    // a name must be non-empty and must not contain '/'
    abstract static class Entry {
        private String name;

        public Entry(String name) {
            // Names are single path components, so a '/' inside one would break the split-and-walk
            // lookups in getEntry and mkdirs.
            if (name == null || name.length() == 0 || name.indexOf('/') != -1) {
                throw new IllegalArgumentException("path name invalid");
            }
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public abstract boolean isDir();
    }

    // a tree structure to hold the mini filesystem
    // non-thread-safe
    static class DirEntry extends Entry {
        /**
         * Children are keyed by name. addEntry replaces any child with the same name, so create
         * checks hasEntry first to refuse duplicates.
         */
        private Map<String, Entry> entries;

        public DirEntry(String name) {
            super(name);
            entries = new HashMap<>();
        }

        public boolean isDir() {
            return true;
        }

        /**
         * Returns the live values view, so removals through its iterator change this directory.
         */
        public Collection<Entry> getEntries() {
            return entries.values();
        }

        public boolean hasEntry(String e) {
            return entries.containsKey(e);
        }

        public Entry getEntry(String e) {
            return entries.get(e);
        }

        public void addEntry(Entry e) {
            entries.put(e.getName(), e);
        }

        public void removeEntry(Entry e) {
            entries.remove(e.getName());
        }

        public void removeEntry(String entryName) { entries.remove(entryName); }
    }

    static class FileEntry extends Entry {

        public FileEntry(String name) {
            super(name);
        }

        public boolean isDir() {
            return false;
        }
    }

    /**
     * Returns root for '/', and otherwise the entry named by the last component (file or
     * directory) or null. Once a file is passed, d becomes null so any deeper component fails:
     * with file /f.txt, /f.txt/x gives null.
     */
    private Entry getEntry(Path p) throws IOException {
        if (isRootPath(p)) {
            return root;
        }
        String[] nameList = splitPath(p);
        DirEntry d = root;
        Entry last = null;
        for (String n : nameList) {
            if (d == null) {
                return null;
            }
            Entry entry = d.getEntry(n);
            if (entry == null) {
                return null;
            } else {
                last = entry;
                if (!entry.isDir()) {
                    d = null;
                } else {
                    d = (DirEntry)entry;
                }
            }
        }
        return last;
    }

    /**
     * Only the exact string '/' counts as root.
     */
    private static boolean isRootPath(Path p) {
        return p.toString().equals("/");
    }

    /**
     * Drops a leading slash before splitting, so /a/b gives [a, b]; String.split also drops
     * trailing empty strings.
     */
    private static String[] splitPath(Path p) {
        String s = p.toString();
        if (p.isAbsolute()) {
            s = s.substring(1);
        }
        return s.split("/");
    }

    /**
     * Builds the provider key: /a/b becomes a/b, / becomes the empty string, and relative paths
     * pass through unchanged.
     */
    private String getRelativePath(Path path) {
        String p = path.toString();
        if (path.isAbsolute()) {
            if (p.length() == 1) {
                p = "";
            } else {
                p = p.substring(1);
            }
        }
        return p;
    }

    public static class TaskId {
        protected static final char SEPARATOR = '_';
        protected static final NumberFormat taskidFormat = NumberFormat.getInstance();
        static {
            taskidFormat.setGroupingUsed(false);
            taskidFormat.setMinimumIntegerDigits(6);
        }
        private String taskId;
        private int instId;

        public TaskId(String taskId, int instId) {
            this.taskId = taskId;
            this.instId = instId;
        }

        /**
         * Compares the first letter case-insensitively; an empty task id throws
         * StringIndexOutOfBoundsException.
         */
        public boolean isMap() {
            return taskId.toUpperCase().charAt(0) == 'M';
        }

        public String getTaskId() {
            return taskId;
        }

        public int getInstId() {
            return instId;
        }

        /**
         * Appends '_' and the instance number padded to six digits with no grouping, so task M1
         * with instance 7 prints M1_000007.
         */
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(taskId);
            builder.append(SEPARATOR + taskidFormat.format(instId));
            return builder.toString();
        }
    }
}
