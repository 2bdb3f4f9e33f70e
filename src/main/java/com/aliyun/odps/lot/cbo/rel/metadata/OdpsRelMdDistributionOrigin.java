/*
 * Answers, for a set of distribution key columns on a physical plan node, which leaf nodes produce
 * that distribution and which of their columns each key comes from. Calcite's reflective provider
 * sends each query to the overload matching the node's class. Pass-through operators forward the
 * same keys. Project, aggregate and multi-join translate the keys to their input's column
 * positions and translate the answer back. Union merges its inputs' answers, and scans, values and
 * streamline reads end the recursion. A key set that cannot be traced to a leaf's own distribution
 * throws a RuntimeException rather than returning null.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.rel.core.Spool;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalAbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScanFunctionScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalValues;
import com.aliyun.odps.lot.cbo.rules.encoding.RelDistributionOrigin;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.apache.calcite.linq4j.tree.Types;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rel.core.Union;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rel.metadata.MetadataDef;
import org.apache.calcite.rel.metadata.MetadataHandler;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.ImmutableBitSet;

public class OdpsRelMdDistributionOrigin implements MetadataHandler<OdpsMetadata.DistributionOrigin> {

  /**
   * Holds no state, so this one instance serves every query and is the object SOURCE reflects
   * over.
   */
  public static final OdpsRelMdDistributionOrigin INSTANCE = new OdpsRelMdDistributionOrigin();

  /**
   * Binds the distributionOrigin(ImmutableBitSet) metadata method to the overloads below; Calcite
   * picks the overload whose first parameter best matches the node's runtime class, so an operator
   * with no overload of its own lands on the RelNode fallback.
   */
  public static final RelMetadataProvider SOURCE =
      ReflectiveRelMetadataProvider.reflectiveSource(
          INSTANCE,
          Types.lookupMethod(OdpsMetadata.DistributionOrigin.class,
                             "distributionOrigin", ImmutableBitSet.class));

  @Override
  public MetadataDef<OdpsMetadata.DistributionOrigin> getDef() {
    return OdpsMetadata.DistributionOrigin.DEF;
  }

  /**
   * Fallback for any operator without its own overload: its distribution is never traced, and the
   * query fails.
   */
  public RelDistributionOrigin distributionOrigin(RelNode rel, RelMetadataQuery mq,
                                                  ImmutableBitSet keys) {
    throw new RuntimeException("distribution can't be satisfied");
  }

  public RelDistributionOrigin distributionOrigin(Spool rel, RelMetadataQuery mq,
                                                  ImmutableBitSet keys) {
    // The cast requires queries to arrive through OdpsRelMetadataQuery, which exposes the
    // recursive distributionOrigin call; a plain RelMetadataQuery fails here with
    // ClassCastException.
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    // The keys and the input's answer pass through unchanged, with no renumbering of columns.
    return omq.distributionOrigin(rel.getInput(), keys);
  }

  public RelDistributionOrigin distributionOrigin(OdpsPhysicalTableScan rel, RelMetadataQuery mq,
                                                  ImmutableBitSet keys) {
    // A scan is a leaf and can only answer for exactly the key set of its own distribution trait;
    // comparing bit sets ignores key order, so a trait on [3,1] answers keys {1,3}, while keys {1}
    // alone throw.
    RelDistribution distribution = rel.getTraitSet().getTrait(
        RelDistributionTraitDef.INSTANCE);
    if (!ImmutableBitSet.of(distribution.getKeys()).equals(keys)) {
      throw new RuntimeException("distribution can't be satisfied");
    }

    // At a leaf each key is its own origin column, e.g. keys {1,3} give {1:[1], 3:[3]}.
    Map<Integer, List<Integer>> mapping = Maps.newHashMap();
    for (int key : keys) {
      mapping.put(key, Lists.newArrayList(key));
    }

    List<RelNode> origins = Lists.newArrayList(rel);
    return RelDistributionOrigin.of(origins, mapping);
  }

  public RelDistributionOrigin distributionOrigin(Union rel, RelMetadataQuery mq,
                                                  ImmutableBitSet keys) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    Map<Integer, List<Integer>> currentMapping = Maps.newHashMap();
    List<RelNode> currentOrigins = Lists.newArrayList();
    boolean[] isFirst = {true};
    for (RelNode input : rel.getInputs()) {
      // Every input is asked about the same key positions, since a Union's inputs share its column
      // layout.
      RelDistributionOrigin inputOrigin = omq.distributionOrigin(input, keys);
      assert inputOrigin != null;
      if (isFirst[0]) {
        // Copies of the first input's key lists become the lists that later inputs append to. For
        // example, inputs with mappings {0:[2]} and {0:[4]} give {0:[2,4]}, and the origins hold
        // both leaves in input order.
        inputOrigin.getDistributeKeyMapping().forEach(
            (k, v) -> currentMapping.put(k, Lists.newArrayList(v)));
        isFirst[0] = false;
      } else {
        // Each later input must report exactly keys the first input reported; the assert checks
        // this only when assertions are enabled.
        inputOrigin.getDistributeKeyMapping().entrySet().forEach(e -> {
          List<Integer> values = currentMapping.get(e.getKey());
          assert values != null && !values.isEmpty();
          values.addAll(e.getValue());
        });
      }
      currentOrigins.addAll(inputOrigin.getOrigins());
    }
    return RelDistributionOrigin.of(currentOrigins, currentMapping);
  }

  public RelDistributionOrigin distributionOrigin(Window rel, RelMetadataQuery mq,
                                                  ImmutableBitSet keys) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    // A Window's output begins with all of its input's columns in order, so keys on those columns
    // pass through unchanged.
    return omq.distributionOrigin(rel.getInput(), keys);
  }

  public RelDistributionOrigin distributionOrigin(OdpsPhysicalTableScanFunctionScan rel,
                                                  RelMetadataQuery mq, ImmutableBitSet keys) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    // Keys are forwarded to input 0 without any renumbering.
    return omq.distributionOrigin(rel.getInput(0), keys);
  }

  public RelDistributionOrigin distributionOrigin(Sort rel, RelMetadataQuery mq,
                                                  ImmutableBitSet keys) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    // Sorting reorders rows but not columns, so the keys pass through as is.
    return omq.distributionOrigin(rel.getInput(0), keys);
  }

  public RelDistributionOrigin distributionOrigin(OdpsPhysicalValues rel, RelMetadataQuery mq,
                                                  ImmutableBitSet keys) {
    // Values is a leaf handled like a table scan: its trait's keys must equal the requested set
    // exactly.
    RelDistribution distribution = rel.getTraitSet().getTrait(
        RelDistributionTraitDef.INSTANCE);
    if (!ImmutableBitSet.of(distribution.getKeys()).equals(keys)) {
      throw new RuntimeException("distribution can't be satisfied");
    }

    Map<Integer, List<Integer>> mapping = Maps.newHashMap();
    for (int key : keys) {
      mapping.put(key, Lists.newArrayList(key));
    }
    List<RelNode> origins = Lists.newArrayList(rel);
    return RelDistributionOrigin.of(origins, mapping);
  }

  public RelDistributionOrigin distributionOrigin(Project rel, RelMetadataQuery mq,
                                                  ImmutableBitSet keys) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    ImmutableBitSet.Builder builder = ImmutableBitSet.builder();

    Map<Integer, Integer> currentInputKeyMapping = Maps.newHashMap();
    // Each key must name a projection that is a bare input column; e.g. projects [$2, $0+1, $0]
    // with keys {0,2} give input keys {0,2} with 0→2 and 2→0, while key 1 throws.
    for (int key : keys) {
      RexNode node = rel.getProjects().get(key);
      // node can't be a function result
      if (!(node instanceof RexInputRef)) {
        throw new RuntimeException("distribution can't be satisfied");
      }
      RexInputRef inputRef = (RexInputRef) node;
      builder.set(inputRef.getIndex());
      currentInputKeyMapping.put(key, inputRef.getIndex());
    }
    // Keys that reference the same input column collapse into one bit here, and each of them later
    // takes that column's origin list.
    ImmutableBitSet currentImmutableBitSet = builder.build();
    RelDistributionOrigin inputOrigin =
        omq.distributionOrigin(rel.getInput(), currentImmutableBitSet);

    Map<Integer, List<Integer>> currentMapping = Maps.newHashMap();
    // Re-keys the input's answer by this node's columns: in the example above, key 0 takes the
    // input's list for column 2.
    currentInputKeyMapping.entrySet().forEach(
        e -> currentMapping.put(e.getKey(), inputOrigin.getDistributeKeyMapping().get(e.getValue())));
    return RelDistributionOrigin.of(inputOrigin.getOrigins(), currentMapping);
  }

  public RelDistributionOrigin distributionOrigin(OdpsPhysicalAbstractAggregate rel, RelMetadataQuery mq,
                                                  ImmutableBitSet keys) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    // Output column i of the aggregate is the i-th group column, so a key must be below the number
    // of group columns; e.g. group set {1,4} with keys {1} asks the input about column 4, while a
    // key over an aggregate call result falls past the list with IndexOutOfBoundsException.
    List<Integer> groupKeys = rel.getGroupSet().toList();
    ImmutableBitSet.Builder builder = ImmutableBitSet.builder();
    Map<Integer, Integer> currentInputKeyMapping = Maps.newHashMap();
    for (int key : keys) {
      builder.set(groupKeys.get(key));
      currentInputKeyMapping.put(key, groupKeys.get(key));
    }

    ImmutableBitSet currentImmutableBitSet = builder.build();
    RelDistributionOrigin inputOrigin =
        omq.distributionOrigin(rel.getInput(), currentImmutableBitSet);

    Map<Integer, List<Integer>> currentMapping = Maps.newHashMap();
    // Lists come back keyed by input column and are re-keyed by this aggregate's output positions.
    currentInputKeyMapping.entrySet().forEach(
        e -> currentMapping.put(e.getKey(), inputOrigin.getDistributeKeyMapping().get(e.getValue())));
    return RelDistributionOrigin.of(inputOrigin.getOrigins(), currentMapping);
  }

  public RelDistributionOrigin distributionOrigin(OdpsMultiJoin rel, RelMetadataQuery mq,
                                                  ImmutableBitSet keys) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    // all keys must come from a single input that is not the right side of a semi/anti join

    int fieldOffSet = 0;
    RelNode input = null;
    // Inputs on the right of a semi or anti join (join item i-1) are skipped without adding to the
    // offset, and the first input whose column range holds every key is chosen; e.g. inputs of 3,
    // 2 (semi) and 4 fields with keys {4,5}: input 0 covers [0,3), input 1 is skipped, input 2
    // covers [3,7) and matches at offset 3.
    for (int i = 0; i < rel.getInputs().size(); ++i) {
      if (i == 0 ||
          !rel.getJoinItems().get(i-1).isSemiOrAnti()) {
        int inputFieldCount = rel.getInput(i).getRowType().getFieldCount();
        ImmutableBitSet columns = ImmutableBitSet.range(fieldOffSet,
                                                        fieldOffSet + inputFieldCount);
        if (columns.contains(keys)) {
          input = rel.getInput(i);
          break;
        } else {
          fieldOffSet += inputFieldCount;
        }
      }
    }

    // No single input holds all keys, for example when the keys are split across two inputs.
    if (input == null) {
      throw new RuntimeException("distribution can't be satisfied");
    }
    final int offSet = fieldOffSet;
    // Keys become positions within the chosen input: {4,5} at offset 3 turns into {1,2}.
    ImmutableBitSet inputImmutableBitSet = keys.shift(-offSet);
    RelDistributionOrigin inputOrigin = omq.distributionOrigin(input, inputImmutableBitSet);
    Map<Integer, List<Integer>> inputMapping = inputOrigin.getDistributeKeyMapping();

    Map<Integer, List<Integer>> currentMapping = Maps.newHashMap();
    // Adds the offset back to the keys only; the lists already name origin columns, so they stay
    // as they are.
    inputMapping.entrySet().forEach(e -> currentMapping.put(e.getKey() + offSet, e.getValue()));
    RelDistributionOrigin currentOrigin = RelDistributionOrigin.of(inputOrigin.getOrigins(),
                                                                   currentMapping);
    return currentOrigin;
  }

  public RelDistributionOrigin distributionOrigin(OdpsPhysicalStreamlineRead rel, RelMetadataQuery mq,
                                                  ImmutableBitSet keys) {
    RelDistribution distribution = rel.getTraitSet().getTrait(
        RelDistributionTraitDef.INSTANCE);
    // A streamline read is a leaf like a scan and needs its own trait keys to match the request
    // exactly.
    if (!ImmutableBitSet.of(distribution.getKeys()).equals(keys)) {
      throw new RuntimeException("distribution can't be satisfied");
    }

    Map<Integer, List<Integer>> mapping = Maps.newHashMap();
    for (int key : keys) {
      mapping.put(key, Lists.newArrayList(key));
    }

    List<RelNode> origins = Lists.newArrayList(rel);
    return RelDistributionOrigin.of(origins, mapping);
  }

  public RelDistributionOrigin distributionOrigin(OdpsPhysicalStreamlineWrite rel, RelMetadataQuery mq,
                                                  ImmutableBitSet keys) {
    // Always throws; this operator is not expected to be asked for a distribution origin.
    throw new RuntimeException("never reach here");
  }

  public RelDistributionOrigin distributionOrigin(Filter rel, RelMetadataQuery mq,
                                                  ImmutableBitSet keys) {
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
    // A Filter drops rows but keeps columns, so the keys pass through unchanged.
    return omq.distributionOrigin(rel.getInput(), keys);
  }
}
