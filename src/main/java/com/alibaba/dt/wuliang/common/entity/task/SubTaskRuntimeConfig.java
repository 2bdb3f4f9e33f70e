package com.alibaba.dt.wuliang.common.entity.task;

import com.alibaba.dt.wuliang.common.enums.DebugLevel;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 子任务运行配置; builder().build() 给出默认配置
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SubTaskRuntimeConfig {
    /**
     * 调试级别
     */
    @Builder.Default
    private DebugLevel debugLevel = DebugLevel.NORMAL;
    /**
     * 最大工作线程数, 为空时单线程
     */
    private Integer maxWorkerThread;
    /**
     * 每个线程至少处理的记录数
     */
    @Builder.Default
    private Integer minThreadSize = 10000;
    /**
     * 临时表生命周期(天)
     */
    @Builder.Default
    private Long tableLifeCycle = 7L;
}
