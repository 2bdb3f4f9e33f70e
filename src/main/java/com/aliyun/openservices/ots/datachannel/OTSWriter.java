/*
 * Row sink contract: callers pass rows through writeRow, call finish to complete the write, and
 * read size and row totals.
 */
package com.aliyun.openservices.ots.datachannel;

import com.aliyun.openservices.ots.model.datachannel.DenseRow;

public interface OTSWriter {
    void writeRow(DenseRow row);
    // 完成写表
    void finish();
    // 写入数据总的大小，估计值可以通过计算二进制格式数据总的大小算得
    long getTotalDataSize();
    // 写入数据总的行数
    long getTotalRowsCount();
}
