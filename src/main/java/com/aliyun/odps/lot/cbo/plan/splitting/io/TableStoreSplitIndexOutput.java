/*
 * Writes one line per input split to the split-index stream, repeating a running counter on both
 * sides of a colon, so the first split yields "0:0" followed by the platform line separator.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.io;

import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.InputSplit;

import java.io.OutputStream;

/**
 * 保存 TableStore 相关 SplitIndex 信息的类。目前 SplitIndex Txt 格式如下：每行表示一个 Split，
 * 内容为两次 Split 序号，以 ":" 分隔。
 */
public class TableStoreSplitIndexOutput extends SplitIndexOutput {

    private int splitCount = 0;

    public TableStoreSplitIndexOutput(OutputStream splitIndexTxt) {
        super(splitIndexTxt);
    }

    @Override
    protected byte[] generate(InputSplit inputSplit, OutputContext context) {
        String indexInfo = String.format("%d:%d%n", splitCount, splitCount);
        byte[] out = indexInfo.getBytes();
        // The counter advances only after the line is built, so numbering starts at 0 and goes up
        // by one per generate call on this instance.
        splitCount += 1;
        return out;
    }
}
