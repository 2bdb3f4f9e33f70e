package com.aliyun.odps.compiler.meta;

import java.util.Date;

/**
 * Creation and last-modified times of an entity.
 */
public interface LifeCycleAttributes {
  Date getCreationTime();
  Date getLastModifiedTime();
}
