/*
 * Static factory for a partition writer. Each call builds a new DefaultOTSDataWriter, which
 * creates its own client and sending thread. That constructor rejects any null argument.
 */
package com.aliyun.openservices.ots.datachannel;

import com.aliyun.openservices.ots.datachannel.wrapper.internal.DefaultOTSDataWriter;
import com.aliyun.openservices.ots.datachannel.wrapper.model.DataTransferConfig;
import com.aliyun.openservices.ots.model.datachannel.DenseRowSchema;
import com.aliyun.openservices.ots.model.datachannel.PartitionDescriptor;

public class OTSDataChannel {
    public static OTSWriter createWriter(String tableName,           // 表名
                       DenseRowSchema rowSchema,               // 表模式
                       PartitionDescriptor partitionDesc,      // 分片描述
                       DataTransferConfig config){             // 通道配置项
        return new DefaultOTSDataWriter(tableName, rowSchema, partitionDesc, config);
    }
}
