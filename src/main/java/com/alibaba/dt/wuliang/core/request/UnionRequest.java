/*
 * Holds union-task settings above the base task request; @Data adds accessors, and its equals and
 * hashCode by Lombok default compare only fields declared here.
 */
package com.alibaba.dt.wuliang.core.request;

import com.alibaba.dt.wuliang.common.conf.OutputInfo;
import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import lombok.Data;

import java.util.Map;

@Data
public class UnionRequest extends TaskRequest {
    /**
     * whether the result is encrypted
     */
    private Boolean isEncResult;

    /**
     * send data location
     */
    private SetLocation unShuffleSet;

    /**
     * is final output
     */
    private Boolean isFinalOutput;

    /**
     * protocol type
     */
    private ProtocolType protocolType;

    /**
     * method name
     */
    private String methodName;

    private Spec spec;

    /**
     * Maps string keys to OutputInfo entries and stays null until its setter is called.
     */
    private Map<String, OutputInfo> outputMapping;
}
