package com.alibaba.dt.wuliang.common.conf;

import java.util.List;

import lombok.Data;

/**
 * 数据集定义描述
 */
@Data
public class FlDataSet {

    /**
     * 数据集id
     */
    private Long dataSetId;

    /**
     * 数据集名称
     */
    private String dataSetName;

    /**
     * 数据集使用方式
     */
    private Integer dataSetUsage;

    /**
     * 数据集所属方名称
     */
    private String dataOwnerName;

    /**
     * 数据集所属方id
     */
    private Long dataOwnerId;

    /**
     * 训练中数据集的角色
     */
    private Integer dataRole;

    /**
     * 主键列名
     */
    private String column;

    /**
     * 标签列名
     */
    private String flLabelColumn;

    /**
     * 特征列列表
     */
    private List<FlFeatureColumnProperties> flFeatureColumns;
}
