/*
 * Adds a TableType case to the user-defined-type visitor contract.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.UdtTypeVisitor;

public interface TableTypeVisitor<R, P> extends UdtTypeVisitor<R, P> {
  R visit(TableType type, P arg);
}
