package com.aliyun.odps.meta.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PartitionUtilsTest {

  /**
   * The "~" segment that escapePartName keeps is kept by unescapePartName as well.
   */
  @Test
  public void unescapePartNameKeepsTheTildeSegment() {
    assertEquals("ds=a b/~", PartitionUtils.unescapePartName("ds=a%20b/~"));
  }

}
