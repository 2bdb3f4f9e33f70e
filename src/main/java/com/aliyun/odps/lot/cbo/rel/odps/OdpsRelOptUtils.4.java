package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.exec.Boundary;
import com.aliyun.odps.lot.cbo.rules.encoding.EncodeUtils;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.aliyun.odps.optimizer.PlannerContext;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexDynamicParam;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.rex.RexVisitorImpl;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.tools.RelBuilder;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.ImmutableIntList;
import org.apache.calcite.util.mapping.MappingType;
import org.apache.calcite.util.mapping.Mappings;

public class OdpsRelOptUtils {

  public static final BuiltinUdfChecker BUILTIN_UDF_CHECKER = new BuiltinUdfChecker();

  /**
   * Accepts only a column-equals-literal comparison in either operand order; any other call yields
   * false.
   */
  public static class FieldLiteralEquivalenceChecker extends RexVisitorImpl<Boolean> {
    private FieldLiteralEquivalenceChecker() {
      super(true);
    }

    @Override
    public Boolean visitCall(RexCall call) {

      if (call.getKind() == SqlKind.EQUALS) {
        RexNode right = call.getOperands().get(1);
        RexNode left = call.getOperands().get(0);
        return (right instanceof RexInputRef && left instanceof RexLiteral) ||
                (left instanceof RexInputRef && right instanceof RexLiteral);
      } else {
        return false;
      }
    }

    @Override
    public Boolean visitInputRef(RexInputRef inputRef) {
      return true;
    }

    @Override
    public Boolean visitLiteral(RexLiteral literal) {
      return true;
    }
  }

  public static final FieldLiteralEquivalenceChecker FIELD_LIBERAL_EQUIVALENCE_CHECKER = new
          FieldLiteralEquivalenceChecker();

  public static boolean onlyBuiltinFunction(RexNode n) {
    return n.accept(BUILTIN_UDF_CHECKER);
  }

  public static boolean onlyBuiltinOrDeterministicFunction(RexNode n) {
    return n.accept(BUILTIN_AND_DETERMINISTIC_FUNCTION_CHECKER);
  }

  public static class DeterministicFunctionChecker extends RexVisitorImpl<Boolean> {
    private DeterministicFunctionChecker() {
      super(true);
    }

    @Override
    public Boolean visitCall(RexCall call) {
      // Any non-deterministic call anywhere in the tree rejects the whole expression.
      OdpsSqlFunction f = OdpsSqlFunction.copy(call.getOperator());
      if (!f.isDeterministic()) {
        return false;
      }

      boolean result = true;
      for (RexNode operand : call.operands) {
        result &= operand.accept(this);
      }
      return result;
    }

    @Override
    public Boolean visitInputRef(RexInputRef inputRef) {
      return true;
    }

    @Override
    public Boolean visitLiteral(RexLiteral literal) {
      return true;
    }

    @Override
    public Boolean visitDynamicParam(RexDynamicParam dynamicParam) {
      return true;
    }
  }

  public static final DeterministicFunctionChecker DETERMINISTIC_FUNCTION_CHECKER = new
          DeterministicFunctionChecker();

  public static class BuiltinFunctionAndDeterministicFunctionChecker
          extends RexVisitorImpl<Boolean> {
    private BuiltinFunctionAndDeterministicFunctionChecker() {
      super(true);
    }

    @Override
    public Boolean visitCall(RexCall call) {
      OdpsSqlFunction f = OdpsSqlFunction.copy(call.getOperator());
      // A call is rejected only when it is neither builtin nor deterministic.
      if (!f.isBuiltin() && !f.isDeterministic()) {
        return false;
      }

      boolean result = true;
      for (RexNode operand : call.operands) {
        result &= operand.accept(this);
      }
      return result;
    }

    @Override
    public Boolean visitInputRef(RexInputRef inputRef) {
      return true;
    }

    @Override
    public Boolean visitLiteral(RexLiteral literal) {
      return true;
    }

    @Override
    public Boolean visitDynamicParam(RexDynamicParam dynamicParam) {
      return true;
    }
  }

  public static final BuiltinFunctionAndDeterministicFunctionChecker
          BUILTIN_AND_DETERMINISTIC_FUNCTION_CHECKER =
            new BuiltinFunctionAndDeterministicFunctionChecker();

  /**
   * Like the builtin-or-deterministic check, but also rejects a reference to a project output that
   * is computed by a call; references must index into the project's expressions.
   */
  public static class RefNoRexCallOfProjectChecker extends RexVisitorImpl<Boolean> {
    Project project;

    public RefNoRexCallOfProjectChecker(Project project) {
      super(true);
      this.project = project;
    }

    @Override
    public Boolean visitCall(RexCall call) {
      OdpsSqlFunction f = OdpsSqlFunction.copy(call.getOperator());
      if (!f.isBuiltin() && !f.isDeterministic()) {
        return false;
      }

      boolean result = true;
      for (RexNode operand : call.operands) {
        result &= operand.accept(this);
      }
      return result;
    }

    @Override
    public Boolean visitInputRef(RexInputRef inputRef) {
      RexNode rexNode = project.getProjects().get(inputRef.getIndex());
      if (rexNode instanceof RexCall) {
        return false;
      }
      return true;
    }

    @Override
    public Boolean visitLiteral(RexLiteral literal) {
      return true;
    }

    @Override
    public Boolean visitDynamicParam(RexDynamicParam dynamicParam) {
      return true;
    }
  }

  /**
   * Spreads rows randomly: appends a random column, hash-distributes on it across a streamline
   * write and read, then projects the column away so the result has the node's original row type.
   */
  public static RelNode createRandomHashStreamline(RelNode node, RelCollation collation) {
    RelNode input = node;

    List<Integer> shuffleKeys = Lists.newArrayList();
    // 对原始node加column
    RexBuilder rexBuilder = node.getCluster().getRexBuilder();
    List<RexNode> fields = Lists.newArrayList();
    List<RelDataTypeField> originFields = input.getRowType().getFieldList();
    for (int i = 0; i < originFields.size(); i++) {
      fields.add(rexBuilder.makeInputRef(originFields.get(i).getType(), i));
    }
    fields.add(OdpsRexUtil.getRandWithSeed(node.getCluster().getTypeFactory(), rexBuilder));

    List<String> fieldNames = originFields.stream()
            .map(RelDataTypeField::getName).collect(Collectors.toList());
    fieldNames.add("internal_random_col");

    input = OdpsPhysicalProject.create(node, fields,
        RexUtil.createStructType(node.getCluster().getTypeFactory(), fields, fieldNames));

    // The random column is last, so its index is the original field count; with 3 input fields the
    // shuffle key is 3.
    shuffleKeys.add(fieldNames.size() - 1);

    RelDistribution dis = OdpsRelDistributions.hash(shuffleKeys);

    RelNode sw = OdpsPhysicalStreamlineWrite.create(input, dis, collation, -1, 0);

    RelNode sr = OdpsPhysicalStreamlineRead.create(
        sw, dis, collation, -1, 0);

    // Drop the random column again after the streamline read
    List<RexNode> topProject = Lists.newArrayList();
    // Keeps every field except the last, the random one, so the top project matches node's row
    // type.
    int nField = fields.size();
    for (Ord<RexNode> ord : Ord.zip(fields)) {
      if (ord.getKey() < nField - 1) {
        topProject.add(rexBuilder.makeInputRef(ord.getValue().getType(), ord.getKey()));
      }
    }

    assert topProject.size() == node.getRowType().getFieldCount();

    OdpsPhysicalProject project =
        OdpsPhysicalProject.create(sr, topProject, node.getRowType());
    return project;
  }

  /**
   * Returns every combination that picks one column from each bit set, in order; the count is the
   * product of the set sizes. Example: [{1,2},{3}] gives [1,3] and [2,3]. An empty set anywhere
   * gives no combinations; an empty list gives one empty combination.
   */
  public static List<List<Integer>> permutation(List<ImmutableBitSet> inputList) {
    List<List<Integer>> resList = new ArrayList<List<Integer>>();
    List<Integer> onePerm = new ArrayList<Integer>();
    onePerm.addAll(ImmutableIntList.range(0, inputList.size()));
    permutationInt(inputList, resList, 0, onePerm);
    return resList;
  }

  private static void permutationInt(List<ImmutableBitSet> inputList, List<List<Integer>> resList,
                           int ind, List<Integer> onePerm) {
    if (ind == inputList.size()) {
      // onePerm is reused across branches, so each finished combination is copied before it is
      // stored.
      resList.add(ImmutableList.copyOf(onePerm));
      return;
    }
    for (Integer c : inputList.get(ind)) {
      onePerm.set(ind, c);
      permutationInt(inputList, resList, ind+1, onePerm);
    }
  }

  /**
   * Applies a predicate to every combination that picks one column from each bit set
   * in the source list.
   */
  public static class PermutationPredicate {
    // key column set for each column in the passed-in list
    private List<ImmutableBitSet> sourceList;

    // current iterating permutation
    private List<Integer> curPerm;

    private int length = -1;

    PermutationPredicate(List<ImmutableBitSet> sourceList) {
      this.sourceList = sourceList;
      this.length = sourceList.size();

      curPerm = new ArrayList<Integer>();
      curPerm.addAll(ImmutableIntList.range(0, sourceList.size()));
    }

    public static void apply(List<ImmutableBitSet> sourceList, Predicate<List<Integer>> predicate) {
      new PermutationPredicate(sourceList).apply(0, predicate);
    }

    private void apply(int ind, Predicate<List<Integer>> predicate) {
      if (ind == length) {
        // curPerm is the same list for every call and changes afterwards; the predicate must copy
        // it if it keeps it.
        predicate.apply(curPerm);
        return;
      }
      for (Integer c : sourceList.get(ind)) {
        curPerm.set(ind, c);
        apply(ind+1, predicate);
      }
    }

  }

  /**
   * Builds an identity project over all fields of the node, keeping its row type.
   */
  public static RelNode createProject(RelNode node) {
    RexBuilder builder = node.getCluster().getRexBuilder();
    List<RexNode> projects = Lists.transform(node.getRowType().getFieldList(),
                            input -> builder.makeInputRef(node, input.getIndex()));
    return OdpsPhysicalProject.create(node, projects, node.getRowType());
  }

  /**
   * Prepends a constant TRUE column named with the first "__const_key_N" not already used by the
   * input fields, so the name never collides.
   */
  public static RelNode projectAddConstantField(RelBuilder relBuilder, RelNode input) {
    RexBuilder rexBuilder = relBuilder.getRexBuilder();
    List<RexNode> projects = new ArrayList<>();
    List<String> names = new ArrayList<>();
    projects.add(rexBuilder.makeLiteral(true));
    names.add("__place_holder__");
    List<RelDataTypeField> fields = input.getRowType().getFieldList();
    for (int i = 0; i < fields.size(); i++) {
      RelDataTypeField field = fields.get(i);
      projects.add(rexBuilder.makeInputRef(field.getType(), i));
      names.add(field.getName());
    }

    int i = 0;
    String name = "__const_key_" + i;
    while (names.contains(name)) {
      name = "__const_key_" + ++i;
    }
    names.set(0, name);

    return relBuilder.push(input).project(projects, names).build();
  }

  /**
   * Collects the column indexes used by the distribution keys and by the collation of a trait set.
   */
  public static ImmutableBitSet gatherTraitKeys(RelTraitSet traits) {
    List<Integer> dist = traits.getTrait(RelDistributionTraitDef.INSTANCE).getKeys();
    List<Integer> col = traits.getTrait(RelCollationTraitDef.INSTANCE).getFieldCollations()
            .stream().map(RelFieldCollation::getFieldIndex).collect(
            Collectors.toList());
    return ImmutableBitSet.builder().addAll(dist).addAll(col).build();
  }

  /**
   * Gathers the trait columns of all inputs, shifted by the widths of the inputs before them.
   * Example: with a 3-field left input, column 1 of the right input becomes 4.
   */
  public static ImmutableBitSet inputTraitKeys(RelNode node) {
    ImmutableBitSet.Builder builder = ImmutableBitSet.builder();

    int offset = 0;
    for (RelNode i : node.getInputs()) {
      ImmutableBitSet traitColumns = gatherTraitKeys(i.getTraitSet());
      for (int column : traitColumns) {
        builder.set(column + offset);
      }
      offset += i.getRowType().getFieldCount();
    }
    return builder.build();
  }

  /**
   * Turns a binary comparison between one column and one literal into a Boundary. Returns null for
   * non-calls, calls without exactly two operands, operands that are not one column and one
   * literal, and operators other than =, <, >, <= and >=.
   */
  public static Boundary doExtractor(RexNode rexNode) {
    if (!(rexNode instanceof RexCall)) {
      return null;
    }
    RexCall call = (RexCall) rexNode;
    if (call.getOperands().size() != 2) {
      return null;
    }
    RexNode left = call.getOperands().get(0);
    RexNode right = call.getOperands().get(1);
    Comparable literal = null;
    SqlKind op = null;
    if (left instanceof RexInputRef && right instanceof RexLiteral) {
      literal = (Comparable) getJavaLiteral(right);
      op = call.getKind();
    } else if (left instanceof RexLiteral && right instanceof RexInputRef) {
      literal = (Comparable) getJavaLiteral(left);
      // The literal is on the left, so the operator is mirrored to read as "column op literal": 5
      // < $0 is handled as $0 > 5.
      op = call.getKind().reverse();
    } else {
      return null;
    }

    switch (op) {
      case EQUALS:
        // Equality gives a closed range with the literal as both ends.
        return Boundary.of(literal, literal, true, true);
      case LESS_THAN:
        return Boundary.fromUpperBound(literal, false);
      case GREATER_THAN:
        return Boundary.fromLowerBound(literal, false);
      case LESS_THAN_OR_EQUAL:
        return Boundary.fromUpperBound(literal, true);
      case GREATER_THAN_OR_EQUAL:
        return Boundary.fromLowerBound(literal, true);
      default:
        return null;
    }
  }

  public static OdpsRelContext getOdpsRelContext(PlannerContext ctx) {
    assert ctx != null;

    OdpsRelContext context = new OdpsRelContext();
    context.registerTypeConversion(ctx.getTypeConversion());
    context.registerLogger(ctx.getLogger());
    context.registerMonitor(ctx.getMonitor());
    context.registerFunctionResolver(ctx.getResolver());
    context.registerDataVersionExceptionManager(ctx.getDataVersionExceptoinManager());
    if (ctx.getQueryContext() != null) {
      context.registerQueryContext(ctx.getQueryContext());
      context.registerOpIdCounter(ctx.getQueryContext().getOpIdCounter());
    }

    // Copy the planner settings into the optimizer config, with the plan sequence id reset
    OptimizerConfig optCfg = context.getConfig();
    if (ctx.getSettings() != null) {
      Properties props = new Properties();
      props.putAll(ctx.getSettings());
      // The sequence id is set after copying the settings, so it overrides any value in them.
      props.put("plan.seqid", 0);
      for (Map.Entry<Object, Object> prop : props.entrySet()) {
        optCfg.set((String) prop.getKey(), prop.getValue());
      }
    }
    return context;
  }

  /**
   * True only when every referenced column is in the given bit set. A call with no operands counts
   * as true.
   */
  public static class RefInputPredRexNodeChecker extends RexVisitorImpl<Boolean> {
    private ImmutableBitSet refInputBitSet;

    public RefInputPredRexNodeChecker(ImmutableBitSet refInputBitSet) {
      super(true);
      this.refInputBitSet = refInputBitSet;
    }

    @Override
    public Boolean visitInputRef(RexInputRef inputRef) {
      return refInputBitSet.get(inputRef.getIndex());
    }

    @Override
    public Boolean visitLiteral(RexLiteral literal) {
      return true;
    }

    @Override
    public Boolean visitCall(RexCall call) {
      for (RexNode operand : call.getOperands()) {
        Boolean result = operand.accept(this);
        if (result == null || !result) {
          return false;
        }
      }
      return true;
    }
  }

  /**
   * Replaces each reference to index k with a reference to newProjects.get(k), keeping the type of
   * field k in dataType.
   */
  public static RexShuttle shuffle(RexBuilder rexBuilder, RelDataType dataType,
                                   List<Integer> newProjects) {
    return new RexShuttle() {
      @Override
      public RexNode visitInputRef(RexInputRef ref) {
        // Maps each reference through a projection: a reference to index k becomes a reference to
        // newProjects.indexOf(projects.get(k)), typed by dataType at field projects.get(k).
        // Example: projects [3,5], newProjects [5,3] turns $0 into $1 and $1 into $0.
        final Integer prj = ref.getIndex();
        return rexBuilder.makeInputRef(dataType.getFieldList().get(prj).getType(),
            newProjects.get(prj));
      }
    };
  }

  public static RexShuttle shuffle(RexBuilder rexBuilder, RelDataType dataType,
                                   List<Integer> projects, List<Integer> newProjects) {
    return new RexShuttle() {
      @Override
      public RexNode visitInputRef(RexInputRef ref) {
        final Integer prj = projects.get(ref.getIndex());
        return rexBuilder.makeInputRef(dataType.getFieldList().get(prj).getType(),
            newProjects.indexOf(prj));
      }
    };
  }

  /**
   * Maps each input column to the output position where it is projected as a plain reference.
   * Computed expressions leave their position unmapped.
   */
  public static Mappings.TargetMapping getMapping(int inputFieldCount,
                                                  List<? extends RexNode> projects) {
    // The mapping is square with the larger of input and output widths, so both column indexes
    // fit.
    final int maxField = Math.max(inputFieldCount, projects.size());
    final Mappings.TargetMapping mapping = Mappings.create(MappingType.FUNCTION, maxField, maxField);
    for (Ord<? extends RexNode> exp : Ord.zip(projects)) {
      if (exp.e instanceof RexInputRef) {
          mapping.set(((RexInputRef)exp.e).getIndex(), exp.i);
      }
    }
    return mapping;
  }

  /**
   * Like getMapping, but an output that is a call also maps to the column found by
   * MonotonyColumnFinder, so order on that column is treated as carried through the call.
   */
  public static Mappings.TargetMapping getMappingConsideringMonotony(int inputFieldCount,
      List<? extends RexNode> projects) {
    final int maxField = Math.max(inputFieldCount, projects.size());
    final Mappings.TargetMapping mapping =
        Mappings.create(MappingType.FUNCTION, maxField, maxField);
    for (Ord<? extends RexNode> exp : Ord.zip(projects)) {
      if (exp.e instanceof RexInputRef) {
        mapping.set(((RexInputRef) exp.e).getIndex(), exp.i);
      } else if (exp.e instanceof RexCall) {
        MonotonyColumnFinder monotonyColumnFinder = new MonotonyColumnFinder();
        ((RexCall) exp.e).accept(monotonyColumnFinder);
        if (monotonyColumnFinder.getMonotonyColumn() != null) {
          mapping.set(monotonyColumnFinder.getMonotonyColumn(), exp.i);
        }
      }
    }
    return mapping;
  }

  /**
   * Finds the column referenced by an expression, descending only through encode and decode calls.
   * A column under any other call is not seen, so the result stays null; if several columns are
   * reached, the last one visited wins.
   */
  public static class MonotonyColumnFinder extends RexVisitorImpl<Void> {

    private Integer monotonyColumn = null;

    protected MonotonyColumnFinder() {
      super(true);
    }

    public Void visitInputRef(RexInputRef inputRef) {
      final int index = inputRef.getIndex();
      monotonyColumn = index;
      return null;
    }

    public Void visitCall(RexCall rexCall) {
      // Only encode and decode calls are descended into
      if (EncodeUtils.isEncodeFunction(rexCall) || EncodeUtils.isDecodeFunction(rexCall)) {
        super.visitCall(rexCall);
      }
      return null;
    }

    public Integer getMonotonyColumn() {
      return monotonyColumn;
    }
  }


  /**
   * Builds a source-to-target mapping valid for all the given projects at once; only positions
   * that are the same plain column reference in every project are mapped.
   */
  public static Mappings.TargetMapping getExpandMapping(int inputFieldCount,
                                                        List<List<RexNode>> projects) {
    assert projects.size() > 0;
    final List<RexNode> mergedProjects = new ArrayList<>(projects.get(0));

    // A position is kept only if every project has the same expression there
    for (int i = 1; i < projects.size(); i++) {
      for (int j = 0; j < projects.get(i).size(); j++) {
        if (mergedProjects.get(j) != null &&
                !mergedProjects.get(j).equals(projects.get(i).get(j))) {
          mergedProjects.set(j, null);
        }
      }
    }

    final int maxField = Math.max(inputFieldCount, mergedProjects.size());
    final Mappings.TargetMapping mapping = Mappings.create(MappingType.FUNCTION, maxField, maxField);
    for (Ord<? extends RexNode> exp : Ord.zip(mergedProjects)) {
      if (exp.e != null && exp.e instanceof RexInputRef) {
        mapping.set(((RexInputRef)exp.e).getIndex(), exp.i);
      }
    }
    return mapping;
  }

  public static String escapeDetail(String detail) {
    if (detail == null) {
      return null;
    }
    StringBuilder buf = null;
    for (int i = 0; i < detail.length(); ++i) {
      char c = detail.charAt(i);
      // Escapes every char above 127 and every ISO control char except carriage return (13), line
      // feed (10) and tab (9); those three and plain ASCII pass through.
      if (c > 127 || Character.isISOControl(c) && c != 13 && c != 10 && c != 9) {
        // The builder is created lazily at the first escaped char and seeded with the untouched
        // prefix, so input needing no escape is returned as the same string.
        if (buf == null) {
          buf = new StringBuilder(detail.length() + 10);
          buf.append(detail, 0, i);
        }

        buf.append("\\u");
        String hex = Integer.toHexString(c);

        for (int j = 0; j < 4 - hex.length(); ++j) {
          buf.append('0');
        }

        buf.append(hex);
      } else {
        if (buf != null) {
          buf.append(c);
        }
      }
    }

    return buf == null ? detail : buf.toString();
  }

}
