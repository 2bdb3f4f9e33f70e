/*
 * Engine settings for a project, endpoint, access id and key. The constructor fixes the inherited
 * cluster mode to ODPS.
 */
package com.alibaba.dt.wuliang.common.entity.engine;

import com.alibaba.dt.wuliang.common.enums.ClusterMode;

/**
 * 计算服务引擎配置
 */
public class OdpsEngineConfig extends EngineConfig {
    private String project;
    private String endpoint;
    private String accessId;
    private String accessKey;

    public OdpsEngineConfig() {
        // The mode is set on the inherited field before any setter runs, so a fresh instance
        // already reports ODPS.
        this.clusterMode = ClusterMode.ODPS;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getAccessId() {
        return accessId;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String toString() {
        // The access key is left out, as are the cluster mode and any EngineConfig fields.
        return "OdpsEngineConfig(project=" + project + ", endpoint=" + endpoint + ", accessId=" + accessId + ")";
    }
}
