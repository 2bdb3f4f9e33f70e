/*
 * Exercises Meta Manager 2 through OdpsProvider in LOCAL and SERVER mode, against metastore and
 * catalog servers that the MetadataServers rule starts once for the class. Each test opens a
 * wrapper, reads objects under project meta_test and closes the wrapper in finally. Two tests
 * first copy the stored dim table under a new name with changed settings, so they add tables to
 * the shared store. The specs helper turns partitions into spec strings and is also used by
 * OfflineModeTest.
 */
package com.aliyun.odps.meta2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aliyun.alsario.odps.metastore.server.CatalogStore;
import com.aliyun.alsario.odps.metastore.server.ThriftJson;
import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.Column;
import com.aliyun.odps.compiler.meta.Function;

import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.metadata.client.MetadataServers;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;


import org.apache.hadoop.hive.metastore.api.Database;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * Meta Manager 2 in LOCAL and SERVER mode against the metastore and catalog replacements.
 */
public class ServerModeTest {

  @ClassRule
  public static MetadataServers servers = new MetadataServers();

  /**
   * Collects each partition's spec string in iteration order, so the assertions that use it also
   * check that order.
   */
  static List<String> specs(Iterable<? extends com.aliyun.odps.compiler.meta.Partition> parts) {
    List<String> r = new ArrayList<>();
    for (com.aliyun.odps.compiler.meta.Partition p : parts) {
      r.add(p.getPartSpecStr());
    }
    return r;
  }

  @Test
  public void localModeServesTablesPartitionsFunctionsResourcesAndShards() {
    OdpsWrapper odps = OdpsProvider.provide(servers.localMode());
    try {
      Project project = odps.getProjects().get("meta_test");
      Table sales = project.getTables().get("sales");
      assertEquals("t_sales", sales.getTableId());
      List<String> cols = new ArrayList<>();
      for (Column c : sales.getSchema().getColumns()) {
        cols.add(c.getName());
      }
      assertEquals(Arrays.asList("id", "name", "amount"), cols);
      assertEquals("ds", sales.getSchema().getPartitionColumns().get(0).getName());
      assertEquals(Long.valueOf(6), sales.getMetaData().getRecordNumber());
      assertEquals(300L, sales.getSize());
      assertEquals(30, sales.getRetention());

      assertEquals(Arrays.asList("ds=20240101", "ds=20240102", "ds=20240103"),
                   specs(sales.getPartitions()));
      // The names are asked for in reverse order and the result is compared as a set, so this
      // check does not depend on the order returned.
      List<String> byName = specs(sales.getPartitionsByNames(Arrays.asList("ds=20240103", "ds=20240101")));
      assertEquals(2, byName.size());
      assertTrue(byName.containsAll(Arrays.asList("ds=20240101", "ds=20240103")));
      // The upper bound lies past the last partition, so both the second and the third partition
      // come back.
      assertEquals(Arrays.asList("ds=20240102", "ds=20240103"),
                   specs(sales.getPartitionsByRange("ds=20240102", "ds=20240104")));

      Function f = project.getFunctions().get("my_lower");
      assertEquals("com.example.udf.Lower", f.getClassPath());
      // An unknown function name reads as null.
      assertNull(project.getFunctions().get("missing_function"));
      Resource r = project.getResources().get("udf.jar");
      assertEquals(Resource.Type.JAR, r.getType());
      Table dim = project.getTables().get("dim");
      assertEquals(4, dim.getShard().getShardNum());
      // read from the latest cluster version of the table
      assertEquals("tx9", dim.getTxId());
      assertEquals("42", dim.getLsn());
      assertNull(project.getTables().get("no_such_table"));
      // Project parameters are exposed as a map of strings, so the flag is compared as the text
      // true.
      assertEquals("true", project.getParameters().get("odps.sql.type.system.odps2"));
    } finally {
      odps.close();
    }
  }

  /** A table clustered by two columns, ascending then descending, keeps each key's own order. */
  @Test
  public void eachClusterKeyKeepsItsOwnOrder() throws Exception {
    // The stored dim table is read and saved back under the name dim_by_two, clustered on id and
    // then label.
    org.apache.hadoop.hive.metastore.api.Table t =
        servers.getMetastore().getStore().getTable("meta_test", "dim");
    t.setTableName("dim_by_two");
    t.getSd().setBucketCols(Arrays.asList("id", "label"));
    // Orders 1 and 0 come back as ascending and then descending, as the getAsc checks show. label
    // is the second schema column, so its key's column index is 1.
    t.getSd().setBucketColOrders(Arrays.asList(1, 0));
    servers.getMetastore().getStore().putTable("meta_test", t);
    // The wrapper is opened after the store change, so it reads the new table.
    OdpsWrapper odps = OdpsProvider.provide(servers.localMode());
    try {
      List<Cluster.Key> keys = odps.getProjects().get("meta_test").getTables().get("dim_by_two")
          .getCluster().getClusterKeys();
      assertEquals(2, keys.size());
      assertEquals(1, keys.get(1).getColumnIndex());
      assertTrue(keys.get(0).getAsc());
      assertFalse(keys.get(1).getAsc());
    } finally {
      odps.close();
    }
  }

  /**
   * A hologres table reads as a PostgreSQL JDBC location; a schema and a password holding the
   * URL's delimiters come back whole from the driver's URL parser.
   */
  @Test
  public void hologresLocationKeepsDelimitersInItsValues() throws Exception {
    // dim is copied as holo_t with odps.server.name set to holo, which ties it to the server entry
    // named holo in the tenant file written below.
    CatalogStore store = servers.getMetastore().getStore();
    org.apache.hadoop.hive.metastore.api.Table t = store.getTable("meta_test", "dim");
    t.setTableName("holo_t");
    t.getParameters().put("odps.server.name", "holo");
    store.putTable("meta_test", t);
    // The project's schemas entry maps meta_test to a database whose external catalog and schema
    // the URL reports as PGDBNAME and currentSchema. The schema value holds both & and =.
    JsonObject project = store.project("meta_test");
    JsonObject schemas = new JsonObject();
    schemas.add("meta_test", ThriftJson.toJson(new Database().setName("meta_test")
        .setExternalCatalog("holo_db").setExternalSchema("s&x=1")));
    project.add("schemas", schemas);
    store.saveProject("meta_test", project);
    Map<String, String> props = new HashMap<>();
    props.put("host", "127.0.0.1");
    props.put("user", "u");
    // The password holds &, = and ?, each of which delimits parts of a JDBC URL.
    props.put("password", "p&w=1?");
    JsonObject tenantServers = new JsonObject();
    tenantServers.add("holo", ThriftJson.toJson(new org.apache.hadoop.hive.metastore.api.Server()
        .setName("holo").setForeignDataWrapper("hologres").setProperties(props)));
    JsonObject tenant = new JsonObject();
    tenant.add("servers", tenantServers);
    JsonObject tenants = new JsonObject();
    tenants.add("tenant_1", tenant);
    // The catalog directory's tenant file maps tenant_1 to its servers, where holo uses the
    // hologres wrapper and carries the connection properties.
    Files.write(new File(servers.getCatalogDir(), "_tenants.json").toPath(),
                tenants.toString().getBytes(StandardCharsets.UTF_8));
    // the project's tenant is asked of the meta server
    System.setProperty("odps.nuwa.metaserver.endpoints", "tcp://127.0.0.1:" + servers.getMetastorePort());
    OdpsWrapper odps = OdpsProvider.provide(servers.localMode());
    try {
      String location = odps.getProjects().get("meta_test").getTables().get("holo_t")
          .getStorageDescriptor().getLocation();
      // The PostgreSQL driver's own parser splits the location, so each value comes back whole
      // only if the location encodes its delimiters.
      Properties url = org.postgresql.Driver.parseURL(location, null);
      assertEquals("holo_db", url.getProperty("PGDBNAME"));
      assertEquals("s&x=1", url.getProperty("currentSchema"));
      assertEquals("u", url.getProperty("user"));
      assertEquals("p&w=1?", url.getProperty("password"));
      assertEquals("holo_t", url.getProperty("table"));
    } finally {
      odps.close();
      // The endpoint property is cleared after close, so later tests in the same JVM do not ask
      // the meta server for tenants.
      System.clearProperty("odps.nuwa.metaserver.endpoints");
    }
  }

  @Test
  public void serverModeUpdatesUserStatsAndCountsSizeThroughTheCatalog() throws Exception {
    // SERVER mode starts from the LOCAL settings, turns off address discovery and points the
    // catalog at the catalog server's port.
    Properties p = servers.localMode();
    p.setProperty("meta.mode", "SERVER");
    p.setProperty("metaservice.auto.address.enable", "false");
    p.setProperty("metaservice.catalog.host", "127.0.0.1");
    p.setProperty("metaservice.catalog.port", String.valueOf(servers.getCatalogPort()));
    p.setProperty("com.aliyun.odps.metastore.header.trace.instanceid", "inst_1");
    p.setProperty("com.aliyun.odps.user.name", "tester");
    p.setProperty("meta.default.project", "meta_test");
    p.setProperty("task.resource.helper.handler", "0");
    p.setProperty("metaservice.scratchdir", servers.getRoot().getPath());
    OdpsWrapper odps = OdpsProvider.provide(p);
    try {
      Table dim = odps.getProjects().get("meta_test").getTables().get("dim");
      // The stat JSON goes through the catalog and is then checked in the metastore's stored table
      // parameters under de_stat_val.
      assertTrue(dim.updateUserStatValue("", "[{\"def_id\":1,\"value\":\"5\"}]"));
      org.apache.hadoop.hive.metastore.api.Table stored =
          servers.getMetastore().getStore().getTable("meta_test", "dim");
      assertEquals("[{\"def_id\":1,\"value\":\"5\"}]", stored.getParameters().get("de_stat_val"));

      Table sales = odps.getProjects().get("meta_test").getTables().get("sales");
      // Through the catalog, countSize reports 77 for sales, whereas in LOCAL mode getSize reports
      // 300 for the same table.
      assertEquals(77L, sales.countSize());
    } finally {
      odps.close();
    }
  }
}
