/*
 * Read-only view of a node: its service and protocol roles, name, transport and engine settings,
 * connections, local configs, PsiPreCacheConfig and SubTaskRuntimeConfig. Only getters are
 * declared, so implementations decide how the values are stored or computed.
 */
package com.alibaba.dt.wuliang.common.conf;

import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskRuntimeConfig;
import com.alibaba.dt.wuliang.common.entity.transport.TransportConfig;
import com.alibaba.dt.wuliang.common.enums.ProtocolRole;
import com.alibaba.dt.wuliang.common.enums.ServiceRole;

import java.util.List;

public interface Node {
    ServiceRole getServiceRole();
    String getName();
    TransportConfig getTransportConfig();
    ProtocolRole getProtocolRole();
    List<Connection> getConnections();
    EngineConfig getEngineConfig();
    List<LocalConfig> getLocalConfigs();
    PsiPreCacheConfig getPsiPreCacheConfig();

    SubTaskRuntimeConfig getSubTaskRuntimeConfig();
}
