/*
 * Static factory that returns NuwaClientImpl behind the NuwaClient interface, built from defaults,
 * a config file path or a RegionalConfiguration; only the regional overload checks its argument
 * before construction.
 */
package com.aliyun.alsario.nuwa.client;

import com.aliyun.alsario.nuwa.client.meta.NuwaClientImpl;
import com.aliyun.alsario.nuwa.client.regional.RegionalConfiguration;
import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;

/**
 * 基于Nuwa的服务:提供对MetaServer的访问客户端
 * 
 *
 */
public class NuwaClientFactory {

    public static NuwaClient newNuwaClient() {
        return new NuwaClientImpl();
    }

    public static NuwaClient newNuwaClient(String configPath) throws ParameterInvalidException {
        return new NuwaClientImpl(configPath);
    }

    public static NuwaClient newNuwaClient(RegionalConfiguration regionalCfg) throws ParameterInvalidException {
        // Rejects a null configuration, or one whose centralized cluster or DNS is null or empty;
        // an empty DNS, for example, fails here before any client is built.
        if (regionalCfg == null || regionalCfg.getCentralizedCluster() == null
            || regionalCfg.getCentralizedCluster().isEmpty() || regionalCfg.getDns() == null
            || regionalCfg.getDns().isEmpty()) {
            throw new ParameterInvalidException("RegionalConfiguration is invalid");
        }
        return new NuwaClientImpl(regionalCfg);
    }
}
