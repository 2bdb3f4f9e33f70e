/*
 * Mutable holder for one unit of input to read. For a table it is a row window (offset, count,
 * order key). For file input it is one shard (split id and count, partition index with its min and
 * max values, file paths, thread id and count). Split id and count may be null, but their getters
 * default them to 0 and 1. Because equals, hashCode and toString all read through those getters,
 * an unset value and its default behave identically. ignoreSplit starts false unless a constructor
 * or setter sets it.
 */
package com.alibaba.dt.wuliang.common.entity.ds;

import java.util.List;

public class InputSplit {
  // for table input
  private Long offset;
  private Long count;
  private String orderKey;

  // for file input 分片信息
  // 当前分片的 id，从0开始
  private Integer splitId;
  // 总分片数
  private Integer splitCount;
  // 分区索引 bizdate = 20230101
  private String idx;
  protected Long maxIdxVal;
  protected Long minIdxVal;
  /**
   * The setter keeps the list it is handed, so later changes to that list also change this split's
   * equals and hashCode results.
   */
  protected List<String> filePathList;
  // 是否从offset开始读取多少个字节
  private Boolean readStartOffset;
  private Integer threadId;
  private Integer threadNum;

  // 不进行切片， 提交一个分片就可以了
  private boolean ignoreSplit = false;

  /**
   * Returns 1 when unset, so a split with no count reads as the only shard and callers never see
   * null here.
   */
  public Integer getSplitCount() {
    if (splitCount == null) {
      return 1;
    }
    return splitCount;
  }

  /**
   * Returns 0 when unset, so a split with neither id nor count reads as shard 0 of 1.
   */
  public Integer getSplitId() {
    if (splitId == null) {
      return 0;
    }
    return splitId;
  }

  public InputSplit() {
  }

  /**
   * Only ignoreSplit is set here; every other field stays null apart from the getter defaults for
   * split id and count.
   */
  public InputSplit(boolean ignoreSplit) {
    this.ignoreSplit = ignoreSplit;
  }

  /**
   * Table-style window: offset and count are stored as given with no range or sign check, and
   * orderKey stays null.
   */
  public InputSplit(Long offset, Long count, boolean ignoreSplit) {
    this.offset = offset;
    this.count = count;
    this.ignoreSplit = ignoreSplit;
  }

  /**
   * Same as the three-argument form, plus the partition index value.
   */
  public InputSplit(Long offset, Long count, boolean ignoreSplit, String idx) {
    this.offset = offset;
    this.count = count;
    this.ignoreSplit = ignoreSplit;
    this.idx = idx;
  }

  public Long getOffset() {
    return offset;
  }

  public Long getCount() {
    return count;
  }

  public String getOrderKey() {
    return orderKey;
  }

  public String getIdx() {
    return idx;
  }

  public Long getMaxIdxVal() {
    return maxIdxVal;
  }

  public Long getMinIdxVal() {
    return minIdxVal;
  }

  public List<String> getFilePathList() {
    return filePathList;
  }

  public Boolean getReadStartOffset() {
    return readStartOffset;
  }

  public Integer getThreadId() {
    return threadId;
  }

  public Integer getThreadNum() {
    return threadNum;
  }

  public boolean isIgnoreSplit() {
    return ignoreSplit;
  }

  public void setOffset(final Long offset) {
    this.offset = offset;
  }

  public void setCount(final Long count) {
    this.count = count;
  }

  public void setOrderKey(final String orderKey) {
    this.orderKey = orderKey;
  }

  public void setSplitId(final Integer splitId) {
    this.splitId = splitId;
  }

  public void setSplitCount(final Integer splitCount) {
    this.splitCount = splitCount;
  }

  public void setIdx(final String idx) {
    this.idx = idx;
  }

  public void setMaxIdxVal(final Long maxIdxVal) {
    this.maxIdxVal = maxIdxVal;
  }

  public void setMinIdxVal(final Long minIdxVal) {
    this.minIdxVal = minIdxVal;
  }

  public void setFilePathList(final List<String> filePathList) {
    this.filePathList = filePathList;
  }

  public void setReadStartOffset(final Boolean readStartOffset) {
    this.readStartOffset = readStartOffset;
  }

  public void setThreadId(final Integer threadId) {
    this.threadId = threadId;
  }

  public void setThreadNum(final Integer threadNum) {
    this.threadNum = threadNum;
  }

  public void setIgnoreSplit(final boolean ignoreSplit) {
    this.ignoreSplit = ignoreSplit;
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this) return true;
    if (!(o instanceof InputSplit)) return false;
    final InputSplit other = (InputSplit) o;
    // Asking other.canEqual(this) lets a subclass that overrides canEqual refuse equality with a
    // plain InputSplit in both directions, keeping equals symmetric.
    if (!other.canEqual((Object) this)) return false;
    final Object this$offset = this.getOffset();
    final Object other$offset = other.getOffset();
    if (this$offset == null ? other$offset != null : !this$offset.equals(other$offset)) return false;
    final Object this$count = this.getCount();
    final Object other$count = other.getCount();
    if (this$count == null ? other$count != null : !this$count.equals(other$count)) return false;
    final Object this$orderKey = this.getOrderKey();
    final Object other$orderKey = other.getOrderKey();
    if (this$orderKey == null ? other$orderKey != null : !this$orderKey.equals(other$orderKey)) return false;
    // Compared through the getters, so a null splitId equals an explicit 0 and a null splitCount
    // equals an explicit 1.
    final Object this$splitId = this.getSplitId();
    final Object other$splitId = other.getSplitId();
    if (this$splitId == null ? other$splitId != null : !this$splitId.equals(other$splitId)) return false;
    final Object this$splitCount = this.getSplitCount();
    final Object other$splitCount = other.getSplitCount();
    if (this$splitCount == null ? other$splitCount != null : !this$splitCount.equals(other$splitCount)) return false;
    final Object this$idx = this.getIdx();
    final Object other$idx = other.getIdx();
    if (this$idx == null ? other$idx != null : !this$idx.equals(other$idx)) return false;
    final Object this$maxIdxVal = this.getMaxIdxVal();
    final Object other$maxIdxVal = other.getMaxIdxVal();
    if (this$maxIdxVal == null ? other$maxIdxVal != null : !this$maxIdxVal.equals(other$maxIdxVal)) return false;
    final Object this$minIdxVal = this.getMinIdxVal();
    final Object other$minIdxVal = other.getMinIdxVal();
    if (this$minIdxVal == null ? other$minIdxVal != null : !this$minIdxVal.equals(other$minIdxVal)) return false;
    final Object this$filePathList = this.getFilePathList();
    final Object other$filePathList = other.getFilePathList();
    // List equality is element by element and order-sensitive, so the same paths in a different
    // order make two splits unequal.
    if (this$filePathList == null ? other$filePathList != null : !this$filePathList.equals(other$filePathList))
      return false;
    final Object this$readStartOffset = this.getReadStartOffset();
    final Object other$readStartOffset = other.getReadStartOffset();
    if (this$readStartOffset == null ? other$readStartOffset != null : !this$readStartOffset.equals(other$readStartOffset))
      return false;
    final Object this$threadId = this.getThreadId();
    final Object other$threadId = other.getThreadId();
    if (this$threadId == null ? other$threadId != null : !this$threadId.equals(other$threadId)) return false;
    final Object this$threadNum = this.getThreadNum();
    final Object other$threadNum = other.getThreadNum();
    if (this$threadNum == null ? other$threadNum != null : !this$threadNum.equals(other$threadNum)) return false;
    if (this.isIgnoreSplit() != other.isIgnoreSplit()) return false;
    return true;
  }

  protected boolean canEqual(final Object other) {
    return other instanceof InputSplit;
  }

  @Override
  public int hashCode() {
    // Mixes each field in the same order as equals, multiplying by 59 and adding 43 for null, 79
    // for true and 97 for false. With offset, count and orderKey null the running value goes 102,
    // 6061, 357642. Later steps wrap on int overflow, which is harmless for hashing. Reading split
    // id and count through the defaulting getters keeps the hash consistent with equals.
    final int PRIME = 59;
    int result = 1;
    final Object $offset = this.getOffset();
    result = result * PRIME + ($offset == null ? 43 : $offset.hashCode());
    final Object $count = this.getCount();
    result = result * PRIME + ($count == null ? 43 : $count.hashCode());
    final Object $orderKey = this.getOrderKey();
    result = result * PRIME + ($orderKey == null ? 43 : $orderKey.hashCode());
    final Object $splitId = this.getSplitId();
    result = result * PRIME + ($splitId == null ? 43 : $splitId.hashCode());
    final Object $splitCount = this.getSplitCount();
    result = result * PRIME + ($splitCount == null ? 43 : $splitCount.hashCode());
    final Object $idx = this.getIdx();
    result = result * PRIME + ($idx == null ? 43 : $idx.hashCode());
    final Object $maxIdxVal = this.getMaxIdxVal();
    result = result * PRIME + ($maxIdxVal == null ? 43 : $maxIdxVal.hashCode());
    final Object $minIdxVal = this.getMinIdxVal();
    result = result * PRIME + ($minIdxVal == null ? 43 : $minIdxVal.hashCode());
    final Object $filePathList = this.getFilePathList();
    result = result * PRIME + ($filePathList == null ? 43 : $filePathList.hashCode());
    final Object $readStartOffset = this.getReadStartOffset();
    result = result * PRIME + ($readStartOffset == null ? 43 : $readStartOffset.hashCode());
    final Object $threadId = this.getThreadId();
    result = result * PRIME + ($threadId == null ? 43 : $threadId.hashCode());
    final Object $threadNum = this.getThreadNum();
    result = result * PRIME + ($threadNum == null ? 43 : $threadNum.hashCode());
    result = result * PRIME + (this.isIgnoreSplit() ? 79 : 97);
    return result;
  }

  /**
   * Prints getter values, so an unset splitId shows as 0 and an unset splitCount as 1, and the
   * whole file path list is rendered inline.
   */
  public String toString() {
    return "InputSplit(offset=" + this.getOffset() + ", count=" + this.getCount() + ", orderKey=" + this.getOrderKey() + ", splitId=" + this.getSplitId() + ", splitCount=" + this.getSplitCount() + ", idx=" + this.getIdx() + ", maxIdxVal=" + this.getMaxIdxVal() + ", minIdxVal=" + this.getMinIdxVal() + ", filePathList=" + this.getFilePathList() + ", readStartOffset=" + this.getReadStartOffset() + ", threadId=" + this.getThreadId() + ", threadNum=" + this.getThreadNum() + ", ignoreSplit=" + this.isIgnoreSplit() + ")";
  }
}
