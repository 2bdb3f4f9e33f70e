package com.aliyun.odps.udf.impl;

import com.aliyun.odps.exec.InputSplit;
import com.aliyun.odps.fs.Path;

/**
 * A split made of pieces of several files: piece i is lengths[i] bytes of paths[i] from
 * startOffsets[i]. Locations name the hosts holding the data (may be null); rawSplitInfos carry
 * the engine's own description of each piece (may be null).
 */
public class CombineFileSplit implements InputSplit {

  private final Path[] paths;
  private final long[] startOffsets;
  private final long[] lengths;
  private final String[] locations;
  private final String[] rawSplitInfos;

  public CombineFileSplit(Path[] paths, long[] startOffsets, long[] lengths, String[] locations) {
    this(paths, startOffsets, lengths, locations, null);
  }

  public CombineFileSplit(Path[] paths, long[] startOffsets, long[] lengths, String[] locations,
                          String[] rawSplitInfos) {
    // Piece i needs paths[i], startOffsets[i] and lengths[i], so these three must have the same
    // length; locations and rawSplitInfos are not checked.
    if (paths.length != startOffsets.length || paths.length != lengths.length) {
      throw new IllegalArgumentException("paths, offsets and lengths differ in number");
    }
    // The arrays are kept, not copied, so later changes the caller makes to them show up in this
    // split.
    this.paths = paths;
    this.startOffsets = startOffsets;
    this.lengths = lengths;
    // Null locations become an empty array, so getLocations never returns null, while
    // rawSplitInfos may stay null.
    this.locations = locations == null ? new String[0] : locations;
    this.rawSplitInfos = rawSplitInfos;
  }

  public int getNumPaths() {
    return paths.length;
  }

  public Path[] getPaths() {
    return paths;
  }

  public Path getPath(int i) {
    return paths[i];
  }

  public long[] getStartOffsets() {
    return startOffsets;
  }

  public long getOffset(int i) {
    return startOffsets[i];
  }

  public long[] getLengths() {
    return lengths;
  }

  public long getLength(int i) {
    return lengths[i];
  }

  /**
   * Total number of bytes of all pieces.
   */
  public long getLength() {
    // For example, lengths {128, 64} give 192.
    long total = 0;
    for (long l : lengths) {
      total += l;
    }
    return total;
  }

  public String[] getLocations() {
    return locations;
  }

  public String[] getRawSplitInfos() {
    return rawSplitInfos;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < paths.length; i++) {
      if (i > 0) {
        sb.append(',');
      }
      // Each piece is written as path:offset+length, comma-separated; offsets 0 and 128 with
      // lengths 128 and 64 give p1:0+128,p2:128+64.
      sb.append(paths[i]).append(':').append(startOffsets[i]).append('+').append(lengths[i]);
    }
    return sb.toString();
  }
}
