/*
 * Turns a table's string parameter map into record, file and byte counts, parsing them once in the
 * constructor so that the getters only return stored numbers. Column statistics are not provided,
 * so the column lookups return an empty list or null.
 */
package com.aliyun.odps.compiler.meta.provider.ddl;

import com.aliyun.odps.compiler.meta.ColumnMetaData;
import com.aliyun.odps.compiler.meta.CorrelativeColumnMetaData;
import com.aliyun.odps.compiler.meta.MetaData;
import com.aliyun.odps.compiler.meta.StatisticCounterValue;
import com.aliyun.odps.meta2.util.MetaUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DdlMetaData implements MetaData {
  private Map<String,String> parameters;
  private long recordNumber;
  private long fileNumber;
  private long byteNumber;
  private List<StatisticCounterValue> counterValues;

  public DdlMetaData(Map<String, String> parameters) {
    // A null map becomes an empty map and all counts stay 0. Otherwise the map is kept by
    // reference, and record_num, file_num and size are parsed with Long.parseLong, which throws
    // NumberFormatException on non-numeric text.
    if (parameters == null) {
      this.parameters = new LinkedHashMap<String,String>();
    } else {
      this.parameters = parameters;

      String record_num = parameters.get("record_num");
      if (record_num != null && !record_num.isEmpty()) {
        this.recordNumber = Long.parseLong(record_num);
      }

      String file_num = parameters.get("file_num");
      if (file_num != null && !file_num.isEmpty()) {
        this.fileNumber = Long.parseLong(file_num);
      }

      // An external-store table starts with byteNumber -1, and a positive size below replaces it.
      // For example, is_exstore true with size 0 leaves -1, and hasData then returns false.
      if ("true".equals(parameters.get(MetaUtil.IS_EXSTORE))) {
        this.byteNumber = -1;
      }
      String byteNumberStr = parameters.get("size");
      if (byteNumberStr != null && !byteNumberStr.isEmpty()) {
        Long bytes = Long.parseLong(byteNumberStr);
        // A size of zero or less is ignored, which leaves byteNumber at 0 or at the -1 set above.
        if (bytes > 0)
          this.byteNumber = bytes;
      }
    }
  }

  @Override
  public List<ColumnMetaData> getColumnMetaDatas(Iterable<String> column) {
    return Collections.emptyList();
  }

  @Override
  public Long getRecordNumber() {
    return recordNumber;
  }

  @Override
  public Long getFileNumber() {
    return fileNumber;
  }

  @Override
  public Long getByteNumber() {
    return byteNumber;
  }

  /**
   * True only for a positive byte count, so a table without a positive size reports no data even
   * when record_num is set.
   */
  @Override
  public Boolean hasData() {
    return byteNumber > 0;
  }

  @Override
  public ColumnMetaData getColumnMetaData(String column) {
    return null;
  }

  @Override
  public CorrelativeColumnMetaData getCorrelativeColumnMetaData(List<String> columns) {
    return null;
  }
}
