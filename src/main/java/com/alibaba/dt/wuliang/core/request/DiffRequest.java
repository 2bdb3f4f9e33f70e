/*
 * Task request for a diff job that chooses a protocol and method name, with encryption and shuffle
 * flags and a spec.
 */
package com.alibaba.dt.wuliang.core.request;

import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;

import lombok.Data;

@Data
public class DiffRequest extends TaskRequest {
    // 结果是否加密
    private Boolean isEncResult;
    private Boolean isShuffle;

    private ProtocolType protocolType;
    private String methodName;

    private Spec spec;
}
