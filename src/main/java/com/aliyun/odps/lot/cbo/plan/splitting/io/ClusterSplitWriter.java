package com.aliyun.odps.lot.cbo.plan.splitting.io;

import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.InputSplit;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes the splits of a clustered table so that each instance reads exactly the files of its
 * bucket(s): splits of one bucket (one split group) are merged, and every bucket gets a split,
 * an empty (dummy) one when it has no data. A hash-clustered table read by more instances than it
 * has buckets (needExtend) gets one split per instance. With mapper pruning the instances of empty
 * buckets still get their dummy splits, so the instance count stays aligned with the other side
 * of the join.
 */
public class ClusterSplitWriter implements SplitWriter {
  private static final Log LOG = LogFactory.getLog(ClusterSplitWriter.class);

  private final int enforcedParallelism;
  private final int bucketNum;
  private final boolean isHash;
  private final boolean needExtend;
  private final SplitWriter delegate;
  private final Map<String, List<InputSplit>> groups = new TreeMap<>();
  private final Map<Integer, List<InputSplit>> buckets = new TreeMap<>();
  private final List<InputSplit> ungrouped = new ArrayList<>();
  private String rangeAlignFile;
  private boolean mapperPruned = false;

  public ClusterSplitWriter(int enforcedParallelism, int bucketNum, boolean isHash,
                            boolean needExtend, String taskId, String opId, String dumpDir) {
    this.enforcedParallelism = enforcedParallelism;
    this.bucketNum = bucketNum;
    this.isHash = isHash;
    this.needExtend = needExtend;
    try {
      this.delegate = new CommonSplitWriter(
          SplitWriterFactory.generatePanguOutput(dumpDir, String.format("%s_%s", taskId, opId)));
    } catch (FileNotFoundException e) {
      // same as the other analyzers' writers: the dump directory must exist
      throw new RuntimeException(e);
    }
  }

  public void setRangeAlignFile(String rangeAlignFile) {
    this.rangeAlignFile = rangeAlignFile;
  }

  public void setMapperPruned(boolean mapperPruned) {
    this.mapperPruned = mapperPruned;
  }

  @Override
  public void write(InputSplit inputSplit) throws IOException {
    InputSplit copy = new InputSplit(inputSplit.getBlocks(), inputSplit.getGroup());
    if (copy.getBlocks()[0].getBucketId() >= 0) {
      buckets.computeIfAbsent(copy.getBlocks()[0].getBucketId(), b -> new ArrayList<>()).add(copy);
    } else if (copy.getGroup() == null) {
      ungrouped.add(copy);
    } else {
      groups.computeIfAbsent(copy.getGroup(), g -> new ArrayList<>()).add(copy);
    }
  }

  @Override
  public void close() throws IOException {
    try {
      List<InputSplit> splits = new ArrayList<>();
      for (List<InputSplit> group : com.google.common.collect.Iterables.concat(buckets.values(),
          groups.values())) {
        // the instances of the buckets before this one that have no data get dummies
        while (splits.size() < group.get(0).getBlocks()[0].getBucketId()) {
          splits.add(InputSplit.DUMMY);
        }
        List<com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataBlock> blocks = new ArrayList<>();
        for (InputSplit split : group) {
          blocks.addAll(java.util.Arrays.asList(split.getBlocks()));
        }
        splits.add(new InputSplit(
            blocks.toArray(new com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataBlock[0]),
            group.get(0).getGroup()));
      }
      splits.addAll(ungrouped);
      int expected = bucketNum;
      if (isHash && needExtend && enforcedParallelism > bucketNum) {
        expected = enforcedParallelism;
      }
      while (expected > 0 && splits.size() < expected) {
        splits.add(InputSplit.DUMMY);
      }
      LOG.info(String.format("cluster splits: %d (buckets %d, parallelism %d, mapper pruned %b, "
          + "range align file %s)", splits.size(), bucketNum, enforcedParallelism, mapperPruned,
          rangeAlignFile));
      for (InputSplit split : splits) {
        delegate.write(split);
      }
    } finally {
      delegate.close();
    }
  }
}
