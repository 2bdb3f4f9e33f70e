/*
 * Pulls a cluster's config file from the regional Nuwa service and formats it for the shared
 * refresh flow in RestfulConfigGenerator. When enabled, a constructor fills a
 * RegionalConfigService context from the optional RegionalConfiguration or from Constants, then
 * creates the service through RegionalConfigServiceFactory. downloadAndSerialize reads
 * "/nuwa/conf/proxy/nuwa.<cluster>.json" and passes the whole parsed object to the ConfigFormater.
 * validate accepts an update only when its version number is higher than the current file's.
 */
package com.aliyun.alsario.nuwa.client.regional;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alsario.nuwa.client.common.Constants;
import com.aliyun.alsario.nuwa.common.exception.FileNotExistException;
import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;
import com.aliyun.alsario.nuwa.common.util.EncryptUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegionalRestfulConfigGenerator extends RestfulConfigGenerator {

    private static final Logger logger = LoggerFactory.getLogger(RegionalRestfulConfigGenerator.class);

    private ConfigFormater configFormater;

    private RegionalConfigService.Context regionalConfigServiceCtx;

    private RegionalConfigService regionalConfigService;

    /**
     * Passes no configuration, so the address and credentials all come from the constants.
     */
    public RegionalRestfulConfigGenerator(
            String localcluster,
            String nuwaConfigFilePath,
            boolean enabled,
            ConfigFormater configFormater
    ) {
        super(localcluster, nuwaConfigFilePath, enabled);
        this.configFormater = configFormater;
        if (enabled) {
            initializeRestfulConfig(null);
        }
    }

    public RegionalRestfulConfigGenerator(
            String localcluster,
            String nuwaConfigFilePath,
            boolean enabled,
            ConfigFormater configFormater,
            RegionalConfiguration config
    ) {
        super(localcluster, nuwaConfigFilePath, enabled);
        this.configFormater = configFormater;
        if (enabled) {
            initializeRestfulConfig(config);
        }
    }

    /**
     * The context must be filled before the service is created, because RegionalConfigServiceImpl
     * reads address and credentials once in its constructor.
     */
    private void initializeRestfulConfig(RegionalConfiguration config) {
        initalizeRegionalConfigServiceCtx(config);
        regionalConfigService = RegionalConfigServiceFactory.newRegionalConfigService(regionalConfigServiceCtx);
    }

    /**
     * Each null field of config falls back separately, so a config with only dns set still uses
     * the credential constants, transformed by decrytString. The domain always comes from
     * Constants.
     */
    private void initalizeRegionalConfigServiceCtx(RegionalConfiguration config) {
        regionalConfigServiceCtx = new RegionalConfigService.Context();
        if (config == null) {
            regionalConfigServiceCtx.setDnsAddr(Constants.NUWA_CLIENT_REGIONAL_DNS);
            regionalConfigServiceCtx.setKeyId(decrytString(Constants.NUWA_CLIENT_REGIONAL_KEYID));
            regionalConfigServiceCtx.setSecretKey(decrytString(Constants.NUWA_CLIENT_REGIONAL_SECRETKEY));
        } else {
            regionalConfigServiceCtx.setDnsAddr(
                    config.getDns() == null ? Constants.NUWA_CLIENT_REGIONAL_DNS : config.getDns()
            );
            regionalConfigServiceCtx.setKeyId(
                    config.getKeyId() == null ? decrytString(Constants.NUWA_CLIENT_REGIONAL_KEYID) : config.getKeyId()
            );
            regionalConfigServiceCtx.setSecretKey(
                    config.getSecretKey() == null ? decrytString(Constants.NUWA_CLIENT_REGIONAL_SECRETKEY) : config.getSecretKey()
            );
        }

        regionalConfigServiceCtx.setDomain(Constants.NUWA_CLIENT_REGIONAL_DOMAIN);
    }

    @Override
    protected String downloadAndSerialize()
            throws ParameterInvalidException {

        String content = null;
        // The path is built from the local cluster name. A missing file is reported the same way
        // as an empty one.
        try {
            content = regionalConfigService.readFile("/nuwa/conf/proxy/nuwa." +
                                                     localcluster + ".json", 1000);
        } catch (FileNotExistException e) {
            throw new ParameterInvalidException("config from proxy is empty");
        }

        if (content.isEmpty()) {
            throw new ParameterInvalidException("config from proxy is empty");
        }
        JSONObject jsonMap = null;
        try {
            jsonMap = JSONObject.parseObject(content);
        }
        catch (JSONException e) {
            logger.warn("download from regional parse error:{}, content = {}", e.getMessage(), content);
            throw new ParameterInvalidException("parse nuwa config failed");
        }

        // Unlike the proxy variant, the whole document is formatted, with no envelope or Code
        // check.
        return configFormater.serialize(jsonMap);
    }

    /**
     * from is the current file text and to is the candidate. An empty or null current file accepts
     * the update, and an empty or null update is refused. Otherwise the candidate must carry a
     * version above the current one, which counts as 1 when absent. For example, a current file
     * without a version and an update at version 2 passes, while versions 3 and 3 are ignored.
     */
    @Override
    protected boolean validate(String from, String to)
            throws ParameterInvalidException {

        JSONObject cfgJsonMap = null;
        JSONObject updateCfgJsonMap = null;
        try {
            cfgJsonMap = JSONObject.parseObject(from);
            updateCfgJsonMap = JSONObject.parseObject(to);
        }
        catch (JSONException e) {
            logger.warn("parse config failed, from = {}, to = {}", from , to);
            throw new ParameterInvalidException("parse config failed: {} " + e.getMessage());
        }

        if (cfgJsonMap == null || cfgJsonMap.isEmpty()) {
            logger.warn("Nothing in nuwa file, from = {}, to = {}", from , to);
            return true;
        }

        if (updateCfgJsonMap == null || updateCfgJsonMap.isEmpty()) {
            logger.warn("Nothing in nuwa file, from = {}, to = {}", from , to);
            return false;
        }

        int currentVersion = cfgJsonMap.containsKey("version") ?
                    cfgJsonMap.getIntValue("version") : 1;

        // A candidate without a version throws instead of simply returning false.
        if (!updateCfgJsonMap.containsKey("version")) {
            throw new ParameterInvalidException("Cannot find the version item from the updated nuwa.cfg");
        }
        else {
            int updateVersion = updateCfgJsonMap.getIntValue("version");
            if (updateVersion > currentVersion) {
                logger.warn("Pass the version check, current = {}, updated = {}", currentVersion, updateVersion);
                return true;
            }
            else {
                logger.debug("Ignore the update for the nuwa.cfg version error, current = {}, updated = {}", currentVersion, updateVersion);
                return false;
            }
        }
    }

    /**
     * Transforms an encoded constant in three steps: it rotates the characters right by one so the
     * last moves to the front, Base64-decodes the result, then reverses the decoded string. For
     * "abc", the rotation gives "cab". The input must be non-empty, since charAt(len - 1) fails on
     * an empty string.
     */
    private String decrytString(String encoded) {
        int len = encoded.length();
        char lastOne = encoded.charAt(len - 1);
        char[] from = encoded.toCharArray();
        for (int i = len - 1; i > 0; i--) {
            from[i] = from[i - 1];
        }
        from[0] = lastOne;
        String decode = EncryptUtil.base64Decode(new String(from));
        from = decode.toCharArray();
        len = from.length;

        // Swaps pairs from both ends toward the middle; with an odd length, the middle character
        // stays in place.
        for (int i = 0; i < len / 2; i++) {
            char tmp = from[i];
            from[i] = from[len - 1 - i];
            from[len - 1 - i] = tmp;
        }

        return new String(from);
    }
}
