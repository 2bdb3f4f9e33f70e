/*
 * Base for entities backed by a single local file or directory, holding the owning FileSystemOdps,
 * the project, the name and the path. The owner is unknown, and both creation and modification
 * times come from the file's last-modified stamp.
 */
package com.aliyun.odps.compiler.meta.provider.fs;

import com.aliyun.odps.compiler.meta.OdpsEntity;

import java.io.File;
import java.util.Date;

/**
 * 对应本地文件系统中的一个实体，实体可能是一个文件，也可能是一个目录
 */
public class FileSystemEntity implements OdpsEntity {

  final FileSystemOdps odps;
  final String project;
  final String name;
  final File entityFile;
  final boolean isDirectory;

  FileSystemEntity(FileSystemOdps odps, String project, String name,
      File entityFile, boolean isDirectory) {
    this.odps = odps;
    this.project = project;
    this.name = name;
    this.entityFile = entityFile;
    this.isDirectory = isDirectory;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getProject() {
    return project;
  }

  @Override
  public String getOwner() {
    return null;
  }

  @Override
  public Date getCreationTime() {
    return getLastModifiedTime();
  }

  @Override
  public Date getLastModifiedTime() {
    // File.lastModified returns 0 for a missing file, which gives the epoch date.
    return new Date(entityFile.lastModified());
  }
}
