package com.aliyun.odps.meta2.client.meta;

import com.aliyun.odps.fs.FileStatus;

/**
 * get file size or info through pangu filesystem or provided interface
 */
public interface PanguClient {

  /**
   * get file size of the path
   *
   * @param path
   *         path of file or dir
   * @return size of file(bytes)
   */
  long getSize(String path);

  /**
   * get file list of the path
   *
   * @param path
   *         path of file or dir
   * @return iterable of file list
   */
  Iterable<FileStatus> listFiles(String path);

  /**
   * shutdown and cleaning up
   */
  void close();
}
