/*
 * Holds the client's tunables as static finals, each read once from NuwaConfigManager by property
 * key, with a built-in default when the key is missing. Because the values are fixed when this
 * class is first initialized, a later NuwaConfigManager.put does not change them; overrides must
 * sit in the properties file or be put before anything touches Constants. Each field's key is the
 * string passed to getInt or getString, which is what to search for when tracing where a setting
 * comes from.
 */
package com.aliyun.alsario.nuwa.client.common;

public class Constants {
    //  注册超时时间从NuwaResolver向Nuwa注册接口的超时时间（超时时间可配置）
    public static final int    NUWA_CLIENT_REGIST_TIMEOUT                             = NuwaConfigManager.getInt("nuwa_client_RegisterTimeout",
                                                                                                                 1000);

    //RPC会话的超时时间
    public static final int    NUWA_CLIENT_SESSION_TIMEOUT                            = NuwaConfigManager.getInt("nuwa_client_RpcTimeout",
                                                                                                                 30 * 1000);
    /**
     * Second session timeout, used for the resolver, read from its own key with a default of 10 *
     * 1000, a third of the client session default.
     */
    public static final int    NUWA_RESOLVER_SESSION_TIMEOUT                          = NuwaConfigManager.getInt("nuwa_client_RpcTimeout2",
                                                                                                                 10 * 1000);
    //Session断开，重连的超时时间
    public static final int    NUWA_CLIENT_RECONNECT_TIMEOUT                          = NuwaConfigManager.getInt("nuwa_client_ReconnectTimeout",
                                                                                                                 3 * 1000);
    /**
     * Lower bound on the interval between ZK renewals; key nuwa_client_MinIntervalForRenewZK,
     * default 100.
     */
    public static final int    NUWA_CLIENT_MIN_INTERVAL_FOR_RENEW_ZK                  = NuwaConfigManager.getInt("nuwa_client_MinIntervalForRenewZK",
                                                                                                                 100);
    /**
     * RPC timeout for renewing ZK, kept separate from the session timeouts above; default 1000.
     */
    public static final int    NUWA_CLIENT_RPC_TIMEOUT_FOR_RENEW_ZK                   = NuwaConfigManager.getInt("nuwa_client_RpcTimeoutForRenewZK",
                                                                                                                 1000);
    /**
     * Recreate-delay delta read from nuwa_client_DeltaForRecreateDelay, default 2000.
     */
    public static final int    NUWA_CLIENT_DELTA_FOR_RECREAT_EDELAY                   = NuwaConfigManager.getInt("nuwa_client_DeltaForRecreateDelay",
                                                                                                                 2000);
    //路由信息文件指定路径，可从配置中覆盖
    public static final String NUWA_CLUSTER_INFO_PATH                                 = NuwaConfigManager.getString("nuwa_cluster_Info",
        "/alsario/conf/conftables/nuwa/tag.json");
    
    /**
     * Path of the client's JSON config file; like the cluster info path above it can be replaced
     * through its key.
     */
    public static final String NUWA_CLIENT_CONFIG_FILE_PATH                           = NuwaConfigManager.getString("nuwa_client_ConfigFile",
        "/alsario/conf/conffiles/nuwa/client/nuwa_config.json");
    
    /**
     * Config directory, empty unless nuwa_client_ConfigDirectory is set.
     */
    public static final String NUWA_CLIENT_CONFIG_DIR                           = NuwaConfigManager.getString("nuwa_client_ConfigDirectory",
        "");
    //ClientZk Session创建延迟触发的时间
    public static final int    NUWA_CLIENTZK_SESSION_CALLBACK_DELAY_TRIGGER_TIME      = NuwaConfigManager.getInt("nuwa_clientZk_SessionCallbackDelayTriggerTime",
                                                                                                                 9 * 1000);

    /**
     * HTTP proxy DNS name, empty unless nuwa_client_HttpProxyDNS is set.
     */
    public static final String NUWA_CLIENT_HTTPPROXY_DNS                              = NuwaConfigManager.getString("nuwa_client_HttpProxyDNS",
                                                                                                                 "");

    // regional coordinator
    public static final String NUWA_CLIENT_REGIONAL_DNS                               = NuwaConfigManager.getString("nuwa_client_RegionalCoordinatorDNS",
                                                                                                                 "");
    /**
     * Key id for the regional coordinator, read like the DNS, secret key and domain around it from
     * the nuwa_client_RegionalCoordinator keys, so all of them are set in the same properties
     * file.
     */
    public static final String NUWA_CLIENT_REGIONAL_KEYID                             = NuwaConfigManager.getString("nuwa_client_RegionalCoordinatorKeyId",
        "YOUR_KEY_ID");
    public static final String NUWA_CLIENT_REGIONAL_SECRETKEY                         = NuwaConfigManager.getString("nuwa_client_RegionalCoordinatorSecretKey",
        "YOUR_SECRET_KEY");
    /**
     * Domain for the regional coordinator; key nuwa_client_RegionalCoordinatorDomain.
     */
    public static final String NUWA_CLIENT_REGIONAL_DOMAIN                            = NuwaConfigManager.getString("nuwa_client_RegionalCoordinatorDomain",
        "nuwa_config_json");

    /**
     * Path of the Nuwa config file, separate from the client's JSON config in
     * NUWA_CLIENT_CONFIG_FILE_PATH.
     */
    public static final String NUWA_CLIENT_NUWA_CONFIG_FILE                                  = NuwaConfigManager.getString("nuwa_client_NuwaConfigFile",
        "/alsario/nuwa/nuwa.cfg");
}
