/*
 * Passes an opaque info string through unchanged as the URI and pairs it with a poison DataInfo in
 * a group named from the object's hash code.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.impl.HiveBridge;

import com.aliyun.odps.lot.cbo.plan.splitting.SplittingUtils;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataInfo;

import java.util.Arrays;
import java.util.List;

public class HiveBridgeMcfedSplit extends HiveBridgeSplit{
    private final String groupName;
    private final String info;

    public HiveBridgeMcfedSplit(String info) {
        this.info = info;
        this.groupName = String.valueOf(hashCode());
    }

    @Override
    List<DataInfo> generateDataInfoList() {
        // Unlike the file split there is no empty check, so both entries are always returned.
        DataInfo di = new DataInfo();

        di.setUri(encodeInfo());
        di.setGroup(groupName);

        return Arrays.asList(new DataInfo[] {
                di,
                SplittingUtils.getPoisonDataInfo(groupName)
        });
    }

    private String encodeInfo() {
      return info;
    }
}
