// Stand-in for the storage of the maker's metadata service (metastore, meta server, catalog
// server): the catalog is a local directory holding one JSON file per project and one for the
// tenants. Shared by LocalMetastoreServer and LocalCatalogServer.
package com.aliyun.alsario.odps.metastore.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.hive.metastore.api.ColumnStatisticsObj;
import org.apache.hadoop.hive.metastore.api.Database;
import org.apache.hadoop.hive.metastore.api.Function;
import org.apache.hadoop.hive.metastore.api.NetworkLink;
import org.apache.hadoop.hive.metastore.api.Partition;
import org.apache.hadoop.hive.metastore.api.Resource;
import org.apache.hadoop.hive.metastore.api.Server;
import org.apache.hadoop.hive.metastore.api.Shard;
import org.apache.hadoop.hive.metastore.api.Table;
import org.apache.thrift.TBase;

/**
 * Catalog directory layout:
 * <pre>
 * &lt;dir&gt;/&lt;project&gt;.json
 *   { "tenantId": "...",
 *     "sqlSettings": {key: value}, "hboPlans": {key: plan}, "delegationTokens": [token, ...],
 *     "schemas": {name: Database}, "tables": {name: Table},
 *     "partitions": {table: [Partition, ...]}, "functions": {name: Function},
 *     "resources": {name: Resource}, "shards": {table: Shard},
 *     "tableStats": {table: [ColumnStatisticsObj, ...]},
 *     "partitionStats": {table: {partitionName: [ColumnStatisticsObj, ...]}} }
 * &lt;dir&gt;/_tenants.json
 *   { tenant: {"servers": {name: Server}, "networkLinks": {name: NetworkLink}} }
 * </pre>
 * Thrift objects are written with their field names (see {@link ThriftJson}). Files are read on
 * every access, so edits show at once; writes replace the file whole.
 */
public class CatalogStore {

  private final File dir;

  public CatalogStore(File dir) {
    this.dir = dir;
  }

  private File projectFile(String project) {
    return new File(dir, project + ".json");
  }

  private static JsonObject read(File f) throws IOException {
    if (!f.isFile()) {
      return null;
    }
    return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))
        .getAsJsonObject();
  }

  private static void write(File f, JsonObject json) throws IOException {
    File tmp = new File(f.getPath() + ".tmp");
    Files.write(tmp.toPath(), new GsonBuilder().setPrettyPrinting().create().toJson(json)
        .getBytes(StandardCharsets.UTF_8));
    Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING,
               StandardCopyOption.ATOMIC_MOVE);
  }

  /**
   * The project's JSON, or null when there is no such project.
   */
  public synchronized JsonObject project(String project) throws IOException {
    return project == null ? null : read(projectFile(project));
  }

  public synchronized void saveProject(String project, JsonObject json) throws IOException {
    dir.mkdirs();
    write(projectFile(project), json);
  }

  static JsonObject section(JsonObject json, String name) {
    if (json == null) {
      return null;
    }
    JsonElement e = json.get(name);
    return e == null || !e.isJsonObject() ? null : e.getAsJsonObject();
  }

  static JsonObject sectionForWrite(JsonObject json, String name) {
    JsonObject s = section(json, name);
    if (s == null) {
      s = new JsonObject();
      json.add(name, s);
    }
    return s;
  }

  private static <T extends TBase> T object(JsonObject section, String name, Class<T> cls) {
    if (section == null || name == null) {
      return null;
    }
    JsonElement e = section.get(name);
    return e == null || !e.isJsonObject() ? null : ThriftJson.fromJson(e.getAsJsonObject(), cls);
  }

  private static <T extends TBase> List<T> list(JsonElement e, Class<T> cls) {
    List<T> r = new ArrayList<>();
    if (e != null && e.isJsonArray()) {
      for (JsonElement i : e.getAsJsonArray()) {
        r.add(ThriftJson.fromJson(i.getAsJsonObject(), cls));
      }
    }
    return r;
  }

  static String string(JsonObject section, String key) {
    if (section == null || key == null) {
      return null;
    }
    JsonElement e = section.get(key);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }

  public Table getTable(String project, String table) throws IOException {
    return object(section(project(project), "tables"), table, Table.class);
  }

  public List<Table> getTables(String project) throws IOException {
    List<Table> r = new ArrayList<>();
    JsonObject tables = section(project(project), "tables");
    if (tables != null) {
      for (String name : tables.keySet()) {
        r.add(object(tables, name, Table.class));
      }
    }
    return r;
  }

  public List<Partition> getPartitions(String project, String table) throws IOException {
    JsonObject parts = section(project(project), "partitions");
    return list(parts == null ? null : parts.get(table), Partition.class);
  }

  public Function getFunction(String project, String name) throws IOException {
    return object(section(project(project), "functions"), name, Function.class);
  }

  public Resource getResource(String project, String name) throws IOException {
    return object(section(project(project), "resources"), name, Resource.class);
  }

  public Shard getShard(String project, String table) throws IOException {
    return object(section(project(project), "shards"), table, Shard.class);
  }

  public Database getSchema(String project, String name) throws IOException {
    return object(section(project(project), "schemas"), name, Database.class);
  }

  public String getSqlSetting(String project, String key) throws IOException {
    return string(section(project(project), "sqlSettings"), key);
  }

  public String getHboPlan(String project, String key) throws IOException {
    return string(section(project(project), "hboPlans"), key);
  }

  public String getTenantId(String project) throws IOException {
    return string(project(project), "tenantId");
  }

  public List<String> getDelegationTokens(String project) throws IOException {
    JsonObject json = project(project);
    List<String> r = new ArrayList<>();
    if (json != null && json.has("delegationTokens")) {
      for (JsonElement e : json.getAsJsonArray("delegationTokens")) {
        r.add(e.getAsString());
      }
    }
    return r;
  }

  public List<ColumnStatisticsObj> getTableStats(String project, String table) throws IOException {
    JsonObject stats = section(project(project), "tableStats");
    return list(stats == null ? null : stats.get(table), ColumnStatisticsObj.class);
  }

  public Map<String, List<ColumnStatisticsObj>> getPartitionStats(String project, String table)
      throws IOException {
    Map<String, List<ColumnStatisticsObj>> r = new LinkedHashMap<>();
    JsonObject stats = section(section(project(project), "partitionStats"), table);
    if (stats != null) {
      for (Map.Entry<String, JsonElement> e : stats.entrySet()) {
        r.put(e.getKey(), list(e.getValue(), ColumnStatisticsObj.class));
      }
    }
    return r;
  }

  private JsonObject tenant(String tenant) throws IOException {
    return section(read(new File(dir, "_tenants.json")), tenant);
  }

  public Server getServer(String tenant, String name) throws IOException {
    return object(section(tenant(tenant), "servers"), name, Server.class);
  }

  public NetworkLink getNetworkLink(String tenant, String name) throws IOException {
    return object(section(tenant(tenant), "networkLinks"), name, NetworkLink.class);
  }

  // ------------------------------------------------------------------ writes

  public synchronized void putTable(String project, Table table) throws IOException {
    JsonObject json = project(project);
    if (json == null) {
      json = new JsonObject();
    }
    sectionForWrite(json, "tables").add(table.getTableName(), ThriftJson.toJson(table));
    saveProject(project, json);
  }

  public synchronized void putPartitions(String project, String table, List<Partition> parts)
      throws IOException {
    JsonObject json = project(project);
    if (json == null) {
      json = new JsonObject();
    }
    com.google.gson.JsonArray a = new com.google.gson.JsonArray();
    for (Partition p : parts) {
      a.add(ThriftJson.toJson(p));
    }
    sectionForWrite(json, "partitions").add(table, a);
    saveProject(project, json);
  }

  /**
   * Sets parameters of a table (partName null) or of one of its partitions; false when the object
   * does not exist.
   */
  public synchronized boolean putParameters(String project, String table, String partName,
                                            Map<String, String> params) throws IOException {
    if (partName == null) {
      Table t = getTable(project, table);
      if (t == null) {
        return false;
      }
      if (t.getParameters() == null) {
        t.setParameters(new LinkedHashMap<>());
      }
      t.getParameters().putAll(params);
      putTable(project, t);
      return true;
    }
    List<Partition> parts = getPartitions(project, table);
    for (Partition p : parts) {
      if (partName.equals(p.getPartitionName())) {
        if (p.getParameters() == null) {
          p.setParameters(new LinkedHashMap<>());
        }
        p.getParameters().putAll(params);
        putPartitions(project, table, parts);
        return true;
      }
    }
    return false;
  }
}
