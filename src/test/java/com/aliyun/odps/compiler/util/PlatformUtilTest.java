package com.aliyun.odps.compiler.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The OS kind read from the os.name property. */
public class PlatformUtilTest {

  /** macOS JVMs report "Mac OS X". */
  @Test
  public void macOsAsTheJvmNamesIt() {
    String osName = System.getProperty("os.name");
    try {
      System.setProperty("os.name", "Mac OS X");
      assertEquals(PlatformUtil.OsType.MAC_OS, PlatformUtil.getOsType());
    } finally {
      System.setProperty("os.name", osName);
    }
  }
}
