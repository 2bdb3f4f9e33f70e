/*
 * Forwards each yielded record to a RecordCollector and counts the yields; the count covers every
 * yield call made on this instance.
 */
package com.aliyun.odps.udf.runtime;

import com.aliyun.odps.Yieldable;
import com.aliyun.odps.data.Record;
import com.aliyun.odps.udf.runtime.interaction.RecordCollector;

public class RecordProducer implements Yieldable<Record> {

  private RecordCollector collector;
  private int yieldCount;

  public RecordProducer(RecordCollector collector) {
    this.collector = collector;
    yieldCount = 0;
  }

  @Override
  public void yield(Record obj) {
    collector.collect(obj);
    yieldCount++;
  }

  @Override
  public int getTotalYieldCount() {
    return yieldCount;
  }

}
