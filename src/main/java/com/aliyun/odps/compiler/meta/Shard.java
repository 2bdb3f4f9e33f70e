package com.aliyun.odps.compiler.meta;

import java.util.List;

/**
 * Shard settings of a table; the range cluster column getters throw unless an implementation
 * overrides them.
 */
public interface Shard {
    long getHubLifecycle();

    long getShardNum();

    /**
     * Get distribute columns list in range cluster.
     */
    default List<String> getDistributeCols() {
        throw new UnsupportedOperationException();
    }

    /**
     * Get sort columns list in range cluster.
     */
    default List<String> getSortCols() {
        throw new UnsupportedOperationException();
    }
}
