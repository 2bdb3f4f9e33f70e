package com.aliyun.odps.udf;

import java.util.HashSet;
import java.util.Map;
import java.util.Properties;

import com.aliyun.odps.Column;
import com.aliyun.odps.OdpsType;

/**
 * Attributes of the data a storage handler or user-defined join works on: the table schema, the
 * columns it reads or writes, and the user and system key/value attributes.
 */
public abstract class DataAttributes {

  /**
   * Looks up one attribute by key; TableOutputerAttributesImpl reads its overwrite flag and static
   * partition name through this.
   */
  public abstract String getValueByKey(String key);

  public abstract Map<String, String> getAttributes();

  /**
   * The columns of the records handed in or out.
   */
  public abstract Column[] getRecordColumns();

  /**
   * All columns of the external table.
   */
  public abstract Column[] getFullTableColumns();

  /**
   * For each record column, its index among the full table columns; null when all are read.
   */
  public abstract int[] getNeededIndexes();

  /**
   * Checks that the record columns have the expected types, in order.
   */
  public abstract void verifySchema(OdpsType[] expectedSchemas);

  /**
   * The properties the Hive serdes are initialized with in DefaultSerdeExtractor and
   * DefaultSerdeOutputer.
   */
  public abstract Properties getHiveTableProperties();

  public abstract String getCustomizedDataLocation();

  public abstract HashSet<String> getResources();
}
