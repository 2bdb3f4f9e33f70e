package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.compiler.function.RangeOfInput;
import com.aliyun.odps.compiler.function.RangeOfInputTraits;
import com.aliyun.odps.compiler.meta.Cids;
import com.aliyun.odps.compiler.meta.PartitionSnapshotVersion;
import com.aliyun.odps.compiler.meta.TableSnapshotVersion;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc;
import com.aliyun.odps.lot.cbo.rel.OdpsRexCall;
import com.aliyun.odps.lot.cbo.rel.RelOptPartition;
import com.aliyun.odps.lot.cbo.rex.OdpsRexBuilder;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.ConventionTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.TableFunctionScan;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.rex.RexVisitorImpl;
import org.apache.calcite.util.Pair;

public class OdpsRelOptUtils {
  /**
   * Rewrites a predicate into a range over its inputs for push-down. Each result pairs the
   * rewritten node with whether it is exactly equivalent (true) or only a wider superset (false);
   * null means no range can be derived.
   */
  public static class ComputePushDownInputRangeVisitor extends RexVisitorImpl<Pair<RexNode, Boolean>> {
    private final OdpsRexBuilder rexBuilder;
    private final Predicate<RexNode> checker;
    private final OptimizerConfig config;
    private final Set<String> whiteList = Sets.newHashSet();
    private final Set<String> blackList = Sets.newHashSet();
    private final boolean allFunctionValid;
    Splitter splitter = Splitter.on(",").trimResults()
            .omitEmptyStrings();

    public ComputePushDownInputRangeVisitor(OdpsRexBuilder rexBuilder,
                                            Predicate<RexNode> checker,
                                            OptimizerConfig config) {
      // Passing true makes the visitor descend into operands of nested calls.
      super(true);
      this.rexBuilder = rexBuilder;
      this.checker = checker;
      // Registers this builder and the trait lookup with RangeOfInput before any call is visited.
      RangeOfInput.init(rexBuilder,
              OdpsRelOptUtils::op,
              ComputePushDownInputRangeVisitor::getRangeOfInputTrait);
      this.config = config;
      splitter.split(config.builtinFunctionInputRangeWhiteList())
              .forEach(name -> whiteList.add(name.toUpperCase()));
      splitter.split(config.builtinFunctionInputRangeBlackList())
              .forEach(name -> blackList.add(name.toUpperCase()));
      // The literal "*" enables every function; it is also added to the whitelist as a plain name.
      allFunctionValid = config.builtinFunctionInputRangeWhiteList().equals("*");
    }

    /**
     * The blacklist wins over everything, then a function's own trait, then "*", then the
     * whitelist.
     */
    private Boolean rangeOfInputValid(RangeOfInputTraits traits, String name) {
      String n = name.toUpperCase();
      if (blackList.contains(n)) {
        return false;
      } else if (traits.available()) {
        return true;
      } else if (allFunctionValid) {
        return true;
      } else if (whiteList.contains(n)) {
        return true;
      }
      return false;
    }

    public static RangeOfInputTraits getRangeOfInputTrait(RexNode node) {
      if (node instanceof OdpsRexCall) {
        return ((OdpsRexCall) node).getFunctionAnnotation(RangeOfInputTraits.class);
      }
      return null;
    }

    @Override
    public Pair<RexNode, Boolean> visitInputRef(RexInputRef inputRef) {
      return Pair.of(inputRef, true);
    }

    @Override
    public Pair<RexNode, Boolean> visitLiteral(RexLiteral literal) {
      return Pair.of(literal, true);
    }

    /**
     * Applies the function's RangeOfInput implementation, then recursively visits whatever it
     * produced. Any exception during instantiation or application yields null rather than failing
     * the query.
     */
    private Pair<RexNode, Boolean> getFunctionRangeOfInput(RexCall call) {
      if (call instanceof OdpsRexCall) {
        try {
          RangeOfInputTraits rangeOfInputTrait = getRangeOfInputTrait(call);

          if (rangeOfInputTrait == null || !rangeOfInputValid(rangeOfInputTrait, call.op.getName())) {
            return null;
          }
          RangeOfInput rangeOfInputClass = (RangeOfInput) rangeOfInputTrait.value().newInstance();
          rangeOfInputClass.init(allFunctionValid, whiteList, blackList, config.getTimeZone(),
                    config.isHiveCompatibleMode(),
                  Boolean.parseBoolean(config.get("odps.sql.udf.strict.mode", "false")));
          Pair<RexNode, Boolean> rangeOfInput = rangeOfInputClass.apply(rexBuilder, call);
          if (rangeOfInput == null || rangeOfInput.left == null) {
            return null;
          } else if (rangeOfInput.left.equals(call)) {
            return rangeOfInput;
          }
          Pair<RexNode, Boolean> deepInputRange = rangeOfInput.left.accept(this);

          if (deepInputRange == null || deepInputRange.left == null) {
            return null;
          } else {
            // The combined result is exact only when both the function step and the recursive step
            // were exact.
            return Pair.of(deepInputRange.left, rangeOfInput.right && deepInputRange.right);
          }
        } catch (Exception e) {
          return null;
        }
      }
      return null;
    }

    @Override
    public Pair<RexNode, Boolean> visitCall(RexCall call) {
      boolean isNewNode = false;
      List<RexNode> newOperands = Lists.newArrayList();
      boolean isEquivalent = true;
      switch (call.getOperator().getKind()) {
        case AND:
          for (RexNode operand : call.getOperands()) {
            Pair<RexNode, Boolean> range = operand.accept(this);

            if (range == null || range.left == null) {
              isNewNode = true;
              isEquivalent = false;
              continue;
            }
            RexNode newOperand = range.left;
            isEquivalent = isEquivalent && range.right;
            // FULL imposes no restriction on a conjunction, so the operand is simply dropped.
            if (newOperand.equals(RangeOfInput.FULL_RANGE_NODE)) {
              isNewNode = true;
            } else if (newOperand.equals(RangeOfInput.EMPTY_RANGE_NODE)) {
              if (isEquivalent) {
                return Pair.of(rexBuilder.makeLiteral(false), true);
              } else {
                // An inexact EMPTY may be wrong, so it is skipped rather than collapsing the whole
                // AND.
                continue;
              }
            } else {
              newOperands.add(newOperand);
              if (!newOperand.equals(operand)) {
                isNewNode = true;
              }
            }
          }
          // A dropped operand only widens an AND, so the result is kept but marked inexact; an
          // exact EMPTY range makes the whole conjunction false.
          return isNewNode ? Pair.of(OdpsRexUtil.composeConjunction(rexBuilder, newOperands, !isEquivalent), isEquivalent)
                  : Pair.of(call, true);
        case OR:
          for (RexNode operand : call.getOperands()) {
            Pair<RexNode, Boolean> range = operand.accept(this);


            // An OR cannot be widened by dropping an operand, since the missing branch could admit
            // any rows, so the whole disjunction gives up.
            if (range == null || range.left == null) {
              return null;
            }
            RexNode newOperand = range.left;
            isEquivalent = isEquivalent && range.right;
            // Once any operand is inexact, an EMPTY or FULL marker can no longer be trusted to
            // decide the disjunction, so no range is returned.
            if (!isEquivalent && (newOperand.equals(RangeOfInput.EMPTY_RANGE_NODE)
                    || newOperand.equals(RangeOfInput.FULL_RANGE_NODE))) {
              return null;
            } else if (newOperand.equals(RangeOfInput.EMPTY_RANGE_NODE)) {
              isNewNode = true;
            } else if (newOperand.equals(RangeOfInput.FULL_RANGE_NODE)) {
              // One exactly full operand makes the whole disjunction true regardless of the
              // others.
              return Pair.of(rexBuilder.makeLiteral(true), true);
            } else {
              newOperands.add(newOperand);
              if (!newOperand.equals(operand)) {
                isNewNode = true;
              }
            }
          }
          return isNewNode ? Pair.of(OdpsRexUtil.composeDisjunction(rexBuilder, newOperands, !isEquivalent), isEquivalent)
                  : Pair.of(call, true);
        case NOT:
          RexNode operand = call.getOperands().get(0);
          Pair<RexNode, Boolean> range = operand.accept(this);
          if (range == null || range.left == null) {
            return null;
          }
          RexNode newOperand = range.left;
          // Negating a full or empty range cannot be expressed as a narrowing, so the result is
          // widened to FULL and marked inexact.
          if (newOperand.equals(RangeOfInput.EMPTY_RANGE_NODE) || newOperand.equals(RangeOfInput.FULL_RANGE_NODE)) {
            return Pair.of(RangeOfInput.FULL_RANGE_NODE, false);
          } else if (!newOperand.equals(operand) && range.right) {
            return Pair.of(rexBuilder.makeCall(call.getOperator(), newOperand), range.right);
          }
          // Otherwise the original NOT is kept unchanged and reported as exact.
          return Pair.of(call, true);
        default:
          // Every operand must pass the checker before the function may be rewritten; one failing
          // operand makes the call unusable for push-down.
          for (RexNode node : call.getOperands()) {
            if (!checker.apply(node)) {
              return null;
            }
          }
          Pair<RexNode, Boolean> rangeOfInput = getFunctionRangeOfInput(call);
          // A call with no computable range is kept as is and treated as exact.
          return rangeOfInput == null ? Pair.of(call, true) : rangeOfInput;
      }
    }
  }

  public static String getSignature(RelNode node) {
    if (node instanceof OdpsPhysicalIdentifier) {
      int hashCode = ((OdpsPhysicalIdentifier) node).getSignature(true);
      // Mixing in the field names lets nodes with equal physical signatures but different output
      // names give different strings.
      return String.valueOf(hashCode ^ Objects.hash(node.getRowType().getFieldNames()));
    }
    return null;
  }

  public static Boolean isDeterministicWindowGroup(Window.Group group) {
    // A group counts as deterministic only with no order keys and only deterministic aggregate
    // calls; a null aggregate list passes.
    return (group.orderKeys.getFieldCollations() == null || group.orderKeys.getFieldCollations().isEmpty()) &&
        (group.aggCalls == null
            || group.aggCalls.stream().allMatch(c -> c.op.isDeterministic()));
  }

  /**
   * Node types other than those checked here are reported as deterministic.
   */
  public static Boolean isDeterministicNode(RelNode node) {
    boolean nonDetermined = false;

    if (node instanceof Project) {
      nonDetermined = ((Project) node).getProjects().stream().anyMatch(r -> !RexUtil.isDeterministic(r));
    } else if (node instanceof Filter) {
      nonDetermined = !RexUtil.isDeterministic(((Filter) node).getCondition());
    } else if (node instanceof TableFunctionScan) {
      TableFunctionScan functionScan = (TableFunctionScan) node;
      nonDetermined =  !RexUtil.isDeterministic(functionScan.getCall());
    } else if (node instanceof Window) {
      Window window = (Window) node;
      nonDetermined = !window.groups.isEmpty() && window.groups.stream().anyMatch(g -> !isDeterministicWindowGroup(g));
    }

    return !nonDetermined;
  }

  /**
   * Suffixes start at 0, so a free "name_0" is returned even when baseName itself is unused; e.g.
   * with {"a_0","a_1"} the result is "a_2".
   */
  public static String getDistinctName(Set<String> currentNames, String baseName) {
    int idx = 0;
    while (currentNames.contains(baseName + "_" + idx)) {
      idx++;
    }
    return baseName + "_" + idx;
  }

  /**
   * Creates a relational data type to represent the row type of a join.
   */
  public static RelDataType createJoinType(
      RelDataTypeFactory typeFactory,
      List<RelDataType> inputTypes,
      List<String> fieldNameList,
      List<RelDataTypeField> systemFieldList) {
    int fieldCount = 0;
    for (RelDataType inputType : inputTypes) {
      fieldCount += inputType.getFieldCount();
    }
    assert fieldNameList == null
            || fieldNameList.size() == systemFieldList.size() + fieldCount;

    List<String> nameList = new ArrayList<>();
    List<RelDataType> typeList = new ArrayList<>();
    // The uniqueness set follows the type system's case sensitivity, so "A" and "a" clash when
    // schemas are case-insensitive.
    Set<String> uniqueNameList =
            typeFactory.getTypeSystem().isSchemaCaseSensitive()
                    ? new HashSet<String>()
                    : new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

    // List of system fields will be inserted.
    addFields(systemFieldList, typeList, nameList, uniqueNameList);

    // Get the list of join fields.
    for (RelDataType inputType : inputTypes) {
      addFields(inputType.getFieldList(), typeList, nameList, uniqueNameList);
    }

    if (fieldNameList != null) {
      assert fieldNameList.size() == nameList.size();
      // Caller-supplied names replace the deduplicated ones entirely, so their uniqueness becomes
      // the caller's responsibility.
      nameList = fieldNameList;
    }
    return typeFactory.createStructType(typeList, nameList);
  }

  private static void addFields(
      List<RelDataTypeField> fieldList, List<RelDataType> typeList,
      List<String> nameList, Set<String> uniqueNames) {
    for (RelDataTypeField field : fieldList) {
      String name = field.getName();

      // Ensure that name is unique from all previous field names
      if (uniqueNames.contains(name)) {
        String nameBase = name;
        for (int j = 0; ; j++) {
          name = nameBase + j;
          if (!uniqueNames.contains(name)) {
            break;
          }
        }
      }
      nameList.add(name);
      uniqueNames.add(name);
      typeList.add(field.getType());
    }
  }

  /**
   * Two tables match only without dynamic parameters or dynamic filters, with identical qualified
   * partition specs, and with matching bucket layouts per partition and per table.
   */
  public static boolean hasSamePartitionAndCluster(OdpsRelOptTable one, OdpsRelOptTable other) {
    if ((one.getPartitionPreds() != null && containsDynamicParam(one.getPartitionPreds())) ||
            (other.getPartitionPreds() != null && containsDynamicParam(other.getPartitionPreds()))) {
      return false;
    }
    if ((one.getDynamicFilter() != null && !one.getDynamicFilter().isEmpty()) ||
            (other.getDynamicFilter() != null && !other.getDynamicFilter().isEmpty())) {
      return false;
    }

    if (one.getQualifiedPartitions() == null && other.getQualifiedPartitions() != null) {
      return false;
    }

    if (one.getQualifiedPartitions() != null) {
      if (other.getQualifiedPartitions() == null
              || one.getQualifiedPartitions().size() != other.getQualifiedPartitions().size()) {
        return false;
      }
      Map<String, RelOptPartition> otherParMap = other.getQualifiedPartitions().stream()
              .collect(Collectors.toMap(p -> ((RelOptPartition)p).getPartitionSpec().toString(), p -> p));
      for (RelOptPartition partition : one.getQualifiedPartitions()) {
        String pStr = partition.getPartitionSpec().toString();
        if (!otherParMap.containsKey(pStr)) {
          return false;
        }
        // A partition with no clustering on this side is accepted whatever the other side has.
        if (partition.getClusteredBy() != null &&
                !hasSameBucket(partition.getClusteredBy(), otherParMap.get(pStr).getClusteredBy())) {
          return false;
        }
      }
    }
    if (one.getTableClusteredByInfo() == null && other.getTableClusteredByInfo() == null) {
      return true;
    }
    // A null table clustering on only one side counts as a mismatch.
    return one.getTableClusteredByInfo() != null &&
            hasSameBucket(one.getTableClusteredByInfo(), other.getTableClusteredByInfo());
  }

  /**
   * Buckets are compared position by position on index id and range, so the same buckets in a
   * different order do not match.
   */
  public static boolean hasSameBucket(ClusteredByDesc one, ClusteredByDesc other) {
    if (other == null){
      return false;
    }
    if (one.getBuckets() == null && other.getBuckets() == null) {
      return true;
    } else if (one.getBuckets() == null || other.getBuckets() == null
            || one.getBuckets().size() != other.getBuckets().size()) {
      return false;
    } else {
      for (int i = 0; i < one.getBuckets().size(); i++) {
        List<ClusteredByDesc.BucketInfo> otherBuckets = other.getBuckets();
        List<ClusteredByDesc.BucketInfo> oneBuckets = one.getBuckets();
        if (oneBuckets.get(i).getIndexId() != otherBuckets.get(i).getIndexId()) {
          return false;
        } else if (!oneBuckets.get(i).getRange().equals(otherBuckets.get(i).getRange())) {
          return false;
        }
      }
      return true;
    }
  }

  /**
   * Requires a physical convention, no conditional map join, and all inputs sharing the first
   * input's HASH or RANGE distribution.
   */
  public static boolean isHashOrRangePartitionedJoin(OdpsMultiJoin odpsMultiJoin) {
    if (odpsMultiJoin.getTraitSet().getTrait(ConventionTraitDef.INSTANCE) == Convention.NONE) {
      return false;
    }
    // Conditional map joins are never treated as hash or range partitioned joins.
    if (odpsMultiJoin instanceof OdpsPhysicalConditionalMapJoin) {
      return false;
    }

    RelDistribution.Type distributionType = odpsMultiJoin.getInputs().get(0).getTraitSet()
        .getTrait(RelDistributionTraitDef.INSTANCE).getType();

    if (distributionType != RelDistribution.Type.RANGE_DISTRIBUTED &&
        distributionType != RelDistribution.Type.HASH_DISTRIBUTED) {
      return false;
    }

    for (int i = 1; i < odpsMultiJoin.getInputs().size(); i++) {
      RelDistribution.Type type = odpsMultiJoin.getInputs().get(i).getTraitSet()
          .getTrait(RelDistributionTraitDef.INSTANCE).getType();
      if (type != distributionType) {
        return false;
      }
    }

    return true;
  }

  public static boolean multiPartitionNotSupportSingleton(OptimizerConfig config,
                                                          OdpsRelOptTable optTable) {
    boolean isMRJob = config.isSqlFromMR();
    // With no qualified partitions, the table's full partition count decides; otherwise the
    // qualified count does.
    boolean isMultiPartition = optTable.getTable().isPartitioned() &&
            (optTable.getQualifiedPartitions() == null && optTable.getTable().getPartitions().size() > 1
                    || optTable.getQualifiedPartitions() != null && optTable.getQualifiedPartitions().size() > 1);
    boolean splitGroupCombine = !"off".equalsIgnoreCase(
            config.get("odps.sql.split.group.combine", "off"));
    // Multiple partitions block a singleton unless group-combine splitting is on and the SQL does
    // not come from MR.
    boolean multiPartitionNotSupportSingleton = isMultiPartition &&
            (!splitGroupCombine || isMRJob);
    return multiPartitionNotSupportSingleton;
  }

  public static boolean hasDoneSchemaEvalution(OdpsRelOptTable relOptTable) {
    String columnarNestedType = relOptTable.getTable().getProperties().get("columnar.nested.type");
    if ("true".equalsIgnoreCase(columnarNestedType)) {
      return true;
    }
    Cids cids = relOptTable.getTable().getStorageDescriptor().getCids();
    if (cids != null) {
      return true;
    }
    return false;
  }

  public static List<OdpsRelOptTable> getUsedTables(RelNode root) {
    List<OdpsRelOptTable> tables = Lists.newArrayList();
    new RelVisitor() {

      @Override
      public void visit(RelNode node, int ordinal, RelNode parent) {
        // Children are visited first, so tables are collected in post-order, with repeats for
        // tables scanned more than once.
        super.visit(node, ordinal, parent);

        if (node instanceof TableScan) {
          OdpsRelOptTable odpsRelOptTable = (OdpsRelOptTable) (((TableScan) node).getTable());
          tables.add(odpsRelOptTable);
        }
      }
    }.go(root);
    return tables;
  }

  /**
   * Compares the table and partition sets against a snapshot; partitions are identified by name
   * plus id, so a recreated partition with the same name counts as different.
   */
  public static boolean hasDifferentTableOrPartition(List<TableSnapshotVersion> oldUsedTables,
                                                     List<OdpsRelOptTable> currentUsedTables) {
    Set<String> oldUsedNonPartitionedTables = Sets.newHashSet();
    LinkedHashMultimap<String, String> oldUsedPartitionedTables = LinkedHashMultimap.create();
    for (TableSnapshotVersion tableSnapshotVersion : oldUsedTables) {
      List<PartitionSnapshotVersion> oldUsedPartitions = tableSnapshotVersion.getUsedPartitions();
      String key = tableSnapshotVersion.getId().getQualifiedName();
      if (oldUsedPartitions != null) {
        assert !oldUsedPartitions.isEmpty();
        for (PartitionSnapshotVersion partitionSnapshotVersion : oldUsedPartitions) {
          oldUsedPartitionedTables.put(key, partitionSnapshotVersion.getPartitionName() + "."
                  + partitionSnapshotVersion.getPartitionId());
        }
      } else {
        oldUsedNonPartitionedTables.add(key);
      }
    }

    LinkedHashMultimap<String, String> currentUsedPartitionedTables = LinkedHashMultimap.create();
    Set<String> currentUsedNonPartitionedTables = Sets.newHashSet();
    for (OdpsRelOptTable odpsRelOptTable : currentUsedTables) {
      String key = odpsRelOptTable.getTable().getTableInternal().getObjectId().getQualifiedName();
      if (odpsRelOptTable.getTable().isPartitioned()) {
        List<RelOptPartition> qualifiedPartitions = odpsRelOptTable.getQualifiedPartitions();
        // A partitioned table without qualified partitions adds no entries here and can only be
        // caught by the size comparison.
        if (qualifiedPartitions != null) {
          qualifiedPartitions.forEach(p -> currentUsedPartitionedTables.put(key,
                  p.getPartition().getInnerPartition().getPartSpecStr() + "."
                          + p.getPartition().getInnerPartition().getId()));
        }
      } else {
        currentUsedNonPartitionedTables.add(key);
      }
    }

    if (oldUsedNonPartitionedTables.size() != currentUsedNonPartitionedTables.size() ||
            oldUsedNonPartitionedTables.stream().anyMatch(t -> !currentUsedNonPartitionedTables.contains(t))) {
      return true;
    }

    // Multimap sizes count table and partition pairs, so a different total number of used
    // partitions is a change.
    if (currentUsedPartitionedTables.size() != oldUsedPartitionedTables.size()) {
      return true;
    }
    for (String tableName : oldUsedPartitionedTables.keySet()) {
      Set<String> oldUsedParts = oldUsedPartitionedTables.get(tableName);
      Set<String> currentUsedParts = currentUsedPartitionedTables.get(tableName);
      if (currentUsedParts == null || oldUsedParts.size() != currentUsedParts.size() ||
              oldUsedParts.stream().anyMatch(p -> !currentUsedParts.contains(p))) {
        return true;
      }
    }

    return false;
  }
}
