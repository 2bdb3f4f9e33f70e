/*
 * Holds a sub-task type and a container, plus a service port built once in the constructor, and
 * builds a service name from the type and an api id.
 */
package com.alibaba.dt.wuliang.core.engine.k8s.entity;

import com.alibaba.dt.wuliang.common.Constants;
import com.alibaba.dt.wuliang.common.enums.SubTaskType;

import io.kubernetes.client.custom.IntOrString;
import io.kubernetes.client.openapi.models.V1Container;
import io.kubernetes.client.openapi.models.V1ServicePort;
import io.kubernetes.client.openapi.models.V1ServicePortBuilder;
import lombok.Data;

@Data
public class K8SService {

    SubTaskType subTaskType;

    V1Container container;

    V1ServicePort servicePort;

    public K8SService(SubTaskType subTaskType, V1Container container) {
        this.subTaskType = subTaskType;
        this.container = container;
        // Port and target port use the same constant, so the service forwards to that same port
        // number on the container.
        this.servicePort = new V1ServicePortBuilder().withPort(Constants.K8S_FUNCTION_SERVICE_PORT)
                .withTargetPort(new IntOrString(Constants.K8S_FUNCTION_SERVICE_PORT)).build();
    }

    public String getServiceName(String apiId) {
        // The type is rendered through its toString; for example a type rendering as T and api id
        // abc give "T_abc".
        return String.format("%s_%s", subTaskType, apiId);
    }

    public static void main(String[] args) {
        IntOrString max = new IntOrString(Constants.K8S_FUNCTION_SERVICE_PORT);
        K8SService k8SService = new K8SService(SubTaskType.FL_PREDICT, null);
        k8SService.getServiceName("abc");
    }
}
