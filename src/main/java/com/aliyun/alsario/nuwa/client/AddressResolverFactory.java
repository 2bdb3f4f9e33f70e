/*
 * Static factory that hides AddressResolverImpl behind the AddressResolver interface and picks the
 * constructor by argument: a config file path, a RegionalConfiguration, or none at all.
 */
package com.aliyun.alsario.nuwa.client;

import com.aliyun.alsario.nuwa.client.naming.AddressResolverImpl;
import com.aliyun.alsario.nuwa.client.regional.RegionalConfiguration;

/**
 * 地址解析器工厂类
 *
 */
public class AddressResolverFactory {
    public static AddressResolver newAddressResolver(String configPath) {
        return new AddressResolverImpl(configPath);
    }

    public static AddressResolver newAddressResolver() {
        return new AddressResolverImpl();
    }

    public static AddressResolver newAddressResolver(RegionalConfiguration regionalCfg) {
        return new AddressResolverImpl(regionalCfg);
    }
}
