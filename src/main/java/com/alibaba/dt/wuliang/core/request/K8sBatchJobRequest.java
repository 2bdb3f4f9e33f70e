package com.alibaba.dt.wuliang.core.request;

import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;

import io.kubernetes.client.openapi.models.V1Container;

import lombok.Data;

import java.util.List;

/**
 * Lombok accessors cover only these fields, and the equality it generates leaves out inherited
 * TaskRequest state.
 */
@Data
public class K8sBatchJobRequest extends TaskRequest {

    /**
     * k8s container list
     */
    private List<V1Container> containerList;

    /**
     * k8s job name
     */
    private String k8sJobName;

    /**
     * temporary data dir
     */
    private String tmpDataDir;

    /**
     * split count
     */
    private Integer splitCount;

    /**
     * image pull policy
     */
    private String imagePullPolicy;
}
