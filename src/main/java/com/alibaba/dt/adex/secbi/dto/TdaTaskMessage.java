/*
 * Bundles one SQL task message and one apply task message, built through Lombok.
 */
package com.alibaba.dt.adex.secbi.dto;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class TdaTaskMessage {

    /**
     * sql
     */
    private OdpsSqlTaskMessage sqlTask;

    /**
     * apply
     */
    private OdpsApplyTaskMessage applyTask;


}
