/*
 * Holds string constants for storage serialization setup. It covers the property keys for field,
 * collection, map-key and line delimiters, escape, null format and resources, the default serde
 * and input/output format class names, and the Hive-compatible reader, writer and serde defaults.
 * Every member is a compile-time constant; nothing is computed.
 */
package com.aliyun.odps.compiler.meta;

public interface SerDeInfoConstants {
    String FIELD_DELIM_PROP = "field.delim";
    String FIELD_ESC_PROP = "escape.delim";
    String SERIALIZATION_FORMAT_PROP = "serialization.format";
    String COLLECTION_DELIM_PROP = "collection.delim";
    String COLLECTION_DELIM_HIVE_PROP = "colelction.delim"; // just use lagacy error type
    String MAP_KEY_DELIM_PROP = "mapkey.delim";
    String LINE_DELIM_PROP = "line.delim";
    String NULL_DEF_PROP = "serialization.null.format";

    String RESOURCES_PROP = "resources";
    String CACHE_IN_MEMORY = "in_memory";

    String DEFAULT_SERIALIZATION_LIB = "com.aliyun.alsario.serde.CFileSerDe";
    String DEFAULT_SERIALIZATION_FORMAT = "1";

    String DEFAULT_INPUT_FORMAT = "com.aliyun.alsario.serde.CFileInputFormat";
    String AliORC_OUTPUT_FORMAT = "com.aliyun.alsario.serde.AliOrcOutputFormat";
    String CFile_OUTPUT_FORMAT = "com.aliyun.alsario.serde.CFileOutputFormat";
    /**
     * The value is the same class name as CFile_OUTPUT_FORMAT, so the default output format is the
     * CFile one.
     */
    String DEFAULT_OUTPUT_FORMAT = "com.aliyun.alsario.serde.CFileOutputFormat";

    String DEFAULT_FILE_FORMAT = "CFILE";
    String SERDE_RESOURCE_SEPARATOR = ",";
    String SERDE_PROJECT_RESOURCE_SEPARATOR = "/resources/";


    // compatible with hive
    String DEFAULT_HIVE_RECORD_WRITER = "org.apache.hadoop.hive.ql.exec.TextRecordWriter";
    String DEFAULT_HIVE_RECORD_READER = "org.apache.hadoop.hive.ql.exec.TextRecordReader";
    String DEFAULT_HIVE_SERIALIZATION_LIB = "org.apache.hadoop.hive.serde2.lazy.LazySimpleSerDe";
    String SERIALIZATION_LAST_COLUMN_TAKES_REST = "serialization.last.column.takes.rest";
}
