// Stand-in for the compute-service client's table shard settings (outside code).
package com.aliyun.odps;

public class Shard {

  private final long shardNum;
  private final long hubLifecycle;

  Shard(long shardNum, long hubLifecycle) {
    this.shardNum = shardNum;
    this.hubLifecycle = hubLifecycle;
  }

  public long getShardNum() {
    return shardNum;
  }

  public long getHubLifecycle() {
    return hubLifecycle;
  }
}
