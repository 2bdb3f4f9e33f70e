/*
 * Turns a flat string map of table attributes into parsed schemas, resource names, needed column
 * indexes and configuration objects. The main constructor parses the output schema, the full table
 * schema, the resources and the needed indexes once, in that order. The getters then return those
 * parsed fields. Schema strings are "name:type" entries separated by ";", and findSplitPlace
 * decides which colon splits name from type. Keys starting with "__Attribute_" are system entries:
 * they go into the system configuration and are left out of getAttributes and the Hive properties.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.Column;
import com.aliyun.odps.OdpsType;
import com.aliyun.odps.conf.Configuration;
import com.aliyun.odps.type.TypeInfoParser;
import com.aliyun.odps.udf.DataAttributes;
import com.aliyun.odps.udf.impl.BridgeConstants;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;

public class DataAttributesImpl extends DataAttributes {
    /**
     * Held by reference, so set writes into the map the caller supplied.
     */
    protected Map<String, String> attributes;
    private Column[] outputColumns;
    // Schema of the full external table.
    private Column[] fullExternalTableSchema;
    /**
     * Stays null when NEEDED_INDEXES is absent or empty; otherwise it holds one parsed index per
     * output column.
     */
    private int[] neededColumnIndexes;
    private HashSet<String> resources = new HashSet<>();

    // The second parameter is a dummy; this constructor parses no system attributes.
    public DataAttributesImpl(Map<String, String> attributes, boolean noSystemAttribute) {
        // Leaves the output columns, full schema and needed indexes null, so getRecordColumns and
        // getFullTableColumns throw on an instance built this way.
        assert noSystemAttribute;
        this.attributes = attributes;
    }

    public DataAttributesImpl(Map<String,String> attributes) {
        this.attributes = attributes;
        // The output schema is parsed first because the needed-indexes check below compares
        // against outputColumns.length; a missing OUTPUT_SCHEMA throws here.
        setOutputSchema(getValueByKey(SystemAttributeKey.OUTPUT_SCHEMA.toString()));

        String fullSchemaStr = getValueByKey(SystemAttributeKey.FULL_SCHEMA.toString());
        if (fullSchemaStr == null || fullSchemaStr.isEmpty()) {
            throw new IllegalArgumentException("Cannot find valid attribute with key " +
                    SystemAttributeKey.FULL_SCHEMA);
        }
        // Each entry, such as "id:bigint", becomes a Column whose type is parsed from the text
        // after the chosen colon.
        String[] parts = fullSchemaStr.split(";");
        fullExternalTableSchema = new Column[parts.length];
        for (int i = 0; i < fullExternalTableSchema.length; i++) {
            int splitPlace = findSplitPlace(parts[i], ":");
            if (splitPlace == -1) {
                throw new IllegalArgumentException("Invalid schema " + parts[i]);
            }
            String[] namedValue = new String[] {parts[i].substring(0, splitPlace), parts[i].substring(splitPlace + 1)};
            fullExternalTableSchema[i] = new Column(namedValue[0], TypeInfoParser.getTypeInfoFromTypeString(namedValue[1]));
        }

        String resourcesStr = getValueByKey(SystemAttributeKey.RESOURCES.toString());
        // Resources are optional; when present, the ";"-separated names go into a set, and a name
        // that appears twice aborts construction.
        if (resourcesStr != null) {
            for (String resource : resourcesStr.split(";")) {
                if (!resources.add(resource)) {
                    throw new IllegalArgumentException("Duplicated resources, resource " + resource + "already in the set.");
                }
            }
        }

        String neededIndexesStr = getValueByKey(SystemAttributeKey.NEEDED_INDEXES.toString());
        // For output "a:bigint;b:string", the value "3,0" gives {3, 0}. The value "3" throws
        // because the counts differ, and a non-number throws NumberFormatException from parseInt.
        if (neededIndexesStr != null && !neededIndexesStr.isEmpty()) {
            String[] splits = neededIndexesStr.split(",");
            if (splits.length != outputColumns.length) {
                throw new IllegalArgumentException("neededIndexes are specified, but are of different size from the number of output columns.");
            }
            neededColumnIndexes = new int[splits.length];
            for (int i = 0; i < splits.length; i++) {
                neededColumnIndexes[i] = Integer.parseInt(splits[i]);
            }
        }
        Gson gson = new Gson();
        String strVal = attributes.get(SystemAttributeKey.OUTPUTER_DYNAMIC_PARTITION_COLUMN_INDICES.toString());
        int[] outputerDynamicPartitionColumnsIndices;
        if (strVal != null) {
            outputerDynamicPartitionColumnsIndices = gson.fromJson(strVal, int[].class);
        } else {
            outputerDynamicPartitionColumnsIndices = new int[0];
        }
    }

    @Override
    public String getValueByKey(String key) {
        return attributes.get(key);
    }

    @Override
    public String getCustomizedDataLocation() {
        return getValueByKey(SystemAttributeKey.CUSTOMIZED_EXTERNAL_LOCATION.toString());
    }

    /**
     * Copies every non-system attribute, then sets "columns" and "columns.types" from the schema,
     * lowercased, overwriting any same-named attribute copied earlier.
     */
    @Override
    public Properties getHiveTableProperties() {
        Properties properties = new Properties();

        for (Map.Entry<String, String> entry : this.attributes.entrySet()) {
            if (!entry.getKey().startsWith("__Attribute_")) {
                properties.setProperty(entry.getKey(), entry.getValue());
            }
        }

        String schemaStr = getValueByKey(SystemAttributeKey.FULL_SCHEMA.toString());
        // Falls back to "_SCHEMA" only when FULL_SCHEMA is absent, not when it is empty.
        if (schemaStr == null) {
            schemaStr = getValueByKey("_SCHEMA");
        }
        if (schemaStr == null) {
            throw new IllegalArgumentException(
                    "Cannot find attribute with key " + SystemAttributeKey.FULL_SCHEMA.toString());
        }

        StringBuilder columnNameSb = new StringBuilder();
        StringBuilder columnTypeSb = new StringBuilder();
        parseColumns(schemaStr, columnNameSb, columnTypeSb);

        properties.setProperty("columns", columnNameSb.toString().toLowerCase());
        properties.setProperty("columns.types", columnTypeSb.toString().toLowerCase());

        return properties;
    }

    /**
     * Fills two parallel lists in schema order; "a:bigint;b:string" yields names a and b, and
     * types bigint and string, each followed by its separator.
     */
    private void parseColumns(String schemaStr,
                              StringBuilder columnNameSb,
                              StringBuilder columnTypeSb) {
        String[] columnInfos = schemaStr.split(";");

        for (String col : columnInfos) {
            int splitPlace = findSplitPlace(col, ":");
            if (splitPlace == -1) {
                throw new IllegalArgumentException("Invalid schema " + col);
            }
            String[] namedValue =
                    new String[] {col.substring(0, splitPlace), col.substring(splitPlace + 1)};

            columnNameSb.append(namedValue[0]);
            columnNameSb.append(BridgeConstants.SCHEMA_COLUMN_NAME_SEPARATOR);

            columnTypeSb.append(namedValue[1]);
            columnTypeSb.append(BridgeConstants.SCHEMA_COLUMN_TYPE_SEPARATOR);
        }

        // Drops the character appended after the last column, so neither list ends with a
        // separator.
        if (columnNameSb.length() > 0) {
            columnNameSb.deleteCharAt(columnNameSb.length() - 1);
        }

        if (columnTypeSb.length() > 0) {
            columnTypeSb.deleteCharAt(columnTypeSb.length() - 1);
        }
    }

    /**
     * Throws only for the attribute-only constructor; the main constructor either sets
     * outputColumns or fails.
     */
    @Override
    public Column[] getRecordColumns() {
        if (outputColumns == null) {
            throw new IllegalArgumentException("No output schema supplied.");
        }
        return outputColumns;
    }

    @Override
    public Column[] getFullTableColumns() {
        if (fullExternalTableSchema == null) {
            throw new IllegalArgumentException("No external table schema supplied.");
        }
        return fullExternalTableSchema;
    }

    /**
     * Returns null when no indexes were supplied, so callers must handle that case.
     */
    @Override
    public int[] getNeededIndexes() {
        return neededColumnIndexes;
    }

    @Override
    public HashSet<String> getResources() { return resources; }

    /**
     * Checks the column count first, then each column's OdpsType by position, and throws at the
     * first mismatch.
     */
    @Override
    public void verifySchema(OdpsType[] expectedSchemas) {
        if (outputColumns.length != expectedSchemas.length) {
            throw new RuntimeException("Expecting to handle schema of " + expectedSchemas.length
                    + " columns, but sees " + outputColumns.length);
        }
        for (int i = 0; i < outputColumns.length; i++) {
            if (!outputColumns[i].getTypeInfo().getOdpsType().equals(expectedSchemas[i])) {
                throw new RuntimeException(
                        "Schema for column [" + i + "] mismatches: expecting " + expectedSchemas[i]
                                + " but sees " + outputColumns[i].getTypeInfo().getOdpsType());
            }
        }
    }

    // Format should be name1:type1;name2:type2;...
    public void setOutputSchema(String schemaStr) {
        if (schemaStr == null) {
            throw new IllegalArgumentException("Cannot find attribute with key " +
                    SystemAttributeKey.OUTPUT_SCHEMA);
        }

        String[] parts;
        // An empty string is special-cased because "".split(";") returns one empty element, which
        // would fail as an invalid entry; here it yields zero columns.
        if (!schemaStr.isEmpty()) {
            parts = schemaStr.split(";");
        } else {
            parts = new String[0];
        }
        outputColumns = new Column[parts.length];

        for (int i = 0; i < outputColumns.length; i++) {
            int splitPlace = findSplitPlace(parts[i], ":");
            if (splitPlace == -1) {
                throw new IllegalArgumentException("Invalid schema " + parts[i]);
            }
            String[] namedValue = new String[] {parts[i].substring(0, splitPlace), parts[i].substring(splitPlace + 1)};
            outputColumns[i] = new Column(namedValue[0], TypeInfoParser.getTypeInfoFromTypeString(namedValue[1]));
        }
    }

    /**
     * Find the real place of :, since column name could contains :.
     */
    public static int findSplitPlace(String s, String splitStr) {
        if (s == null || s.isEmpty()) {
            return -1;
        }
        int splitPosition = -1;
        boolean find = false;
        // Tries each occurrence from the left and stops at the first whose remainder parses as a
        // type. With "a:b:bigint", if "b:bigint" fails to parse, the loop moves on and returns 3.
        // Only IllegalArgumentException counts as a failed parse, and -1 means no occurrence
        // worked.
        while (!find) {
            splitPosition = s.indexOf(splitStr, splitPosition + 1);
            if (splitPosition == -1) {
                break;
            }
            String attemptType = s.substring(splitPosition + 1);
            find = true;
            try {
                TypeInfoParser.getTypeInfoFromTypeString(attemptType);
            } catch (IllegalArgumentException e) {
                find = false;
            }
        }
        return splitPosition;
    }

    /**
     * Adds only keys starting with "odps.", "hbase." or "mcfed." on top of the system
     * configuration.
     */
    public Configuration getOdpsConfiguration() {
        Configuration conf = getSystemConfiguration();

        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            if (entry.getKey().startsWith("odps.") || entry.getKey().startsWith("hbase.") ||
            entry.getKey().startsWith("mcfed.")) {
                conf.set(entry.getKey(), entry.getValue());
            }
        }
        return conf;
    }

    /**
     * Sets the file-system implementation keys first, then copies every "__Attribute_" entry,
     * which wins if a key coincides.
     */
    public Configuration getSystemConfiguration() {
        Configuration conf = new Configuration();
        conf.set(BridgeConstants.ODPS_FS_LOCAL_IMPL_KEY, BridgeConstants.ODPS_FS_NATIVE_IMPL_CLASS);
        conf.set(BridgeConstants.ODPS_FS_OSS_IMPL_KEY, BridgeConstants.ODPS_FS_NATIVE_IMPL_CLASS);
        conf.set(BridgeConstants.HDFS_FS_IMPL_KEY, BridgeConstants.HDFS_FS_IMPL_CLASS);

        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            if (entry.getKey().startsWith("__Attribute_")) {
                conf.set(entry.getKey(), entry.getValue());
            }
        }
        return conf;
    }

    /**
     * Changes only the raw map; the schemas, resources and indexes parsed in the constructor are
     * not rebuilt.
     */
    public void set(String key, String value) {
        this.attributes.put(key, value);
    }

    /**
     * Returns a fresh map without the system entries, so edits to it do not reach this object.
     */
    @Override
    public Map<String, String> getAttributes() {
        Map<String, String> attributes_ = new HashMap<String, String>();

        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            if (!entry.getKey().startsWith("__Attribute_")) {
                attributes_.put(entry.getKey(), entry.getValue());
            }
        }
        return attributes_;
    }
}
