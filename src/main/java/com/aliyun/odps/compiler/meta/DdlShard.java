/*
 * Hub lifecycle and shard count, set at construction and read through getters.
 */
package com.aliyun.odps.compiler.meta;

public class DdlShard implements Shard {
  long lifecycle;
  long shardNum;

  public DdlShard(long lifecycle, long shardNum){
    this.lifecycle = lifecycle;
    this.shardNum = shardNum;
  }

  public long getHubLifecycle(){
    return this.lifecycle;
  }
  public long getShardNum(){
    return this.shardNum;
  }
}
