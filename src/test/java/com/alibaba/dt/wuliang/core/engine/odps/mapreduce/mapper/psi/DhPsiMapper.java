package com.alibaba.dt.wuliang.core.engine.odps.mapreduce.mapper.psi;

/**
 * The test's mapper of the DH PSI map-reduce job: MapReduceFactory finds it by the protocol's base
 * type and code. The compute-service stand-in runs no job, so it has no body.
 */
public class DhPsiMapper {
}
