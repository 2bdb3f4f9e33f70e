/*
 * Rewrites a physical plan so that columns with dictionary encode metadata pass between a
 * streamline write and its streamline read in encoded form. A first visitor walks the plan and,
 * for each hash- or range-partitioned multi-join, groups the streamline reads behind each input's
 * distribution keys into a closure. It then reconciles closures that share a read, so
 * distribution-key columns keep encoding only where the joined sides agree on positions and
 * dictionaries. A second visitor rewrites each read: it puts an encode projection under its write
 * and a decode projection over a rebuilt read, taking distribution-key dictionaries from the
 * reconciled closures and other columns from the read's own metadata.
 */
package com.aliyun.odps.lot.cbo.rules.encoding;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.planner.Transformer;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.ImmutableBitSet;

/**
 * Holds no state; each transform call builds fresh visitors, so nothing carries over between
 * plans.
 */
public class DictionaryEncodeInjectTransformer implements Transformer {

  /**
   * The closure pass must finish over the whole plan before injection starts, because a read's
   * distribution-key encoding depends on every join it feeds.
   */
  @Override
  public RelNode transform(RelNode orig) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) orig.getCluster().getMetadataQuery();
    OptimizerConfig
        config =
        OdpsRelContext.getInstance(orig.getCluster()).getConfig();
    JoinTransitiveEncodingVisitor
        joinTransitiveEncodingVisitor =
        new JoinTransitiveEncodingVisitor(omq);
    joinTransitiveEncodingVisitor.go(orig);
    // A key mapped to null means the read's distribution keys must stay plain. An absent key means
    // the read's own dictionaries are used for those keys.
    Map<OdpsPhysicalStreamlineRead, DictionaryEncodeInfo>
        srDistributeKeysEncodeInfo =
        joinTransitiveEncodingVisitor.getDistributeKeysEncodeInfo();

    EncodeInjector encodeInjector = new EncodeInjector(omq, srDistributeKeysEncodeInfo);
    RelNode result = encodeInjector.go(orig);
    // The count is the number of columns wrapped in an encode call, summed over every rewritten
    // read; the config entry is set only when it is positive.
    if (encodeInjector.encodeColumnThroughShuffleCount > 0) {
      OdpsRelContext.getInstance(orig.getCluster()).getLogger().warn("ENCODE", "ENCODE");
      config.set("odps.sql.optimizer.encoding.through.shuffle.count",
                 String.valueOf(encodeInjector.encodeColumnThroughShuffleCount));
    }
    return result;
  }

  private static class EncodeInjector extends RelVisitor {

    private final OdpsRelMetadataQuery omq;
    private final Map<OdpsPhysicalStreamlineRead, DictionaryEncodeInfo> srDistributeKeysEncodeInfo;
    /**
     * Incremented once per encoded column in injectEncodeDecodePair and read by transform after
     * the traversal.
     */
    public int encodeColumnThroughShuffleCount = 0;


    public EncodeInjector(OdpsRelMetadataQuery omq,
                          Map<OdpsPhysicalStreamlineRead, DictionaryEncodeInfo> srDistributeKeysEncodeInfo) {
      this.omq = omq;
      this.srDistributeKeysEncodeInfo = srDistributeKeysEncodeInfo;
    }

    /**
     * Injection runs before descending. The read node itself is not modified, only the parent's
     * input slot, so super.visit still walks the read's original inputs.
     */
    @Override public void visit(RelNode node, int ordinal, RelNode parent) {
      if (node instanceof OdpsPhysicalStreamlineRead) {
        OdpsPhysicalStreamlineRead sr = (OdpsPhysicalStreamlineRead) node;
        injectEncodeDecodePair(sr, ordinal, parent);
      }
      super.visit(node, ordinal, parent);
    }

    private void injectEncodeDecodePair(OdpsPhysicalStreamlineRead sr, int ordinal, RelNode parent) {
      DictionaryEncodeInfo dictionaryEncodeInfo = omq.getDictionaryEncodeInfo(sr);
      // A read with no or empty metadata is left untouched.
      if (dictionaryEncodeInfo != null && !dictionaryEncodeInfo.isEmpty()) {
        ImmutableBitSet allEncodeColumns = dictionaryEncodeInfo.getEncodeColumns();
        ImmutableBitSet
            distributeKeyColumns =
            DictionaryEncodeInjectTransformer.getDistributionKey(sr);
        // Example: encode columns {1,3,5} with distribution keys {3} leave {1,5}, which always use
        // the read's own dictionaries.
        ImmutableBitSet notDistributeKeyColumns = allEncodeColumns.except(distributeKeyColumns);

        DictionaryEncodeInfo notDistributeKeyDictInfo = dictionaryEncodeInfo;
        DictionaryEncodeInfo distributeKeyDictInfo = dictionaryEncodeInfo;
        // The closure result replaces only the distribution-key dictionaries. A present null or
        // empty entry yields an empty info, so no distribution key is encoded.
        if (srDistributeKeysEncodeInfo.containsKey(sr)) {
          DictionaryEncodeInfo info = srDistributeKeysEncodeInfo.get(sr);
          if (info == null || info.isEmpty()) {
            distributeKeyDictInfo = DictionaryEncodeInfo.of();
          } else {
            distributeKeyDictInfo = info;
          }
        }

        // Example: {1,5} united with closure columns {3} gives {1,3,5}. A disabled closure
        // contributes nothing, giving {1,5}.
        ImmutableBitSet
            finalEncodeColumns =
            notDistributeKeyColumns.union(distributeKeyDictInfo.getEncodeColumns());
        if (!finalEncodeColumns.isEmpty()) {
          DictionaryEncodeInfo finalDictInfo = DictionaryEncodeInfo.of();
          Set<Integer> distributeKeySet = Sets.newHashSet(distributeKeyColumns);
          // Each column takes its dictionary from the source matching its role. Null or empty
          // dictionaries are dropped, so finalDictInfo may cover fewer columns than
          // finalEncodeColumns.
          for (int column : finalEncodeColumns) {
            if (distributeKeySet.contains(column)) {
              List<Object> dict = distributeKeyDictInfo.getDictionary(column);
              if (dict != null && !dict.isEmpty()) {
                finalDictInfo.addDictionary(column, dict);
              }
            } else {
              List<Object> dict = notDistributeKeyDictInfo.getDictionary(column);
              if (dict != null && !dict.isEmpty()) {
                finalDictInfo.addDictionary(column, dict);
              }
            }
          }
          List<RexNode> encodeProjects = Lists.newArrayList();
          List<RexNode> decodeProjects = Lists.newArrayList();

          boolean inject = false;
          RexBuilder rexBuilder = sr.getCluster().getRexBuilder();
          // One expression per output field, in order, so field positions stay aligned. The same
          // index i is used over the write's input, so that input must have the read's field
          // layout.
          for (int i = 0; i < sr.getRowType().getFieldCount(); i++) {
            RexInputRef inputRef = rexBuilder.makeInputRef(sr, i);
            // A non-null package marks column i as encoded; otherwise it is passed through
            // unchanged on both sides.
            DictionaryEncodeInfo.EncodePackage encodePackage = finalDictInfo
                .getEncodePackage(i, rexBuilder, inputRef.getType().isNullable());
            if (encodePackage != null) {
              inject = true;
              encodeProjects.add(
                  rexBuilder.makeCall(encodePackage.getEncodeFunctionReturnType(),
                                      encodePackage.getEncodeFunction(),
                                      Lists.newArrayList(new RexNode[]{inputRef, encodePackage.getEncodeArray()})));
              DictionaryEncodeInfo.DecodePackage decodePackage = finalDictInfo
                  .getDecodePackage(i, rexBuilder, inputRef.getType().isNullable());
              assert decodePackage != null;
              // Refers to field i of the rebuilt read, typed with the encode function's return
              // type, because the encoded value is what crosses between write and read.
              RexInputRef decodeParam = rexBuilder.makeInputRef(encodePackage.getEncodeFunctionReturnType(), i);
              decodeProjects.add(
                  rexBuilder.makeCall(decodePackage.getDecodeFunctionReturnType(),
                                      decodePackage.getDecodeFunction(),
                                      Lists.newArrayList(new RexNode[]{decodeParam, decodePackage.getEncodeArray()})));
              encodeColumnThroughShuffleCount++;
            } else {
              encodeProjects.add(inputRef);
              decodeProjects.add(inputRef);
            }
          }
          // Without any encoded column the plan is left unchanged.
          if (inject) {
            // The rewrite relies on a read having exactly one input, a streamline write, whose
            // input gets the encode projection.
            assert sr.getInputs().size() == 1;
            assert sr.getInput(0) instanceof OdpsPhysicalStreamlineWrite;
            OdpsPhysicalStreamlineWrite sw = (OdpsPhysicalStreamlineWrite) sr.getInput(0);
            OdpsPhysicalProject
                encodeProject =
                OdpsPhysicalProject.create(sw.getInput(), encodeProjects, sw.getInput().getRowType().getFieldNames());
            // The rebuilt write keeps the original distribution, collation, limit and offset, now
            // applied to the encoded row.
            OdpsPhysicalStreamlineWrite
                newSw =
                OdpsPhysicalStreamlineWrite
                    .create(encodeProject, sw.getDistribution(), sw.getCollation(), sw.getLimit(), sw.getOffset());

            RelNode
                newSr =
                OdpsPhysicalStreamlineRead
                    .create(newSw, sr.getDistribution(), sr.getCollation(), sr.getLimit(), sr.getOffset());
            // The decode projection keeps the read's field names, so the parent sees the same
            // names as before.
            OdpsPhysicalProject
                decodeProject =
                OdpsPhysicalProject.create(newSr, decodeProjects, sr.getRowType().getFieldNames());
            parent.replaceInput(ordinal, decodeProject);
          }
        }
      }
    }
  }

  /**
   * Collects one closure per partitioned multi-join and reconciles closures that share a read.
   * getDistributeKeysEncodeInfo may be called only after go has finished.
   */
  private static class JoinTransitiveEncodingVisitor extends RelVisitor {

    private final OdpsRelMetadataQuery omq;

    /**
     * Every closure registered by addClosure, disabled ones included; getDistributeKeysEncodeInfo
     * and deduceAllSrDisableEncodeClosures scan it.
     */
    Set<DistributeKeyEncodeClosure> distributeKeyEncodeClosureSet = Sets.newHashSet();
    /**
     * map from origin streamline_read to corresponding DistributeKeyEncodeClosure set.
     * an streamline_read could belong to multiple DistributeKeyEncodeClosure.
     */
    Map<OdpsPhysicalStreamlineRead, Set<DistributeKeyEncodeClosure>>
        sr2ClosureSetMap =
        Maps.newHashMap();

    public JoinTransitiveEncodingVisitor(OdpsRelMetadataQuery omq) {
      this.omq = omq;
    }

    @Override
    public void visit(RelNode node, int ordinal, RelNode parent) {
      // Only hash- or range-partitioned multi-joins start a closure; other nodes are just
      // traversed.
      if (node instanceof OdpsMultiJoin && OdpsRelOptUtils
          .isHashOrRangePartitionedJoin((OdpsMultiJoin) node)) {
        OdpsMultiJoin odpsMultiJoin = (OdpsMultiJoin) node;
        DistributeKeyEncodeClosure closure = DistributeKeyEncodeClosure.of();
        List<RelDistributionOrigin> origins = Lists.newArrayList();
        for (RelNode input : odpsMultiJoin.getInputs()) {
          RelDistribution
              dist =
              input.getTraitSet().getTrait(RelDistributionTraitDef.INSTANCE);
          // Traces the input's distribution keys back to the nodes they originate from.
          RelDistributionOrigin
              origin =
              omq.distributionOrigin(input, ImmutableBitSet.of(dist.getKeys()));
          origins.add(origin);
          // A single origin that is not a streamline read disables the whole closure, so no read
          // in it encodes its distribution keys.
          if (origin.getOrigins().stream().anyMatch(o -> !(o instanceof OdpsPhysicalStreamlineRead))) {
            closure.setAllSrDisableEncode();
          }
        }
        if (!closure.isAllSrDisableEncode()) {
          // Join keys index the concatenated row of all inputs. Example: with inputs of 3 and 4
          // fields, input 1 starts at offset 3.
          int inputFieldOffset = 0;
          for (int i = 0; i < odpsMultiJoin.getInputs().size(); ++i) {
            ImmutableBitSet
                distributeKeys =
                DictionaryEncodeInjectTransformer.getDistributionKey(odpsMultiJoin.getInput(i));
            RelDistributionOrigin
                origin =
                omq.distributionOrigin(odpsMultiJoin.getInput(i), distributeKeys);
            List<RelNode> streamlineReads = origin.getOrigins();
            // Each key maps to a list holding one column per origin; position j in that list
            // matches origin j in streamlineReads.
            Map<Integer, List<Integer>> distributeKeyMapping = origin.getDistributeKeyMapping();
            // distribute keys index in joinKeys are shifted by inputFieldOffset
            List<RexNode> joinKeys = odpsMultiJoin.getJoinKeys().get(i);
            for (int j = 0; j < streamlineReads.size(); ++j) {
              // Keeps only dictionaries of columns reached from distribution keys, so non-key
              // dictionaries never take part in reconciliation.
              DictionaryEncodeInfo dictInfo = omq.getDictionaryEncodeInfo(streamlineReads.get(j));
              //erase dictionary that not belongs to distribute keys.
              DictionaryEncodeInfo distributeKeyDictInfo = DictionaryEncodeInfo.of();
              // final mapping, distributeKeyMapping[j] -> columnIndex
              Map<Integer, Integer>
                  distributeKeyMappingForCurrentInput =
                  Maps.newHashMap();
              for (Map.Entry<Integer, List<Integer>> entry : distributeKeyMapping.entrySet()) {
                int srColumn = entry.getValue().get(j);
                distributeKeyMappingForCurrentInput.put(entry.getKey(), srColumn);
                if (dictInfo != null && !dictInfo.isEmpty()) {
                  List<Object> values = dictInfo.getDictionary(srColumn);
                  if (values != null) {
                    distributeKeyDictInfo.addDictionary(srColumn, values);
                  }
                }
              }
              // Ordered by join key, so position k means the same join key in every read of the
              // closure. Keys with no mapped column are skipped.
              List<Integer> alignedOriginColumns = Lists.newArrayList();
              for (RexNode joinKey : joinKeys) {
                assert joinKey instanceof RexInputRef;
                // distribute key index relative to this distribution
                int localDistributeKeyIndex = ((RexInputRef) joinKey).getIndex() - inputFieldOffset;
                // Example: offset 3 and a join key at index 5 give local index 2, which is looked
                // up in the per-read mapping.
                Integer originColumnIndex = distributeKeyMappingForCurrentInput.get(localDistributeKeyIndex);
                if (originColumnIndex != null) {
                  alignedOriginColumns.add(originColumnIndex);
                }
              }
              // The cast holds because a non-read origin would have disabled the closure and taken
              // the else branch.
              closure.addItem((OdpsPhysicalStreamlineRead) streamlineReads.get(j),
                              alignedOriginColumns, distributeKeyDictInfo);
            }
            inputFieldOffset += odpsMultiJoin.getInput(i).getRowType().getFieldCount();
          }
          addClosure(closure);
        }
        //有一个此路不通，则本节点对应的上游sr节点全不编码
        else {
          // A disabled closure still registers its reads, without keys, so they appear in the map
          // and get null encode info.
          for (RelDistributionOrigin origin : origins) {
            origin.getOrigins().forEach(e -> {
              if (e instanceof OdpsPhysicalStreamlineRead) {
                closure.addItem((OdpsPhysicalStreamlineRead) e);
              }
            });
          }
          addClosure(closure);
        }
      }

      super.visit(node, ordinal, parent);
    }

    /**
     * Registers the closure under each of its reads, then reconciles it with one earlier closure
     * per read.
     */
    private void addClosure(DistributeKeyEncodeClosure current) {
      //原始的闭包集表示
      Map<OdpsPhysicalStreamlineRead, DistributeKeyEncodeClosure>
          oldSetRepresentations =
          Maps.newHashMap();
      for (OdpsPhysicalStreamlineRead sr : current.closure.keySet()) {
        Set<DistributeKeyEncodeClosure>
            closureSet =
            sr2ClosureSetMap.computeIfAbsent(sr, (e) -> Sets.newHashSet());
        // The representative is taken before current is added, so it is one of the earlier
        // closures, or absent when the read is new.
        if (!closureSet.isEmpty()) {
          oldSetRepresentations.put(sr, closureSet.iterator().next());
        }
        //把该节点目前所在的闭包集中的set表示加入到新的闭包集的set表示中
        closureSet.add(current);
        distributeKeyEncodeClosureSet.add(current);
      }

      //考虑是否将current不能编码的传递带各个闭包集合中
      for (OdpsPhysicalStreamlineRead sr : current.closure.keySet()) {
        // The set already contains current, so any disabling or narrowing also reaches the new
        // closure.
        alignClosures(sr2ClosureSetMap.get(sr), oldSetRepresentations.get(sr), current, sr);
      }
    }

    private void alignClosures(Set<DistributeKeyEncodeClosure> currentSet,
                               DistributeKeyEncodeClosure oldRepresentation,
                               DistributeKeyEncodeClosure current,
                               OdpsPhysicalStreamlineRead sr) {
      assert currentSet != null;
      // A read seen for the first time has nothing to reconcile.
      if (oldRepresentation == null) {
        return;
      }
      if (!oldRepresentation.isAllSrDisableEncode() && !current.isAllSrDisableEncode()) {
        DictionaryEncodeInfo
            currentValidEncodeInfo =
            current.getValidEncodeInfo(sr);
        DictionaryEncodeInfo
            oldValidEncodeInfo =
            oldRepresentation.getValidEncodeInfo(sr);
        // Example: current valid {2,4} and old valid {4,6} leave {4}; an empty intersection
        // disables every closure holding this read.
        ImmutableBitSet
            commonValidEncodeColumns =
            currentValidEncodeInfo.getEncodeColumns()
                .intersect(oldValidEncodeInfo.getEncodeColumns());
        if (commonValidEncodeColumns.isEmpty()) {
          deduceAllSrDisableEncodeClosures(currentSet);
        } else {
          Set<Integer> finalValidEncodeColumns = Sets.newHashSet();
          // A shared column stays only when both sides carry an equal dictionary list.
          for (int commonValidEncodeColumn : commonValidEncodeColumns) {
            if (currentValidEncodeInfo.getDictionary(commonValidEncodeColumn)
                .equals(oldValidEncodeInfo.getDictionary(commonValidEncodeColumn))) {
              finalValidEncodeColumns.add(commonValidEncodeColumn);
            }
          }
//            下传：finalValidEncodeColumns
          deduceEncodeValidation(currentSet, sr, finalValidEncodeColumns);
        }
      } else {
//        下传：所有sr都不能编码
        deduceAllSrDisableEncodeClosures(currentSet);
      }
    }

    /**
     * Narrows each closure in the set to the join-key positions whose column for sr is still
     * valid, then pushes the narrowing to every other read of that closure.
     */
    private void deduceEncodeValidation(Set<DistributeKeyEncodeClosure> closureSet,
                                        OdpsPhysicalStreamlineRead sr, Set<Integer> validEncodeColumns) {
      if (validEncodeColumns.isEmpty()) {
        deduceAllSrDisableEncodeClosures(closureSet);
        return;
      }
      for (DistributeKeyEncodeClosure closure : closureSet) {
        // 依次考虑图中的sr能否为某些列编码
        DistributeKeyEncodeClosure.DistributeKeyClosure
            keyClosure =
            closure.closure.get(sr);
        // Positions in this list are join-key positions, shared by every read of the closure.
        List<Integer> distributeKeysInorder = keyClosure.getDistributeKeys();
        Set<Integer> encodeIndexSet = Sets.newHashSet();
        for (int i = 0; i < distributeKeysInorder.size(); i++) {
          if (validEncodeColumns.contains(distributeKeysInorder.get(i))) {
            encodeIndexSet.add(i);
          }
        }
        // Example: keys [4,7] with valid {7} keep position 1. If index2DictionaryMap holds {0,1},
        // position 0 is deleted.
        ImmutableBitSet deleteIndex = ImmutableBitSet.of(closure.index2DictionaryMap.keySet())
            .except(ImmutableBitSet.of(encodeIndexSet));
        if (!deleteIndex.isEmpty()) {
          closure.transitiveValidateEncoding(deleteIndex);
          //使用index2DictionaryMap重新计算下传集合
          //根据新的下传集合，把对于其他的sr进行下传，遍历同order的项
          encodeIndexSet = closure.index2DictionaryMap.keySet();
          // Recursion happens only after a deletion, and the remaining positions only shrink, so
          // the walk ends.
          for (Map.Entry<OdpsPhysicalStreamlineRead, DistributeKeyEncodeClosure.DistributeKeyClosure>
              entry : closure.closure.entrySet()) {
            Set<Integer> newValidEncodeColumns = Sets.newHashSet();
            encodeIndexSet
                .forEach(e -> newValidEncodeColumns.add(entry.getValue().getDistributeKeys().get(e)));
            // Maps the remaining positions to this read's own columns. Example: keys [2,3] with
            // position 1 left give {3}.
            deduceEncodeValidation(sr2ClosureSetMap.get(entry.getKey()), entry.getKey(), newValidEncodeColumns);
          }
        }
      }
    }


    /**
     * Disables the given closures and, for each read that was not disabled before, disables every
     * other closure holding that read.
     */
    private void deduceAllSrDisableEncodeClosures(Set<DistributeKeyEncodeClosure> closureSet) {
      // Computed before disabling the given closures, so only reads of closures disabled earlier
      // count as disabled.
      Set<OdpsPhysicalStreamlineRead> currentDisableEncodeSrSet = Sets.newHashSet();
      distributeKeyEncodeClosureSet.forEach(e -> {
        if (e.isAllSrDisableEncode()) {
          currentDisableEncodeSrSet.addAll(e.closure.keySet());
        }
      });
      closureSet.forEach(e -> e.setAllSrDisableEncode());
      Set<OdpsPhysicalStreamlineRead> newDisableEncodeSrSet = Sets.newHashSet();
      for (DistributeKeyEncodeClosure closure : closureSet) {
        // 依次考虑closure中哪些sr不能编码了
        closure.closure.keySet().forEach(e -> {
          //该sr上一轮没有被置为deleteAll，这一轮被更新为deleteAll了
          if (!currentDisableEncodeSrSet.contains(e)) {
            newDisableEncodeSrSet.add(e);
          }
        });
      }
      // Disabled reads are recomputed at each level, so a read already disabled never recurses
      // again, and the recursion ends.
      if (!newDisableEncodeSrSet.isEmpty()) {
        for (OdpsPhysicalStreamlineRead sr : newDisableEncodeSrSet) {
          deduceAllSrDisableEncodeClosures(sr2ClosureSetMap.get(sr));
        }
      }
    }

    /**
     * Returns the reads present in both closures' maps.
     */
    private Set<OdpsPhysicalStreamlineRead> findCommonNodes(
        DistributeKeyEncodeClosure current,
        DistributeKeyEncodeClosure other) {
      Set<OdpsPhysicalStreamlineRead> commonNodes = Sets.newHashSet();
      Set<OdpsPhysicalStreamlineRead> currentSrSet = current.closure.keySet();
      Set<OdpsPhysicalStreamlineRead> otherSrSet = other.closure.keySet();
      for (OdpsPhysicalStreamlineRead sr : currentSrSet) {
        if (otherSrSet.contains(sr)) {
          commonNodes.add(sr);
        }
      }
      return commonNodes;
    }

    /**
     * A disabled closure maps its reads to null. Otherwise each read gets its valid encode info. A
     * read in several closures keeps the value written last.
     */
    public Map<OdpsPhysicalStreamlineRead, DictionaryEncodeInfo> getDistributeKeysEncodeInfo() {
      Map<OdpsPhysicalStreamlineRead, DictionaryEncodeInfo> result = Maps.newHashMap();
      for (DistributeKeyEncodeClosure closure : distributeKeyEncodeClosureSet) {
        if (closure.isAllSrDisableEncode()) {
          closure.closure.keySet().forEach(e -> {
            DictionaryEncodeInfo info = result.put(e, null);
          });
        } else {
          closure.closure.keySet().forEach(e -> {
            DictionaryEncodeInfo info = result.put(e, closure.getValidEncodeInfo(e));
          });
        }
      }
      return result;
    }
  }

  /**
   * Returns the distribution keys as a bit set, which drops their order and duplicates.
   */
  public static ImmutableBitSet getDistributionKey(RelNode node) {
    RelDistribution distribution = node.getTraitSet().getTrait(RelDistributionTraitDef.INSTANCE);
    return ImmutableBitSet.of(distribution.getKeys());
  }
}
