package com.aliyun.odps.lot.cbo.rel.odps;
import com.aliyun.odps.compiler.meta.SerDeInfo;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFactories;
import com.aliyun.odps.lot.cbo.rel.RelOptPartition;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalProject;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalTableScan;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsTable;
import com.aliyun.odps.meta2.client.meta.MetaMarshaller;
import com.aliyun.odps.meta2.client.meta.MetaServiceStatRouter;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.metadata.RelColumnOrigin;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexDynamicParam;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexVisitorImpl;
import org.apache.calcite.sql.SqlExplainFormat;
import org.apache.calcite.sql.SqlExplainLevel;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;
import org.apache.calcite.util.mapping.Mappings;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OdpsRelOptUtils {

  private static final Log LOG = LogFactory.getLog(OdpsRelOptUtils.class);

  public static final DeterministicFunctionChecker DETERMINISTIC_FUNCTION_CHECKER = new DeterministicFunctionChecker();

  public static String getStatRouter(OdpsPhysicalTableSink node) {
    // A one-element array so the anonymous visitor can flip the flag.
    final boolean[] isNaive = { true };
    // check recursively
    new RelVisitor() {
      // Node classes are matched exactly, so a subclass of a listed class falls to the default and
      // makes the plan non-naive.
      Map<Class<? extends RelNode>, Function<RelNode, Boolean>> validators =
          ImmutableMap.<Class<? extends RelNode>, Function<RelNode, Boolean>> builder()
              .put(OdpsPhysicalTableSink.class, relNode -> {
                return true;
              }).put(OdpsPhysicalTableScan.class, relNode -> {
                OdpsPhysicalTableScan scan = (OdpsPhysicalTableScan) relNode;
                OdpsRelOptTable odpsRelOptTable = (OdpsRelOptTable) scan.getTable();
                List<RelOptPartition> parts = odpsRelOptTable.getQualifiedPartitions();
                // A scan that resolved to partitions is not naive; a null or empty partition list
                // counts as naive.
                if (parts != null && !parts.isEmpty()) {
                  return false;
                }
                return true;
              }).put(OdpsPhysicalProject.class, relNode -> {
                OdpsPhysicalProject project = (OdpsPhysicalProject) relNode;
                for (RexNode rexNode : project.getChildExps()) {
                  // Any computed expression, even a cast, disqualifies the project.
                  if (!(rexNode instanceof RexInputRef)) {
                    return false;
                  }
                }
                return true;
              }).build();

      @Override
      public void visit(RelNode node, int ordinal, RelNode parent) {
        Function<RelNode, Boolean> validator =
            validators.getOrDefault(node.getClass(), relNode -> false);
        if (!validator.apply(node)) {
          // Returning without calling super stops the descent into this subtree.
          isNaive[0] = false;
          return;
        }
        super.visit(node, ordinal, parent);
      }
    }.go(node);

    // Only a plan made of sink, unpartitioned scans and pure column-reference projects reaches
    // here; any other node class stops the walk.
    if (isNaive[0]) {
      String projectName = null;
      String tableName = null;
      Map<String, String> colMapping = new HashMap<>();
      RelMetadataQuery mq = node.getCluster().getMetadataQuery();
      List<String> tarCols = ((OdpsRelOptTable) node.getTable()).getTable().getFieldNames();
      for (int i = 0; i < tarCols.size(); i++) {
        // Each sink column is traced to its source column; a memory table or a second source table
        // yields no router.
        RelColumnOrigin ori = mq.getColumnOrigin(node.getInput(), i);
        OdpsTable oriTable = ((OdpsRelOptTable) ori.getOriginTable()).getTable();
        if (oriTable.isMemory()) {
          return null;
        }
        if (projectName == null) {
          projectName = oriTable.getProject();
          tableName = oriTable.getName();
        } else if (!projectName.equals(oriTable.getProject()) || !tableName.equals(oriTable.getName())) {
          return null;
        }
        // Maps each target column name to its source column name, e.g. sink "a" fed by column 2 of
        // t maps "a" to t's third field name.
        colMapping.put(tarCols.get(i), oriTable.getFieldNames().get(ori.getOriginColumnOrdinal()));
      }
      // An empty mapping means a sink with no columns, so no router is produced.
      if (!colMapping.isEmpty()) {
        MetaServiceStatRouter router = new MetaServiceStatRouter();
        router.setProjectName(projectName);
        router.setTableName(tableName);
        router.setColMappings(colMapping);
        return MetaMarshaller.marshallStatRouter(router);
      }
    }
    return null;
  }

  public static boolean isDeterministic(RexNode e) {
    return e.accept(DETERMINISTIC_FUNCTION_CHECKER);
  }

  /**
   * Compares as sorted lists, so order is ignored but duplicates count: [1,2,2] differs from
   * [1,2].
   */
  public static boolean keysEqual(Iterable<Integer> list1, Iterable<Integer> list2) {
    List<Integer> orderedList1 = Ordering.natural().sortedCopy(list1);
    List<Integer> orderedList2 = Ordering.natural().sortedCopy(list2);

    return orderedList1.equals(orderedList2);
  }

  /**
   * Returns the input positions that may be broadcast; position 0 is the leftmost input and item i
   * joins input i + 1.
   */
  public static ImmutableBitSet applicableBroadcastPrimes(List<OdpsJoinItem> joinItems) {
    // One more input than join items, e.g. three items join four inputs at positions 0..3.
    int n = joinItems.size() + 1;
    BitSet primeDisallowed = new BitSet(n);
    for (int i = 0; i < joinItems.size(); ++i) {
      OdpsJoinItem item = joinItems.get(i);
      JoinRelType t = item.getJoinType();
      switch (t) {
      case SEMI:
      case ANTI:
        // only items on the left can broadcast
        primeDisallowed.set(i + 1, n, true);
        break;
      case LEFT:
        // only items on the left can broadcast
        primeDisallowed.set(i + 1, n, true);
        break;
      case RIGHT:
        // only items on the right can broadcast
        primeDisallowed.set(0, i + 1, true);
        break;
      case FULL:
        // A full outer join allows no input to be broadcast.
        return ImmutableBitSet.of();
      default:
        break;
      }
    }
    // Flip turns the disallowed set into the allowed one; e.g. a LEFT at item 1 of 3 with all else
    // INNER leaves {0,1}.
    primeDisallowed.flip(0, n);
    return ImmutableBitSet.of().union(primeDisallowed);
  }

  public static ImmutableBitSet applicableBroadcastPrimes(OdpsMultiJoin join) {
    return applicableBroadcastPrimes(join.getJoinItems());
  }

  public static int getMappingTargetOpt(Mappings.TargetMapping mapping, int source) {
    // Out-of-range sources give -1 instead of the exception the mapping would raise.
    return mapping.getSourceCount() > source ? mapping.getTargetOpt(source) : -1;
  }

  public static String printRelTree(RelNode root) {
    return RelOptUtil.dumpPlan("", root, SqlExplainFormat.TEXT,
        SqlExplainLevel.EXPPLAN_ATTRIBUTES);
  }

  public static String printRelTreeWithId(RelNode root) {
    return RelOptUtil.dumpPlan("", root, SqlExplainFormat.TEXT,
        SqlExplainLevel.NON_COST_ATTRIBUTES);
  }

  /**
   * Both arguments are lists of groups; each partial-order group must hold exactly the same keys
   * as its key group and be non-empty.
   */
  public static class PartialOrder {
    /**
     * Greedily orders the key positions following the given partial orders;
     * the result is not always optimal.
     */
    public static List<Integer> order(List<List<Integer>> keys, List<List<Integer>> partialOrder) {
      PartialOrderCalculator builder = new PartialOrderCalculator(keys, partialOrder);
      return builder.order();
    }

    private static class PartialOrderCalculator {
      private List<List<Integer>> keys;
      private List<List<Integer>> partialOrder;

      private PartialOrderCalculator(List<List<Integer>> keys,
                                    List<List<Integer>> partialOrder) {
        this.keys = keys;
        this.partialOrder = partialOrder;

        assert keys.size() == partialOrder.size();
        if (!keys.isEmpty()) {
          for (Ord<List<Integer>> ord : Ord.zip(keys)) {
            assert ord.e.containsAll(partialOrder.get(ord.i)) &&
                partialOrder.get(ord.i).containsAll(ord.e) &&
                !partialOrder.get(ord.i).isEmpty() &&
                !ord.e.isEmpty();
          }
        }
      }

      /**
       * Returns the first group whose partial order has no duplicate positions, or -1 if every
       * group repeats one.
       */
      private int uniqueKey() {
        for (Ord<List<Integer>> ord : Ord.zip(partialOrder)) {
          if (ImmutableBitSet.of(ord.e).cardinality() == keys.get(ord.i).size()) {
            return ord.i;
          }
        }
        return -1;
      }

      /**
       * Picks the first group with the longest partial order; ties keep the earlier group.
       */
      private int getMostCollationGroup() {
        int collationCount = 0;
        int group = -1;
        for (Ord<List<Integer>> ord : Ord.zip(partialOrder)) {
          int size = ord.getValue().size();
          if (size > collationCount) {
            collationCount = size;
            group = ord.getKey();
          }
        }
        return group;
      }

      public List<Integer> order() {
        if (keys.isEmpty()) {
          return ImmutableList.of();
        }
        int uniqueGroup = uniqueKey();
        if (uniqueGroup != -1) {
          ImmutableList.Builder<Integer> orders = ImmutableList.builder();
          List<Integer> candidateKeys = keys.get(uniqueGroup);
          // Emits indexes into the key list, e.g. keys [5,7,9] with order [9,5,7] give [2,0,1].
          for (Integer oneKey : partialOrder.get(uniqueGroup)) {
            int idx = candidateKeys.indexOf(oneKey);
            assert idx != -1;
            orders.add(idx);
          }
          return orders.build();
        }
        int mostCollationGroup = getMostCollationGroup();
        List<Integer> candidateKeys = keys.get(mostCollationGroup);
        ImmutableList.Builder<Integer> orders = ImmutableList.builder();
        Set<Integer> sortColumnSet = Sets.newHashSet();
        for (Integer sortColumn : partialOrder.get(mostCollationGroup)) {
          // When the lookup fails this adds -1, and the later size assert then fails.
          int idx = candidateKeys.indexOf(sortColumn);
          orders.add(idx);
          sortColumnSet.add(idx);
        }
        // Key positions not named in the partial order follow in their original order.
        for (int i = 0; i < candidateKeys.size(); i++) {
          if (! sortColumnSet.contains(i)) {
            orders.add(i);
          }
        }
        ImmutableList<Integer> result = orders.build();
        assert result.size() == candidateKeys.size();
        return result;
      }
    }
  }

  public static boolean singletonApplicable(RelNode n) {
    List<RelTraitSet> pullupTraits =
        ((OdpsRelMetadataQuery) n.getCluster().getMetadataQuery()).pulledUpTraits(n);
    // A singleton distribution anywhere among the pulled-up traits is enough, whatever the size.
    if (pullupTraits.stream().anyMatch(
        p -> p.getTrait(RelDistributionTraitDef.INSTANCE).getType()
            == RelDistribution.Type.SINGLETON)) {
      return true;
    }
    OptimizerConfig config = OdpsRelContext.getInstance(n.getCluster()).getConfig();
    double size = getSize(n);
    // A size of zero or below is treated as unknown and never qualifies.
    return size > 0 && size < config.getSingletonThreshold();
  }

  public static boolean isMapSingletonApplicable(RelNode n) {
    OptimizerConfig config = OdpsRelContext.getInstance(n.getCluster()).getConfig();
    double size = getSize(n);
    double splitSize = config.getUserSplitSize();
    // A split size of zero or below disables the split check; otherwise it is in megabytes, e.g.
    // 256 gives 268435456 bytes.
    return size > 0 && size < config.getSingletonThreshold() &&
      (!(splitSize > 0) || size < splitSize * 1024 * 1024);
  }

  public static double getSize(RelNode n) {
    RelMetadataQuery mq = n.getCluster().getMetadataQuery();
    Double size = mq.getAverageRowSize(n);
    Double rowCount = mq.getRowCount(n);
    // Unboxing throws if the metadata returns null for either value.
    return size * rowCount;
  }

  /**
   * Records the parents of each visited RelNode; every node is visited once.
   */
  public static class RelNode2ParentMapping extends RelVisitor {
    /**
     * Parents keep one entry per edge, so a node used twice by one parent lists it twice.
     */
    public Map<RelNode, List<RelNode>> parentMap = Maps.newHashMap();
    public Set<RelNode> visitedSet = Sets.newHashSet();

    /**
     * A null child list is ignored.
     */
    public void addParent(List<RelNode> children, RelNode parent) {
      if (children == null) {
        return;
      }
      children.forEach(c -> addParent(c, parent));
    }

    public void addParent(RelNode node, RelNode parent) {
      // The root has no parent and gets no entry.
      if (parent == null) {
        return;
      }
      List<RelNode> parents = this.parentMap.computeIfAbsent(node, k -> Lists.newArrayList());
      parents.add(parent);
    }

    public void removeNode(RelNode node) {
      parentMap.remove(node);
    }

    public void removeParent(RelNode node, RelNode parent) {
      if (parent == null) {
        return;
      }
      List<RelNode> parents = parentMap.get(node);
      if (parents != null) {
        // should be contains, and we check invalid case here
        if (!parents.remove(parent)) {
          throw new RuntimeException("Node(" + node + ")'s parents do NOT contain " + parent);
        }
      }
    }

    public void removeParentWithoutCheck(RelNode node, RelNode parent) {
      if (parent == null) {
        return;
      }
      List<RelNode> parents = parentMap.get(node);
      if (parents != null) {
        parents.remove(parent);
      }
    }

    public void removeParent(RelNode parent) {
      parent.getInputs().forEach(node -> this.removeParent(node, parent));
    }

    /**
     * Only the old parent's input edges are dropped; the new parent's inputs are then linked to
     * it.
     */
    public void replaceParent(RelNode parent, RelNode newParent) {
      removeParent(parent);
      addParent(newParent.getInputs(), newParent);
    }

    @Override
    public void visit(RelNode node, int ordinal, RelNode parent) {
      // Shared subtrees are walked only once, so their edges are recorded only on the first visit.
      if (visitedSet.contains(node)) {
        return;
      }
      for (int i = 0; i < node.getInputs().size(); i++) {
        addParent(node.getInput(i), node);
        visit(node.getInput(i), i, node);
      }
      // Marked after the inputs, so a cycle would recurse without end.
      visitedSet.add(node);
    }

    public List<RelNode> getParents(RelNode node) {
      return parentMap.get(node);
    }

    public void replaceInput(RelNode node, RelNode oldInput, RelNode newInput) {
      // A null node does nothing, as for the root.
      if (node != null) {
        addParent(newInput, node);
        removeParent(oldInput, node);
        // Uses the first position of the old input, so a node reading the same input twice changes
        // only the first.
        node.replaceInput(node.getInputs().indexOf(oldInput), newInput);
        if (LOG.isDebugEnabled()) {
          LOG.debug(String.format(
              "Replace the node(%s)'s old input(%s) with new input(%s)",
              node.toString(), oldInput.toString(), newInput.toString()));
        }
      }
    }
  }

  public static RelNode createProject(RelNode child, List<? extends RexNode> exprs,
                                List<String> fieldNames, boolean optimize) {
    return RelOptUtil.createProject(
      child, exprs, fieldNames, optimize,
      OdpsRelFactories.LOGICAL_BUILDER.create(child.getCluster(), null));
  }

  /**
   * Each reference is an input field index; output names come from the given row type, whose field
   * count should match.
   */
  public static RelNode createProject(RelNode input, RelDataType outputRowType,
                                      List<Integer> references) {
    List<RexNode> reference = new ArrayList<>(references.size());
    List<RelDataTypeField> inputFields = input.getRowType().getFieldList();
    RexBuilder builder = input.getCluster().getRexBuilder();
    for (Integer ref : references) {
      RelDataTypeField field = inputFields.get(ref);
      reference.add(builder.makeInputRef(field.getType(), ref));
    }
    return OdpsLogicalProject.create(input, reference, outputRowType.getFieldNames());
  }

  public static RelNode createProject(RelNode child, List<Pair<RexNode, String>> projectList,
                                      boolean optimize) {
    return RelOptUtil.createProject(
      child, Pair.left(projectList), Pair.right(projectList), optimize,
      OdpsRelFactories.LOGICAL_BUILDER.create(child.getCluster(), null));
  }

  /**
   * Hashes an expression so that expressions differing only in literal or parameter values get the
   * same signature.
   */
  private static class ConstantDenoiser extends RexVisitorImpl<Integer> {
    public static final int CONSTANT_MARK = "####".hashCode();

    private ConstantDenoiser() {
      super(true);
    }

    @Override
    public Integer visitCall(RexCall call) {
      int hashcode = call.getOperator().getName().hashCode();
      for (RexNode operand : call.getOperands()) {
        // XOR ignores operand order and cancels pairs, so f(x, x) hashes like f with no operands.
        hashcode ^= operand.accept(this);
      }
      return hashcode;
    }

    @Override
    public Integer visitInputRef(RexInputRef inputRef) {
      // Input refs are hashed by their printed form, so different columns usually differ.
      return inputRef.toString().hashCode();
    }

    @Override
    public Integer visitLiteral(RexLiteral literal) {
      return CONSTANT_MARK;
    }

    @Override
    public Integer visitDynamicParam(RexDynamicParam dynamicParam) {
      return CONSTANT_MARK;
    }
  }

  private static final ConstantDenoiser CONSTANT_DENOISER = new ConstantDenoiser();

  public static int denoisedSignature(RexNode node) {
    return node.accept(CONSTANT_DENOISER);
  }

  /*
   * Sometime, leaf node may not know parallelism, this method will ignore such parallelism, it
   * means this distribution is transitive.
   */
  public static boolean isParallelismTransitive(RelDistribution distribution, OptimizerConfig config) {
    // Parallelism -1 means unknown, so it is passed on as if transitive.
    return config.isTraitParallelismTransition() || OdpsRelDistributions.getParallelism(distribution) == -1;
  }

  public static boolean isCFileTable(TableScan tableScan) {
    if (!(tableScan instanceof OdpsLogicalTableScan)) {
      return false;
    }
    OdpsLogicalTableScan lTableScan = (OdpsLogicalTableScan) tableScan;
    OdpsTable table = ((OdpsRelOptTable) lTableScan.getTable()).getTable();
    if (!isCFileOrOrcOnPangu(table)) {
      return false;
    }
    return true;
  }

  public static boolean isCFileOrOrcOnPangu(OdpsTable table) {
    if (table.isExternal() || table.isMemory()) {
      return false;
    }

    // Any storage handler property marks the table as not a native file table.
    if (table.getProperties() != null && table.getProperties().get("storage_handler") != null) {
      return false;
    }

    StorageDescriptor sd = table.getStorageDescriptor();
    if (sd == null) {
      // A table with no storage descriptor is taken as native.
      return true;
    }
    if (sd.getLocation() == null) {
      return false;
    }
    if (!sd.getLocation().startsWith("pangu://")) {
      return false;
    }

    // Input format, output format and serde must each be one of the CFile or ORC classes, though
    // they may be mixed.
    if (!"com.aliyun.alsario.serde.CFileInputFormat".equals(sd.getInputFormat())
        && !"com.aliyun.alsario.serde.AliOrcInputFormat".equals(sd.getInputFormat())) {
      return false;
    }
    if (!"com.aliyun.alsario.serde.CFileOutputFormat".equals(sd.getOutputFormat())
        && !"com.aliyun.alsario.serde.AliOrcOutputFormat".equals(sd.getOutputFormat())) {
      return false;
    }

    SerDeInfo serdeInfo = sd.getSerDeInfo();
    if (serdeInfo == null) {
      return false;
    }
    if (!"com.aliyun.alsario.serde.CFileSerDe".equals(serdeInfo.getSerializationLib())
        && !"com.aliyun.alsario.serde.AliOrcSerDe".equals(serdeInfo.getSerializationLib())) {
      return false;
    }

    return true;
  }

  public static RelDataType deriveJoinRowType(List<RelDataType> inputRowTypes, List<JoinRelType> joinTypes, RelDataTypeFactory typeFactory) {
    // There is one more input than join types; inputs fold from the left, e.g. ((A join B) join
    // C).
    assert joinTypes.size() + 1 == inputRowTypes.size();
    RelDataType leftCumulativeType = inputRowTypes.get(0);
    for (int i = 0; i < joinTypes.size(); i++) {
      JoinRelType joinType = joinTypes.get(i);
      RelDataType rightType = inputRowTypes.get(i + 1);
      leftCumulativeType = deriveJoinRowType(leftCumulativeType, rightType, joinType, typeFactory, Collections.emptyList());
    }
    return leftCumulativeType;
  }

  /**
   * Returns the type the row which results when two relations are joined.
   *
   * @param leftType        Type of left input to join
   * @param rightType       Type of right input to join
   * @param joinType        The join type; SEMI and ANTI joins keep only the left fields
   * @param typeFactory     Type factory
   * @param systemFieldList The System fields
   * @return type of row which results when two relations are joined
   */
  public static RelDataType deriveJoinRowType(RelDataType leftType,
                                              RelDataType rightType,
                                              JoinRelType joinType,
                                              RelDataTypeFactory typeFactory,
                                              List<RelDataTypeField> systemFieldList) {
    assert systemFieldList != null;
    // A null side counts as zero columns.
    int leftColCount = leftType == null ? 0 : leftType.getFieldCount();
    int rightColCount = rightType == null ? 0 : rightType.getFieldCount();
    // SEMI and ANTI keep only the left columns, e.g. 3 left and 2 right give 3, otherwise 5.
    int fieldCount = (joinType != JoinRelType.SEMI && joinType != JoinRelType.ANTI)
      ? leftColCount + rightColCount : leftColCount;
    List<Boolean> targetNullabilities = IntStream.range(0, fieldCount).mapToObj(
      i -> getNullability(joinType, leftType, rightType, i)).collect(Collectors.toList());
    return deriveJoinRowType(leftType, rightType, joinType, typeFactory, systemFieldList,
      targetNullabilities);
  }
}
