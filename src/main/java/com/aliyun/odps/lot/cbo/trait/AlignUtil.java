/*
 * Static helpers for range and hash distribution traits in a Calcite-based optimizer. Most methods
 * work on lists of KeyRange, which are assumed to be sorted in the order defined by
 * KeyRange.compareKey with the given KeyInfo list. They align bucket boundaries, intersect or
 * enforce two range lists with a two-index merge scan, pad or strip key columns using the
 * GLOBAL_MIN and GLOBAL_MAX sentinels, and map a key to a bucket. Other methods decide whether one
 * hash or range distribution can be partially repartitioned into another, build a per-partition
 * hash filter predicate, and write a protobuf message under a configured scratch directory.
 */
package com.aliyun.odps.lot.cbo.trait;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc.BucketInfo;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc.KeyInfo;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc.KeyRange;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.Lists;
import com.google.protobuf.AbstractMessageLite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Has no fields; every method works from its arguments, and dumpRangeDescFile also reads the
 * cluster's OdpsRelContext configuration.
 */
public class AlignUtil {

  /**
   * Left align:
   * 1. the upper bound of bucket (i - 1) is equal to the lower bound of bucket i
   * 2. the lower bound of the same boundary[i] is set to the upper bound of boundary[i-1]
   * Right align:
   * 1. the lower bound of bucket (i + 1) is equal to the upper bound of bucket i
   * 2. the upper bound of the same boundary[i] is set to the lower bound of boundary[i+1]
   *
   */
  public static RelDistribution aligned(RelRangeDistribution rangeDistribution, boolean isLeftAligned) {
    List<KeyRange> boundaries = rangeDistribution.getBoundaryList();
    // A null or empty boundary list has nothing to align, so the same distribution object is
    // returned.
    if (boundaries == null || boundaries.isEmpty()) {
      return rangeDistribution;
    }

    int numberOfBoundaries = boundaries.size();

    List<RelFieldCollation> fieldCollations = rangeDistribution.getCollation().getFieldCollations();
    List<Object> minBoundaries = new ArrayList<Object>();
    List<Object> maxBoundaries = new ArrayList<Object>();
    // For each collation key, the sentinel that sorts first goes into minBoundaries and the one
    // that sorts last into maxBoundaries, so a descending key gets GLOBAL_MAX as its minimum.
    for (RelFieldCollation collation : fieldCollations) {
      boolean asc = collation.direction == RelFieldCollation.Direction.ASCENDING;
      minBoundaries.add(asc ? ClusteredByDesc.GLOBAL_MIN : ClusteredByDesc.GLOBAL_MAX);
      maxBoundaries.add(asc ? ClusteredByDesc.GLOBAL_MAX : ClusteredByDesc.GLOBAL_MIN);
    }

    List<KeyRange> newBoundaries = new ArrayList<KeyRange>();
    // has only one boundary
    if (numberOfBoundaries == 1) {
      // A single bucket is widened to the whole key space, with both ends exclusive of the
      // sentinels.
      newBoundaries.add( new KeyRange(minBoundaries, maxBoundaries, false, false));
    } else {
      for (int i = 0; i < numberOfBoundaries; i++) {
        KeyRange keyRange = boundaries.get(i);
        boolean includeLower = keyRange.includeLower();
        boolean includeUpper = keyRange.includeUpper();
        List<Object> newLowerBoundary = keyRange.getLower();
        List<Object> newUpperBundary = keyRange.getUpper();
        // The first range is opened down to the minimum sentinels and the last range up to the
        // maximum ones; with two or more boundaries, index 0 is never also the last index, so the
        // else-if loses no case.
        if (i == 0) {
          newLowerBoundary = minBoundaries;
          includeLower = false;
        } else if (i >= boundaries.size() - 1) {
          newUpperBundary = maxBoundaries;
          includeUpper = false;
        }

        // Neighbours are read from the original list, not from newBoundaries, and the inclusive
        // flag is inverted so each shared point belongs to one bucket. For example, if the
        // previous range ends at 20 inclusive, this one starts at 20 exclusive.
        if ((i > 0) && isLeftAligned) {
          includeLower = !boundaries.get(i - 1).includeUpper();
          newLowerBoundary = boundaries.get(i - 1).getUpper();
        }

        // In right alignment the last range keeps the maximum sentinel set above, and every other
        // range ends where the next one starts.
        if ((i < boundaries.size() - 1) && !isLeftAligned) {
          includeUpper = !boundaries.get(i + 1).includeLower();
          newUpperBundary = boundaries.get(i + 1).getLower();
        }

        newBoundaries.add(new KeyRange(newLowerBoundary, newUpperBundary, includeLower, includeUpper));
      }

      assert newBoundaries.size() == boundaries.size();
    }

    return OdpsRelDistributions.range(rangeDistribution.getCollation(), newBoundaries);
  }

  public static List<KeyRange> intersectRanges(List<KeyRange> range1, List<KeyRange> range2, List<KeyInfo> keyInfos) {
    // Null input yields null, while empty input yields an empty list; callers can tell the two
    // cases apart.
    if ((range1 == null) || (range2 == null)) {
      return null;
    }

    List<KeyRange> result = new ArrayList<KeyRange>();
    if ((range1.isEmpty()) || (range2.isEmpty())) {
      return result;
    }

    int index1 = 0;
    int index2 = 0;

    int size1 = range1.size();
    int size2 = range2.size();

    // A merge scan where each pass pairs the current ranges, takes the larger lower and the
    // smaller upper, and advances the side whose range ends first. For example, [1,5) and [3,8]
    // give [3,5), and the first index moves on.
    while ((index1 < size1) && (index2 < size2)) {
      KeyRange r1 = range1.get(index1);
      KeyRange r2 = range2.get(index2);

      // 1. find lower
      int cmp = KeyRange.compareKey(r1.getLower(), r2.getLower(), keyInfos);
      List<Comparable> lowerValues;
      boolean lowerInclusive;
      // On equal lower keys the bound is inclusive only if both ranges include it.
      if (cmp == 0) {
        lowerValues = r1.getLower();
        lowerInclusive = (r1.includeLower() & r2.includeLower());
      } else {
        lowerValues = (cmp < 0) ? r2.getLower() : r1.getLower();
        lowerInclusive = (cmp < 0) ? r2.includeLower() : r1.includeLower();
      }

      // 2. find upper
      cmp = KeyRange.compareKey(r1.getUpper(), r2.getUpper(), keyInfos);
      List<Comparable> upperValues;
      boolean upperInclusive;
      if (cmp == 0) {
        upperValues = r1.getUpper();
        upperInclusive = (r1.includeUpper() & r2.includeUpper());

        // With equal upper keys and different flags, the range with the exclusive upper ends
        // first, so only its index advances, and the other range is paired again with the next
        // one.
        if (r1.includeUpper() == r2.includeUpper()) {
          // both ranges end at the same point, advance both
          ++index1;
          ++index2;
        } else {
          if (r1.includeUpper()) {
            ++index2;
          } else {
            ++index1;
          }
        }
      } else {
        upperValues = (cmp > 0) ? r2.getUpper() : r1.getUpper();
        upperInclusive = (cmp > 0) ? r2.includeUpper() : r1.includeUpper();
        if (cmp > 0) {
          ++index2;
        } else {
          ++index1;
        }
      }

      // 3. check the new range is legal
      cmp = KeyRange.compareKey(lowerValues, upperValues, keyInfos);
      // Indices have already been advanced, so skipping an empty or inverted intersection here
      // cannot loop forever.
      if ((cmp > 0) || ((cmp == 0) && ((!lowerInclusive) || (!upperInclusive)))) {
        continue;
      }
      // A range whose lower and upper key lists are equal but both inclusive reaches this point and
      // is kept as a single-point range.
      KeyRange keyRange = new KeyRange(lowerValues, upperValues, lowerInclusive, upperInclusive);
      result.add(keyRange);
    }
    return result;
  }

  /**
   * Return the enforced range list. For every <em>range' = enforce(range)</em>, given the
   * original continued range <em>range</em>, we have <em>range' subset-of range</em>.
   */
  public static List<KeyRange> enforceRanges(List<KeyRange> rangeList1,
      List<KeyRange> rangeList2, List<KeyInfo> keyInfos) {
    // Null and empty inputs follow the same contract as intersectRanges.
    if ((rangeList1 == null) || (rangeList2 == null)) {
      return null;
    }

    List<KeyRange> result = new ArrayList<KeyRange>();

    if (rangeList1.isEmpty() || rangeList2.isEmpty()) {
      return result;
    }

    int index1 = 0;
    int index2 = 0;
    int size1 = rangeList1.size();
    int size2 = rangeList2.size();

    // Each range of rangeList1 yields at most one output range. Its upper end is stretched across
    // every rangeList2 range it overlaps, so gaps between those ranges are included. For example,
    // [0,10] against [1,3],[5,7],[12,15] gives [1,7].
    while ((index1 < size1) && (index2 < size2)) {
      KeyRange range1 = rangeList1.get(index1);
      KeyRange range2 = rangeList2.get(index2);

      // 1. if range2 lies entirely before range1, advance range2
      int cmp = KeyRange.compareKey(range1.getLower(), range2.getUpper(), keyInfos);
      // The bounds touch but overlap only when both touching ends are inclusive; otherwise the
      // ranges are disjoint.
      if (cmp > 0 || (cmp == 0 && !(range1.includeLower() && range2.includeUpper()))) {
        index2++;
        continue;
      }

      // 2. if range1 lies entirely before range2, advance range1
      cmp = KeyRange.compareKey(range1.getUpper(), range2.getLower(), keyInfos);
      if (cmp < 0 || (cmp == 0 && !(range1.includeUpper() && range2.includeLower()))) {
        index1++;
        continue;
      }

      // 3. conjoint case: left point of newRange >= origin left point
      int cmpLow = KeyRange.compareKey(range1.getLower(), range2.getLower(), keyInfos);
      List<Object> lowerValues;
      boolean lowerInclusive;
      // The new lower bound is the later of the two lowers, so the result never starts before
      // range1.
      if (cmpLow == 0) {
        lowerValues = range1.getLower();
        lowerInclusive = range1.includeLower() && range2.includeLower();
      } else {
        lowerValues = (cmpLow < 0) ? range2.getLower() : range1.getLower();
        lowerInclusive = (cmpLow < 0) ? range2.includeLower() : range1.includeLower();
      }

      // 4. move range2 to most right conjoint point
      while (index2 + 1 < size2) {
        KeyRange temp = range2;
        range2 = rangeList2.get(index2 + 1);
        cmp = KeyRange.compareKey(range1.getUpper(), range2.getLower(), keyInfos);
        if (cmp > 0 || (cmp == 0 && range1.includeUpper() && range2.includeLower())) {
          index2++;
        } else {
          range2 = temp;
          break;
        }
      }

      // 5. find the new upper key
      int cmpHigh = KeyRange.compareKey(range1.getUpper(), range2.getUpper(), keyInfos);
      List<Object> upperValues;
      boolean upperInclusive;
      // The new upper bound is the earlier of range1's upper and the chosen range2's upper, so the
      // result stays within range1.
      if (cmpHigh == 0) {
        upperValues = range1.getUpper();
        upperInclusive = range1.includeUpper() && range2.includeUpper();
        ++index1;
        ++index2;
      } else if (cmpHigh < 0) {
        upperValues = range1.getUpper();
        upperInclusive = range1.includeUpper();
        ++index1;
      } else {
        upperValues = range2.getUpper();
        upperInclusive = range2.includeUpper();
        ++index2;
      }

      KeyRange newRange = new KeyRange(lowerValues, upperValues, lowerInclusive, upperInclusive);
      result.add(newRange);
    }

    return result;
  }

  /**
   * Enforces <tt>rangeList1</tt> by <tt>rangeList2</tt>, keeping one entry per range of
   * <tt>rangeList1</tt>; ranges without an enforced counterpart become <tt>KeyRange.EMPTY</tt>.
   */
  public static List<KeyRange> enforceOuterJoinRanges(
      List<KeyRange> rangeList1, List<KeyRange> rangeList2, List<KeyInfo> keyInfos) {
    assert rangeList1 != null && rangeList2 != null;

    // enforceRanges emits at most one range per rangeList1 entry and in the same order, so the
    // result can only be shorter.
    List<KeyRange> enforcedRanges = enforceRanges(rangeList1, rangeList2, keyInfos);
    assert enforcedRanges != null;

    int size1 = rangeList1.size();
    int size2 = enforcedRanges.size();

    if (size1 == size2) {
      return enforcedRanges;
    }

    assert size2 < size1;

    List<KeyRange> newRanges = new ArrayList<KeyRange>();
    // Matches greedily in order: an enforced range is assigned to the first remaining rangeList1
    // range that contains it, and unmatched ranges are filled with KeyRange.EMPTY, so the output
    // size always equals rangeList1's size.
    for (int i = 0, j = 0; i < size1; ++i) {
      KeyRange range1 = rangeList1.get(i);
      if (j < size2 && KeyRange.contains(range1, enforcedRanges.get(j), keyInfos)) {
        newRanges.add(enforcedRanges.get(j));
        ++j;
      } else {
        newRanges.add(KeyRange.EMPTY);
      }
    }

    return newRanges;
  }

  /**
   * Find the matched index id of the value.
   * A GLOBAL_MIN (GLOBAL_MAX) value outside every bucket range is mapped to the first
   * or last bucket, depending on the sort direction of the first key.
   *
   * @param buckets   buckets to search; -1 is returned if none matches
   * @param values values to find
   * @param keyInfos infos of keys
   */

  public static int findBucketIdByValue(
      List<BucketInfo> buckets, List<Object> values, List<KeyInfo> keyInfos) {
    for (BucketInfo bucket : buckets) {
      // containsKey returning 0 means the key lies inside the bucket's range; the first such
      // bucket in list order wins.
      int ret = bucket.getRange().containsKey(values, keyInfos);
      if (ret == 0) {
        return bucket.getIndexId();
      }
    }

    // This fallback reads buckets.get(0), so an empty bucket list throws here instead of returning
    // -1.
    boolean asc = keyInfos.get(0).getAsc();
    int firstBucket = buckets.get(0).getIndexId();
    int lastBucket = buckets.get(buckets.size() - 1).getIndexId();
    // The sentinels are matched by reference, and only the first key value is examined.
    if (values.get(0) == ClusteredByDesc.GLOBAL_MIN) {
      return asc ? firstBucket : lastBucket;
    } else if (values.get(0) == ClusteredByDesc.GLOBAL_MAX) {
      return asc ? lastBucket : firstBucket;
    } else {
      return -1;
    }
  }

  public static KeyRange appendMinMaxByCollation(
      KeyRange keyRange,
      List<RelFieldCollation> collations,
      boolean lastOne) {
    // EMPTY is compared by identity and returned as is, because it has no bounds to pad.
    if (keyRange == KeyRange.EMPTY) {
      return keyRange;
    }

    // The key lists are copied so padding never changes the input range.
    List<Object> lowerValues = new ArrayList<Object>(keyRange.getLower());
    List<Object> upperValues = new ArrayList<Object>(keyRange.getUpper());

    assert collations.size() >= lowerValues.size() && lowerValues.size() == upperValues.size();

    assert !lowerValues.equals(upperValues);

    // Pads each missing trailing key up to the collation length. An inclusive lower adds the
    // first-sorting sentinel, keeping every row with that prefix; an exclusive lower adds the
    // last-sorting one, dropping them. The upper side does the reverse unless lastOne is set. For
    // example, for ascending keys [(5),(9)) becomes [(5,MIN),(9,MIN)).
    for (int i = lowerValues.size(); i < collations.size(); ++i) {

      boolean asc = collations.get(i).direction == RelFieldCollation.Direction.ASCENDING;
      Object value = asc ? ClusteredByDesc.GLOBAL_MIN : ClusteredByDesc.GLOBAL_MAX;

      Object lowerValue = value;
      if (!keyRange.includeLower()) {
        lowerValue = asc ? ClusteredByDesc.GLOBAL_MAX : ClusteredByDesc.GLOBAL_MIN;
      }

      lowerValues.add(lowerValue);

      Object upperValue = value;
      // When lastOne is set, the upper side is padded with the last-sorting sentinel even if the
      // upper bound is exclusive.
      if (lastOne || keyRange.includeUpper()) {
        upperValue = asc ? ClusteredByDesc.GLOBAL_MAX : ClusteredByDesc.GLOBAL_MIN;
      }
      upperValues.add(upperValue);
    }

    return new KeyRange(lowerValues, upperValues, keyRange.includeLower(),
        keyRange.includeUpper());
  }

  public static List<KeyRange> boundaryListStripeConstantKeys(
      RelRangeDistribution rangeDist,
      List<Comparable> constKeys) {

    List<KeyRange> boundaryList = rangeDist.getBoundaryList();
    OdpsRelCollationImpl collation =
        (OdpsRelCollationImpl) rangeDist.getCollation();

    // A null or empty list is returned as the same object, not as a copy.
    if (boundaryList == null || boundaryList.isEmpty()) {
      return boundaryList;
    }

    // pos is both the number of constant prefix keys and the index of the first remaining key,
    // whose direction alone picks the sentinel for every remaining key.
    int pos = constKeys.size();
    List<KeyRange> newBoundaryList = new ArrayList<KeyRange>();

    // The key width is taken from the first range's lower bound, and every range is assumed to
    // have the same width.
    int size = boundaryList.get(0).getLower().size();

    for (KeyRange range: boundaryList) {
      List<Object> lowers;
      boolean includeLower;
      boolean asc = collation.getFieldCollations().get(pos).direction
          == RelFieldCollation.Direction.ASCENDING;
      // A bound whose prefix equals the constants keeps its remaining keys and flag. Any other
      // bound lies outside the constant prefix and is replaced by sentinels and made exclusive.
      // For example, with constKeys (A), an ascending range from (A,3) to (B,1) becomes (3) to
      // (MAX).
      if (constKeys.equals(range.getLower().subList(0, pos))) {
        lowers = new ArrayList<Object>(range.getLower().subList(pos, size));
        includeLower = range.includeLower();
      } else {
        Object value = asc ? ClusteredByDesc.GLOBAL_MIN : ClusteredByDesc.GLOBAL_MAX;
        lowers = new ArrayList<Object>();
        for (int j = pos; j < size; ++j) {
          lowers.add(value);
        }
        includeLower = false;
      }

      List<Object> uppers;
      boolean includeUpper;
      if (constKeys.equals(range.getUpper().subList(0, pos))) {
        uppers = new ArrayList<Object>(range.getUpper().subList(pos, size));
        includeUpper = range.includeUpper();
      } else {
        Object value = asc ? ClusteredByDesc.GLOBAL_MAX : ClusteredByDesc.GLOBAL_MIN;
        uppers = new ArrayList<Object>();
        for (int j = pos; j < size; ++j) {
          uppers.add(value);
        }
        includeUpper = false;
      }
      KeyRange newRange =
          new KeyRange(lowers, uppers, includeLower, includeUpper);
      newBoundaryList.add(newRange);
    }

    return newBoundaryList;
  }

  public static void dumpRangeDescFile(RelNode node, String fileName, AbstractMessageLite message) {
    OdpsRelContext ctx = OdpsRelContext.getInstance(node.getCluster());
    OptimizerConfig env = ctx.getConfig();
    String dumpDir = env.get("odps.compiler.scratch.dir");
    // Nothing is written when the scratch directory setting is empty; otherwise the file goes to
    // scratch/range/fileName.
    if (StringUtils.isNotEmpty(dumpDir)) {
      if (!dumpDir.endsWith(File.separator)) {
        dumpDir += File.separator;
      }
      dumpDir += "range" + File.separator;
      try {
        String file = dumpDir + fileName;
        File f = new File(file);
        // An existing file is left untouched, so only the first dump for a given name is kept.
        if (!f.exists()) {
          File dir = f.getParentFile();
          if (!dir.exists()) {
            FileUtils.forceMkdir(dir);
          }
          FileOutputStream outputStream = new FileOutputStream(file);
          message.writeTo(outputStream);
          outputStream.close();
        }
      } catch (IOException e) {
        // The IOException is rethrown unchecked, with the exception text and the node in the
        // message.
        throw new RuntimeException(String.format("%s, Dump Range File failed:%s", e, node));
      }
    }
  }

  public static boolean canHashPartialPartitioning(RelTraitSet from, RelTraitSet to, int ratio) {
    RelDistribution fromDistribution = from.getTrait(RelDistributionTraitDef.INSTANCE);
    RelDistribution toDistribution = to.getTrait(RelDistributionTraitDef.INSTANCE);
    if (fromDistribution.getType() != toDistribution.getType()) {
      return false;
    }
    assert fromDistribution.getType() == RelDistribution.Type.HASH_DISTRIBUTED;
    int fromParallelism = OdpsRelDistributions.getParallelism(fromDistribution);
    int toParallelism = OdpsRelDistributions.getParallelism(toDistribution);
    if (fromParallelism == -1 || toParallelism == -1) {
      return false;
    }

    // One parallelism must divide the other. The integer quotient of the smaller by the larger is
    // 0, so only the larger by the smaller is checked against ratio. For example, 8 to 2 gives a
    // quotient of 4, which passes when ratio is at least 4.
    if (fromParallelism % toParallelism != 0 && toParallelism % fromParallelism != 0) {
      return false;
    }

    if ((fromParallelism / toParallelism > ratio) || (toParallelism / fromParallelism > ratio)) {
      return false;
    }

    // compare the hash distributions ignoring the bucket number
    RelTraitSet fromHashed = from.replace(OdpsRelDistributions.hashWithBucketNum(
        from.getTrait(RelDistributionTraitDef.INSTANCE), -1));
    RelTraitSet toHashed = from.replace(OdpsRelDistributions.hashWithBucketNum(
            to.getTrait(RelDistributionTraitDef.INSTANCE), -1));

    return fromHashed.satisfies(toHashed);
  }

  public static boolean canRangePartialPartitioning(RelTraitSet from, RelTraitSet to) {
    RelDistribution fromDistribution = from.getTrait(RelDistributionTraitDef.INSTANCE);
    RelDistribution toDistribution = to.getTrait(RelDistributionTraitDef.INSTANCE);
    if (fromDistribution.getType() != toDistribution.getType()) {
      return false;
    }
    assert fromDistribution.getType() == RelDistribution.Type.RANGE_DISTRIBUTED;

    RelCollation srcCol = from.getTrait(RelCollationTraitDef.INSTANCE);
    RelCollation dstCol = to.getTrait(RelCollationTraitDef.INSTANCE);

    if (!srcCol.satisfies(dstCol)) {
      return false;
    }

    RelRangeDistribution srcDist = (RelRangeDistribution) fromDistribution;
    RelRangeDistribution dstDist = (RelRangeDistribution) toDistribution;

    // a requested bucket number must match the number of source boundaries
    if (dstDist.getBoundaryList() == null && dstDist.getBucketNum() != -1 &&
            srcDist.getBoundaryList() != null && srcDist.getBoundaryList().size() != dstDist.getBucketNum()) {
      return false;
    }

    // a required source distribution must have the same keys
    if (srcDist.isRequired() && !srcDist.getKeys().equals(dstDist.getKeys())) {
      return false;
    }

    // each collation must satisfy the collation of its own distribution
    if (srcCol.satisfies(srcDist.getCollation()) && dstCol.satisfies(dstDist.getCollation())) {
      return true;
    }

    return false;
  }

  /**
   * For a hash distribution this builds EQ(MOD(CLUSTERING_HASH(hasher, key refs...), bucketNum),
   * PARTITIONID()), so each row passes only in the partition whose id equals its bucket.
   */
  public static RexNode splitFilter(RelDistribution distribution, RelNode input) {
    RexBuilder rexBuilder = input.getCluster().getRexBuilder();
    if (distribution.getType() == RelDistribution.Type.HASH_DISTRIBUTED) {
      RelHashDistribution hashDistribution = (RelHashDistribution)distribution;
      List<Integer> keys = distribution.getKeys();

      // generate hash function: HASH(hasher, key1, key2, ...)
      List<RexNode> keyRexNodes = Lists.newArrayList();
      String hasher = hashDistribution.getHasher();
      RelDataTypeFactory typeFactory = input.getCluster().getTypeFactory();
      // The hasher name is passed as the first hash argument, as a VARCHAR literal typed with
      // length Integer.MAX_VALUE.
      RelDataType type = typeFactory.createSqlType(SqlTypeName.VARCHAR, Integer.MAX_VALUE);
      keyRexNodes.add(rexBuilder.makeLiteral(hasher, type, true));
      for (Integer key : keys) {
        keyRexNodes.add(rexBuilder.makeInputRef(input, key));
      }
      RexNode hashRexNode = rexBuilder.makeCall(OdpsSqlStdOperatorTable.CLUSTERING_HASH, keyRexNodes);

      // generate hash function for mod: MOD(HASH(...), parallelism)
      int parallelism = hashDistribution.getBucketNum();
      // Requires a concrete bucket count; -1 means unknown and would produce a meaningless
      // modulus.
      assert parallelism != -1;

      RexNode parallelismRexNode =
          rexBuilder.makeLiteral(parallelism, input.getCluster().getTypeFactory().createSqlType(SqlTypeName.BIGINT), true);

      RexNode mod = rexBuilder.makeCall(OdpsSqlStdOperatorTable.MOD, hashRexNode, parallelismRexNode);
      RexNode partitionId = rexBuilder.makeCall(OdpsSqlStdOperatorTable.PARTITIONID);
      return rexBuilder.makeCall(OdpsSqlStdOperatorTable.EQ, mod, partitionId);
    } else {
      assert false;
    }

    // Reached only for non-hash distributions when assertions are disabled; the literal true
    // filters nothing.
    return rexBuilder.makeLiteral(true);
  }
}
