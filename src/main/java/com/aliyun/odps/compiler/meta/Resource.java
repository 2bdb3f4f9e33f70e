/*
 * A named project resource with a comment, a kind from Type, its content as an InputStream and a
 * local path.
 */
package com.aliyun.odps.compiler.meta;

import java.io.InputStream;

public interface Resource extends OdpsEntity {

  String getComment();

  Type getType();

  InputStream getInputStream();

  String getLocalPath();

  // CHECKSTYLE:OFF
  enum Type {
    FILE, JAR, PY, ARCHIVE, TABLE, VOLUMEFILE, VOLUMEARCHIVE, SQL, UNKNOWN, PLAYBACK
  }
  // CHECKSTYLE:ON
}
