package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.meta.Resource;

import java.util.Collections;

/**
 * Responsible for resource management at task level.
 */
public interface TaskResourceManager {
  /**
   * Adds a temporary Resource.
   */
  String addTempResource(Resource resource);

  /**
   * List temporary resources.
   */
  Iterable<Resource> listTempResources();

  /**
   * Downloads the specified resource.
   */
  String downloadResource(String project, String resource);

  /**
   * A Dummy implementation here.
   */
  TaskResourceManager DUMMY = new TaskResourceManager() {
    // Does nothing; the returned name is null.
    @Override
    public String addTempResource(Resource resource) {
      return null;
    }

    // Raw empty list; nothing is ever stored, so this is always empty.
    @Override
    public Iterable<Resource> listTempResources() {
      return Collections.EMPTY_LIST;
    }

    // Never downloads anything and returns null in place of a local path.
    @Override
    public String downloadResource(String project, String resource) {
      return null;
    }
  };
}
