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

  /**
   * A control character is written as '%' with two hex digits and read back unchanged.
   */
  @Test
  public void escapedControlCharacterIsReadBack() {
    assertEquals("ds=a%09b", PartitionUtils.escapePartName("ds=a\tb"));
    assertEquals("ds=a\tb", PartitionUtils.unescapePartName("ds=a%09b"));
  }
}
