/*
 * Holds a task's Kubernetes service list, temporary data directory, split count and image pull
 * policy.
 */
package com.alibaba.dt.wuliang.core.request;

import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.core.engine.k8s.entity.K8SService;

import lombok.Data;

import java.util.List;

/**
 * Lombok's generated equals and hashCode compare only the fields declared here, not inherited
 * ones.
 */
@Data
public class K8SServiceJobRequest extends TaskRequest {

    private String apiId;

    /**
     * k8s service list
     */
    private List<K8SService> serviceList;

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
