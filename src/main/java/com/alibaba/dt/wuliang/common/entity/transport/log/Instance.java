/*
 * Read-write view of a task instance: id, token, a Log for messages, a mutable InstanceStatus, and
 * an untyped task object attached via setTask.
 */
package com.alibaba.dt.wuliang.common.entity.transport.log;

public interface Instance {

    public Long getInstanceId();

    public String getInstanceToken();

    public Log getLog();

    public InstanceStatus getStatus();

    public void setStatus(InstanceStatus status);

    public void setTask(Object task);

    public Object getTask();

}
