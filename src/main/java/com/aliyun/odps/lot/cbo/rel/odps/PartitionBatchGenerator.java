/*
 * Splits a list of partitions into batches of partition-column values for
 * BatchExpressionEvaluator. The constructor maps each input-ref index to a reusable value array.
 * Each call to next refills those arrays from the following slice of partitions, normalized to
 * each ref's type, and returns the one shared BatchInput. partitionIndex is held by the generator,
 * so every iterator it returns shares and advances the same position.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.aliyun.odps.optimizer.BatchExpressionEvaluator;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexInputRef;

public class PartitionBatchGenerator implements Iterable<BatchExpressionEvaluator.BatchInput> {
  private final List<Partition> partitions;
  private final int partitionCount;
  private final int batchSize;
  private final Map<Integer, Object[]> inputRef2Values;

  private final String[] inputRefPartitionKeys;
  private final RelDataType[] inputRefTypes;
  private final Object[][] inputRefValues;

  private final BatchExpressionEvaluator.BatchInput partitionBatch;

  private int partitionIndex;

  public PartitionBatchGenerator(Map<String, RexInputRef> partitionRefMap,
                                 List<Partition> partitions, int batchSize) {
    this.partitions = partitions;
    this.partitionCount = partitions.size();
    // The batch size is clamped to the partition count: 3 partitions with a batch size of 100 give
    // one batch of 3. With no partitions the size becomes 0 and iteration ends at once.
    this.batchSize = batchSize <= this.partitionCount ? batchSize : this.partitionCount;
    final int inputRefCount = partitionRefMap.size();

    this.inputRefPartitionKeys = new String[inputRefCount];
    this.inputRefTypes = new RelDataType[inputRefCount];
    this.inputRefValues = new Object[inputRefCount][];
    this.inputRef2Values = Maps.newHashMapWithExpectedSize(partitionRefMap.size());

    int i = 0;
    for (Map.Entry<String, RexInputRef> e : partitionRefMap.entrySet()) {
      this.inputRefPartitionKeys[i] = e.getKey();
      RexInputRef inputRef = e.getValue();
      this.inputRefTypes[i] = inputRef.getType();
      // Arrays are sized by the requested batch size, not the clamped one, so each holds at least
      // one full batch.
      this.inputRefValues[i] = new Object[batchSize];
      this.inputRef2Values.put(inputRef.getIndex(), this.inputRefValues[i]);
      i++;
    }
    this.partitionBatch = new BatchExpressionEvaluator.BatchInput();
    this.partitionBatch.inputs = this.inputRef2Values;
  }

  public Map<Integer, Object[]> getInputRefValues() {
    return this.inputRef2Values;
  }

  @Override
  public Iterator<BatchExpressionEvaluator.BatchInput> iterator() {
    return new Iterator<BatchExpressionEvaluator.BatchInput>() {
      @Override
      public boolean hasNext() {
        return partitionIndex < partitionCount;
      }

      @Override
      public BatchExpressionEvaluator.BatchInput next() {
        if (!hasNext()) {
          return null;
        }

        updateValues();
        // Advances by the full batch size; the last batch may be shorter, and hasNext stops once
        // the index reaches or passes the count.
        partitionIndex += batchSize;

        // The same object and arrays come back on every call, so a caller must finish with a batch
        // before asking for the next.
        return partitionBatch;

      }
    };
  }

  private void updateValues() {
    int curBatchPartitionEndIndex = partitionIndex + batchSize;
    if (curBatchPartitionEndIndex > partitionCount) {
      curBatchPartitionEndIndex = partitionCount;
    }
    // Example: 10 partitions with a batch size of 4 give batches of 4, 4 and 2. In the last batch,
    // slots 2 and 3 still hold values from the previous one, so readers must stop at batchSize.
    partitionBatch.batchSize = curBatchPartitionEndIndex - partitionIndex;

    int i = 0;
    final int inputRefCount = inputRefValues.length;
    for (int partitionId = partitionIndex; partitionId < curBatchPartitionEndIndex; partitionId++) {

      PartitionSpec partitionSpec = partitions.get(partitionId).getPartitionSpec();
      for (int j = 0; j < inputRefCount; j++) {
        // Slot i is the partition's position within the current batch, and each ref's column is
        // filled from the partition spec by its key name.
        this.inputRefValues[j][i] = OdpsRexUtil
            .normalizePartValue(partitionSpec.get(this.inputRefPartitionKeys[j]), this.inputRefTypes[j]);
      }
      i++;
    }
  }
}
