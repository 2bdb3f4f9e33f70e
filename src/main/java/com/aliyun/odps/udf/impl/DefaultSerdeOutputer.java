/*
 * Writes records of an external table through a Hive-style output format and serde, both loaded by
 * class name. Setup builds the configuration, initializes the serde and opens a record writer on
 * the given path. Output serializes each record and writes it, and close releases the writer. The
 * engine's output streams passed to setup are ignored.
 */
package com.aliyun.odps.udf.impl;

import com.aliyun.odps.conf.Configuration;
import com.aliyun.odps.data.Record;
import com.aliyun.odps.exec.ExecutionContextReporter;
import com.aliyun.odps.io.OutputStreamSet;
import com.aliyun.odps.serde.SerDeException;
import com.aliyun.odps.udf.DataAttributes;
import com.aliyun.odps.udf.ExecutionContext;
import com.aliyun.odps.udf.OutputFormat;
import com.aliyun.odps.udf.Outputer;
import com.aliyun.odps.udf.RecordSerDe;
import com.aliyun.odps.udf.RecordWriter;
import com.aliyun.odps.udf.impl.batch.DataAttributesImpl;
import com.aliyun.odps.udf.impl.batch.SystemAttributeKey;

import java.io.IOException;
import java.util.Properties;

/**
 * Outputer of a Hive-mode external table: serializes each record with the table's serde and writes
 * it to the path with the table's output format. The output streams of the engine are not used.
 */
public class DefaultSerdeOutputer extends Outputer {

  private final String path;
  private final String securityToken;
  private final String outputFormatClassName;
  private final String serdeClassName;

  /**
   * Set by setup; output must not be called before setup succeeds.
   */
  private RecordSerDe serde;
  private RecordWriter writer;

  public DefaultSerdeOutputer(String path, String securityToken, String outputFormatClassName,
                              String serdeClassName) {
    this.path = path;
    this.securityToken = securityToken;
    this.outputFormatClassName = outputFormatClassName;
    this.serdeClassName = serdeClassName;
  }

  @Override
  public void setup(ExecutionContext ctx, OutputStreamSet outputs, DataAttributes attributes)
      throws IOException {
    // Same configuration choice as the extractor: the engine's configuration when available,
    // otherwise an empty one, with the token added only when non-null.
    Configuration conf = attributes instanceof DataAttributesImpl
        ? ((DataAttributesImpl) attributes).getOdpsConfiguration() : new Configuration();
    if (securityToken != null) {
      conf.set(SystemAttributeKey.ODPS_STS_SECURITY_TOKEN.toString(), securityToken);
    }
    Properties tableProperties = attributes.getHiveTableProperties();
    try {
      // A failure in loading or constructing either class, or in serde initialization, becomes an
      // IOException.
      OutputFormat outputFormat = (OutputFormat) ImplUtils.loadClassByName(outputFormatClassName)
          .getConstructor().newInstance();
      serde = (RecordSerDe) ImplUtils.loadClassByName(serdeClassName)
          .getConstructor().newInstance();
      serde.initialize(conf, tableProperties);
      // The serde is initialized first because its serialized class is passed to the output format
      // when the writer is opened.
      writer = outputFormat.getRecordWriter(conf, path, serde.getSerializedClass(), false,
          tableProperties, new ExecutionContextReporter(ctx));
    } catch (ReflectiveOperationException | SerDeException e) {
      throw new IOException(e);
    }
  }

  @Override
  public void output(Record r) throws IOException {
    try {
      // A SerDeException from serialize is rethrown as IOException, so callers see one error type.
      writer.write(serde.serialize(r));
    } catch (SerDeException e) {
      throw new IOException(e);
    }
  }

  @Override
  public void close() throws IOException {
    // The writer is null when setup did not finish, so close does not fail on a half-built
    // outputer.
    if (writer != null) {
      writer.close();
    }
  }
}
