/*
 * Mutable shard layout of a table exposed through Shard, filled by setters. No setter exists for
 * the hub lifecycle, so its getter returns -1 unless the field is filled another way.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.Shard;

import java.util.List;

/**
 * Shard layout of a table; the hub lifecycle is not kept and reads as -1.
 */
public class ShardModel implements Shard, Model<ShardModel> {
    /**
     * Boxed so that "not set" is null; copy is the only shown code that assigns it.
     */
    private Long hubLifecycle;
    /**
     * Stays 0 until setShardNum is called.
     */
    private long shardNum;
    private List<String> distributeCols;
    private List<String> sortCols;

    @Override
    public long getHubLifecycle() {
        // The null check guards the unboxing; without it, an unset value would throw
        // NullPointerException.
        return hubLifecycle == null ? -1 : hubLifecycle;
    }

    @Override
    public long getShardNum() {
        return shardNum;
    }

    @Override
    public List<String> getDistributeCols() {
        return distributeCols;
    }

    @Override
    public List<String> getSortCols() {
        return sortCols;
    }

    public void setShardNum(long shardNum) {
        this.shardNum = shardNum;
    }

    /**
     * Both list setters store the caller's list itself, so later changes to it show through the
     * getters.
     */
    public void setDistributeCols(List<String> distributeCols) {
        this.distributeCols = distributeCols;
    }

    public void setSortCols(List<String> sortCols) {
        this.sortCols = sortCols;
    }

    /**
     * The column lists are shared by reference with the original.
     */
    @Override
    public ShardModel copy() {
        ShardModel s = new ShardModel();
        s.hubLifecycle = hubLifecycle;
        s.shardNum = shardNum;
        s.distributeCols = distributeCols;
        s.sortCols = sortCols;
        return s;
    }
}
