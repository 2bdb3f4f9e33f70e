/*
 * Tree scanner that returns null at each SubQuery node without descending into it.
 */
package com.aliyun.odps.compiler;

@SuppressWarnings("unchecked")
public class TreeNoSubQueryScanner<R, P> extends TreeScanner<R, P> {

  @Override
  public R visit(SubQuery t, P p) {
    return null;
  }
}
