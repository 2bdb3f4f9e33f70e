/*
 * Creates the RegionalConfigService implementation for a given context.
 */
package com.aliyun.alsario.nuwa.client.regional;

public class RegionalConfigServiceFactory {
    public static RegionalConfigService newRegionalConfigService(RegionalConfigService.Context ctx) {
        return new RegionalConfigServiceImpl(ctx);
    }
}
