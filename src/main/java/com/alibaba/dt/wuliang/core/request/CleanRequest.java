/*
 * Task request that carries a list of custom paths for cleaning.
 */
package com.alibaba.dt.wuliang.core.request;

import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;

import java.util.List;

import lombok.Data;

@Data
public class CleanRequest extends TaskRequest {
    List<String> customCleanPath;
}
