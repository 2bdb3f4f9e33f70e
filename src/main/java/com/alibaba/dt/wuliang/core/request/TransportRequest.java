/*
 * Carries transport-task settings on top of the base task request; @Data generates accessors,
 * equals, hashCode and toString.
 */
package com.alibaba.dt.wuliang.core.request;

import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.common.entity.transport.TransportConfig;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import lombok.Data;

import java.util.List;

@Data
public class TransportRequest extends TaskRequest {
    /**
     * input output path
     */
    private TransportConfig transportConfig;
    /**
     * protocol type
     */
    private ProtocolType protocolType;
    private List<String> appendColumns;
    /**
     * encryptAppend
     */
    private Boolean encryptAppends;
    protected Spec spec;
    /**
     * need to transport splitting files, upsi result.
     */
    private Boolean isSplitReceivedFile;
}
