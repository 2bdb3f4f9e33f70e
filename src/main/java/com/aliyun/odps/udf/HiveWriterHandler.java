/*
 * Writes batches of rows, handed over through one byte buffer per column, to the output path with
 * an output format and serde loaded by name from the Hive wrapper classes. The constructor parses
 * JSON attribute maps and builds the column types, adding a trailing boolean column that marks
 * each row as valid. It then builds a puller over those buffers. setup must run before output,
 * since it creates the serde, opens the record writer and resets the statistics. output decodes a
 * batch, writes only the flagged rows and rewinds the buffers, and tearDown closes the writer and
 * reports bytes written.
 */
package com.aliyun.odps.udf;

import com.aliyun.odps.Column;
import com.aliyun.odps.conf.Configuration;
import com.aliyun.odps.data.ArrayRecord;
import com.aliyun.odps.exec.ExecutionContextReporter;
import com.aliyun.odps.serde.SerDeException;
import com.aliyun.odps.udf.impl.BaseDataHandlerForEE;
import com.aliyun.odps.udf.impl.BridgeConstants;
import com.aliyun.odps.udf.impl.ImplUtils;
import com.aliyun.odps.udf.impl.NativeExecutionContext;
import com.aliyun.odps.udf.impl.batch.DataAttributesImpl;
import com.aliyun.odps.udf.impl.batch.ObjectBinarySerde;
import com.aliyun.odps.udf.impl.batch.PullerAdapterForEE;
import com.aliyun.odps.udf.impl.batch.RowsCollectorForEE;
import com.aliyun.odps.udf.impl.batch.SystemAttributeKey;
import com.aliyun.odps.udf.impl.batch.UdfObjectBinarySerdeFactory;
import com.aliyun.odps.udf.impl.batch.UserCodeDescriptorForEE;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class HiveWriterHandler extends BaseDataHandlerForEE {
  private UserCodeDescriptorForEE desc;

  private Column[] outputColumns;
  private int batchCount;
  /**
   * Position of the extra flag column, equal to the number of output columns, so its buffer comes
   * after all data buffers.
   */
  private int isValidIndex;
  /**
   * Reused across batches and replaced only when a batch is larger than any before it.
   */
  private ArrayRecord[] records;
  private byte[] boolBytes;
  private ObjectBinarySerde[] serdes;
  private PullerAdapterForEE puller;

  private RecordSerDe serde;
  private RecordWriter recordWriter;
  private OutputFormat outputFormat;
  private RowsCollectorForEE collector;
  private boolean noMoreData = false;
  Gson gson = new Gson();

  private Map<String, String> systemParameters;
  private Map<String, String> tableParameters;
  private Map<String, String> serdeParameters;
  private Map<String, String> serdeInfoParameters;

  private DataAttributesImpl systemAttributes;
  private Statistics stats;

  public HiveWriterHandler(UserCodeDescriptorForEE desc) {
    this.desc = desc;
    batchCount = 0;

    serdes = UdfObjectBinarySerdeFactory.create(desc.rtypes);

    // A missing attribute key gives a null map rather than an empty one.
    systemParameters = getMap(desc.attributes.get(BridgeConstants.USER_DESC_SYSTEM_KEY));
    tableParameters = getMap(desc.attributes.get(BridgeConstants.USER_DESC_TABLE_PARAMETERS_KEY));
    serdeParameters = getMap(desc.attributes.get(BridgeConstants.USER_DESC_SERDE_PARAMETERS_KEY));
    serdeInfoParameters = getMap(desc.attributes.get(BridgeConstants.USER_DESC_SERDE_INFO_PARAMETERS_KEY));


    systemAttributes = new DataAttributesImpl(systemParameters);
    outputColumns = systemAttributes.getRecordColumns();

    List<String> outputTypes = new ArrayList<String>();
    for (Column col : outputColumns) {
      outputTypes.add(col.getTypeInfo().getTypeName());
    }
    // Add one internal column as isValid to indicate the row is deleted or not.
    outputTypes.add(com.aliyun.odps.OdpsType.BOOLEAN.name());
    // One serde per output column plus one for the flag column, in the same order as the buffers
    // the puller exposes.
    serdes = UdfObjectBinarySerdeFactory.create(outputTypes);

    puller = new PullerAdapterForEE(desc.argBufSizes, serdes, 0L);
    isValidIndex = outputColumns.length;
  }
  @Override
  public void setup() throws UDFException, IOException {
    try {
      // Init OutputFormat
      @SuppressWarnings("unchecked")
      Class<OutputFormat> hiveOutputFormatClass =
          (Class<OutputFormat>) ImplUtils.loadClassByName("com.aliyun.odps.hive.wrapper.HiveOutputFormatWrapper");
      // A ClassNotFoundException from any of these lookups is wrapped in a RuntimeException below.
      outputFormat = hiveOutputFormatClass.getConstructor().newInstance();

      // Init serde
      @SuppressWarnings("unchecked")
      Class<RecordSerDe> hiveSerDeClass =
          (Class<RecordSerDe>) ImplUtils.loadClassByName("com.aliyun.odps.hive.wrapper.HiveSerDeWrapper");
      serde = hiveSerDeClass.getConstructor().newInstance();
      // The serde gets a configuration built from the system parameters alone; the writer below
      // gets the merged configuration.
      serde.initialize(getConf(systemParameters),
          getHiveTableProperties(systemParameters, tableParameters));

      String path = desc.outputs.rawInputDataPath;
      recordWriter = outputFormat.getRecordWriter(
          getConf(systemParameters, tableParameters),
          path,
          serde.getSerializedClass(),
          false,
          getHiveTableProperties(systemParameters, tableParameters),
          new ExecutionContextReporter(NativeExecutionContext.get()));

      // Gen stats
      @SuppressWarnings("unchecked")
      Class<Statistics> hiveStatsClass =
          (Class<Statistics>) ImplUtils.loadClassByName("com.aliyun.odps.hive.wrapper.HiveStatistics");

      stats = hiveStatsClass.getConstructor().newInstance();
      // Statistics start from reset here, and tearDown reads the bytes written from them.
      stats.reset();
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    } catch (IOException e) {
      System.err.println("Hive writer handler throw io exception: " + e.toString());
      throw e;
    } catch (Exception e) {
      // Other exceptions pass through the sensitive-information filter before being wrapped.
      Exception ex = ExeceptionUtils.checkAndFilterSensitiveInfo(e);
      throw new RuntimeException(ex);
    }
  }

  @Override
  public long tearDown() throws UDFException, IOException {
    // Assumes setup completed, since recordWriter is assigned only there; with no statistics the
    // result is 0.
    recordWriter.close();
    if (stats != null) {
      return stats.getBytesWritten();
    }
    else {
      return 0L;
    }
  }

  @Override
  public ByteBuffer getJniBuffer(int index) {
    return puller.getRowBuffer(index);
  }

  public ByteBuffer growBuffer(int index, int newSize, int copySize) {
    return puller.growBuffer(index, newSize, copySize);
  }

  /**
   * Returns how many rows were written, not count; for count 3 with flags 1, 0, 1 it writes rows 0
   * and 2 and returns 2.
   */
  public int output(int count) throws IOException, UDFException {
    // Smaller batches reuse the first count records; later slots keep stale values but are never
    // read.
    if (count > batchCount) {
      expandRecords(count);
      batchCount = count;
    }

    // Column by column, each serde reads count values in turn from its buffer, advancing its
    // position, and stores them into column i of each record.
    for (int i = 0; i < outputColumns.length; ++i) {
      ByteBuffer buffer = getJniBuffer(i);
      for (int j = 0; j < count; ++j) {
        records[j].set(i, serdes[i].get(buffer));
      }
    }

    int emittedCount = 0;
    // The bulk get reads boolBytes.length bytes, the largest batch size seen so far, so the flag
    // buffer must hold that many; expandRecords grows it to match.
    puller.getRowBuffer(isValidIndex).get(boolBytes);
    for (int i = 0; i < count; ++i) {
      if (boolBytes[i] != 0) {
        ++emittedCount;
        try {
          recordWriter.write(serde.serialize(records[i]));
        } catch (SerDeException e) {
          throw new RuntimeException(e);
        }
      }
    }

    // Every buffer, including the flag buffer, returns to position zero so the next batch is read
    // from the start and not after this one.
    for (int i = 0; i < outputColumns.length + 1; ++i) {
      getJniBuffer(i).rewind();
    }

    return emittedCount;
  }

  private void expandRecords(int count) {
    records = new ArrayRecord[count];
    for (int i = 0; i < count; ++i) {
      records[i] = new ArrayRecord(outputColumns);
    }

    boolBytes = new byte[count];
    // Grows the flag buffer to count bytes and copies none of its earlier content.
    puller.growBuffer(isValidIndex, count, 0);
  }

  private Map<String, String> getMap(String jsonStr) {
    if (jsonStr == null) {
      return null;
    }

    return gson.fromJson(jsonStr, new TypeToken<Map<String, String>>(){}.getType());
  }

  /**
   * A null map yields a null configuration, which is then passed to the serde as is.
   */
  private Configuration getConf(Map<String, String> map) {
    if (map == null) {
      return null;
    }

    Configuration conf = new Configuration();
    for (Map.Entry<String, String> entry: map.entrySet()) {
      conf.set(entry.getKey(), entry.getValue());
    }

    return conf;
  }

  /**
   * systemParameters must not be null here; table properties are set after the system parameters,
   * so on a key clash the table value replaces the system one.
   */
  private Configuration getConf(Map<String, String> systemParameters, Map<String, String> tableParameters) {
    Configuration conf = new Configuration();
    for (Map.Entry<String, String> entry: systemParameters.entrySet()) {
      conf.set(entry.getKey(), entry.getValue());
    }

    Properties tableProperties = getHiveTableProperties(systemParameters, tableParameters);
    for (Map.Entry<Object, Object> entry: tableProperties.entrySet()) {
      conf.set((String)entry.getKey(), (String)entry.getValue());
    }

    // Copies the storage handler value under the Hive storage handler key so that both keys carry
    // it.
    if (conf.get(BridgeConstants.STORAGE_HANDLER) != null) {
      conf.set(SystemAttributeKey.HIVE_STORAGE_HANDLER.toString(), conf.get(BridgeConstants.STORAGE_HANDLER));
    }

    return conf;
  }

  /**
   * Table parameters go in first, so the derived columns and columns.types entries replace any
   * table parameters with those names; both are lowercased.
   */
  private Properties getHiveTableProperties(Map<String, String> systemParameters, Map<String, String> tableParameters) {
    Properties properties = new Properties();
    if (tableParameters != null) {
      for (Map.Entry<String, String> entry: tableParameters.entrySet()) {
        properties.setProperty(entry.getKey(), entry.getValue());
      }
    }

    String schemaStr = systemParameters.get(SystemAttributeKey.FULL_SCHEMA.toString());
    if (schemaStr == null) {
      throw new IllegalArgumentException("Cannot find attribute with key " + SystemAttributeKey.FULL_SCHEMA.toString());
    }

    StringBuilder columnNameSb = new StringBuilder();
    StringBuilder columnTypeSb = new StringBuilder();

    parseColumns(schemaStr, columnNameSb, columnTypeSb);

    properties.setProperty("columns", columnNameSb.toString().toLowerCase());
    properties.setProperty("columns.types", columnTypeSb.toString().toLowerCase());

    return properties;
  }

  /**
   * Each schema entry is split at the colon position found by findSplitPlace; entries a:int and
   * b:string give names a and b and types int and string, each list joined by its separator.
   */
  private void parseColumns(String schemaStr, StringBuilder columnNameSb, StringBuilder columnTypeSb) {
    for (String col: schemaStr.split(BridgeConstants.SCHEMA_COLUMN_TYPE_SEPARATOR)) {
      int splitPlace = DataAttributesImpl.findSplitPlace(col, ":");
      assert(splitPlace != -1);

      String[] nameType = new String[2];
      nameType[0] = col.substring(0, splitPlace);
      nameType[1] = col.substring(splitPlace + 1);

      columnNameSb.append(nameType[0]);
      columnNameSb.append(BridgeConstants.SCHEMA_COLUMN_NAME_SEPARATOR);

      columnTypeSb.append(nameType[1]);
      columnTypeSb.append(BridgeConstants.SCHEMA_COLUMN_TYPE_SEPARATOR);
    }

    // Removes one trailing character, which drops the last separator only when the separator is a
    // single character.
    if (columnNameSb.length() > 0) {
      columnNameSb.deleteCharAt(columnNameSb.length() - 1);
    }

    if (columnTypeSb.length() > 0) {
      columnTypeSb.deleteCharAt(columnTypeSb.length() - 1);
    }
  }
}
