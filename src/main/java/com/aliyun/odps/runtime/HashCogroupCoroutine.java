/*
 * Holds the state for a hash-based cogroup: a map from each join-key view to an array of record
 * lists, kept together with the index of the input chosen to stream.
 */
package com.aliyun.odps.runtime;

import com.aliyun.odps.coroutine.Continuation;
import com.aliyun.odps.data.Record;
import com.aliyun.odps.udf.UDJ;

import java.util.List;
import java.util.Map;

class HashCogroupCoroutine extends CommonCogroupCoroutine {
  private int streamingIdx;
  private Map<RecordView, List<Record>[]> inputGroups;
  
  HashCogroupCoroutine(UDJ udj, Map<RecordView, List<Record>[]> inputGroups,
                       RowSchema schema, int streamingIdx, int[] keyColIndices) {
    super(udj, schema);
    this.streamingIdx = streamingIdx;
    this.inputGroups = inputGroups;
  }
  
  @Override
  public void run(Continuation cont) {
    throw new UnsupportedOperationException();
  }
}
