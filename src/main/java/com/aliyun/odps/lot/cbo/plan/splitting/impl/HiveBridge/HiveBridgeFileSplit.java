/*
 * Represents a byte range of one file as a split. It emits a "range:" URI DataInfo followed by a
 * poison DataInfo, both in a group named from the object's hash code, so the pair stays together.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.impl.HiveBridge;

import com.aliyun.odps.lot.cbo.plan.splitting.SplittingUtils;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HiveBridgeFileSplit extends HiveBridgeSplit{
    private final String groupName;
    private final String path;
    private final long start;
    private final long length;

    public HiveBridgeFileSplit(String path, long start, long length) {
        this.path = path;
        this.start = start;
        this.length = length;
        this.groupName = String.valueOf(hashCode());
    }

    @Override
        List<DataInfo> generateDataInfoList() {
            // A zero-length range emits nothing, not even the poison entry.
            if (this.length == 0) {
                return Collections.emptyList();
            }
            DataInfo di = new DataInfo();

            di.setUri(encodeInfo());
            di.setGroup(groupName);

            return Arrays.asList(new DataInfo[] {
                    di,
                    SplittingUtils.getPoisonDataInfo(groupName)
            });
        }

    private String encodeInfo() {
        String location = path;
        // A "mysql:" path of any letter case gets a "jdbc:" prefix.
        if (location.toLowerCase().startsWith("mysql:")) {
            location = "jdbc:" + location;
        }

        // Path "/a/f", start 100 and length 50 give "range:/a/f:50:100-149"; the end offset is
        // inclusive.
        return "range:" + location + ":" + length + ":" + start + "-" + (start + length - 1);
    }
}
