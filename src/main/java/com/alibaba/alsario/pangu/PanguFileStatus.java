/*
 * Holds file or directory metadata: length, minimum and maximum copy counts, creation and
 * last-modify times, and a path. The two short constructors chain into the full one, which fills
 * what they omit with 0 and wraps the path string in a PanguPath. Every field except isDir and
 * path has a setter.
 */
package com.alibaba.alsario.pangu;

public class PanguFileStatus {
    private boolean isDir;
    private int minCopy;
    private int maxCopy;
    private long fileLength;
    private long createTime;
    private long lastModifyTime;
    private PanguPath path;

    public PanguFileStatus(boolean isDir, String path) {
        // This is the directory or empty-file form, so length, copy counts and both times all
        // become 0.
        this(0, isDir, path);
    }

    public PanguFileStatus(long fileLength, boolean isDir, String path) {
        // Copy counts and both times become 0, and the getters report 0 until the setters change
        // them.
        this(isDir, 0, 0, fileLength, 0, 0, path);
    }

    public PanguFileStatus(boolean isDir,
                           int minCopy,
                           int maxCopy,
                           long fileLength,
                           long createTime,
                           long lastModifyTime,
                           String path) {
        this.isDir = isDir;
        this.minCopy = minCopy;
        this.maxCopy = maxCopy;
        this.fileLength = fileLength;
        this.createTime = createTime;
        this.lastModifyTime = lastModifyTime;
        // The path string is wrapped once here, and getPath returns this same PanguPath object on
        // every call.
        this.path = new PanguPath(path);
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public int getMinCopy() {
        return minCopy;
    }

    public void setMinCopy(int minCopy) {
        this.minCopy = minCopy;
    }

    public int getMaxCopy() {
        return maxCopy;
    }

    public void setMaxCopy(int maxCopy) {
        this.maxCopy = maxCopy;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public boolean isDir() {
        return isDir;
    }

    public PanguPath getPath() {
        return path;
    }
}
