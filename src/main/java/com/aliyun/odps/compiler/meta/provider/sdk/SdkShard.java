/*
 * Adapts an SDK shard to the compiler's Shard interface, passing the hub lifecycle and shard
 * number through from the wrapped object.
 */
package com.aliyun.odps.compiler.meta.provider.sdk;

import com.aliyun.odps.compiler.meta.Shard;

public class SdkShard implements Shard {
  SdkOdps odps;
  com.aliyun.odps.Shard imp;

  public SdkShard(SdkOdps odps, com.aliyun.odps.Shard imp) {
    assert odps != null;
    assert imp != null;
    this.odps = odps;
    this.imp = imp;
  }

  @Override
  public long getHubLifecycle() {
    return imp.getHubLifecycle();
  }

  @Override
  public long getShardNum() {
    return imp.getShardNum();
  }
}
