/*
 * Converts ExtendedStats to and from JSON and helps fill its fields. Column stats values are
 * binary ByteBuffers. Before Gson writes each buffer as a UTF-8 string, toJsonString
 * Base64-encodes every table and partition value. fromJsonString reverses this by reading strings
 * into buffers and then Base64-decoding them. It also builds the 3-tier dbName and random column
 * ids.
 */
package com.aliyun.odps.metadata.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.hive.metastore.api.ColumnStatsRecord;
import org.apache.hadoop.hive.metastore.api.ColumnStatsValue;
import org.apache.hadoop.hive.metastore.api.ExtendedStats;

public class ExtendedStatsUtil {

  private static final Log LOG = LogFactory.getLog(ExtendedStatsUtil.class);

  /**
   * Mutates and returns the same plan, so the call can be chained.
   */
  public static ExtendedStats setDbNameFor3TierModel(ExtendedStats plan, String projectName,
      String schemaName) {
    plan.dbName = formatSchemaName(projectName, schemaName);
    return plan;
  }

  /**
   * Format 2-tier or 3-tier model to 3-tier model only used to pass 'dbName' in extendedStats map.
   */
  private static String formatSchemaName(String projectName, String schemaName) {
    // Appends the schema only when it is present and differs from the project, ignoring case:
    // ("p","s") gives "p#s", while ("p","P"), ("p","") and ("p",null) all give "p".
    if (schemaName != null && !schemaName.isEmpty() && !schemaName.equalsIgnoreCase(projectName)) {
      return projectName + "#" + schemaName;
    }
    return projectName;
  }

  public static ExtendedStats fromJsonString(String extendedStatsString) {
    // For null or empty input Gson returns null, and the check below passes that through.
    ExtendedStats extendedStats = getGson().fromJson(extendedStatsString, ExtendedStats.class);

    if (extendedStats != null) {
      if (extendedStats.tblColumnStatsValue != null) {
        for (ColumnStatsValue value : extendedStats.tblColumnStatsValue) {
          value.value = decodeStatsData(value.value);
        }
      }
      if (extendedStats.ptColumnStats != null) {
        for (ColumnStatsRecord r : extendedStats.ptColumnStats) {
          if (r.values != null) {
            for (ColumnStatsValue value : r.values) {
              value.value = decodeStatsData(value.value);
            }
          }
        }
      }
    }
    return extendedStats;
  }

  public static String toJsonString(ExtendedStats extendedStatsOriginal) {
    // Encoding below is done on the copy returned by deepCopy, not on the argument's own stats
    // values.
    ExtendedStats extendedStats = extendedStatsOriginal.deepCopy();

    if (extendedStats != null) {
      if (extendedStats.tblColumnStatsValue != null) {
        for (ColumnStatsValue value : extendedStats.tblColumnStatsValue) {
          value.value = encodeStatsData(value.value);
        }
      }
      if (extendedStats.ptColumnStats != null) {
        for (ColumnStatsRecord r : extendedStats.ptColumnStats) {
          if (r.values != null) {
            for (ColumnStatsValue value : r.values) {
              value.value = encodeStatsData(value.value);
            }
          }
        }
      }
    }

    return getGson().toJson(extendedStats);
  }

  /**
   * A random UUID without hyphens: 32 lowercase hex characters.
   */
  public static String GenColumnId() {
    return UUID.randomUUID().toString().replace("-", "");
  }

  /**
   * Built anew on each call. The ByteBuffer adapter writes the whole backing array as UTF-8 text.
   * A null buffer, or one without an accessible array, is written as JSON null. The round trip is
   * exact for the Base64 text used here because it is ASCII, but raw binary could change in
   * transit.
   */
  private static Gson getGson() {
    return new GsonBuilder().registerTypeAdapter(ByteBuffer.class, new TypeAdapter<ByteBuffer>() {
      @Override
      public void write(JsonWriter out, ByteBuffer value) throws IOException {
        if (value != null && value.hasArray()) {
          out.value(new String(value.array(), "UTF-8"));
        } else {
          out.nullValue();
        }
      }

      @Override
      public ByteBuffer read(JsonReader in) throws IOException {
        return ByteBuffer.wrap(in.nextString().getBytes("UTF-8"));
      }
    }).create();
  }

  /**
   * Decodes from the buffer's position to its limit and moves the input's position to its limit;
   * text "AQI=" yields bytes 1, 2. Invalid Base64 is logged with the raw text and rethrown.
   */
  public static ByteBuffer decodeStatsData(ByteBuffer statsData) {
    try {
      return (statsData == null) ? null : Base64.getDecoder().decode(statsData);
    } catch (IllegalArgumentException e) {
      LOG.error(
          "decodeStatsData failed, IllegalArgumentException: " + new String(statsData.array(),
              StandardCharsets.UTF_8));
      throw e;
    }
  }

  /**
   * Inverse of decodeStatsData: bytes 1, 2 become "AQI=", and null stays null.
   */
  public static ByteBuffer encodeStatsData(ByteBuffer statsData) {
    return (statsData == null) ? null : Base64.getEncoder().encode(statsData);
  }

}
