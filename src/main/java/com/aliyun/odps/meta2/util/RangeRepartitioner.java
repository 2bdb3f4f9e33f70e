package com.aliyun.odps.meta2.util;

import alsario.odps.pot.Clusterdescription;

import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.meta.client.ClusterMetaClient;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class RangeRepartitioner {
  /**
   * Walks each bucket's histograms in id order and cuts a new boundary whenever the accumulated
   * tuple count reaches tuplesPerBucket. A cut is made only where the key value changes, so equal
   * keys never span two boundaries. Returns null on an I/O error or when no histogram exists at
   * all.
   */
  public static List<Cluster.BucketBoundary> repartitionRangeBuckets(
      ClusterMetaClient client, String location, String clusterMetaPath,
      List<Integer> bucketIds, int numKeys, long tuplesPerBucket) {

    List<Object> prevValue = null;
    long curBucketTuples = 0;

    List<Cluster.BucketBoundary> boundaryList = Lists.newArrayList();
    for (int bucketId : bucketIds) {
      // a bucket may have multiple histograms and we must merge them together
      long prevOffset = -1;
      int histId = 0;
      while (true) {
        Clusterdescription.Histogram histogram;
        try {
          // Histogram ids are read from 0 upward until the client returns null.
          histogram = client.getHistogram(location, clusterMetaPath, bucketId, histId);
        } catch (IOException e) {
          e.printStackTrace();
          return null;
        }
        if (histogram == null) {
          break;
        }

        List<Pair<Long, List<Object>>> projectedBoundaries = projectBoundaryList(histogram.getItemList(), numKeys);
        for (int k = 0; k < projectedBoundaries.size(); ++k) {
          Long offset = projectedBoundaries.get(k).getLeft();
          List<Object> valueList = projectedBoundaries.get(k).getRight();

          if (prevValue == null) { // first boundary value
            boundaryList.add(new Cluster.BucketBoundary(bucketId, valueList));
          } else if (histId == 0 && k == 0 && !valueList.equals(prevValue) && curBucketTuples >= tuplesPerBucket) {
            // this is the first item of a bucket and previous bucket has too many tuples
            boundaryList.add(new Cluster.BucketBoundary(bucketId, valueList));
            curBucketTuples = 0;
          } else { // extend current bucket
            // Offset differences estimate how many tuples lie between two samples. prevOffset
            // carries over from the previous histogram, so offsets are assumed cumulative within a
            // bucket.
            long sumTuples = curBucketTuples + (offset - prevOffset);
            if (!valueList.equals(prevValue) && sumTuples >= tuplesPerBucket) {
              // extend bucket is forbidden here, add a new boundary value
              boundaryList.add(new Cluster.BucketBoundary(bucketId, valueList));
              curBucketTuples = 0;
            } else {
              curBucketTuples = sumTuples;
            }
          }

          prevValue = valueList;
          prevOffset = offset;
        }

        ++histId;
      }
    }

    if (boundaryList.isEmpty()) {
      return null; // no histogram was found
    }

    // close the range with the last value seen
    int size = boundaryList.size();
    // A lone boundary always gets a closing entry, even if it repeats the same value, so the
    // result has at least two entries.
    if (size == 1 || !boundaryList.get(size - 1).boundaryValues.equals(prevValue)) {
      int lastBucketId = bucketIds.get(bucketIds.size() - 1);
      boundaryList.add(new Cluster.BucketBoundary(lastBucketId, prevValue));
    }
    return boundaryList;
  }

  /* Extract values of PK keys from the sample value.
   */
  private static List<Object> extractValueList(Clusterdescription.SampleValue sampleValue,
                                         int prefixLen) {
    // Keeps only the first prefixLen key columns of the sample; a sample with fewer columns makes
    // subList throw.
    assert prefixLen > 0;
    List<Object> list = new ArrayList<>();
    List<Clusterdescription.ColumnValue>  values = sampleValue.getValList().subList(0, prefixLen);
    for (Clusterdescription.ColumnValue columnValue : values) {
      if (columnValue.hasConstantValue()) {
        list.add(ExpressionUtil.convertConstant(columnValue.getConstantValue()));
      } else {
        assert columnValue.hasNullValue();
        list.add(null);
      }
    }
    return list;
  }

  /**
   * Collapses runs of equal key prefixes to their first sample, while always keeping the first and
   * last items.
   */
  private static List<Pair<Long, List<Object>>> projectBoundaryList(
      List<Clusterdescription.SampleValue> histogram, int prefixLen) {
    assert histogram.size() > 0;
    List<Pair<Long, List<Object>>> result = new ArrayList<>();
    List<Object> prev = null;
    for (int i = 0; i < histogram.size(); ++i) {
      Clusterdescription.SampleValue sampleValue = histogram.get(i);
      List<Object> valueList = extractValueList(sampleValue, prefixLen);
      // always keep the first and last item
      // in case of a boundary key occurs across multiple buckets
      if (i == 0 || i == histogram.size() - 1 || !prev.equals(valueList)) {
        result.add(Pair.of(sampleValue.getOffset(), valueList));
      }
      prev = valueList;
    }
    // duplicate a single item so the result always has a first and a last entry
    if (result.size() == 1) {
      result.add(result.get(0));
    }
    return result;
  }
}
