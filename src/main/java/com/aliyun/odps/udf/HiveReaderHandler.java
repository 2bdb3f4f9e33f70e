/*
 * Reads rows through Hive wrapper classes loaded by name and hands them to a native caller as
 * serialized row batches. The constructor parses three JSON parameter maps from the descriptor,
 * builds the input-format and serde wrappers, and sizes a row batch and serializer from the
 * declared result types. setup must run before next or tearDown: it builds the input split from
 * the descriptor's file list and opens the record reader. Each next call reads up to n records,
 * deserializes each one, keeps only the needed columns, fills the reused batch and serializes it
 * for getBuffer. getSplits is a separate path that plans splits from a JSON configuration and does
 * not need setup.
 */
package com.aliyun.odps.udf;

import com.aliyun.odps.Column;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.util.TypeUtil;
import com.aliyun.odps.conf.Configuration;
import com.aliyun.odps.data.Record;
import com.aliyun.odps.exec.InputSplit;
import com.aliyun.odps.fs.Path;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.runtime.Result;
import com.aliyun.odps.runtime.RowBatch;
import com.aliyun.odps.runtime.RuntimeUtils;
import com.aliyun.odps.runtime.jni.HybridRowBatchSerializer;
import com.aliyun.odps.runtime.jni.JNIOutputCursor;
import com.aliyun.odps.serde.SerDeException;
import com.aliyun.odps.udf.impl.BaseDataHandlerForEE;
import com.aliyun.odps.udf.impl.BridgeArrayRecord;
import com.aliyun.odps.udf.impl.BridgeConstants;
import com.aliyun.odps.udf.impl.CombineFileSplit;
import com.aliyun.odps.udf.impl.ImplUtils;
import com.aliyun.odps.udf.impl.McfedFileSplit;
import com.aliyun.odps.udf.impl.NativeCombinedSplit;
import com.aliyun.odps.udf.impl.batch.DataAttributesImpl;
import com.aliyun.odps.udf.impl.batch.SystemAttributeKey;
import com.aliyun.odps.udf.impl.batch.UserCodeDescriptorForEE;
import com.aliyun.odps.udf.runtime.ProjectTimezone;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

public class HiveReaderHandler extends BaseDataHandlerForEE implements JNIOutputCursor {

  private UserCodeDescriptorForEE desc;

  private InputFormat inputFormat;
  private RecordSerDe serde;

  private RecordReader reader;
  /**
   * A single container made by the reader in setup and overwritten by every reader.next call.
   */
  private Writable reusedReaderObj;

  /**
   * The pruned output record, built on the first row and reused for all later rows; pruneRecord
   * checks it for null to decide whether to build its columns.
   */
  private Record record;
  /**
   * Filled on the first row from the needed indexes; an empty array when none are given, which
   * yields zero-column records.
   */
  private int[] outputIndexes;

  private Statistics stats;

  /**
   * Latched once the reader runs dry, so later next calls return NO_MORE with zero rows without
   * touching the reader again.
   */
  private boolean noMoreData = false;

  private Gson gson = new Gson();

  private Map<String, String> systemParameters;
  private Map<String, String> tableParameters;
  private Map<String, String> serdeInfoParameters;
  private DataAttributesImpl systemAttributes;

  private String storageHandler;

  private HybridRowBatchSerializer rowBatchSerializer;
  private RowBatch outputRowBatch;

  public HiveReaderHandler(UserCodeDescriptorForEE desc) {
    this.desc = desc;

    // Each map is null when its attribute is absent from the descriptor.
    this.systemParameters = getMap(desc.attributes.get(BridgeConstants.USER_DESC_SYSTEM_KEY));
    this.tableParameters = getMap(desc.attributes.get(BridgeConstants.USER_DESC_TABLE_PARAMETERS_KEY));
    this.serdeInfoParameters = getMap(desc.attributes.get(BridgeConstants.USER_DESC_SERDE_INFO_PARAMETERS_KEY));
    this.systemAttributes = new DataAttributesImpl(this.systemParameters);

    try {
      @SuppressWarnings("unchecked") Class<InputFormat> hiveInputFormatClass =
                                                            (Class<InputFormat>) ImplUtils.loadClassByName(
                                                                "com.aliyun.odps.hive.wrapper.HiveInputFormatWrapper");
      // A storage handler named in the table parameters takes precedence; otherwise both
      // inputFormat and serializationLib must be present. If neither branch matches, inputFormat
      // stays null.
      if (this.tableParameters != null && this.tableParameters
                                              .containsKey(BridgeConstants.STORAGE_HANDLER)) {
        this.storageHandler = this.tableParameters.get(BridgeConstants.STORAGE_HANDLER);
        this.inputFormat = hiveInputFormatClass.getConstructor(String.class)
                               .newInstance(this.storageHandler);
      } else if (systemParameters != null &&
                 systemParameters
                     .containsKey("inputFormat") &&
                 systemParameters
                     .containsKey("serializationLib")) {
        this.inputFormat = hiveInputFormatClass.getConstructor().newInstance();
        // These copies happen before the serde is initialized and before setup builds the reader
        // configuration, so both see the keys under their SystemAttributeKey names.
        systemParameters.put(SystemAttributeKey.INPUT_FORMAT.toString(),
                             systemParameters.get("inputFormat"));
        systemParameters.put(SystemAttributeKey.SERIALIZATION_LIB.toString(),
                             systemParameters.get("serializationLib"));
      }

      @SuppressWarnings("unchecked") Class<RecordSerDe> hiveSerDeClass =
                                                            (Class<RecordSerDe>) ImplUtils.loadClassByName(
                                                                "com.aliyun.odps.hive.wrapper.HiveSerDeWrapper");
      this.serde = hiveSerDeClass.getConstructor().newInstance();
      // getHiveProperties throws IllegalArgumentException when the full schema key is missing; the
      // catch below turns that into a RuntimeException.
      this.serde.initialize(getConf(this.systemParameters), getHiveProperties(this.systemParameters,
                                                                              this.serdeInfoParameters));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    initOutputFacility();
  }

  /**
   * Builds one Type per entry of desc.rtypes, in order, so the serializer and the row batch share
   * the same column count and positions.
   */
  private void initOutputFacility() {
    List<Type> colTypes = new ArrayList<>();
    for (String tpStr : desc.rtypes) {
      Type tp = TypeUtil.fromString(tpStr);
      colTypes.add(tp);
    }
    this.rowBatchSerializer =
        new HybridRowBatchSerializer(colTypes.toArray(new Type[colTypes.size()]));
    this.outputRowBatch = RuntimeUtils.createRowBatch(colTypes.size());
  }

  /**
   * Builds one combined split over all file infos, using parallel arrays indexed by file position.
   */
  private InputSplit loadInputSplit() throws IOException {
    List<UserCodeDescriptorForEE.FileInfo> fileInfos = this.desc.inputs.fileInfos;
    Path[] paths = new Path[fileInfos.size()];
    long[] lengths = new long[fileInfos.size()];
    long[] startOffses = new long[fileInfos.size()];
    String[] rawSplitInfos = new String[fileInfos.size()];

    for (int i = 0; i < fileInfos.size(); i++) {
      // An mcfed: entry short-circuits the loop and returns a split built from entry 0; the assert
      // expects that entry to be the only one.
      if (fileInfos.get(i).rawSplitFile.startsWith("mcfed:")) {
        assert fileInfos.size() == 1;
        return McfedFileSplit.createMcfedFileSplit(fileInfos.get(0).rawSplitFile);
      }

      // The JDBC test looks at the descriptor's raw input path, not at the file info, so under
      // that scheme every entry gets the same path.
      if (this.desc.inputs.rawInputDataPath.toLowerCase()
              .startsWith(UserCodeDescriptorForEE.JDBC_SCHEME)) {
        paths[i] = new Path(this.desc.inputs.rawInputDataPath);
      } else {
        try {
          paths[i] = new Path(new URI(
              ImplUtils.constructPath(this.desc.inputs.fileSystemPrefix, fileInfos.get(i).path)));
        } catch (URISyntaxException e) {
          // URI errors pass through the sensitive-info filter before being rethrown unchecked.
          Exception ex = ExeceptionUtils.checkAndFilterSensitiveInfo(e);
          throw new RuntimeException(ex);
        }
      }

      lengths[i] = fileInfos.get(i).size;
      startOffses[i] = fileInfos.get(i).startoffset;
      rawSplitInfos[i] = fileInfos.get(i).rawSplitFile;
    }

    return new CombineFileSplit(paths, startOffses, lengths, null /* nodes which the data is on */,
                                rawSplitInfos);
  }

  /**
   * Returns the row count and status packed into one long. Example with n=3 and two records left:
   * rows 0 and 1 are filled, reader.next fails at i=2, and the result is (2, NO_MORE). With
   * exactly n records left, the result is (n, OK), and the following call serializes an empty
   * batch and returns (0, NO_MORE).
   */
  @Override
  public long next(int n) throws IOException, SerDeException {
    try {
      // The project time zone applies only for this call; the finally block's setDefault(null)
      // lets the JVM fall back to its own default.
      TimeZone.setDefault(ProjectTimezone.get());
      if (this.noMoreData) {
        return RuntimeUtils.composeStatusToLong(0, Result.Status.NO_MORE);
      }

      int i = 0;
      for (; i < n; i++) {
        if (!this.reader.next(this.reusedReaderObj)) {
          this.noMoreData = true;
          this.outputRowBatch.setSize(i /*row number*/);
          this.rowBatchSerializer.serialize(outputRowBatch);
          return RuntimeUtils.composeStatusToLong(i, Result.Status.NO_MORE);
        }
        // The pruned record is the same object on every row, so its values are copied into row i
        // of the batch before the next read overwrites them.
        this.record = pruneRecord(this.serde.deserialize(this.reusedReaderObj));
        RuntimeUtils.setRecordToVectorizedRow(outputRowBatch, record, i);
      }

      this.outputRowBatch.setSize(i /*row number*/);
      this.rowBatchSerializer.serialize(outputRowBatch);
      return RuntimeUtils.composeStatusToLong(i, Result.Status.OK);
    } finally {
      TimeZone.setDefault(null);
    }
  }

  /**
   * The split count comes from table.reader.split.num, defaulting to 0, and is passed to the input
   * format. The resulting splits are converted to NativeCombinedSplit objects and returned as
   * JSON.
   */
  public String getSplits(String confStr) throws IOException {
    assert this.inputFormat != null;
    Configuration jobConf = buildJobConf(confStr);
    int numSplits = jobConf.getInt("table.reader.split.num", 0);
    InputSplit[] splits = this.inputFormat.getSplits(jobConf, numSplits);
    List<NativeCombinedSplit> combinedSplits = NativeCombinedSplit.create(splits);
    return gson.toJson(combinedSplits);
  }

  private Configuration buildJobConf(String confStr) {
    // Expects a flat JSON object whose keys and values are strings.
    Map<String, String> conf = gson.fromJson(confStr, new HashMap<String, String>().getClass());
    Configuration jobConf = new Configuration();
    conf.entrySet().forEach(entry -> jobConf.set(entry.getKey(), entry.getValue()));
    return jobConf;
  }

  /**
   * Statistics are loaded by name and reset here, so tearDown reports bytes counted from this
   * setup onward. The reader receives the merged system, table and serde configuration.
   */
  @Override
  public void setup() throws UDFException, IOException {
    try {
      TimeZone.setDefault(ProjectTimezone.get());
      @SuppressWarnings("unchecked") Class<Statistics> hiveStatsClass =
                                                           (Class<Statistics>) ImplUtils
                                                               .loadClassByName(
                                                                   "com.aliyun.odps.hive.wrapper.HiveStatistics");
      this.stats = hiveStatsClass.getConstructor().newInstance();
      this.stats.reset();

      this.reader = this.inputFormat.getRecordReader(
          loadInputSplit(),
          getConf(this.systemParameters, this.tableParameters, this.serdeInfoParameters), null);
      this.reusedReaderObj = this.reader.createRecord();
    } catch (IOException e) {
      // IOExceptions are logged to stderr and rethrown unchanged. Every other exception is
      // filtered for sensitive info and wrapped in UDFException.
      System.err.println("Hive reader handler throw io exception: " + e.toString());
      throw e;
    } catch (Exception e) {
      Exception ex = ExeceptionUtils.checkAndFilterSensitiveInfo(e);
      throw new UDFException(ex);
    } finally {
      TimeZone.setDefault(null);
    }
  }

  /**
   * Must follow setup, since stats is only created there.
   */
  @Override
  public long tearDown() {
    return this.stats.getBytesRead();
  }

  /**
   * Buffers are served only through getBuffer.
   */
  @Override
  public ByteBuffer getJniBuffer(int index) {
    throw new UnsupportedOperationException();
  }

  @Override
  public ByteBuffer getBuffer(int idx, int ordinal) {
    return this.rowBatchSerializer.getBuffer(idx, ordinal);
  }

  /**
   * Example: needed indexes {2, 0} give an output record whose columns are the original columns 2
   * and 0, in that order. The values are refilled on every call. The column definitions are taken
   * from the first record only.
   */
  private Record pruneRecord(Record origRecord) {
    if (this.outputIndexes == null) {
      this.outputIndexes = this.systemAttributes.getNeededIndexes();
      if (this.outputIndexes == null) {
        this.outputIndexes = new int[0];
      }
    }

    if (this.record == null) {
      Column[] neededColumns = new Column[this.outputIndexes.length];
      int i = 0;
      for (int idx : this.outputIndexes) {
        neededColumns[i++] = origRecord.getColumns()[idx];
      }
      this.record = new BridgeArrayRecord(neededColumns);
    }

    int i = 0;
    for (int idx : this.outputIndexes) {
      this.record.set(i++, origRecord.get(idx));
    }

    return this.record;
  }

  private Map<String, String> getMap(String jsonStr) {
    if (jsonStr == null) {
      return null;
    }

    // The TypeToken keeps the generic Map<String, String> type for Gson; a null input returns null
    // instead of parsing.
    return gson.fromJson(jsonStr, new TypeToken<Map<String, String>>() {
    }.getType());
  }

  /**
   * Used only to initialize the serde; a null map gives a null configuration.
   */
  private Configuration getConf(Map<String, String> map) {
    if (map == null) {
      return null;
    }

    Configuration conf = new Configuration();
    for (Map.Entry<String, String> entry : map.entrySet()) {
      conf.set(entry.getKey(), entry.getValue());
    }
    return conf;
  }

  /**
   * Sets are applied in order: system parameters, then table properties, then serde info, so later
   * sets win on the same key. For example, a key in both the table and serde info parameters ends
   * up with the serde info value.
   */
  private Configuration getConf(Map<String, String> systemParameters,
                                Map<String, String> tableParameters,
                                Map<String, String> serdeInfoParameters) {
    Configuration conf = new Configuration();
    for (Map.Entry<String, String> entry : systemParameters.entrySet()) {
      conf.set(entry.getKey(), entry.getValue());
    }

    Properties tableProperties = getHiveProperties(systemParameters, tableParameters);
    for (Map.Entry<Object, Object> entry : tableProperties.entrySet()) {
      conf.set((String) entry.getKey(), (String) entry.getValue());
    }

    for (Map.Entry<String, String> entry : serdeInfoParameters.entrySet()) {
      conf.set(entry.getKey(), entry.getValue());
    }

    return conf;
  }

  /**
   * Copies the given parameters, then adds the storage handler, the column names and types from
   * the full schema, and the column-projection hints.
   */
  private Properties getHiveProperties(Map<String, String> systemParameters,
                                       Map<String, String> parameters) {
    Properties properties = new Properties();

    if (parameters != null) {
      for (Map.Entry<String, String> entry : parameters.entrySet()) {
        properties.setProperty(entry.getKey(), entry.getValue());
      }
    }

    String schemaStr = systemParameters.get(SystemAttributeKey.FULL_SCHEMA.toString());
    if (schemaStr == null) {
      throw new IllegalArgumentException("Cannot find attribute with key " +
                                         SystemAttributeKey.FULL_SCHEMA.toString());
    }

    if (this.storageHandler != null) {
      properties.setProperty(BridgeConstants.STORAGE_HANDLER, this.storageHandler);
    }

    List<String> columnNames = new ArrayList<String>();
    List<String> columnTypes = new ArrayList<String>();
    parseColumns(schemaStr, columnNames, columnTypes);

    // Names and types are lowercased before joining.
    properties.setProperty("columns",
                           join(BridgeConstants.SCHEMA_COLUMN_NAME_SEPARATOR, columnNames).toLowerCase());
    properties
        .setProperty("columns.types",
                     join(BridgeConstants.SCHEMA_COLUMN_TYPE_SEPARATOR, columnTypes).toLowerCase());

    String neededIndexesStr = systemParameters.get(SystemAttributeKey.NEEDED_INDEXES.toString());

    // Projection hints are set only when fewer indexes are needed than the schema has columns. For
    // example, indexes 0 and 2 of a four-column schema a, b, c, d give ids as written and names
    // "a,c". When every column is needed, nothing is set. When no index string is present,
    // read.all.columns is set to false without any ids.
    if (neededIndexesStr != null && !neededIndexesStr.isEmpty()) {
      String[] neededIndexes = neededIndexesStr.split(BridgeConstants.SCHEMA_COLUMN_NAME_SEPARATOR);
      if (neededIndexes.length < schemaStr.split(BridgeConstants.SCHEMA_COLUMN_TYPE_SEPARATOR).length) {
        List<String> neededColumnNames = new ArrayList<String>();
        for (String idx : neededIndexes) {
          // Each index is parsed as an integer and looked up by position, so an index outside the
          // schema throws.
          neededColumnNames.add(columnNames.get(Integer.valueOf(idx)));
        }
        properties.setProperty("hive.io.file.readcolumn.ids", neededIndexesStr);
        properties.setProperty("hive.io.file.readcolumn.names", join(",", neededColumnNames));
        properties.setProperty("hive.io.file.read.all.columns", "false");
      }
    } else {
      properties.setProperty("hive.io.file.read.all.columns", "false");
    }

    return properties;
  }

  /**
   * Splits each schema entry at the place findSplitPlace reports for ":". The text before that
   * place is the name and the text after it is the type, so if the place is the colon in
   * id:bigint, the result is id and bigint. The assert expects a split place to be found.
   */
  private void parseColumns(String schemaStr, List<String> columnNames, List<String> columnTypes) {
    for (String col : schemaStr.split(BridgeConstants.SCHEMA_COLUMN_TYPE_SEPARATOR)) {
      final int splitPlace = DataAttributesImpl.findSplitPlace(col, ":");
      assert splitPlace != -1;
      String[] nameType = {col.substring(0, splitPlace), col.substring(splitPlace + 1)};

      columnNames.add(nameType[0]);
      columnTypes.add(nameType[1]);
    }
  }

  /**
   * A null or empty list gives "". For example, ["a", "b", "c"] joined with "," gives "a,b,c".
   */
  private String join(String seperator, List<String> strings) {
    if (strings == null || strings.size() == 0) {
      return "";
    }
    StringBuilder sb = new StringBuilder(strings.get(0));
    for (int i = 1; i < strings.size(); i++) {
      sb.append(seperator);
      sb.append(strings.get(i));
    }
    return sb.toString();
  }
}
