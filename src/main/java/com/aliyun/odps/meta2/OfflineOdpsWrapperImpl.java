/*
 * Wraps a given Odps with no injector, so close skips the clients and write outputs nothing.
 */
package com.aliyun.odps.meta2;

import com.aliyun.odps.compiler.meta.Odps;

import java.io.OutputStream;

public class OfflineOdpsWrapperImpl extends OdpsWrapperImpl {
  public OfflineOdpsWrapperImpl(Odps odps) {
    super(null);
    this.odps = odps;
  }

  public void write(OutputStream output) {

  }
}
