/*
 * Extends FileStatus with pangu details: minimum and maximum copy counts, a separate file length,
 * create time, file and subdirectory counts, and app name, part name and flag. The short
 * constructors chain to the nine-argument one, which takes its block size from
 * PanguFileSystem.defaultBlockSize(), while the ten-argument form takes an explicit block size.
 * readFields and write only delegate to FileStatus, so the fields declared here are not written or
 * read by them.
 */
package com.aliyun.odps.meta.client.jni;

import com.aliyun.odps.fs.FileStatus;
import com.aliyun.odps.fs.Path;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class PanguFileStatus extends FileStatus {

    private int minCopy;
    private int maxCopy;
    private long fileLength;
    private String appName;

    public PanguFileStatus(boolean isdir, String path) {
        this(0L, isdir, path);
    }

    /**
     * Both shorter forms pass 0 for copy counts and times, and -1 for fileNum and subDirNum.
     */
    public PanguFileStatus(long length, boolean isdir, String path) {
        this(isdir, 0, 0, length, 0L, 0L, path, -1, -1);
    }

    /**
     * Here the counts are given, while copy counts and times are still 0.
     */
    public PanguFileStatus(long length, boolean isdir, String path, long fileNum, long subDirNum) {
        this(isdir, 0, 0, length, 0L, 0L, path, fileNum, subDirNum);
    }

    public PanguFileStatus(boolean isdir, int minCopy, int maxCopy, long fileLength, long createTime, long lastModifyTime, String path, long fileNum, long subDirNum) {
        // The minimum copy count is passed as the replication value and lastModifyTime fills both
        // time slots; owner and group are fixed to "alsario".
        super(fileLength, isdir, minCopy, PanguFileSystem.defaultBlockSize(), lastModifyTime, lastModifyTime, "alsario", "alsario",
                new Path(path));
        // fileLength duplicates the length given to super; setFileLength later changes only this
        // copy, not the value FileStatus holds.
        this.minCopy = minCopy;
        this.maxCopy = maxCopy;
        this.fileLength = fileLength;
        // appName and partName start as empty strings rather than null, and flag as 0.
        this.appName = "";
        this.partName = "";
        this.createTime = createTime;
        this.subDirNum = subDirNum;
        this.fileNum = fileNum;
        this.flag = 0;
    }


    /**
     * Same field setup as the nine-argument constructor, but the block size comes from the caller.
     */
    public PanguFileStatus(boolean isdir, int minCopy, int maxCopy, long fileLength, long createTime, long lastModifyTime, String path, long fileNum, long subDirNum, long blockSize) {
        super(fileLength, isdir, minCopy, blockSize, lastModifyTime, lastModifyTime, "alsario", "alsario",
                new Path(path));
        this.minCopy = minCopy;
        this.maxCopy = maxCopy;
        this.fileLength = fileLength;
        this.appName = "";
        this.partName = "";
        this.createTime = createTime;
        this.subDirNum = subDirNum;
        this.fileNum = fileNum;
        this.flag = 0;
    }

    public void readFields(DataInput in) throws IOException {
        super.readFields(in);
    }

    public void write(DataOutput out) throws IOException {
        super.write(out);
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

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public long getSubDirNum() {
        return subDirNum;
    }

    public long getFileNum() {
        return fileNum;
    }

    /**
     * These are assigned in every constructor, and only flag, partName and createTime have
     * setters; subDirNum and fileNum are fixed after construction.
     */
    private String partName;
    private long createTime;
    private int flag;
    private long subDirNum;
    private long fileNum;
}
