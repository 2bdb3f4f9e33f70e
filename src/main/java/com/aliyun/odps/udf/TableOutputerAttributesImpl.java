/*
 * Exposes a table outputer's attributes by wrapping a DataAttributesImpl built from the given map.
 * Schema, resources and Hive properties are delegated to it, and the overwrite flag and static
 * partition name are looked up under system attribute keys. Dynamic partitioning follows only from
 * the index array given to the constructor.
 */
package com.aliyun.odps.udf;

import java.util.HashSet;
import java.util.Map;
import java.util.Properties;

import com.aliyun.odps.Column;
import com.aliyun.odps.OdpsType;
import com.aliyun.odps.udf.impl.batch.DataAttributesImpl;
import com.aliyun.odps.udf.impl.batch.SystemAttributeKey;

/**
 * Attributes of a table outputer: the data attributes parsed from the system attributes, plus the
 * overwrite flag, the static partition name and the positions of the dynamic partition columns.
 */
public class TableOutputerAttributesImpl extends TableOutputerAttributes {

  private final DataAttributesImpl attributes;
  private final int[] dynamicPartitionColumnIndices;

  public TableOutputerAttributesImpl(int[] dynamicPartitionColumnIndices,
                                     Map<String, String> attributes) {
    this.attributes = new DataAttributesImpl(attributes);
    // A null array becomes an empty one, so isDynamicPartition returns false and the getter never
    // hands back null.
    this.dynamicPartitionColumnIndices =
        dynamicPartitionColumnIndices == null ? new int[0] : dynamicPartitionColumnIndices;
  }

  @Override
  public boolean getIsOverwrite() {
    // parseBoolean yields false for a missing (null) value or for anything other than a
    // case-insensitive "true", so the flag is on only when the attribute explicitly says so.
    return Boolean.parseBoolean(getValueByKey(SystemAttributeKey.OUTPUTER_IS_OVERWRITE.toString()));
  }

  @Override
  public boolean isDynamicPartition() {
    return dynamicPartitionColumnIndices.length > 0;
  }

  @Override
  public int[] getDynamicPartitionColumnIndices() {
    // Returns the stored array itself, which is the caller's constructor argument when that was
    // non-null, so changes on either side are shared.
    return dynamicPartitionColumnIndices;
  }

  @Override
  public String getStaticPartitionName() {
    return getValueByKey(SystemAttributeKey.OUTPUTER_STATIC_PARTITION_NAME.toString());
  }

  /**
   * Every key lookup, including the overwrite flag and static partition name above, goes through
   * the wrapped attributes and so reflects the map given to the constructor.
   */
  @Override
  public String getValueByKey(String key) {
    return attributes.getValueByKey(key);
  }

  @Override
  public Map<String, String> getAttributes() {
    return attributes.getAttributes();
  }

  @Override
  public Column[] getRecordColumns() {
    return attributes.getRecordColumns();
  }

  @Override
  public Column[] getFullTableColumns() {
    return attributes.getFullTableColumns();
  }

  @Override
  public int[] getNeededIndexes() {
    return attributes.getNeededIndexes();
  }

  @Override
  public void verifySchema(OdpsType[] expectedSchemas) {
    attributes.verifySchema(expectedSchemas);
  }

  @Override
  public Properties getHiveTableProperties() {
    return attributes.getHiveTableProperties();
  }

  @Override
  public String getCustomizedDataLocation() {
    return attributes.getCustomizedDataLocation();
  }

  @Override
  public HashSet<String> getResources() {
    return attributes.getResources();
  }
}
