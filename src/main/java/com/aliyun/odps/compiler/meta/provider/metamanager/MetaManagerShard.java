/*
 * Adapts a wrapped Shard for the meta-manager provider by passing each shard query straight to it:
 * hub lifecycle, shard count, distribution columns and sort columns. The constructor asserts that
 * both the MetaManagerOdps and the wrapped shard are non-null, and the wrapper holds no other
 * state.
 */
package com.aliyun.odps.compiler.meta.provider.metamanager;

import com.aliyun.odps.compiler.meta.Shard;

import java.util.List;

/**
 * Shard
 */
public class MetaManagerShard implements Shard {
    private final MetaManagerOdps odps;
    private final Shard imp;

    /**
     * Package-private, so instances come from this package, such as MetaManagerTable.getShard,
     * which builds a new one on each call.
     */
    MetaManagerShard(MetaManagerOdps odps, Shard imp) {
        assert odps != null;
        assert imp != null;

        this.odps = odps;
        this.imp = imp;
    }

    @Override
    public long getHubLifecycle() {
        Long hubLifecycle = imp.getHubLifecycle();
        if (hubLifecycle == null)
            return -1L;
        else
            return imp.getHubLifecycle();
    }

    @Override
    public long getShardNum() {
        return imp.getShardNum();
    }

    @Override
    public List<String> getDistributeCols() {
        return imp.getDistributeCols();
    }

    @Override
    public List<String> getSortCols() {
        return imp.getSortCols();
    }
}
