/*
 * Describes one data set as a Swagger-documented transfer object: its identity and owner, input
 * and output tables with partitions and columns, usage and role codes, a filter and a pre-import
 * statement, and the FL label and feature columns. Lombok @Data generates getters, setters,
 * equals, hashCode and toString from these fields.
 */
package com.alibaba.dt.wuliang.api.dto.job;

import com.alibaba.dt.wuliang.common.conf.FlFeatureColumnProperties;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import java.util.List;

@Data
@ApiModel(value = "TrustMlDataSetDto", description = "数据集")
public class DataSetDto {
    @ApiModelProperty(value = "数据Id")
    private Long dataSetId;
    @ApiModelProperty(value = "数据名称")
    private String dataSetName;
    // 数据Owner
    @ApiModelProperty(value = "数据Owner")
    private String dataOwnerName;
    @ApiModelProperty(value = "数据Owner Id")
    private Long dataOwnerId;
    @ApiModelProperty(value = "输入表分区，用,号分割")
    private String inputDs;
    @ApiModelProperty(value = "输出数据Id")
    private Long outputDataSetId;
    @ApiModelProperty(value = "结果表Name")
    private String outputName;
    @ApiModelProperty(value = "输出字段")
    private List<Column> outputColumns;
    @ApiModelProperty(value = "输入字段")
    private List<Column> inputColumns;
    @ApiModelProperty(value = "结果表分区")
    private String outputDs;
    /**
     * A raw Integer, so nothing here restricts it to 1, 2 or 4.
     */
    @ApiModelProperty(value = "数据用途：训练1，验证2，预测4")
    private Integer dataSetUsage;
    /**
     * Holds the bare code rather than a DataSetRole value, so no check is made here.
     */
    @ApiModelProperty(value = "数据角色。对应DataSetRole定义 (使用方1，加持方2)")
    private Integer dataRole;
    @ApiModelProperty(value = "过滤条件")
    private String filterStr;
    @ApiModelProperty(value = "导入前语句")
    private String preSql;
    @ApiModelProperty(value = "数据Id")
    private Integer order;

    /**
     * Plain column names, unlike inputColumns and outputColumns, which hold Column objects.
     */
    @ApiModelProperty(value = "碰撞字段")
    private List<String> columns;
    @ApiModelProperty(value = "FL Label字段")
    private String flLabelColumn;
    @ApiModelProperty(value = "FL Feature字段")
    private List<FlFeatureColumnProperties> flFeatureColumns;
}
