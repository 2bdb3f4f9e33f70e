/*
 * Turns one "name__@__length" string into a single DataInfo and marks files with known compression
 * suffixes as not splittable.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.impl.HiveBridge;

import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataInfo;

import java.util.Arrays;
import java.util.List;

public class HiveBridgeHdfsSplit extends HiveBridgeSplit{
    private String splitStr;

    public HiveBridgeHdfsSplit(String splitStr) {
        this.splitStr = splitStr;
    }

    @Override
    List<DataInfo> generateDataInfoList() {
        // "/d/p.gz__@__1024" gives name "/d/p.gz" and length 1024, not splittable. A missing
        // separator throws ArrayIndexOutOfBoundsException, and a non-numeric length throws
        // NumberFormatException.
        String[] split = this.splitStr.split("__@__");
        String fileName = split[0];
        long fileLength = Long.parseLong(split[1]);

        DataInfo dataInfo = new DataInfo(fileName, fileLength);
        // The suffix match is case-sensitive, so ".GZ" stays splittable.
        if (fileName.endsWith(".deflate") ||
                fileName.endsWith(".gz") ||
                fileName.endsWith(".lz4") ||
                fileName.endsWith(".zst") ||
                fileName.endsWith(".snappy") ||
                fileName.endsWith(".lzo") ||
                fileName.endsWith(".lzo_deflate")
        ) {
            dataInfo.setSplittable(false);
        }
        return Arrays.asList(dataInfo);
    }
}
