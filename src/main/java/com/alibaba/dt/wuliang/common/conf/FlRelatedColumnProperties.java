package com.alibaba.dt.wuliang.common.conf;

import lombok.Data;

/**
 * 存储该列在各个数据集的统计信息
 */
@Data
public class FlRelatedColumnProperties {
    /**
     * 列名字
     */
    private String columnName;
    /**
     * 列数据类型
     */
    private String columnDataType;
    /**
     * 转换数据类型
     */
    private String transDataType;
    /**
     * 数据集id
     */
    private Long dataSetId;
    /**
     * 数据集名字
     */
    private String dataSetName;
    /**
     * 数据所有者名称
     */
    private String dataOwnerName;
    /**
     * 数据所有者ID
     */
    private Long dataOwnerId;
    /**
     * 用于标签还是特征
     */
    private Integer dataSetUsage;
}
