package com.aliyun.odps.udf.runtime;

import com.aliyun.odps.Yieldable;
import com.aliyun.odps.data.Record;
import com.aliyun.odps.udf.DataCollector;

/**
 * SimpleRecordProducer is a simplified version of RecordProducer that passes
 * records to the collector as object arrays
 */
public class SimpleRecordProducer implements Yieldable<Record> {

  private DataCollector collector;
  private int yieldCount;

  public SimpleRecordProducer(DataCollector dataCollector) {
    collector = dataCollector;
    yieldCount = 0;
  }

  @Override
  public void yield(Record obj) {
    // The collector receives the record's values as an array, not the Record itself.
    collector.collect(obj.toArray());
    yieldCount++;
  }

  @Override
  public int getTotalYieldCount() {
    return yieldCount;
  }

}
