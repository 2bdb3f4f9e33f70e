/*
 * Graph node contract that returns the nodes directly upstream and downstream of this one.
 */
package com.aliyun.odps.compiler.explain;

import java.util.List;

public interface Dependency<T> {

    List<T> getParents();

    List<T> getChildren();
}
