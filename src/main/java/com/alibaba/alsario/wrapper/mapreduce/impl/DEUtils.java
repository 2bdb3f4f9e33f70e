/*
 * Turns a JSON array of column descriptors into ODPS field schemas, a JSON record schema for the
 * native reader, type codes and Writable buffers, and pulls out partition values. Every descriptor
 * must have exactly four keys. Data columns supply name, type and index, and partition columns
 * supply name and value. The codes from convert index TYPESIZE when field offsets are laid out and
 * select the Writable class in createFileds.
 */
package com.alibaba.alsario.wrapper.mapreduce.impl;

import com.aliyun.odps.FieldSchema;
import com.aliyun.odps.io.BooleanWritable;
import com.aliyun.odps.io.DatetimeWritable;
import com.aliyun.odps.io.DoubleWritable;
import com.aliyun.odps.io.LongWritable;
import com.aliyun.odps.io.Text;
import com.aliyun.odps.io.Writable;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DEUtils {
    public static final Log LOG = LogFactory.getLog(DEUtils.class);

    /**
     * Formats integers without grouping and padded to six digits, so 42 becomes "000042".
     */
    private static final NumberFormat taskidFormat = NumberFormat.getInstance();
    static {
        taskidFormat.setGroupingUsed(false);
        taskidFormat.setMinimumIntegerDigits(6);
    }

    /**
     * Byte width per type code, indexed by convert's result, with entries for codes 0 through 6
     * only. Codes 7 to 9 (decimal, array, map) index past the end and throw
     * ArrayIndexOutOfBoundsException in createSQLRecordSchema.
     */
    private static final byte[] TYPESIZE = new byte[] {8, 8, 1, 12, 8, 0, 12};
    /**
     * One parser instance is shared by every static method here.
     */
    private static JsonParser parser = new JsonParser();

    public static LinkedHashMap<Integer, FieldSchema> convertToFieldSchemas(String schema)
            throws IOException {
        LinkedHashMap<Integer, FieldSchema> fieldSchemas = new LinkedHashMap<Integer, FieldSchema>();
        JsonElement ele = parser.parse(schema);
        JsonArray cols = ele.getAsJsonArray();
        for (int i = 0; i < cols.size(); i++) {
            JsonObject col = cols.get(i).getAsJsonObject();
            // A descriptor with any other number of keys is rejected with IOException, even before
            // checking which keys are present.
            if (col.entrySet().size() != 4) {
                throw new IOException("table schema format error: " + schema);
            }
            if (!col.get("isPartitionCol").getAsBoolean()) {
                String name = col.get("name").getAsString();
                String type = col.get("type").getAsString();
                int index = col.get("index").getAsInt();
                // Entries keep JSON order rather than being sorted by index. A duplicate index
                // overwrites the type and name but keeps the first slot.
                fieldSchemas.put(index, new FieldSchema(name, type));
            }
        }
        return fieldSchemas;
    }

    public static String createSQLRecordSchema(String schema) throws IOException {
        schema = schema.trim();
        JsonObject json = new JsonObject();
        LinkedHashMap<Integer, FieldSchema> cols = convertToFieldSchemas(schema);
        JsonArray fieldSchema = new JsonArray();
        json.add("FieldSchema", fieldSchema);

        // Running byte offset of each field. For example int, string and double columns get
        // offsets 0, 8 (after 8 bytes) and 20 (after 12 more).
        int offset = 0;
        JsonArray validIndex = new JsonArray();
        int i = 0;
        for (Map.Entry<Integer, FieldSchema> e : cols.entrySet()) {
            JsonObject field = new JsonObject();
            FieldSchema fs = e.getValue();

            field.addProperty("Name", fs.name);
            int typeId = convert(fs.type);
            field.addProperty("Type", typeId);
            field.addProperty("IsPKey", false);
            // FieldID carries the descriptor's own index, while ValidIdxSet below lists positions
            // 0 to n-1 in output order.
            field.addProperty("FieldID", e.getKey());
            field.addProperty("Offset", offset);

            offset += TYPESIZE[typeId];

            fieldSchema.add(field);
            validIndex.add(new JsonPrimitive(i++));
        }

        json.add("ValidIdxSet", validIndex);
        return json.toString();
    }

    public static int convert(String colType) throws IOException {
        // Matching is case-insensitive, so "BIGINT" gives 0. Array and map are matched by prefix,
        // so "array<int>" gives 8.
        String type = colType.toLowerCase();
        if (type.equals("tinyint") || type.equals("smallint") || type.equals("int")
                || type.equals("bigint")) {
            return 0;
        } else if (type.equals("double") || type.equals("float")) {
            return 1;
        } else if (type.equals("boolean")) {
            return 2;
        } else if (type.equals("string")) {
            return 3;
        } else if (type.equals("datetime")) {
            return 4;
        } else if (type.equals("blob")) {
            return 6;
        } else if (type.equals("decimal")) {
            return 7;
        } else if (type.startsWith("array")) {
            return 8;
        } else if (type.startsWith("map")) {
            return 9;
        } else {
            throw new IOException("failed to convert hive column type to de column type: " + colType);
        }
    }

    public static Writable[] createFileds(byte[] types) {
        Writable[] fields = new Writable[types.length];
        for (int i = 0; i < fields.length; i++) {
            // The cases follow convert's codes 0 to 4. Code 6 and above (blob, decimal, array,
            // map) fall to default and throw.
            switch (types[i]) {
                // tinyint, smallint, int, bigint
                case 0:
                    fields[i] = new LongWritable();
                    break;
                case 1: // float, double
                    fields[i] = new DoubleWritable();
                    break;
                case 2: // bool
                    fields[i] = new BooleanWritable();
                    break;
                case 3: // string
                    fields[i] = new Text();
                    break;
                case 4: // datetime
                    fields[i] = new DatetimeWritable();
                    break;
                default:
                    throw new RuntimeException("Unsupported column type: " + types[i]);
            }
        }

        return fields;
    }

    /**
     * Collects only partition columns as name to value in JSON order. A repeated name keeps its
     * last value but its first position.
     */
    public static LinkedHashMap<String, String> getPartSpec(String schema) throws IOException {
        LinkedHashMap<String, String> partSpec = new LinkedHashMap<String, String>();
        JsonArray cols = parser.parse(schema).getAsJsonArray();
        for (int i = 0; i < cols.size(); i++) {
            JsonObject col = cols.get(i).getAsJsonObject();
            if (col.entrySet().size() != 4) {
                throw new IOException("table schema format error: " + schema);
            }
            if (col.get("isPartitionCol").getAsBoolean()) {
                String name = col.get("name").getAsString();
                String value = col.get("value").getAsString();
                partSpec.put(name, value);
            }
        }
        return partSpec;
    }
}
