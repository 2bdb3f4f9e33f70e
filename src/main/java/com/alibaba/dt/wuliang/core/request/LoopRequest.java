/*
 * Adds no fields, so Lombok's equals treats any two instances as equal.
 */
package com.alibaba.dt.wuliang.core.request;

import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;

import lombok.Data;

@Data
public class LoopRequest extends TaskRequest {
}
