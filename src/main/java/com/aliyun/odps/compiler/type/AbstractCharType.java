/*
 * Base for string types that carry a declared length and report a type-specific maximum length.
 */
package com.aliyun.odps.compiler.type;

public abstract class AbstractCharType extends AbstractStringType {
  final long length;

  AbstractCharType(long length) {
    this.length = length;
  }

  public long getLength() {
    return length;
  }

  public abstract long getMaxLength();
}
