/*
 * Tree of typed long ids, each node listing its child nodes.
 */
package com.aliyun.odps.compiler.meta;

import com.aliyun.odps.compiler.type.Type;

import java.util.List;

public interface Cids {

  Type getType();

  long getCid();

  List<Cids> getSubCids();
}
