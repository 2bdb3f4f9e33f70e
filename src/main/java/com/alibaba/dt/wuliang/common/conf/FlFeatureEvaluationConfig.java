package com.alibaba.dt.wuliang.common.conf;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * @BelongsPackage: com.alibaba.dt.wuliang.common.conf
 * @Description: 特征评估类
 */
@Data
public class FlFeatureEvaluationConfig {
    /**
     * 数据集名称
     */
    private String dataName;
    /**
     * 数据集ID
     */
    private String dataId;
    /**
     * 数据所有者名称
     */
    private String dataOwnerName;
    /**
     * 数据所有者ID
     */
    private Long dataOwnerId;
    /**
     * 特征属性列表
     */
    private List<FlFeatureColumnProperties> field;
    /**
     * 特征评估项类型
     */
    private List<Integer> featureEvaluationTypes;

    /**
     * 评估项数值，key:featureEvaluationType做key value:评估项数值
     */
    private List<Map<Long, String>> evaluationItemAndResultList;
}
