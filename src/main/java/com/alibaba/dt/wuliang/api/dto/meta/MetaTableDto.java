/*
 * Holds one table's metadata as a plain data object: its ID, timestamps, name and comment, the
 * data source it belongs to and that source's type, project, schema and table names, owner,
 * schedule and table type codes, OSS path, and the lsccTableId and csccTableId values. Swagger
 * annotations describe each field for the API docs.
 */
package com.alibaba.dt.wuliang.api.dto.meta;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.Date;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, so adding or
 * removing a field changes equality and the string output.
 */
@Data
@ApiModel(value = "MetaTableDto",description = "元数据-表")
public class MetaTableDto {
    @ApiModelProperty("ID")
    private Long id;

    @ApiModelProperty("创建时间")
    private Date gmtCreate;

    @ApiModelProperty("最后修改时间")
    private Date gmtModified;

    @ApiModelProperty("最后同步时间，如果没有同步，该字段为空")
    private Date lastSyncTime;

    @ApiModelProperty("数据名称")
    private String name;

    @ApiModelProperty("源数据ID")
    private Long dataSourceId;

    @ApiModelProperty("源数据名称")
    private String dataSourceName;

    @ApiModelProperty("源数据类型")
    private Integer dataSourceTypeId;

    @ApiModelProperty("源数据类型名称")
    private String dataSourceTypeName;

    @ApiModelProperty("项目名称")
    private String prj;

    @ApiModelProperty("schema")
    private String schema;

    @ApiModelProperty("表名称")
    private String tab;

    @ApiModelProperty("注释")
    private String comment;

    @ApiModelProperty("负责人ID")
    private Long ownerId;

    @ApiModelProperty("负责人名称")
    private String ownerName;

    @ApiModelProperty("LSCC的表ID")
    private Long lsccTableId;

    @ApiModelProperty("调度类型")
    private Integer scheduleType;

    @ApiModelProperty("表类型")
    private Integer srcType;

    @ApiModelProperty("oss路径")
    private String ossPath;

    @ApiModelProperty("CSCC表ID")
    private Long csccTableId;

}
