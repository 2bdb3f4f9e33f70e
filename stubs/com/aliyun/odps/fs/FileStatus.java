// Stand-in for the compute-service SDK's file status (outside code): length, directory flag,
// replication, block size, times, owner, group and path; written as those fields in that order.
package com.aliyun.odps.fs;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class FileStatus implements Comparable<FileStatus> {

  private Path path;
  private long length;
  private boolean isdir;
  private short blockReplication;
  private long blocksize;
  private long modificationTime;
  private long accessTime;
  private String owner;
  private String group;

  public FileStatus() {
    this(0, false, 0, 0, 0, 0, null, null, null);
  }

  public FileStatus(long length, boolean isdir, int blockReplication, long blocksize,
                    long modificationTime, Path path) {
    this(length, isdir, blockReplication, blocksize, modificationTime, 0, null, null, path);
  }

  public FileStatus(long length, boolean isdir, int blockReplication, long blocksize,
                    long modificationTime, long accessTime, String owner, String group, Path path) {
    this.length = length;
    this.isdir = isdir;
    this.blockReplication = (short) blockReplication;
    this.blocksize = blocksize;
    this.modificationTime = modificationTime;
    this.accessTime = accessTime;
    this.owner = owner == null ? "" : owner;
    this.group = group == null ? "" : group;
    this.path = path;
  }

  public long getLen() {
    return length;
  }

  public boolean isDir() {
    return isdir;
  }

  public short getReplication() {
    return blockReplication;
  }

  public long getBlockSize() {
    return blocksize;
  }

  public long getModificationTime() {
    return modificationTime;
  }

  public long getAccessTime() {
    return accessTime;
  }

  public String getOwner() {
    return owner;
  }

  public String getGroup() {
    return group;
  }

  public Path getPath() {
    return path;
  }

  public void setPath(Path path) {
    this.path = path;
  }

  public void write(DataOutput out) throws IOException {
    out.writeUTF(path == null ? "" : path.toString());
    out.writeLong(length);
    out.writeBoolean(isdir);
    out.writeShort(blockReplication);
    out.writeLong(blocksize);
    out.writeLong(modificationTime);
    out.writeLong(accessTime);
    out.writeUTF(owner);
    out.writeUTF(group);
  }

  public void readFields(DataInput in) throws IOException {
    String p = in.readUTF();
    path = p.isEmpty() ? null : new Path(p);
    length = in.readLong();
    isdir = in.readBoolean();
    blockReplication = in.readShort();
    blocksize = in.readLong();
    modificationTime = in.readLong();
    accessTime = in.readLong();
    owner = in.readUTF();
    group = in.readUTF();
  }

  @Override
  public int compareTo(FileStatus o) {
    return path.compareTo(o.path);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof FileStatus && path != null && path.equals(((FileStatus) o).path);
  }

  @Override
  public int hashCode() {
    return path == null ? 0 : path.hashCode();
  }
}
