/*
 * Training settings layered on the fields inherited from FlBaseConfig. Lombok @Data generates the
 * accessors; its equals and hashCode compare only the fields declared here, not the inherited
 * ones.
 */
package com.alibaba.dt.wuliang.common.conf;

import lombok.Data;

import java.util.List;

@Data
public class FlTrainConfig extends FlBaseConfig {

    /**
     * Every field here is a reference type, so each stays null until it is set.
     */
    private List<String> trainingModelVersion;

    private List<String> trainingModelVersionName;

    /**
     * 表示参与方输入样本的划分比例
     */
    private Integer trainingSetProportion;

    /**
     * 表示随机性的控制参数
     */
    private Integer randomSeed;

    /**
     * 训练round数
     */
    private Integer algRound;

    /**
     * 算法类型ID
     */
    private Long algTypeId;

    /**
     * 算法类型名称
     */
    private String algTypeName;

    /**
     * 算法ID
     */
    private Long algId;

    /**
     * 算法名称
     */
    private String algName;

    private String algVersion;

    /**
     * 动态参数表
     */
    private List<FlDynamicParams> flDynamicParamsList;
}
