/*
 * Reads the column and partition-column lists that table parameters keep as JSON from before a
 * schema evolution, parsing them with Gson and FieldSchemaDeserializer through jsonToObject. It
 * also turns a SchemaVersion into JSON and builds a general ObjectId.
 */
package com.aliyun.odps.metadata.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.hive.metastore.api.FieldSchema;
import org.apache.hadoop.hive.metastore.api.HiveObjectType;
import org.apache.hadoop.hive.metastore.api.ObjectId;
import org.apache.hadoop.hive.metastore.api.SchemaVersion;
import org.apache.hadoop.hive.metastore.api.Table;

public class MetadataClientUtils {
  private static final Log LOG = LogFactory.getLog(MetadataClientUtils.class);

  private static final String ODPS_SCHEMA_COLUMNS_BEFORE_EVOLUTION = "odps.schema.columns.before.evolution";
  private static final String ODPS_SCHEMA_PARTITION_COLUMNS_BEFORE_EVOLUTION = "odps.schema.partition.columns.before.evolution";


  /**
   * Returns null when the table or its parameters are null, when the key is absent, or when its
   * value is empty or the JSON literal null; otherwise returns the parsed list. Malformed JSON
   * surfaces as a RuntimeException from jsonToObject.
   */
  public static List<FieldSchema> getColumnsBeforeEvolution(Table table) {
    if (table == null || table.parameters == null) {
      return null;
    }
    List<FieldSchema> ret = new ArrayList<>();
    if (table.parameters.containsKey(ODPS_SCHEMA_COLUMNS_BEFORE_EVOLUTION)) {
      String json = table.parameters.get(ODPS_SCHEMA_COLUMNS_BEFORE_EVOLUTION);
      LOG.info("getColumnsBeforeEvolution: json:" + json);
      // The anonymous TypeToken subclass keeps the List<FieldSchema> element type, so each element
      // goes through FieldSchemaDeserializer rather than becoming a map.
      ret = (List<FieldSchema>) jsonToObject(json, new TypeToken<List<FieldSchema>>(){}.getType());
      LOG.info("getColumnsBeforeEvolution: result:" + ret);
    } else {
      return null;
    }
    return ret;
  }

  /**
   * Same contract as getColumnsBeforeEvolution, but reads the partition-column key.
   */
  public static List<FieldSchema> getPartitionColumnsBeforeEvolution(Table table) {
    if (table == null || table.parameters == null) {
      return null;
    }
    List<FieldSchema> ret = new ArrayList<>();
    if (table.parameters.containsKey(ODPS_SCHEMA_PARTITION_COLUMNS_BEFORE_EVOLUTION)) {
      String json = table.parameters.get(ODPS_SCHEMA_PARTITION_COLUMNS_BEFORE_EVOLUTION);
      LOG.info("getPartitionColumnsBeforeEvolution: json:" + json);
      ret = (List<FieldSchema>) jsonToObject(json, new TypeToken<List<FieldSchema>>(){}.getType());
      LOG.info("getPartitionColumnsBeforeEvolution: result:" + ret);
    } else {
      return null;
    }
    return ret;
  }

  /**
   * Uses a plain Gson with no custom adapters; a null argument gives the text "null".
   */
  public static String SchemaVersionToJson(SchemaVersion sv){
    LOG.info("SchemaVersionToJson: sv:" + sv);
    Gson gson = new Gson();
    return gson.toJson(sv);
  }

  /**
   * Builds a new Gson with FieldSchemaDeserializer on each call. Any parse failure, including a
   * JsonParseException from the deserializer, is logged with the type and the JSON and rethrown as
   * an unchecked RuntimeException.
   */
  private static Object jsonToObject(String json, Type type) {
    if (json == null || json.isEmpty()) {
      return null;
    }
    try {
      GsonBuilder gsonBuilder = new GsonBuilder();
      gsonBuilder.registerTypeAdapter(FieldSchema.class, new FieldSchemaDeserializer());
      Gson gson = gsonBuilder.create();
      return gson.fromJson(json, type);
    } catch (Exception e) {
      LOG.error("jsonToObject error class=" + type + " json=" + json);
      throw new RuntimeException(e);
    }
  }

  public static ObjectId makeGeneralObjectId(String tenantId,
                                             HiveObjectType type,
                                             String generalObjectName) {
    return new ObjectId()
        .setTenantId(tenantId)
        .setObjectType(type)
        .setGeneralObjectName(generalObjectName);
  }
}
