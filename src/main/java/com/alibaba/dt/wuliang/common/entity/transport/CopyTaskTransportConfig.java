package com.alibaba.dt.wuliang.common.entity.transport;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 计算服务跨项目拷贝任务中转配置
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CopyTaskTransportConfig extends TransportConfig {
    private String bucket;
    private String endPoint;
    /**
     * 分区键格式
     */
    private String partitionKeyFormat;
    /**
     * 是否直接拷贝
     */
    private Boolean directCopy;
}
