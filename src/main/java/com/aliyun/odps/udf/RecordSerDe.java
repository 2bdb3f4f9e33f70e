/*
 * Converts between Record and Writable. An implementation is initialized with a Configuration and
 * table Properties, serializes records to the class that getSerializedClass reports, and
 * deserializes Writables back into Records.
 */
package com.aliyun.odps.udf;

import com.aliyun.odps.conf.Configuration;
import com.aliyun.odps.data.Record;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.serde.SerDeException;

import java.util.Properties;

public abstract class RecordSerDe {

  public abstract void initialize(Configuration conf, Properties tbl) throws SerDeException;

  public abstract Writable serialize(Record r) throws SerDeException;

  public abstract Record deserialize(Writable outputValue) throws SerDeException;

  public abstract Class getSerializedClass();

}
