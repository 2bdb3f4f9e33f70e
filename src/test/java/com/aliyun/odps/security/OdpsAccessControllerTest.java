package com.aliyun.odps.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aliyun.odps.udf.ExeceptionUtils;

import org.junit.Test;

/**
 * The path and permission rules the access checks of user code rest on.
 */
public class OdpsAccessControllerTest {

  @Test
  public void subPathOfEachScheme() {
    assertEquals("/tmp/a", OdpsAccessController.getSubPath("file:///tmp/a"));
    assertEquals("/tmp/a", OdpsAccessController.getSubPath("pfile:/tmp/a"));
    assertEquals("/dir/f", OdpsAccessController.getSubPath("pangu://cluster1/dir/f"));
    assertEquals("/dir/f", OdpsAccessController.getSubPath("hdfs://nn:8020/dir/f"));
    assertEquals("/abs", OdpsAccessController.getSubPath("/abs"));
  }

  @Test(expected = IllegalArgumentException.class)
  public void refusesRelativePaths() {
    OdpsAccessController.getSubPath("relative/path");
  }

  @Test
  public void permissionsCoverTheirPaths() {
    assertTrue(new PanguTempFilePermission("/grp").implies(new PanguTempFilePermission("/grp/t1")));
    assertFalse(new PanguTempFilePermission("/grp/t1").implies(new PanguTempFilePermission("/grp")));
    assertFalse(new PanguTempFilePermission("/grp").implies(new PanguTempFilePermission("/grp2")));

    PanguPermission tree = new PanguPermission("/data/-", "read,write");
    assertTrue(tree.implies(new PanguPermission("/data/x/y", "read")));
    assertFalse(tree.implies(new PanguPermission("/other/x", "read")));
    assertFalse(new PanguPermission("/data/*", "read").implies(new PanguPermission("/data/x/y", "read")));
    assertFalse(new PanguPermission("/data/f", "read").implies(new PanguPermission("/data/f", "write")));

    // with no security manager installed nothing is refused
    OdpsAccessController.checkPanguAccess("pangu://c/any", "write");
  }

  @Test
  public void objectStoreCredentialsLeaveExceptionMessages() {
    Exception e = new java.io.IOException("cannot read oss://id:secret@bucket.host/path/f and more");
    Exception filtered = ExeceptionUtils.checkAndFilterSensitiveInfo(e);
    assertFalse(filtered.getMessage().contains("secret"));
    assertTrue(filtered.getMessage().contains("oss://bucket.host/path/f"));
    Exception plain = new Exception("no location");
    assertTrue(plain == ExeceptionUtils.checkAndFilterSensitiveInfo(plain));
  }
}
