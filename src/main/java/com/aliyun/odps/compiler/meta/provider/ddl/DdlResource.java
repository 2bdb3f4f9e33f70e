/*
 * Resource backed by a local file. Its name and project are lower-cased when it is built, its type
 * comes from the file extension, and its content is read directly from the stored path.
 */
package com.aliyun.odps.compiler.meta.provider.ddl;

import com.aliyun.odps.compiler.meta.Resource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * 这里的resource是放在ddl目录下的文件，与ddl文件类似。
 */
public class DdlResource implements Resource {
  DdlOdps odps;
  String project;
  String name;
  String path;
  Type type;


  public DdlResource(DdlOdps odps, String project, String name, String path) {
    this.odps = odps;
    this.name = name.toLowerCase();
    this.project = project.toLowerCase();
    this.path = path;
    this.type = getTypeFromName(name);
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getOwner() {
    return "";
  }

  @Override
  public Date getCreationTime() {
    return null;
  }

  @Override
  public Date getLastModifiedTime() {
    return null;
  }

  @Override
  public String getComment() {
    return null;
  }

  @Override
  public Type getType() {
    return this.type;
  }

  @Override
  public String getProject() {
    return this.project;
  }

  @Override
  public InputStream getInputStream() {
    try {
      // Opens a new stream on each call, which the caller must close. A path that cannot be read
      // becomes a RuntimeException that wraps the IOException.
      return new FileInputStream(path);
    } catch (IOException ioe) {
      throw new RuntimeException("filed to read " + path, ioe);
    }
  }

  @Override
  public String getLocalPath() {
    return path;
  }

  /**
   * Matches extensions without regard to case, e.g. UDF.JAR gives JAR and data.txt gives UNKNOWN.
   * Only .jar, .py and .file are recognised.
   */
  Resource.Type getTypeFromName(String name) {
    name = name.toLowerCase();
    Type type = Type.UNKNOWN;
    if (name.endsWith(".jar")) {
      type = Type.JAR;
    } else if (name.endsWith(".py")) {
      type = Type.PY;
    } else if (name.endsWith(".file")) {
      type = Type.FILE;
    }
    return type;
  }
}
