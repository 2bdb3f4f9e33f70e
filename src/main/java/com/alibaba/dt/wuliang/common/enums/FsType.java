package com.alibaba.dt.wuliang.common.enums;

/**
 * 联邦节点文件系统类型
 *
 */
public enum FsType {
  /**
   * Fs类型：EXT4 OR MIN_IO
   */
  EXT4,
  /**
   * Only these two file-system kinds are defined; any other kind needs a new constant.
   */
  MIN_IO

}
