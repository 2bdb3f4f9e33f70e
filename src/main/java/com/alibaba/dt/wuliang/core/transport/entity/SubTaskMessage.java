/*
 * Bundles a sub-task's context with its local and remote locations. TransportClient rewrites the
 * remote uri and then serializes the whole object with Gson as the body of a SUB_TASK message.
 */
package com.alibaba.dt.wuliang.core.transport.entity;

import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;

import lombok.Data;

@Data
public class SubTaskMessage {
    SubTaskContext subTaskContext;
    SetLocation localLocation;
    SetLocation remoteLocation;
    /**
     * Boxed, so the four-argument constructor can leave it null, while the three-argument one sets
     * it to true.
     */
    Boolean isSplitReceivedFile;

    public SubTaskMessage(SubTaskContext context, SetLocation local, SetLocation remote) {
        this.subTaskContext = context;
        this.localLocation = local;
        this.remoteLocation = remote;
        this.isSplitReceivedFile = true;
    }

    public SubTaskMessage(SubTaskContext context, SetLocation local, SetLocation remote, Boolean isSplitReceivedFile) {
        this.subTaskContext = context;
        this.localLocation = local;
        this.remoteLocation = remote;
        this.isSplitReceivedFile = isSplitReceivedFile;
    }

    public SubTaskContext getSubTaskContext() {
        return subTaskContext;
    }

    public SetLocation getLocalLocation() {
        return localLocation;
    }

    public SetLocation getRemoteLocation() {
        return remoteLocation;
    }

    public Boolean getIsSplitReceivedFile() {
        return isSplitReceivedFile;
    }
}
