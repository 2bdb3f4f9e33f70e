package com.aliyun.odps.udf.impl;

import com.aliyun.odps.exec.InputSplit;

/**
 * The split of a federated ("mcfed:") table: the engine hands the whole split description in one
 * string, "mcfed:" followed by what the federated reader understands.
 */
public class McfedFileSplit implements InputSplit {

  /**
   * The prefix is "mcfed:".
   */
  private static final String PREFIX = BridgeConstants.ODPS_MCFED_SCHEME + ":";

  private final String splitInfo;

  private McfedFileSplit(String splitInfo) {
    this.splitInfo = splitInfo;
  }

  public static InputSplit createMcfedFileSplit(String rawSplitFile) {
    // A string without the prefix is rejected, so splitInfo never carries the prefix itself.
    if (!rawSplitFile.startsWith(PREFIX)) {
      throw new IllegalArgumentException("Not a mcfed split: " + rawSplitFile);
    }
    return new McfedFileSplit(rawSplitFile.substring(PREFIX.length()));
  }

  public String getSplitInfo() {
    return splitInfo;
  }

  @Override
  public String toString() {
    // The prefix is put back, so passing this string to createMcfedFileSplit gives the same
    // splitInfo again.
    return PREFIX + splitInfo;
  }
}
