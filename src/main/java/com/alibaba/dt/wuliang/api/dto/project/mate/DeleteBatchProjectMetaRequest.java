/*
 * Asks to delete several data tables of one project, holding the table ids both as a list and as a
 * string.
 */
package com.alibaba.dt.wuliang.api.dto.project.mate;

import com.alibaba.dt.wuliang.api.dto.job.CommonRequest;
import com.aliyun.amp.plugin.annotation.AmpIgnore;
import com.aliyun.amp.plugin.annotation.AmpParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import java.util.List;

/**
 * 批量删除无量数据 request
 *
 */
@Data
@ApiModel(value = "DeleteBatchProjectMetaRequest",description = "批量删除项目数据")
public class DeleteBatchProjectMetaRequest extends CommonRequest{

    @ApiModelProperty("项目ID")
    Long projectId;
    /**
     * 数据表
     */
    @ApiModelProperty("数据ID")
    @AmpIgnore
    List<Long> tableIdList;

    /**
     * The string, not the AmpIgnore-marked list, maps to the repeat-list TableIdList parameter,
     * which is typed as a list of Long.
     */
    @ApiModelProperty("数据ID")
    @AmpParam(name = "TableIdList", className = "java.util.List<java.lang.Long>", style = "repeatList")
    String tableIdListJson;

}
