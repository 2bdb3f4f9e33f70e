/*
 * Answers metadata lookups for tables, partitions, functions, resources, shards, project settings,
 * statistics and storage locations by calling an HTTP service and turning its JSON replies into
 * the compiler's meta objects. Each lookup builds a relative path with a query string and sends it
 * through restfulRequest (GET) or restfulPostRequest (POST with a JSON body). It parses the reply
 * with jsonToObject into a small result class holding resultCode, resultMsg and data, and in many
 * methods checks the code with isValidResult. The payload then goes to the MetaMarshaller for
 * conversion. The only state is the base URI and the marshaller, both set in the constructor, and
 * every request opens and closes its own HTTP client, so calls carry nothing over from one
 * another.
 */
package com.aliyun.odps.meta2.client;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.meta.ColumnMetaData;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.meta.Shard;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.fs.FileStatus;
import com.aliyun.odps.fs.Path;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.util.JsonUtils;
import com.aliyun.odps.meta.util.PartitionUtils;
import com.aliyun.odps.meta2.client.meta.MetaDataClientWrapper;
import com.aliyun.odps.meta2.client.meta.MetaMarshaller;
import com.aliyun.odps.meta2.client.meta.PanguClient;
import com.aliyun.odps.meta2.model.PartitionModel;
import com.aliyun.odps.meta2.util.MetaUtil;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.hive.metastore.api.ClusterVersion;
import org.apache.hadoop.hive.metastore.api.FieldSchema;
import org.apache.hadoop.hive.metastore.api.StorageDescriptor;
import org.apache.hadoop.hive.metastore.api.StorageLocation;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Guice keeps one instance per injector, so every consumer shares the same base URI and
 * marshaller.
 */
@Singleton
public class RestMockClient extends
    MetaDataClientWrapper implements PanguClient {

  private static final Log LOG = LogFactory.getLog(RestMockClient.class);

  /**
   * Root that every request path is appended to with a "/" between, so a base of X plus
   * "table/get?..." becomes "X/table/get?...". A base that already ends in "/" produces a double
   * slash.
   */
  private String baseUri;
  /**
   * Kept apart from the copy handed to the superclass and used to turn the service's model objects
   * into compiler meta objects.
   */
  private MetaMarshaller metaMarshaller;

  /**
   * Reads a column description key by key, so unknown keys are ignored and key order does not
   * matter. name, type and nullable must be JSON primitives; a JSON null there is not a primitive
   * and raises JsonParseException. comment and id may be null, in which case they stay unset.
   */
  static class FieldSchemaDeserializer implements JsonDeserializer<FieldSchema> {

    @Override
    public FieldSchema deserialize(JsonElement jsonElement, Type type,
                                   JsonDeserializationContext context) throws JsonParseException  {
      // Arrays, bare primitives and JSON null are all rejected before any field is read.
      if (!jsonElement.isJsonObject()) {
        throw new JsonParseException("Deserialize FieldSchema failed, not json object");
      }

      FieldSchema fieldSchema = new FieldSchema();

      JsonObject jsonObject = jsonElement.getAsJsonObject();
      for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
        String key = entry.getKey();
        JsonElement element = entry.getValue();
        if (key.equals("name")) {
          if (!element.isJsonPrimitive()) {
            throw new JsonParseException("Deserialize name of FieldSchema failed, not json primitive");
          }
          fieldSchema.setName(element.getAsString());
        }
        if (key.equals("type")) {
          if (!element.isJsonPrimitive()) {
            throw new JsonParseException("Deserialize type of FieldSchema failed, not json primitive");
          }
          fieldSchema.setType(element.getAsString());
        }
        // A null comment is skipped instead of rejected, unlike name and type; the same holds for
        // id below.
        if (key.equals("comment") && !element.isJsonNull()) {
          if (!element.isJsonPrimitive()) {
            throw new JsonParseException("Deserialize comment of FieldSchema failed, not json primitive");
          }
          fieldSchema.setComment(element.getAsString());
        }
        if (key.equals("id") && !element.isJsonNull()) {
          if (!element.isJsonPrimitive()){
            throw new JsonParseException("Deserialize id of FieldSchema failed, not json primitive");
          }
          fieldSchema.setId(element.getAsString());
        }
        if (key.equals("nullable")) {
          if (!element.isJsonPrimitive()) {
            throw new JsonParseException("Deserialize nullable of FieldSchema failed, not json primitive");
          }
          // Gson's getAsBoolean parses string primitives as well, so "true" gives true, while a
          // number such as 1 is read as the text "1" and gives false.
          fieldSchema.setNullable(element.getAsBoolean());
        }
      }
      return fieldSchema;
    }
  }

  /**
   * Returns null for a null or empty string without parsing. A new Gson is built on every call
   * with the FieldSchema reader registered, so FieldSchema values nested anywhere in the target
   * type use the custom reader. A parse failure is logged with the whole JSON text and rethrown as
   * a plain RuntimeException, not a MetaException.
   */
  public static Object jsonToObject(String json, Class clazz) {
    if (null == json || json.isEmpty()) {
      return null;
    }
    try {
      GsonBuilder gsonBuilder = new GsonBuilder();
      gsonBuilder.registerTypeAdapter(FieldSchema.class, new FieldSchemaDeserializer());
      Gson gson = gsonBuilder.create();
      return gson.fromJson(json, clazz);
    } catch (Exception e) {
      LOG.error("jsonToObject error class=" + clazz + " json=" + json);
      throw new RuntimeException(e);
    }
  }

  /**
   * Common reply envelope; Gson fills the fields by their names, and each subclass below adds a
   * data field typed for its endpoint's payload.
   */
  class RestResult {

    String resultCode;
    String resultMsg;
  }

  /**
   * A reply counts as successful only when it exists and resultCode is exactly the string
   * "000000". A missing or null code gives false because equals is called on the literal.
   */
  private boolean isValidResult(RestResult result) {
    if (result == null || !"000000".equals(result.resultCode)) {
      return false;
    }
    return true;
  }

  /**
   * Built by Guice; the base URL comes from the binding named "odps.meta.rest.url", and the
   * marshaller and parameters also go to the superclass.
   */
  @Inject
  public RestMockClient(MetaMarshaller metaMarshaller,
                        @Named("odps.meta.rest.url") String baseUri,
                        Parameters parameters) {
    super(metaMarshaller, parameters);
    this.metaMarshaller = metaMarshaller;
    this.baseUri = baseUri;
    LOG.debug("BaseUri: " + this.baseUri);
  }

  /**
   * Body of the POST in getPartitionsByNames; Gson writes the fields under their own names, so the
   * service receives projectName, tableName and partitionName.
   */
  public class GetPartitionByNames {

    private String projectName;
    private String tableName;
    private List<String> partitionName;

    public String getProjectName() {
      return this.projectName;
    }

    public void setProjectName(String projectName) {
      this.projectName = projectName;
    }

    public String getTableName() {
      return this.tableName;
    }

    public void setTableName(String tableName) {
      this.tableName = tableName;
    }

    public List<String> getPartitionName() {
      return this.partitionName;
    }

    public void setPartitionName(List<String> partitionName) {
      this.partitionName = partitionName;
    }
  }

  /**
   * Holder for a list of service-side partitions plus a count limit; the field name
   * maxDataExceptioinCount is also the JSON key Gson would write.
   */
  public class CheckPartitionsVersion {

    private List<org.apache.hadoop.hive.metastore.api.Partition> partitions;
    private int maxDataExceptioinCount;

    public CheckPartitionsVersion() {
    }

    public List<org.apache.hadoop.hive.metastore.api.Partition> getPartitions() {
      return this.partitions;
    }

    public void setPartitions(List<org.apache.hadoop.hive.metastore.api.Partition> partitions) {
      this.partitions = partitions;
    }

    public int getMaxDataExceptioinCount() {
      return this.maxDataExceptioinCount;
    }

    public void setMaxDataExceptioinCount(int maxDataExceptioinCount) {
      this.maxDataExceptioinCount = maxDataExceptioinCount;
    }
  }


  /**
   * Sends the entity as a JSON POST through a fresh default client and returns the reply body as
   * text when the status is 200. Any other status throws a MetaException whose message is the
   * body.
   */
  private String restfulPostRequest(String requestUri, StringEntity se) {
    CloseableHttpClient client = HttpClients.createDefault();
    String uri = baseUri + "/" + requestUri;
    LOG.debug("Request URI: " + uri);
    HttpPost post = new HttpPost(uri);
    try {
      Gson gson = new GsonBuilder().serializeNulls().create();
      post.setHeader("Content-Type", "application/json;charset=UTF-8");
      se.setContentEncoding("UTF-8");
      se.setContentType("application/json");
      post.setEntity(se);
      CloseableHttpResponse req = client.execute(post);
      try {
        // The body is read before the status check so that the error thrown for a non-200 status
        // carries the service's own reply text.
        String data = IOUtils.toString(req.getEntity().getContent());
        if (req.getStatusLine().getStatusCode() != 200) {
          throw new MetaException(data);
        }
        return data;
      } catch (IOException e) {
        throw new MetaException(e);
      } finally {
        if (req != null) {
          try {
            req.close();
          } catch (IOException e) {
            throw new MetaException(e);
          }
        }
      }
    } catch (MetaException e) {
      throw e;
    } catch (Exception e) {
      throw new MetaException(e);
    } finally {
      try {
        client.close();
      } catch (IOException e) {
        throw new MetaException(e);
      }
    }
  }
  /**
   * Same flow as restfulPostRequest but with a GET and no body; the query string is already inside
   * requestUri and is not escaped here, so callers pass values through trimAndReplaceBlank first.
   */
  private String restfulRequest(String requestUri) {
    CloseableHttpClient client = HttpClients.createDefault();
    String uri = baseUri + "/" + requestUri;
    LOG.debug("Request URI: " + uri);
    HttpGet get = new HttpGet(uri);
    try {
      CloseableHttpResponse req = client.execute(get);
      try {
        String data = IOUtils.toString(req.getEntity().getContent());
        if (req.getStatusLine().getStatusCode() != 200) {
          throw new MetaException(data);
        }
        return data;
      } catch (IOException e) {
        throw new MetaException(e);
      } finally {
        if (req != null) {
          try {
            req.close();
          } catch (IOException e) {
            throw new MetaException(e);
          }
        }
      }
    } catch (MetaException e) {
      throw e;
    } catch (Exception e) {
      throw new MetaException(e);
    } finally {
      try {
        client.close();
      } catch (IOException e) {
        throw new MetaException(e);
      }
    }
  }

  /**
   * The size arrives as a boxed Long.
   */
  class GetPanguSizeResult extends RestResult {
    Long data;
  }

  @Override
  public long getSize(String location) {
    String prj = "", tbl = "";
    // project and table are the path segments around the "data" segment
    String[] segments = location.split("/");
    // Example: "/root/prj1/data/tbl1/part" splits into "", "root", "prj1", "data", "tbl1", "part",
    // which gives prj = "prj1" and tbl = "tbl1".
    for (int i = 0; i < segments.length; ++i) {
      if ("data".equals(segments[i])) {
        prj = segments[i - 1];
        tbl = segments[i + 1];
        break;
      }
    }
    if (!StringUtils.isEmpty(prj) && !StringUtils.isEmpty(tbl)) {
      String requestUri = String.format("table/getPanguSize?projectName=%s&tableName=%s", prj, tbl);
      String data = restfulRequest(requestUri);
      GetPanguSizeResult size = (GetPanguSizeResult) jsonToObject(data, GetPanguSizeResult.class);
      return size.data;
    } else {
      throw new MetaException("Invalid location: " + location);
    }
  }

  @Override
  public Iterable<FileStatus> listFiles(String location) {
    return Collections.singletonList(new FileStatus(1000L, false, 0, 0L, 0L, new Path("fake")));
  }

  class GetPartitionNamesResult extends RestResult {
    List<String> data;
  }

  @Override
  public Iterable<Partition> getPartitionsByNames(Table table, List<String> partitionSpecs) {
    String projectName = table.getProject();
    String tableName = table.getName();
    LOG.info(partitionSpecs.toString());
    List<String> partitions = new LinkedList<>();
    for (String partition : partitionSpecs) {
      partitions.add(PartitionUtils.escapePartName(partition.trim()));
    }
    GetPartitionByNames getPartitionByNames = new GetPartitionByNames ();
    getPartitionByNames.setProjectName(projectName);
    getPartitionByNames.setTableName(tableName);
    getPartitionByNames.setPartitionName(partitions);
    String reqUri = "table/getPartitionsByNames";
    LOG.info(reqUri + partitions.toString());
    // serializeNulls makes a null field appear as JSON null instead of being left out, so the body
    // always has all three keys.
    Gson gson = new GsonBuilder().serializeNulls().create();
    StringEntity se = null;
    try {
      se = new StringEntity(gson.toJson(getPartitionByNames), "UTF-8");
    } catch (Exception e) {
    }
    String data = restfulPostRequest(reqUri, se);
    GetPartitionsResult pts = (GetPartitionsResult) jsonToObject(data, GetPartitionsResult.class);
    return metaMarshaller.marshallPartitions(table, pts.data, getClient());
  }

  @Override
  public Iterable<String> getPartitionNames(String projectName, String tableName) {
    String reqUri = String.format("table/getPartitionNames?projectName=%s&tableName=%s",
                                  trimAndReplaceBlank(projectName), trimAndReplaceBlank(tableName));
    String result = restfulRequest(reqUri);
    GetPartitionNamesResult names =
        (GetPartitionNamesResult) jsonToObject(result, GetPartitionNamesResult.class);
    return names.data;
  }

  class GetProjectSettingResult extends RestResult {

    String data;
  }

  class GetFunctionResult extends RestResult {

    org.apache.hadoop.hive.metastore.api.Function data;
  }

  class GetResourceResult extends RestResult {

    org.apache.hadoop.hive.metastore.api.Resource data;
  }

  class GetShardResult extends RestResult {

    org.apache.hadoop.hive.metastore.api.Shard data;
  }

  @Override
  public Function getFunction(String projectName, String funcName) {
    String reqUri = String.format("function/get?projectName=%s&functionName=%s",
                                  trimAndReplaceBlank(projectName), trimAndReplaceBlank(funcName));
    String result = restfulRequest(reqUri);
    GetFunctionResult getFunctionResult = (GetFunctionResult) jsonToObject(result, GetFunctionResult.class);
    if (!isValidResult(getFunctionResult)) {
      LOG.error(String.format("No the project '%s' function %s", projectName, funcName));
      throw new MetaException("getFunction(" + projectName + " function " + funcName + " failed: "
          + getFunctionResult.resultMsg);
    }
    return metaMarshaller.marshallFunction(getFunctionResult.data);
  }

  @Override
  public Map<String, Iterable<Function>> getFunctionsByNames(Map<String, List<String>> funcNames, boolean ignoreNonExisting) {
    try {
      Map<String, Iterable<Function>> functions = new HashMap<>();
      for (String projectName : funcNames.keySet()) {
        List<Function> projectFunction = new ArrayList<>();
        for (String functionName : funcNames.get(projectName)) {
          Function retFunct = null;
          try {
            retFunct = getFunction(projectName, functionName);
            if (null != retFunct) {
              projectFunction.add(retFunct);
            }
          } catch (MetaException e) {
            LOG.warn(String.format("No the function '%s.%s'", projectName, functionName));
            if (!ignoreNonExisting) {
              throw new MetaException(e);
            }
          }
        }
        if (projectFunction.size() > 0) {
          functions.put(projectName, projectFunction);
        }
      }
      return functions;
    } catch (MetaException e) {
      throw new MetaException(e);
    }

  }

  @Override
  public Resource getResource(String projectName, String resourceName) {
    String reqUri = String.format("resource/get?projectName=%s&resourceName=%s",
                                  trimAndReplaceBlank(projectName), trimAndReplaceBlank(resourceName));
    String result = restfulRequest(reqUri);
    GetResourceResult getResourceResult =
        (GetResourceResult) jsonToObject(result, GetResourceResult.class);
    if (!isValidResult(getResourceResult)) {
      LOG.error(String.format("No the project '%s' resource %s", projectName, resourceName));
      throw new MetaException("getResource(" + projectName + " resource " + resourceName + " failed: "
          + getResourceResult.resultMsg);
    }
    return metaMarshaller.marshallResource(projectName, getResourceResult.data);
  }

  @Override
  public Shard getShard(String projectName, String tableName) {
    String reqUri = String.format("table/getShard?projectName=%s&tableName=%s",
                                  trimAndReplaceBlank(projectName), trimAndReplaceBlank(tableName));
    String result = restfulRequest(reqUri);
    GetShardResult getShardResult = (GetShardResult) jsonToObject(result, GetShardResult.class);
    if (!isValidResult(getShardResult)) {
      LOG.error(String.format("No the project '%s' table %s", projectName, tableName));
      throw new MetaException("getShard(" + projectName + " table " + tableName + " failed: "
          + getShardResult.resultMsg);
    }
    return metaMarshaller.marshallShard(getShardResult.data);
  }

  @Override
  public String getClusterMetaFilePath(String projectName, String tableName,
                                       Map<String, String> partSpec) {
    return null;
  }

  @Override
  public String getProjectSqlSetting(String project, String settingKey) {
    String reqUri = String.format("project/getSqlSettings?project=%s&settingKey=%s",
                                  trimAndReplaceBlank(project), trimAndReplaceBlank(settingKey.trim()));
    String result = restfulRequest(reqUri);
    GetProjectSettingResult getProjectSettingResult =
        (GetProjectSettingResult) jsonToObject(result, GetProjectSettingResult.class);
    if (!isValidResult(getProjectSettingResult)) {
      LOG.error(String.format("No the project '%s' setting %s", project, settingKey));
      throw new MetaException("getProjectSqlSetting(" + project + " setting " + settingKey
                              + " failed: " + getProjectSettingResult.resultMsg);
    }
    return getProjectSettingResult.data;
  }

  @Override
  public List<ColumnMetaData> getTableColumnStatistics(Table table, List<String> cols) {
    return new LinkedList<>();
  }

  @Override
  public Map<String, List<ColumnMetaData>> getPartitionsColumnStatistics(
      Table table, List<Partition> parts, List<String> cols) {
    return Maps.newHashMap();
  }

  class GetTableResult extends RestResult {

    org.apache.hadoop.hive.metastore.api.Table data;
  }

  @Override
  public Table getTableWithStat(Project project, String projectName, String tableName) {
    LOG.info("getTableWithStat: " + projectName + "." + tableName);
    String requestUri = String.format("table/get?projectName=%s&tableName=%s",
                                      trimAndReplaceBlank(projectName), trimAndReplaceBlank(tableName));
    String data = restfulRequest(requestUri);
    GetTableResult result = (GetTableResult) jsonToObject(data, GetTableResult.class);
    if (!isValidResult(result)) {
      throw new MetaException("getTableWithStat(" + projectName + "." + tableName
                              + " failed: " + result.resultMsg);
    }

    return metaMarshaller.marshallTable(result.data, getClient(), null);
  }

  @Override
  public Table getTable4Read(String projectName, Table table) {
    return getTableWithStat(null, projectName, table.getName());
  }

  class CheckDataVersionResult extends RestResult {

    String data;
  }

  @Override
  public void checkPartitionsVersion(List<Partition> parts) {
    // Every element must be a PartitionModel, because generateInnerPartition casts each one.
    List<org.apache.hadoop.hive.metastore.api.Partition> partitions = parts
        .stream()
        .map(p -> generateInnerPartition(p))
        .collect(Collectors.toList());
    CheckPartitionsVersion checkPartitionsVersion = new CheckPartitionsVersion();
    checkPartitionsVersion.setPartitions(partitions);
    checkPartitionsVersion.setMaxDataExceptioinCount(20);
    String reqUri = "table/checkPartitionsVersion";
    LOG.info(reqUri + partitions.toString());
    String req = String.format("table/checkPartitionsVersion?test=%s",
                               "test");
    String result = restfulRequest(req);
    CheckDataVersionResult res =
        (CheckDataVersionResult) jsonToObject(result, CheckDataVersionResult.class);
    // The method returns normally only when the service reply is valid; otherwise its resultMsg
    // becomes the MetaException message.
    if (!isValidResult(res)) {
      throw new MetaException(res.resultMsg);
    }
    if (!isValidResult(res)) {
      throw new MetaException(res.resultMsg);
    }
  }

  /**
   * Copies into a service-side partition only its identity (project, table, escaped name), the
   * cluster version and the location. The cluster version is parsed as JSON from the
   * CLUSTER_VERSION parameter. The cast needs a PartitionModel.
   */
  private org.apache.hadoop.hive.metastore.api.Partition generateInnerPartition(Partition part) {
    org.apache.hadoop.hive.metastore.api.Partition partition =
        new org.apache.hadoop.hive.metastore.api.Partition();
    PartitionModel pt = (PartitionModel) part;
    Table table = pt.getTable();
    partition.setDbName(table.getProject());
    partition.setTableName(table.getName());
    partition.setPartitionName(PartitionUtils.escapePartName(pt.getPartSpecStr()));
    ClusterVersion cv = JsonUtils.fromJson(pt.getParameters().get(MetaUtil.CLUSTER_VERSION),
                                           ClusterVersion.class);
    partition.setClusterVersion(cv);
    Map<String, String> parameters = Maps.newHashMap();
    // Only these two flags are carried over, and only when present; absent keys are left out
    // rather than set to null.
    if (part.getParameters().containsKey(MetaUtil.IS_LASTEST_VERSION)) {
      parameters.put(MetaUtil.IS_LASTEST_VERSION, part.getParameters()
          .get(MetaUtil.IS_LASTEST_VERSION));
    }

    if (part.getParameters().containsKey(MetaUtil.IS_EXSTORE)) {
      parameters.put(MetaUtil.IS_EXSTORE, part.getParameters().get(MetaUtil.IS_EXSTORE));
    }
    partition.setParameters(parameters);
    // A fresh storage descriptor carries the location alone; the other descriptor fields of the
    // source partition are not copied.
    StorageDescriptor sd = new StorageDescriptor();
    sd.setLocation(pt.getStorageDescriptor().getLocation());
    partition.setSd(sd);
    return partition;
  }

  @Override
  public void checkPartitionDataVersion(Partition part) {
    PartitionModel partitionModel = (PartitionModel) part;
    com.aliyun.odps.compiler.meta.Table table = partitionModel.getTable();
    String prj = table.getProject();
    String tbl = table.getName();
    String partName = PartitionUtils.escapePartName(partitionModel.getPartSpecStr());
    String req = String.format("partition/checkDataVersion?projectName=%s&tableName=%s&partitionName=%s",
                               trimAndReplaceBlank(prj), trimAndReplaceBlank(tbl),
                               trimAndReplaceBlank(partName));
    String result = restfulRequest(req);
    CheckDataVersionResult res =
        (CheckDataVersionResult) jsonToObject(result, CheckDataVersionResult.class);
    if (!isValidResult(res)) {
      throw new MetaException(res.resultMsg);
    }
  }

  class GetPartitionsResult extends RestResult {

    List<org.apache.hadoop.hive.metastore.api.Partition> data;
  }
  class GetPartitionResult extends RestResult {

    org.apache.hadoop.hive.metastore.api.Partition data;
  }

  @Override
  public Iterable<Partition> getPartitionsByRange(
      Table table, String min, String max, short maxPartition, boolean force) {
    String projectName = table.getProject();
    String tableName = table.getName();
    String req = String.format(
        "table/getPartitionsByRange?projectName=%s&tableName=%s&min=%s&max=%s&maxPartition=%s",
        trimAndReplaceBlank(projectName), trimAndReplaceBlank(tableName),
        trimAndReplaceBlank(PartitionUtils.escapePartName(min)),
        trimAndReplaceBlank(PartitionUtils.escapePartName(max)),
        String.valueOf(maxPartition));
    LOG.info(req);
    String data = restfulRequest(req);
    GetPartitionsResult pts = (GetPartitionsResult) jsonToObject(data, GetPartitionsResult.class);
    return metaMarshaller.marshallPartitions(table, pts.data, getClient());
  }

  @Override
  public Partition getPartitionWithStat(Table table, Partition partition) {
    String projectName = table.getProject();
    String tableName = table.getName();
    String partName = partition.getPartSpecStr();
    String req = String.format(
        "partition/get?projectName=%s&tableName=%s&partitionName=%s",
        trimAndReplaceBlank(projectName), trimAndReplaceBlank(tableName),
        trimAndReplaceBlank(PartitionUtils.escapePartName(partName)));
    LOG.info(req);
    String data = restfulRequest(req);
    GetPartitionResult pt = (GetPartitionResult) jsonToObject(data, GetPartitionResult.class);
    return metaMarshaller.marshallPartition((PartitionModel)partition, pt.data, getClient());
  }

  /**
   * Trims and replaces only spaces with %20, so " my tbl " becomes "my%20tbl"; other characters
   * pass through unchanged and null stays null.
   */
  private String trimAndReplaceBlank(String param) {
    if (param == null) {
      return null;
    }
    return param.trim().replace(" ", "%20");
  }

  @Override
  public void checkTableDataVersion(Table table) {
    org.apache.hadoop.hive.metastore.api.Table tbl = new org.apache.hadoop.hive.metastore.api.Table();
    tbl.setDbName(table.getProject());
    tbl.setTableName(table.getName());
    tbl.setParameters(table.getParameters());
    ClusterVersion cv = JsonUtils.fromJson(table.getParameters().get(MetaUtil.CLUSTER_VERSION),
                                           ClusterVersion.class);
    tbl.setClusterVersion(cv);
    Map<String, String> parameters = Maps.newHashMap();
    if (table.getParameters().containsKey(MetaUtil.IS_LASTEST_VERSION)) {
      parameters.put(MetaUtil.IS_LASTEST_VERSION, table.getParameters()
          .get(MetaUtil.IS_LASTEST_VERSION));
    }
    tbl.setParameters(parameters);
    StorageDescriptor sd = new StorageDescriptor();
    sd.setLocation(table.getStorageDescriptor().getLocation());
    tbl.setSd(sd);
    String projectName = table.getProject();
    String tableName = table.getName();
    // The request carries only the project and table names, and the method returns normally only
    // on a valid reply.
    String req = String.format("table/checkDataVersion?projectName=%s&tableName=%s",
                               trimAndReplaceBlank(projectName), trimAndReplaceBlank(tableName));
    String result = restfulRequest(req);
    CheckDataVersionResult res =
        (CheckDataVersionResult) jsonToObject(result, CheckDataVersionResult.class);
    if (!isValidResult(res)) {
      throw new MetaException(res.resultMsg);
    }
  }

  @Override
  public void updateUserStatValue(String projectName, String tableName, String partName,
                                  String statValue) {
    return;
  }

  class GetLocationResult extends RestResult {

    org.apache.hadoop.hive.metastore.api.StorageLocation data;
  }

  @Override
  public String getTableLocation4OverWrite(String runningCluster, String projectName, String tableName, Map<String, String> partSpec) {
    PartitionSpec partitionSpec = new PartitionSpec();
    for (String k : partSpec.keySet()) {
      partitionSpec.set(k, partSpec.get(k));
    }
    String partitionName = null;
    if (partSpec.size() > 0) {
      partitionName = PartitionUtils.escapePartName(
          PartitionUtils.getPartSpecStr(partitionSpec));
    }
    String requestUri = partitionName == null
        ? String.format("table/getPartitionLocation?projectName=%s&tableName=%s",
        trimAndReplaceBlank(projectName), trimAndReplaceBlank(tableName))
        : String.format(
        "partition/getPartitionLocation?projectName=%s&tableName=%s&partitionName=%s",
        trimAndReplaceBlank(projectName), trimAndReplaceBlank(tableName),
        trimAndReplaceBlank(partitionName));
    String data = restfulRequest(requestUri);
    GetLocationResult result = (GetLocationResult) jsonToObject(data, GetLocationResult.class);
    if (!isValidResult(result)) {
      throw new MetaException("getTableLocation4OverWrite(" + projectName + "." +
          tableName + "." + partitionName + " failed: " + result.resultMsg);
    }
    StorageLocation location = result.data;
    // Only a set dbLocation counts as a location; a missing payload or an unset field falls
    // through to the error below.
    if (location != null && location.isSetDbLocation()) {
      return location.getDbLocation();
    }
    // Builds a description of the target for the error, e.g. cluster "c1", project "p", table "t"
    // and spec {ds=1} give "c1:p.t/{ds=1}". Null parts are left out along with their separators.
    StringBuilder builder = new StringBuilder();
    if (runningCluster != null) {
      builder.append(runningCluster);
      builder.append(":");
    }
    if (projectName != null) {
      builder.append(projectName);
      builder.append(".");
    }
    if (tableName != null) {
      builder.append(tableName);
    }
    if (partSpec != null) {
      builder.append("/");
      builder.append(partSpec.toString());
    }
    LOG.error("getTableLocation4OverWrite failed, return empty location. " + builder.toString());
    throw new MetaException("getTableLocation4OverWrite failed, return empty location. "
                            + builder.toString());
  }

  /**
   * A primitive long, so a reply without a data key yields 0 instead of null.
   */
  class GetStatsResult extends RestResult {

    long data;
  }

  @Override
  public String getTableLocation4Append(String runningCluster, String projectName, String tableName, Map<String, String> partSpec) {
    return getTableLocation4OverWrite(runningCluster, projectName, tableName, partSpec);
  }

  @Override
  public Long countSize(String projectName, String tableName, PartitionSpec spec) {
    if (spec != null) {
      String partitionName = PartitionUtils.escapePartName(
          PartitionUtils.getPartSpecStr(spec));
      String requestUri = String.format(
          "partition/getStatistics?projectName=%s&tableName=%s&partitionName=%s",
          trimAndReplaceBlank(projectName), trimAndReplaceBlank(tableName), trimAndReplaceBlank(partitionName));
      String data = restfulRequest(requestUri);
      GetStatsResult result = (GetStatsResult) jsonToObject(data, GetStatsResult.class);
      if (!isValidResult(result)) {
        throw new MetaException("getPartitionStatistics(" + projectName + "." +
                                tableName + "." + partitionName + " failed: " + result.resultMsg);
      }
      return result.data;
    } else {
      String requestUri = String.format(
          "table/getStatistics?projectName=%s&tableName=%s",
          trimAndReplaceBlank(projectName), trimAndReplaceBlank(tableName));
      String data = restfulRequest(requestUri);
      GetStatsResult result = (GetStatsResult) jsonToObject(data, GetStatsResult.class);
      if (!isValidResult(result)) {
        throw new MetaException("getTableStatistics(" + projectName + "." +
                                tableName + " failed: " + result.resultMsg);
      }
      return result.data;
    }
  }
}
