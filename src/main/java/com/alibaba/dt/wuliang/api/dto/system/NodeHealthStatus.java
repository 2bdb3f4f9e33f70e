/*
 * Health report for one node, holding a member id, a free-text status and the time of its last
 * report, with accessors generated by Lombok.
 */
package com.alibaba.dt.wuliang.api.dto.system;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@ApiModel(value = "NodeHealthStatus", description = "LSCC健康状态")
@Data
public class NodeHealthStatus {

    /**
     * cscc成员id
     */
    @ApiModelProperty(value = "cscc成员id")
    private Long memberId;

    /**
     * 当前节点健康状态
     */
    @ApiModelProperty(value = "当前节点健康状态")
    private String healthStatus;

    /**
     * 上一次汇报时间
     */
    @ApiModelProperty(value = "上一次汇报时间")
    private Long lastReportTime;

    /**
     * Every field starts null until a setter fills it.
     */
    public NodeHealthStatus() {
    }


}
