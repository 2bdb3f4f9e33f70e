package com.aliyun.odps.lot.cbo.rel.odps;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.FunctionResolver;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.OdpsRexCall;
import com.aliyun.odps.lot.cbo.rel.core.UserDefineJoinInfo;
import com.aliyun.odps.lot.cbo.rel.core.UserDefinedJoin;
import com.aliyun.odps.lot.cbo.trait.RelTraitSetUtil;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rel.type.RelRecordType;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexPermuteInputsShuttle;
import org.apache.calcite.rex.RexVisitor;
import org.apache.calcite.rex.RexVisitorImpl;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.sql.validate.SqlValidatorUtil;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.mapping.Mappings;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OdpsRelOptUtils {
  private static final Log LOG = LogFactory.getLog(OdpsRelOptUtils.class);
  public static final Set<String> UNSAFE_CAST_NAMES =
      ImmutableSet.of("TODOUBLE", "TODECIMAL", "TOBIGINT", "TODATETIME");
  public static final Set<String> WORD_SEGMENTATION_FUNCTION_NAMES =
      ImmutableSet.of("UNIFORM", "UDF_NORMALIZE", "SEGMENT", "SYNONYM");

  /**
   * A left field is nullable when a right or full join can pad the left side, or when the field is
   * already nullable; right fields mirror this for left and full joins. For example, with 3 left
   * fields, index 4 reads right field 1.
   */
  private static boolean getNullability(JoinRelType joinType, RelDataType leftType, RelDataType rightType,
                                        int index) {
    int leftCount = leftType.getFieldCount();
    if (index < leftCount) {
      return joinType == JoinRelType.RIGHT || joinType == JoinRelType.FULL
             || leftType.getFieldList().get(index).getType().isNullable();
    }
    return joinType == JoinRelType.LEFT || joinType == JoinRelType.FULL
           || rightType.getFieldList().get(index - leftCount).getType().isNullable();
  }

  public static RelDataType deriveJoinRowType(
      RelDataType leftType,
      RelDataType rightType,
      JoinRelType joinType,
      RelDataTypeFactory typeFactory,
      List<RelDataTypeField> systemFieldList,
      List<Boolean> targetNullabilities) {
    assert systemFieldList != null;
    final int leftCount = (leftType == null) ? 0 : leftType.getFieldCount();
    final int rightCount = (rightType == null) ? 0 : rightType.getFieldCount();
    // Both sublists index into one list that covers the left fields followed by the right fields.
    // Semi and anti joins output only left columns, so no right sublist is taken.
    final List<Boolean> leftNullabilities = targetNullabilities.subList(0, leftCount);
    final List<Boolean> rightNullabilities =
        (joinType == JoinRelType.ANTI || joinType == JoinRelType.SEMI)
        ? null : targetNullabilities.subList(leftCount, leftCount + rightCount);

    // Only the sides that an outer join can pad with nulls get their nullability overridden; for
    // an inner join both input types are used as they are.
    switch (joinType) {
      case SEMI:
      case ANTI:
        // Dropping the right type makes the derived row type contain the left columns only.
        rightType = null;
        break;
      case LEFT:
        rightType = createFieldRowType(
            (RelRecordType) rightType, typeFactory, rightNullabilities);
        break;
      case RIGHT:
        leftType = createFieldRowType(
            (RelRecordType) leftType, typeFactory, leftNullabilities);
        break;
      case FULL:
        leftType = createFieldRowType(
            (RelRecordType) leftType, typeFactory, leftNullabilities);
        rightType = createFieldRowType(
            (RelRecordType) rightType, typeFactory, rightNullabilities);
        break;
      default:
        break;
    }
    return SqlValidatorUtil.createJoinType(typeFactory, leftType, rightType,
        null, systemFieldList);
  }

  /**
   * Rebuilds the record type field by field with the nullability given at the same position;
   * targetNullabilities must have at least as many entries as the record has fields.
   */
  private static RelDataType createFieldRowType(
      RelRecordType type, RelDataTypeFactory factory, List<Boolean> targetNullabilities) {
    return factory.createStructType(
        type.getStructKind(),
        new AbstractList<RelDataType>() {
          public RelDataType get(int index) {
            final RelDataType fieldType =
                type.getFieldList().get(index).getType();
            return factory.createTypeWithNullability(
                fieldType,
                targetNullabilities.get(index));
          }

          public int size() {
            return type.getFieldCount();
          }
        },
        type.getFieldNames());
  }

  /**
   * Keeps only the fields that the mapping still targets, in their original order, with names and
   * types unchanged. A null type yields null.
   */
  public static RelDataType refTransformOfRowRelDataType(
      RelDataType type, Mappings.TargetMapping mapping, RelDataTypeFactory typeFactory) {
    if (type == null) {
      return null;
    }
    RelDataTypeFactory.FieldInfoBuilder typeBuilder = typeFactory.builder();
    for (RelDataTypeField f : type.getFieldList()) {
      int target = mapping.getTargetOpt(f.getIndex());
      if (target >= 0) {
        typeBuilder.add(f.getName(), f.getType());
      }
    }
    return typeBuilder.build();
  }

  /**
   * Rewrites every input reference in the user-defined join info through the mapping. A collation
   * that existed but cannot be mapped strictly is an error, because the rewritten info would
   * otherwise silently lose its ordering.
   */
  private static UserDefineJoinInfo refTransformOfUserDefineJoinInfo(
      UserDefineJoinInfo userDefineJoinInfo, Mappings.TargetMapping mapping, RelDataTypeFactory typeFactory) {
    RelCollation leftCollation = userDefineJoinInfo.getLeftCollation();
    RelCollation newLeftCollation = leftCollation == null
                                        ? null
                                        : RelTraitSetUtil.applyStrict(leftCollation, mapping);
    if (leftCollation != null && newLeftCollation == null) {
      throw new RuntimeException("Unexpected transform of the userDefineJoinInfo's left collation.");
    }
    RelCollation rightCollation = userDefineJoinInfo.getRightCollation();
    RelCollation newRightCollation = rightCollation == null
                                         ? null
                                         : RelTraitSetUtil.applyStrict(rightCollation, mapping);
    if (rightCollation != null && newRightCollation == null) {
      throw new RuntimeException("Unexpected transform of the userDefineJoinInfo's right collation.");
    }

    RelDataType newLeftParamRowType = refTransformOfRowRelDataType(
        userDefineJoinInfo.getLeftParamRowType(), mapping, typeFactory);
    RelDataType newRightParamRowType = refTransformOfRowRelDataType(
        userDefineJoinInfo.getRightParamRowType(), mapping, typeFactory);
    // The same permuting shuttle is applied to parameters and expressions on both sides, so all of
    // them must use positions in the same input space as the mapping.
    RexVisitor<RexNode> visitor = RexPermuteInputsShuttle.of(mapping);
    List<RexNode> newLeftParam = userDefineJoinInfo.getLeftParam() == null
                                     ? null
                                     : userDefineJoinInfo.getLeftParam().stream()
                                                         .map(p -> OdpsRexUtil.apply(visitor, p))
                                                         .collect(Collectors.toList());
    List<RexNode> newRightParam = userDefineJoinInfo.getRightParam() == null
                                      ? null
                                      : userDefineJoinInfo.getRightParam().stream()
                                                          .map(p -> OdpsRexUtil.apply(visitor, p))
                                                          .collect(Collectors.toList());
    RelDataType newLeftRowType = refTransformOfRowRelDataType(
        userDefineJoinInfo.getLeftRowType(), mapping, typeFactory);
    RelDataType newRightRowtype = refTransformOfRowRelDataType(
        userDefineJoinInfo.getRightRowType(), mapping, typeFactory);
    List<RexNode> newLeftRexNode = userDefineJoinInfo.getLeftRexNode() == null
                                       ? null
                                       : userDefineJoinInfo.getLeftRexNode().stream()
                                                           .map(i -> OdpsRexUtil.apply(visitor, i))
                                                           .collect(Collectors.toList());
    List<RexNode> newRightRexNode = userDefineJoinInfo.getRightRexNode() == null
                                        ? null
                                        : userDefineJoinInfo.getRightRexNode().stream()
                                                            .map(i -> OdpsRexUtil.apply(visitor, i))
                                                            .collect(Collectors.toList());

    // Class name, resources, properties and the hint and drive flags do not depend on column
    // positions and are carried over unchanged.
    return UserDefineJoinInfo.create(
        userDefineJoinInfo.getClassName(),
        userDefineJoinInfo.getUserResources(),
        userDefineJoinInfo.getProperties(),
        userDefineJoinInfo.hasMapJoinHint(),
        userDefineJoinInfo.isLeftDrive(),
        userDefineJoinInfo.isSchemaFromSelf(),
        newLeftCollation,
        newRightCollation,
        newLeftParamRowType,
        newRightParamRowType,
        newLeftParam,
        newRightParam,
        newLeftRowType,
        newRightRowtype,
        newLeftRexNode,
        newRightRexNode);
  }

  /**
   * Returns a new join item whose condition and derived expression lists refer to the mapped
   * column positions. List fields that are null stay null rather than becoming empty.
   */
  public static OdpsJoinItem refTransform(OdpsJoinItem joinItem, Mappings.TargetMapping mapping,
                                          RelDataTypeFactory typeFactory) {
    RexVisitor<RexNode> visitor = RexPermuteInputsShuttle.of(mapping);
    RexNode condition = OdpsRexUtil.apply(visitor, joinItem.getCondition());
    List<OdpsJoinItem.EqualExprs> equalExprs = joinItem.getEqualExprs() == null
                                                   ? null
                                                   : joinItem.getEqualExprs()
                                                             .stream()
                                                             .map(e -> OdpsJoinItem.EqualExprs.of(
                                                                 OdpsRexUtil.apply(visitor, e.getLeftReference()),
                                                                 OdpsRexUtil.apply(visitor, e.getRightReference()),
                                                                 e.isComparingNulls()))
                                                             .collect(Collectors.toList());
    List<RexNode> leftFilter = joinItem.getLeftFilter() == null
                                   ? null
                                   : joinItem.getLeftFilter()
                                             .stream()
                                             .map(f -> OdpsRexUtil.apply(visitor, f))
                                             .collect(Collectors.toList());
    List<RexNode> rightFilter = joinItem.getRightFilter() == null
                                    ? null
                                    : joinItem.getRightFilter()
                                              .stream()
                                              .map(f -> OdpsRexUtil.apply(visitor, f))
                                              .collect(Collectors.toList());
    List<RexNode> nonEqualExprs = joinItem.getNonEqualExprs() == null
                                      ? null
                                      : joinItem.getNonEqualExprs()
                                                .stream()
                                                .map(e -> OdpsRexUtil.apply(visitor, e))
                                                .collect(Collectors.toList());
    List<RexNode> joinKeys = joinItem.getJoinKeys() == null
                                 ? null
                                 : joinItem.getJoinKeys()
                                           .stream()
                                           .map(k -> OdpsRexUtil.apply(visitor, k))
                                           .collect(Collectors.toList());
    UserDefineJoinInfo newUserDefineJoinInfo = joinItem.getUserDefineJoinInfo() == null
                                                   ? null
                                                   : refTransformOfUserDefineJoinInfo(
                                                         joinItem.getUserDefineJoinInfo(), mapping, typeFactory);

    return new OdpsJoinItem(joinItem.getParent(), joinItem.getJoinType(), condition, equalExprs, leftFilter,
                            rightFilter, nonEqualExprs, joinKeys, newUserDefineJoinInfo);
  }

  /**
   * Adds an IS NOT NULL predicate for every key of the given join input, provided that the join
   * does not generate nulls on that side.
   */
  public static void inferNullable(Join join, boolean leftInput, ImmutableBitSet keys,
                                   List<RexNode> inferredPredicates) {
    // An anti join emits left rows that found no match, so nothing about key nullability can be
    // inferred from its condition.
    if (join.getJoinType() == JoinRelType.ANTI) {
      return;
    }
    if (join instanceof UserDefinedJoin) {
      // nullability is not inferred for user-defined joins
      return;
    }
    RelDataType inputRowType;
    int offset;
    // IS NOT NULL is added only for a side that the join type never pads with nulls; a key on a
    // null-generating side could legitimately be null in the output.
    if (leftInput && !join.getJoinType().generatesNullsOnRight()) {
      inputRowType = join.getLeft().getRowType();
      offset = 0;
    } else if (!leftInput && !join.getJoinType().generatesNullsOnLeft()) {
      inputRowType = join.getRight().getRowType();
      // Right-side keys are positions in the full join row, so system fields and left fields are
      // subtracted to index into the right input's own field list.
      offset = join.getSystemFieldList().size() + join.getLeft().getRowType().getFieldCount();
    } else {
      return;
    }
    final RexBuilder builder = join.getCluster().getRexBuilder();
    for (int i : keys) {
      RelDataType type = inputRowType.getFieldList().get(i - offset).getType();
      RexNode n = builder.makeCall(OdpsSqlStdOperatorTable.ISNOTNULL,
                                   builder.makeInputRef(type, i));
      inferredPredicates.add(n);
    }
  }

  public static void inferKeys(int nSysFields, int nFieldsLeft, int nFieldsRight, RexNode joinCondition,
                               BitSet leftKeys, BitSet rightKeys) {
    // Field positions follow the join row layout: system fields first, then the left input, then
    // the right input.
    ImmutableBitSet leftFieldsBitSet = ImmutableBitSet.range(nSysFields, nSysFields + nFieldsLeft);
    ImmutableBitSet rightFieldsBitSet = ImmutableBitSet.range(nSysFields + nFieldsLeft,
                                                              nSysFields + nFieldsLeft + nFieldsRight);
    Set<String> equalityPredicates = Sets.newHashSet();
    // The boundary passed as the left field count includes the system fields, so any reference
    // below nSysFields + nFieldsLeft counts as the left side. No equivalence map is given, so only
    // the predicate set is filled.
    EquivalenceFinder eF = new EquivalenceFinder(nSysFields + nFieldsLeft, null, equalityPredicates);
    List<RexNode> exprs = RelOptUtil.conjunctions(joinCondition);
    exprs.stream().forEach(i -> i.accept(eF));
    for (RexNode e : exprs) {
      // Only conjuncts that EquivalenceFinder accepted as left-to-right equalities contribute
      // keys; every column they reference is split by side into the caller's bit sets.
      if (equalityPredicates.contains(e.toString())) {
        RelOptUtil.InputFinder inputFinder = new RelOptUtil.InputFinder();
        e.accept(inputFinder);
        ImmutableBitSet b = inputFinder.inputBitSet.build();
        if (leftKeys != null) {
          leftKeys.or(b.intersect(leftFieldsBitSet).toBitSet());
        }
        if (rightKeys != null) {
          rightKeys.or(b.intersect(rightFieldsBitSet).toBitSet());
        }
      }
    }
  }

  /**
   * Collects equality predicates that compare an input reference of the left side with one of the
   * right side (optionally wrapped in a cast), and records such pairs as equivalent when no cast is
   * involved.
   */
  public static class EquivalenceFinder extends RexVisitorImpl<Void> {
    final int leftFieldCount;
    final SortedMap<Integer, BitSet> equivalence;
    final Set<String> equalityPredicates;

    public EquivalenceFinder(int leftFieldCount, SortedMap<Integer, BitSet> equivalence,
                             Set<String> equalityPredicates) {
      super(true);
      this.leftFieldCount = leftFieldCount;
      this.equivalence = equivalence;
      this.equalityPredicates = equalityPredicates;
    }

    private void equivalent(int p1, int p2) {
      if (equivalence != null) {
        BitSet b = equivalence.get(p1);
        b.set(p2);

        b = equivalence.get(p2);
        b.set(p1);
      }
    }

    public Void visitCall(RexCall call) {
      if (call.getOperator().getKind() == SqlKind.EQUALS) {
        final RexNode operand0 = call.getOperands().get(0);
        final RexNode operand1 = call.getOperands().get(1);

        boolean hasCast = false;

        int pos0;
        if (operand0 instanceof RexCall) {
          RexCall call0 = (RexCall) operand0;
          if (OdpsSqlStdOperatorTable.isCastRexCall(call0)) {
            hasCast = true;
            pos0 = pos(call0.getOperands().get(0));
          } else {
            pos0 = -1;
          }
        } else {
          pos0 = pos(operand0);
        }

        int pos1;
        if (operand1 instanceof RexCall) {
          RexCall call1 = (RexCall) operand1;
          if (OdpsSqlStdOperatorTable.isCastRexCall(call1)) {
            hasCast = true;
            pos1 = pos(call1.getOperands().get(0));
          } else {
            pos1 = -1;
          }
        } else {
          pos1 = pos(operand1);
        }

        // Only an equality between one column of the left side and one column of the right side
        // counts; two columns from the same side, or any operand that is neither a column nor a
        // cast of one, leaves pos at -1 or fails the side check and the predicate is skipped.
        if (pos0 != -1 && pos1 != -1
            && (((pos0 < leftFieldCount) && (pos1 >= leftFieldCount))
                || (((pos1 < leftFieldCount) && (pos0 >= leftFieldCount))))) {
          // A cast on either side can change the compared value, so the pair is still recorded as
          // an equality predicate for key inference but is not marked as equivalent columns.
          if (!hasCast) {
            equivalent(pos0, pos1);
          }
          // The predicate is stored by its string form, so inferKeys can match it only against a
          // node that prints identically.
          equalityPredicates.add(call.toString());
        }
      }
      return null;
    }

    private int pos(RexNode c) {
      if (c instanceof RexInputRef) {
        return ((RexInputRef) c).getIndex();
      }
      return -1;
    }
  }

  public static RexNode functionRex(String project,
                                    String name,
                                    boolean requireBuiltIn,
                                    List<RexNode> args,
                                    RelDataType returnType,
                                    List<RelDataType> argTypes,
                                    Function<Object[], Object> evaluator,
                                    Map<String, String> properties,
                                    com.aliyun.odps.compiler.function.Function fun,
                                    RelOptCluster cluster) {
    String parentFunction = null;
    boolean isCompilerGenerated = false;

    // These two entries are control flags, not function properties, so they are removed from the
    // caller's map before the rest is frozen into the operator's properties. The caller's map is
    // modified.
    if (properties != null) {
      parentFunction = properties.remove("parent.function");
      // A missing flag parses as false.
      isCompilerGenerated = Boolean.parseBoolean(properties.remove("compiler.generated"));
    }
    ImmutableMap<String, String> props = properties != null
                                             ? ImmutableMap.copyOf(new LinkedHashMap<>(properties))
                                             : ImmutableMap.of();

    SqlOperator operator = resolveOperator(cluster, project, name, requireBuiltIn, returnType,
                                           argTypes, props, isCompilerGenerated);
    // For boolean results the type is derived from the operator and arguments, which can refine
    // the nullability of the given type. IS NULL, IS NOT NULL and CASE keep the given type. If
    // derivation throws, the given type is kept and a warning is logged.
    if (returnType.getSqlTypeName() == SqlTypeName.BOOLEAN) {
      if (operator.getKind() != SqlKind.IS_NULL
          && operator.getKind() != SqlKind.IS_NOT_NULL
          && operator.getKind() != SqlKind.CASE) {
        try {
          returnType = cluster.getRexBuilder().deriveReturnType(operator, args);
        } catch (Exception ex) {
          LOG.warn("fail to derive return type for " + operator, ex);
        }
      }
    }
    return new OdpsRexCall(returnType, operator, parentFunction, args, evaluator, props, fun);
  }

  public static SqlOperator resolveOperator(RelOptCluster cluster, String project, String name,
                                            boolean requireBuiltIn, RelDataType returnType,
                                            List<RelDataType> argTypes, ImmutableMap<String, String> props,
                                            boolean isCompilerGenerated) {
    SqlOperator operator = null;
    // Operator lookup is case-insensitive; every name set here is compared in upper case.
    name = name.toUpperCase();
    if (requireBuiltIn) {
      // casts that are not compiler-generated are resolved to an OdpsSqlFunction
      boolean needCreateBuiltin = true;
      // A cast written by the user becomes a named function carrying the requested return and
      // argument types; a compiler-generated cast goes through the regular builtin lookup instead.
      if (CAST_NAMES.contains(name) && !isCompilerGenerated) {
        needCreateBuiltin = false;
        operator = OdpsSqlFunction.create("", name, true, props, returnType, argTypes, cluster);
        // The casts listed as unsafe are flagged on the shared planner context for this cluster.
        if (UNSAFE_CAST_NAMES.contains(name.toUpperCase())) {
          OdpsRelContext.getInstance(cluster).setUnsafeCast();
        }
      }
      if (needCreateBuiltin) {
        operator = OdpsSqlFunction.createBuiltin(name);
        // Word segmentation builtins take the current project, which is set on the builtin and
        // then copied, so that the returned operator carries the project.
        if (operator != null
            && WORD_SEGMENTATION_FUNCTION_NAMES.contains(operator.getName())
            && operator instanceof OdpsSqlFunction) {
          OdpsSqlFunction func = (OdpsSqlFunction) operator;
          func.setProject(project);
          operator = OdpsSqlFunction.copy(func);
        }
      }
    }
    // Names that are not builtins, or any name when requireBuiltIn is false, fall back to a
    // function created from the project, name and given types.
    if (operator == null) {
      operator = OdpsSqlFunction.create(project, name, requireBuiltIn, props, returnType,
                                        argTypes, cluster);
    }
    return operator;
  }

  /**
   * Wraps a resolved signature as a callable; no signature means no evaluator.
   */
  public static Function<Object[], Object> evaluator(ResolvedFunctionSignature sig) {
    if (sig == null) {
      return null;
    }
    return a -> sig.getTarget().invoke(sig, a);
  }

  public static ResolvedFunctionSignature resolveOdpsFunction(RexBuilder builder, OdpsRelContext ctx,
                                                              SqlOperator op, List<RexNode> operands,
                                                              RelDataType returnType) {
    // Resolution needs both the type conversion and the function resolver from the context; if
    // either is absent, or resolution reports any exception, the result is null rather than an
    // error.
    if (ctx == null) {
      return null;
    }
    TypeConversion typeConversion = ctx.getTypeConversion();
    FunctionResolver functionResolver = ctx.getFunctionResolver();
    if (typeConversion != null && functionResolver != null) {
      ArrayList<FunctionResolveException> exceptions = new ArrayList<>();
      ResolvedFunctionSignature sig = resolveOdpsFunction(builder, typeConversion, functionResolver,
                                                          op, operands, returnType, exceptions);
      if (!exceptions.isEmpty()) {
        return null;
      }
      return sig;
    }
    return null;
  }

}
