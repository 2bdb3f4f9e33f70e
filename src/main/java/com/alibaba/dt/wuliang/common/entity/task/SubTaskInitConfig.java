/*
 * Carries what a sub-task needs at start-up: job and instance ids, the task tree, protocol specs
 * keyed by ProtocolType, data and output connections, engine, runtime and transport settings, the
 * input split and the service role. Lombok generates the accessors, equals, hashCode and toString
 * from every field, so adding a field changes equality and the string output.
 */
package com.alibaba.dt.wuliang.common.entity.task;

import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.transport.TransportConfig;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.common.enums.ServiceRole;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.List;
import java.util.Map;

@Data
@EqualsAndHashCode
@ToString
public class SubTaskInitConfig {

    private Long ssJobId;
    private Long sdfJobId;
    private SubTaskTree subTaskTree;
    private Map<ProtocolType, Spec> specs;
    private String taskName;
    private List<Connection> connections;
    private Connection outputConnection;
    private EngineConfig engineConfig;
    private SubTaskRuntimeConfig subTaskRuntimeConfig;
    private Long instanceId;
    private TransportConfig transportConfig;

    private InputSplit inputSplit;

    private ServiceRole serviceRole;
    /**
     * Boxed, so it can be null as well as true or false.
     */
    private Boolean online;

}
