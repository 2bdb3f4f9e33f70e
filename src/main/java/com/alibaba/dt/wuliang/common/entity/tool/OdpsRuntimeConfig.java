package com.alibaba.dt.wuliang.common.entity.tool;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 计算服务工具的运行参数
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OdpsRuntimeConfig {
    /**
     * 新建表的生命周期(天)
     */
    @Builder.Default
    private Long tableLifeCycle = 7L;
}
