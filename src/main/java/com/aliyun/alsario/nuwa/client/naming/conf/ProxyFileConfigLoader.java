/*
 * Runs a background thread that keeps a ClientConfig in step with a config file. Construction
 * resolves the file path and picks a RestfulConfigGenerator, which can rewrite that file through
 * ProxyClientConfigFormater. start performs one refresh and reload on the calling thread before
 * launching the loop. run then sleeps, asks the generator to refresh, and reloads ClientConfig
 * when the file detector reports a change. shutdown ends the loop and waits for the thread to
 * finish.
 */
package com.aliyun.alsario.nuwa.client.naming.conf;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alsario.nuwa.client.common.Constants;
import com.aliyun.alsario.nuwa.client.common.NuwaConfigManager;
import com.aliyun.alsario.nuwa.client.regional.ConfigFormater;
import com.aliyun.alsario.nuwa.client.regional.ProxyRestfulConfigGenerator;
import com.aliyun.alsario.nuwa.client.regional.RegionalConfiguration;
import com.aliyun.alsario.nuwa.client.regional.RegionalRestfulConfigGenerator;
import com.aliyun.alsario.nuwa.client.regional.RestfulConfigGenerator;
import com.aliyun.alsario.nuwa.common.conf.FileChangeDetector;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyFileConfigLoader extends Thread {

	private static final Logger logger = LoggerFactory.getLogger(ProxyFileConfigLoader.class);

	private FileChangeDetector fileDetector;

	private String configFilePath;
	/**
	 * Set by shutdown and checked at the top of each loop pass.
	 */
	private boolean stopped = false;

	private ClientConfig clientConfig;

	private String centralizedCluster;
	private boolean restfulEnabled;
	private RestfulConfigGenerator generator;

	public ProxyFileConfigLoader(final String path, final ClientConfig clientConfig) {
		restfulConfigInit(path, null);
		// The detector watches the path as rewritten by restfulConfigInit, and ClientConfig is
		// given that same path so both read one file.
		this.fileDetector = new FileChangeDetector(this.configFilePath);
		this.clientConfig = clientConfig;
		this.clientConfig.setConfigFilePath(this.configFilePath);
	}

	public ProxyFileConfigLoader(final String path, final ClientConfig clientConfig, RegionalConfiguration configuration) {
		restfulConfigInit(path, configuration);
		this.fileDetector = new FileChangeDetector(this.configFilePath);
		this.clientConfig = clientConfig;
		this.clientConfig.setConfigFilePath(this.configFilePath);
	}

	/**
	 * The interrupt wakes the sleep in run; the resulting InterruptedException is logged, and the
	 * loop then exits because stopped is already true.
	 */
	public void shutdown() {
		stopped = true;
		super.interrupt();
		try {
			join();
		} catch (final InterruptedException e) {
			logger.error("join config loader interrupted {}", configFilePath);
		}
	}

	@Override
	public void start() {
		try {
			try {
				this.generator.refreshConfig();
			} catch (Exception e) {
				logger.warn("regional config generate fail ", e);
			}
			clientConfig.reload();
		} catch (final Exception e) {
			logger.error("config file load failed, will retry {}", configFilePath);
		}
		super.start();
	}

	@Override
	public void run() {
		final long interval = NuwaConfigManager.getInt("nuwa_client_LoadConfigInterval", 10000);
		while (!stopped) {
			try {
				// Sleeping comes first, so the first periodic check happens one interval after the
				// initial load in start.
				Thread.sleep(interval);
				try {
					this.generator.refreshConfig();
				} catch (Exception e) {
					logger.warn("regional config generate fail", e);
				}

				if (!fileDetector.exist())
					logger.warn("config not exist: {}", configFilePath);

				// Each exception is logged, and the loop keeps running; reload is attempted only
				// when the detector reports a change.
				if (fileDetector.detectChange()) {
					logger.warn("config change: {}", configFilePath);
					clientConfig.reload();
				}
			} catch (final InterruptedException ie) {
				logger.warn("config loader interrupted");
			} catch (final ParameterInvalidException pie) {
				logger.warn("config load parameter invalid");
			} catch (final Exception e) {
				logger.error("invalid exception", e);
			}
		}
	}

	/**
	 * Builds the file content the generator writes. It copies server and proxy and fails if either
	 * is absent. It defaults localcluster to centralizedCluster and version to 0, and drops every
	 * other key.
	 */
	private class ProxyClientConfigFormater implements ConfigFormater {
		@Override
		public String serialize(final JSONObject jsonMap) throws ParameterInvalidException {
			JSONObject resultJson = new JSONObject();
			if (!jsonMap.containsKey("server")) {
				throw new ParameterInvalidException("no server in config" + jsonMap.toJSONString());
			}
			resultJson.put("server", jsonMap.get("server"));
			if (!jsonMap.containsKey("proxy")) {
				throw new ParameterInvalidException("no proxy in config" + jsonMap.toJSONString());
			}
			resultJson.put("proxy", jsonMap.get("proxy"));

			if (!jsonMap.containsKey("localcluster")) {
				resultJson.put("localcluster", centralizedCluster);
			} else {
				resultJson.put("localcluster", jsonMap.get("localcluster"));
			}
			if (jsonMap.containsKey("version"))
				resultJson.put("version", jsonMap.get("version"));
			else
				resultJson.put("version", 0);
			return resultJson.toJSONString();
		}
	}

	/**
	 * Resolves the config path and generator. With no centralized cluster, the given path is kept
	 * and REST is disabled. Otherwise, for cluster c1, config dir /etc/nuwa and the separate flag
	 * set, the path becomes /etc/nuwa/nuwa_config.java.json.c1. With an empty dir, the path
	 * becomes path + ".c1".
	 */
	private void restfulConfigInit(String path, RegionalConfiguration configuration) {
		String fixedCentralizedClusterName;
		String fixedCLientConfigDir;

		if (configuration == null) {
			this.centralizedCluster = NuwaConfigManager.getString("nuwa_client_CentralizedCluster", "");
		} else {
			this.centralizedCluster = configuration.getCentralizedCluster();
		}
		this.configFilePath = path;

		fixedCentralizedClusterName = this.centralizedCluster;
		fixedCLientConfigDir = Constants.NUWA_CLIENT_CONFIG_DIR;

		// A non-empty config dir from the configuration overrides the default directory constant.
		if (configuration != null && configuration.getConfigDir() != null && !configuration.getConfigDir().isEmpty()) {
			fixedCLientConfigDir = configuration.getConfigDir();
		}

		if (fixedCentralizedClusterName.isEmpty()) {
			this.restfulEnabled = false;
		} else {
			String fixedCentralizedClusterFileName = "nuwa_config.java.json";

			if (NuwaConfigManager.getBoolean("nuwa_client_CentralizedClusterSeperate", true)) {
				fixedCentralizedClusterFileName = "nuwa_config.java.json." + fixedCentralizedClusterName;
			}

			if (!fixedCLientConfigDir.isEmpty()) {
				if (fixedCLientConfigDir.endsWith("/")) {
					this.configFilePath = fixedCLientConfigDir + fixedCentralizedClusterFileName;
				} else {
					this.configFilePath = fixedCLientConfigDir + "/" + fixedCentralizedClusterFileName;
				}
			} else {
				this.configFilePath = this.configFilePath + "." + fixedCentralizedClusterName;
			}

			logger.warn("Has specified the centralized cluster, proxy enabled={}, cluster={}, configDir={}, configFile={}",
					NuwaConfigManager.getBoolean("nuwa_client_HttpProxyEnabled", false), fixedCentralizedClusterName,
					fixedCLientConfigDir, Constants.NUWA_CLIENT_CONFIG_FILE_PATH);
			this.restfulEnabled = true;
		}

		// This writes the reload interval into the shared NuwaConfigManager each time a loader is
		// constructed.
		NuwaConfigManager.put("nuwa_client_LoadConfigInterval", 10000);

		ConfigFormater formater = new ProxyClientConfigFormater();

		// The HTTP proxy flag takes precedence. Otherwise, the regional generator is used,
		// receiving the configuration only when one was supplied.
		if (NuwaConfigManager.getBoolean("nuwa_client_HttpProxyEnabled", false)) {
			this.generator = new ProxyRestfulConfigGenerator(fixedCentralizedClusterName, this.configFilePath, restfulEnabled,
					formater);
		} else if (configuration == null) {
			this.generator = new RegionalRestfulConfigGenerator(fixedCentralizedClusterName, this.configFilePath, restfulEnabled,
					formater);
		} else {

			this.generator = new RegionalRestfulConfigGenerator(fixedCentralizedClusterName, this.configFilePath, restfulEnabled,
					formater, configuration);
		}
	}

}
