package com.alibaba.dt.wuliang.common.conf;

import lombok.Data;

/**
 * @BelongsPackage: com.alibaba.dt.wuliang.common.conf
 * @Description: 任务配置
 */
@Data
public class FlTestConfig extends FlBaseConfig {
    /**
     * 训练模型版本
     */
    private String trainingModelVersion;
    /**
     * 训练模型版本名
     */
    private String trainingModelVersionName;
}
