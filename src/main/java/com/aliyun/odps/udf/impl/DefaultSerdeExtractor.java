/*
 * Reads an external table's split through a Hive-style input format and serde, both loaded by
 * class name. Setup builds the configuration, creates and initializes the serde, and opens a
 * record reader on the split. Extract then refills one reusable value per call and deserializes it
 * into a record until the reader runs dry, and close releases the reader. The engine's input
 * streams passed to setup are ignored.
 */
package com.aliyun.odps.udf.impl;

import com.aliyun.odps.conf.Configuration;
import com.aliyun.odps.data.Record;
import com.aliyun.odps.exec.ExecutionContextReporter;
import com.aliyun.odps.exec.InputSplit;
import com.aliyun.odps.io.InputStreamSet;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.serde.SerDeException;
import com.aliyun.odps.udf.DataAttributes;
import com.aliyun.odps.udf.ExecutionContext;
import com.aliyun.odps.udf.Extractor;
import com.aliyun.odps.udf.InputFormat;
import com.aliyun.odps.udf.RecordReader;
import com.aliyun.odps.udf.RecordSerDe;
import com.aliyun.odps.udf.impl.batch.DataAttributesImpl;
import com.aliyun.odps.udf.impl.batch.SystemAttributeKey;

import java.io.IOException;
import java.util.Properties;

/**
 * Extractor of a Hive-mode external table: reads the split with the table's input format and turns
 * each value into a record with its serde. The input streams of the engine are not used.
 */
public class DefaultSerdeExtractor extends Extractor {

  private final String inputFormatClassName;
  private final String serdeClassName;
  private final InputSplit split;
  private final String securityToken;

  /**
   * Set only by setup; extract needs all three, so it must not run before setup succeeds.
   */
  private RecordSerDe serde;
  private RecordReader reader;
  private Writable value;

  public DefaultSerdeExtractor(String inputFormatClassName, String serdeClassName,
                               InputSplit split, String securityToken) {
    this.inputFormatClassName = inputFormatClassName;
    this.serdeClassName = serdeClassName;
    this.split = split;
    this.securityToken = securityToken;
  }

  @Override
  public void setup(ExecutionContext ctx, InputStreamSet inputs, DataAttributes attributes)
      throws IOException {
    // Uses the engine's configuration when the attributes carry one, otherwise a new empty
    // Configuration.
    Configuration conf = attributes instanceof DataAttributesImpl
        ? ((DataAttributesImpl) attributes).getOdpsConfiguration() : new Configuration();
    // The token is placed in the configuration before the serde and the input format receive it.
    if (securityToken != null) {
      conf.set(SystemAttributeKey.ODPS_STS_SECURITY_TOKEN.toString(), securityToken);
    }
    Properties tableProperties = attributes.getHiveTableProperties();
    try {
      // Both classes need a public no-argument constructor; failures in loading, instantiation or
      // serde initialization all surface to the caller as IOException.
      InputFormat inputFormat = (InputFormat) ImplUtils.loadClassByName(inputFormatClassName)
          .getConstructor().newInstance();
      serde = (RecordSerDe) ImplUtils.loadClassByName(serdeClassName)
          .getConstructor().newInstance();
      serde.initialize(conf, tableProperties);
      reader = inputFormat.getRecordReader(split, conf, new ExecutionContextReporter(ctx));
    } catch (ReflectiveOperationException | SerDeException e) {
      throw new IOException(e);
    }
    // A single value object is created here and refilled by each reader.next call in extract.
    value = reader.createRecord();
  }

  @Override
  public Record extract() throws IOException {
    if (!reader.next(value)) {
      // Null tells the caller the split is exhausted.
      return null;
    }
    try {
      return serde.deserialize(value);
    } catch (SerDeException e) {
      throw new IOException(e);
    }
  }

  @Override
  public void close() throws IOException {
    // The reader is null when setup failed or never ran, so close stays callable either way.
    if (reader != null) {
      reader.close();
    }
  }
}
