/*
 * Adapts a metastore shard record to the compiler's Shard interface. create sets the shard count
 * from the number of ids, so four ids give a shardNum of 4. It never sets hubLifecycle, so shards
 * built this way report -1 from getHubLifecycle.
 */
package com.aliyun.odps.meta.model;

import java.util.List;

public class Shard implements com.aliyun.odps.compiler.meta.Shard {

  Long hubLifecycle;
  Long shardNum;
  List<String> distributeCols;
  List<String> sortCols;

  @Override
  public long getHubLifecycle() {
    // An unset lifecycle is reported as -1 instead of a value.
    if (hubLifecycle == null) {
      return -1;
    }
    return hubLifecycle;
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

  @Override
  public String toString() {
    final StringBuffer sb = new StringBuffer("Shard{");
    sb.append("hubLifecycle=").append(hubLifecycle);
    sb.append(", shardNum=").append(shardNum);
    sb.append(", distributeCols=").append(distributeCols);
    sb.append(", sortCols=").append(sortCols);
    sb.append('}');
    return sb.toString();
  }

  public static Shard create(
      final MetaManagerContext ctx,
      final org.apache.hadoop.hive.metastore.api.Shard shardObj) {
    Shard shard = new Shard();

    shard.shardNum = (long)shardObj.getIdsSize();
    shard.distributeCols = shardObj.getDistributeCols();
    shard.sortCols = shardObj.getSortCols();
    return shard;
  }
}
