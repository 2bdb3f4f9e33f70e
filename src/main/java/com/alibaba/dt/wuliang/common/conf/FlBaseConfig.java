/*
 * Mutable configuration bean holding partition and feature layout, host and slave feature counts,
 * the training model, the input data sets, and the processing configs together with the order of
 * processing steps. Lombok @Data generates its accessors, equals, hashCode and toString.
 */
package com.alibaba.dt.wuliang.common.conf;

import com.alibaba.dt.wuliang.common.enums.FlDataProcessEnum;
import lombok.Data;

import java.util.List;

@Data
public class FlBaseConfig {
    /**
     *  分区类型
     */
    private Integer partitionType;

    private Integer featureDistribution;
    private Integer featureFormat;
    private Integer hostFeatureNum;
    private Integer slaveFeatureNum;

    private Long trainingModelId;
    private String trainingModelName;

    private List<FlDataSet> flDataSetList;
    // 数据处理的配置信息
    private List<FlDataProcessConfig> flDataProcessConfigList;
    // 数据处理流程的编排
    private List<FlDataProcessEnum> flDataProcessTypeOrder;


    private String extCurrDataSetRole;

    private String extOperation;


}
