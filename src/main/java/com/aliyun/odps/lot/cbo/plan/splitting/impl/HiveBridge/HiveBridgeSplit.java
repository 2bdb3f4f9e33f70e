/*
 * Base type for the split kinds; each one expands into DataInfo entries for HiveBridgeClient.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.impl.HiveBridge;

import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataInfo;

import java.util.List;

public abstract class HiveBridgeSplit{
    abstract List<DataInfo> generateDataInfoList();
}
