/*
 * Extends the Odps metadata interface with writing its state to a stream.
 */
package com.aliyun.odps.meta2;

import com.aliyun.odps.compiler.meta.Odps;

import java.io.OutputStream;

public interface OdpsWrapper extends Odps {
  void write(OutputStream output);
}
