package com.alibaba.dt.wuliang.common.entity.transport;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 中转运行参数; builder().build() 给出默认值
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TransportRunTimeConfig {
    /**
     * 最多并发传输数
     */
    @Builder.Default
    private Integer maxTransportCount = 8;
    /**
     * 最少传输对象数
     */
    @Builder.Default
    private Integer minTransportCount = 1;
    /**
     * 每次提交的记录数
     */
    @Builder.Default
    private Long commitSize = 100000L;
    /**
     * 起始块号
     */
    @Builder.Default
    private Long startPosition = 0L;
    /**
     * 单个对象的最大长度
     */
    @Builder.Default
    private Long perOssMaxLength = 64L * 1024 * 1024;
    /**
     * 上传路径截掉的时间戳前缀位数
     */
    @Builder.Default
    private Integer pathLength = 5;
    /**
     * 单个缓冲的最大字符数
     */
    @Builder.Default
    private Integer ossBufferLimit = 8 * 1024 * 1024;
}
