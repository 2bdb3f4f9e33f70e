/*
 * Holds one run's identity (an id and a token), its log, an attached task object and a mutable
 * status, all exposed through the Instance interface. Only the task and the status can change
 * after construction.
 */
package com.alibaba.dt.wuliang.core.instance.impl;

import com.alibaba.dt.wuliang.common.entity.transport.log.Instance;
import com.alibaba.dt.wuliang.common.entity.transport.log.InstanceStatus;
import com.alibaba.dt.wuliang.common.entity.transport.log.Log;

public class DataSyncInstance implements Instance {

    private Long instanceId;

    /**
     * token
     * */
    private String instanceToken;

    /**
     * Untyped and null until setTask is called.
     */
    private Object task;

    private Log log;

    /**
     * Null until setStatus is first called, so toString prints status='null' for a fresh instance.
     */
    private InstanceStatus status;

    public DataSyncInstance(Long instanceId, String instanceToken, Log log) {
        this.instanceId = instanceId;
        this.instanceToken = instanceToken;
        this.log = log;
    }

    @Override
    public void setTask(Object task) {
        this.task = task;
    }

    @Override
    public Object getTask() {
        return task;
    }

    @Override
    public Long getInstanceId() {
        return instanceId;
    }

    @Override
    public String getInstanceToken() {
        return instanceToken;
    }

    @Override
    public Log getLog() {
        return log;
    }

    @Override
    public InstanceStatus getStatus() {
        return status;
    }

    @Override
    public void setStatus(InstanceStatus status) {
        this.status = status;
    }

    /**
     * The token is printed verbatim alongside the id and status, and the text ends with a newline.
     */
    @Override
    public String toString() {
        return "DataSyncInstance{" +
               "instanceId='" + instanceId + '\'' +
               ", instanceToken='" + instanceToken + '\'' +
               ", status='" + status + '\'' +
               '}' + '\n';
    }
}
