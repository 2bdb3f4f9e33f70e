/*
 * Supplies a RecordWriter for a path; HiveWriterHandler passes its serde's serialized class and
 * the table properties.
 */
package com.aliyun.odps.udf;

import com.aliyun.odps.conf.Configuration;
import com.aliyun.odps.exec.Reporter;

import java.io.IOException;
import java.util.Properties;

public interface OutputFormat {

  RecordWriter getRecordWriter(Configuration conf, String path, Class clazz, boolean bool, Properties properties, Reporter reporter) throws IOException;
}
