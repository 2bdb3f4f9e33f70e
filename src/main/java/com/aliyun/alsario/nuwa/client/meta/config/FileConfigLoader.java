/*
 * Keeps a ServicePool in step with a cluster config file. Construction works out the file path and
 * picks a config generator for it; start() runs one refresh and reload on the caller's thread,
 * then run() repeats refresh, change detection and reload on a timer until shutdown(). reload()
 * compares the parsed clusters with those from the previous load and turns the difference into
 * addCluster, updateCluster and removeCluster calls, then updateLocalCluster when the local name
 * changes.
 */
package com.aliyun.alsario.nuwa.client.meta.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alsario.nuwa.client.common.Constants;
import com.aliyun.alsario.nuwa.client.common.NuwaConfigManager;
import com.aliyun.alsario.nuwa.client.meta.service.ServicePool;
import com.aliyun.alsario.nuwa.client.regional.ConfigFormater;
import com.aliyun.alsario.nuwa.client.regional.ProxyRestfulConfigGenerator;
import com.aliyun.alsario.nuwa.client.regional.RegionalConfiguration;
import com.aliyun.alsario.nuwa.client.regional.RegionalRestfulConfigGenerator;
import com.aliyun.alsario.nuwa.client.regional.RestfulConfigGenerator;
import com.aliyun.alsario.nuwa.common.conf.FileChangeDetector;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;
import com.aliyun.alsario.nuwa.common.util.FileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileConfigLoader extends Thread {
  private static final Logger logger = LoggerFactory.getLogger(FileConfigLoader.class);
  private FileChangeDetector fileDetector;
  private String configFilePath;
  /**
   * Clusters from the last completed reload; reload compares against this map and then replaces
   * it.
   */
  private Map<String, Cluster> clusters = new HashMap<String, Cluster>(); //cluster name -> cluster
  private String localCluster;
  private boolean stopped = false;
  private ServicePool services; //reference
  
  private String centralizedCluster;
  private boolean restfulEnabled;
  private RestfulConfigGenerator generator;
  /**
   * Bytes of the last file accepted by reload, stored before parsing, so a file that fails to
   * parse is not parsed again until its bytes change.
   */
  private byte[] oldContent;
  
  /**
   * restfulConfigInit must run first because it may rewrite configFilePath, and the
   * FileChangeDetector has to watch that final path.
   */
  public FileConfigLoader(String path, ServicePool services) {
    restfulConfigInit(path,null);
    this.services = services;
    fileDetector = new FileChangeDetector(configFilePath);
  }
  
  public FileConfigLoader(String path, ServicePool services, RegionalConfiguration ctx) {
    restfulConfigInit(path,ctx);
    this.services = services;
    fileDetector = new FileChangeDetector(configFilePath);
  }
  
  /**
   * The interrupt wakes run() from its sleep so it can see stopped and leave the loop; join then
   * waits for that.
   */
  public void shutdown() {
    stopped = true;
    super.interrupt();
    try {
      this.join();
    } catch (InterruptedException e) {
      logger.error("join config loader interrupted {}", configFilePath);
    }
  }
  
  @Override
  public void start(){
    try {
      try{
        generator.refreshConfig();
      }catch (Exception e){
        logger.warn("regional config generate fail, detail:{}", e.getMessage());
      }
      reload();
    } catch (Exception e) {
      logger.error("config file load failed, will retry {}", configFilePath);
    }
    super.start();
  }
  
  @Override
  public void run() {
    // restfulConfigInit stores 10000 ms under this key at construction; 60000 ms applies only when
    // the key is absent.
    long interval = NuwaConfigManager.getInt("nuwa_client_ReloadNuwaCfgInterval", Integer.valueOf(60000));
    while (!stopped) {
      try {
        Thread.sleep(interval);
        try{
          generator.refreshConfig();
        }catch (Exception e){
          logger.warn("regional config generate fail, detail:{}", e.getMessage());
        }
        if (!fileDetector.exist()) {
          logger.warn("config not exist: {}", configFilePath);
        }
        if (fileDetector.detectChange()) {
          //reload config
          reload();
        }
      } catch (InterruptedException e) {
        // The interrupt sent by shutdown lands here, and the loop then re-checks stopped.
        logger.warn("config loader interrupted:{}", e.getMessage());
      } catch (ParameterInvalidException e) { // only log
        logger.warn("config load parameter invalid");
      } catch (Exception e) {
        logger.error("invalid exception", e);
      }
    }
  }

  public void reload() throws ParameterInvalidException {
    byte[] buffer = FileUtil.readFileContent(configFilePath);
    // A missing or empty file, or bytes equal to the last accepted ones, leave every cluster as it
    // was.
    if(null == buffer
        || buffer.length == 0
        || Arrays.equals(oldContent, buffer)) {
      return;
    }

    oldContent = buffer;

    logger.warn("begin load config path: {}", configFilePath);
    
    JSONObject jsonObject = JSON.parseObject(buffer, JSONObject.class);
    Map<String, Cluster> curCluster = parseClusters(jsonObject);
    // Both parses finish before any pool call, so a file with no allnuwa entries or no
    // localcluster throws and leaves the pool unchanged.
    String curLocalCluster = parseLocalCluster(jsonObject);
    if (null == curLocalCluster || curLocalCluster.equals("")) {
      throw new ParameterInvalidException("localcluster not found in config " + configFilePath);
    }
    
    //begin update clusters
    for (Map.Entry<String, Cluster> kv : curCluster.entrySet()) {
      // Each name found in both maps is removed from the old map, so after this loop the old map
      // holds only clusters gone from the new file. For example, old {a,b} and new {b,c} give
      // addCluster(c), updateCluster(b) when equals is false, then removeCluster(a).
      Cluster existingCluster = clusters.get(kv.getKey());
      if (null == existingCluster) { //add cluster
        services.addCluster(kv.getKey(), kv.getValue().getServers());
      } else { //update cluster
        if (!kv.getValue().equals(existingCluster)) {
          services.updateCluster(kv.getKey(), kv.getValue().getServers());
        }
        clusters.remove(kv.getKey());
      }
    }
    
    //remove cluster
    for (String clusterName : clusters.keySet()) {
      services.removeCluster(clusterName);
    }
    
    // Replaced only after the pool calls, so the next reload compares against this file.
    clusters = curCluster;
    // Fires on the first load, since localCluster starts null, and after that only when the name
    // changes.
    if (!curLocalCluster.equals(localCluster)) {
      localCluster = curLocalCluster;
      services.updateLocalCluster(localCluster);
    }
  }
  
  private Map<String, Cluster> parseClusters(JSONObject jsonObject)
      throws ParameterInvalidException {
    return Cluster.parseClusters(jsonObject);
  }

  private String parseLocalCluster(JSONObject jsonObject)
      throws ParameterInvalidException {
    String localclusterName = (String) jsonObject.get("localcluster");
    if (null == localclusterName
        || localclusterName.length() == 0) {
      logger.error("no local cluster in config file {}", configFilePath);
      throw new ParameterInvalidException("can't find local cluster in config file");
    }
    return localclusterName;
  }
 
  /**
   * Without a centralized cluster, the given path is used as is. Otherwise the file is named
   * nuwa.java.cfg, plus .cluster when nuwa_client_CentralizedClusterSeperate is true (the
   * default): configDir /etc/nuwa with cluster c1 gives /etc/nuwa/nuwa.java.cfg.c1, while an empty
   * configDir turns path /a/x.cfg into /a/x.cfg.c1.
   */
  private void restfulConfigInit(String path, RegionalConfiguration ctx){
    if(ctx == null){
      centralizedCluster = NuwaConfigManager.getString("nuwa_client_CentralizedCluster","");
    }else {
      centralizedCluster = ctx.getCentralizedCluster();
    }

    configFilePath = path;
    String configDir = Constants.NUWA_CLIENT_CONFIG_DIR;

    if(ctx != null && ctx.getConfigDir() != null && !ctx.getConfigDir().isEmpty()){
      configDir = ctx.getConfigDir();
    }

    if(centralizedCluster.isEmpty()){
      restfulEnabled = false;
    }else{
      // 1. prepare config file Name
      String suffix = "nuwa.java.cfg";
      if (NuwaConfigManager.getBoolean("nuwa_client_CentralizedClusterSeperate", true)){
        suffix = suffix + "." + centralizedCluster;
      }

      if(!configDir.isEmpty()){
        if (configDir.endsWith("/")) {
          configFilePath = configDir + suffix;
        } else {
          configFilePath = configDir + "/"+ suffix;
        }
      }else{
        configFilePath += ("." + centralizedCluster);
      }
      logger.warn("Has specified the centralized cluster, proxy enabled={}, cluster={}, configDir={}, configFile={}",
              NuwaConfigManager.getBoolean("nuwa_client_HttpProxyEnabled", false),
              centralizedCluster, configDir, path);
      restfulEnabled = true;
    }

    // 2. init generator
    NuwaConfigManager.put("nuwa_client_ReloadNuwaCfgInterval", Integer.valueOf(10000));
    ConfigFormater formater = new NuwaClientConfigFormater();
    // The proxy generator takes precedence; otherwise the regional generator is used, given ctx
    // when one was passed.
    if (NuwaConfigManager.getBoolean("nuwa_client_HttpProxyEnabled", false)){
      generator = new ProxyRestfulConfigGenerator(centralizedCluster, configFilePath, restfulEnabled, formater);
    }else if(ctx == null) {
      generator = new RegionalRestfulConfigGenerator(centralizedCluster, configFilePath, restfulEnabled, formater);
    }else{
      generator = new RegionalRestfulConfigGenerator(centralizedCluster, configFilePath, restfulEnabled, formater, ctx);
    }
  }

  private class NuwaClientConfigFormater implements ConfigFormater{
    @Override
    public String serialize(JSONObject jsonMap) throws ParameterInvalidException {
      JSONObject resultJson = new JSONObject();
      if(!jsonMap.containsKey("server")){
        throw new ParameterInvalidException("no server in config" + jsonMap.toJSONString());
      }
      if(jsonMap.containsKey("localcluster")) {
        resultJson.put("localcluster", jsonMap.get("localcluster"));
      }else{
        resultJson.put("localcluster", centralizedCluster);
      }

      String  alias1 = "localcluster";
      String alias2 = "localcluster:10240";
      List<String> alias = new ArrayList<String>();
      alias.add(alias1);
      alias.add(alias2);
      resultJson.put("localalias", alias);

      if(jsonMap.containsKey("version")) {
        resultJson.put("version", jsonMap.get("version"));
      }else{
        resultJson.put("version", 0);
      }
      JSONArray allnuwa = new JSONArray();
      JSONObject nuwaCluster = new JSONObject();
      nuwaCluster.put("cluster",resultJson.get("localcluster"));
      nuwaCluster.put("nuwa",jsonMap.get("server"));
      allnuwa.add(nuwaCluster);
      resultJson.put("allnuwa",allnuwa);

      return resultJson.toJSONString();
    }
  }
}
