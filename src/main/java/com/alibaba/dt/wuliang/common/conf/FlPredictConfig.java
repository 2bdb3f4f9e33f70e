package com.alibaba.dt.wuliang.common.conf;

import lombok.Data;

/**
 * @BelongsPackage: com.alibaba.dt.wuliang.common.conf
 */
@Data
public class FlPredictConfig extends FlBaseConfig {
    /**
     * 训练模型版本
     */
    private String trainingModelVersion;
    /**
     * 训练模型版本名
     */
    private String trainingModelVersionName;
    /**
    * 结果导到哪里
     * 0：联邦内，1：联邦外
    */
    private Integer predictionResultTo;
    /**
     * 是否优化为二分类结果
     */
    private Boolean isBinaryResult;
    /**
     * 二分类阈值
     */
    private Float binaryThreshold;
    /**
     * 数据集名称
     */
    private String outputName;
    /**
     * 数据集id
     */
    private Long outputId;
    /**
     * 保存的表名
     */
    private String outputDs;
}
