/*
 * Task request with a source project, a connection and a paas flag.
 */
package com.alibaba.dt.wuliang.core.request;

import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;

import lombok.Data;

@Data
public class LoadRequest extends TaskRequest {

    private String sourceProject;

    private Connection connection;

    /**
     * Boxed, so an unset value stays null rather than false.
     */
    private Boolean paas;
}
