package com.aliyun.odps.compiler;

/**
 * offline: 线下表
 * dimension: 维表
 * result: 结果表
 */
public enum OdpsTableCategory {
    /**
     * Defaults to OFFLINE when nothing else applies.
     */
    OFFLINE, DIMENSION, RESULT, STREAM, HUB, SHARD, EXTERNAL, CACHE
}
