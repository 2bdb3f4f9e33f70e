/*
 * Pairs an SQL task with an authorization task so both travel together as one message.
 */
package com.alibaba.dt.adex.secbi.dto;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class PidTaskMessage {
    /**
     * SQL详细任务
     */
    private OdpsSqlTaskMessage sqlTask;
    /**
     * 授权任务
     */
    private OdpsApplyTaskMessage applyTask;
}
