/*
 * Builds ODPS logical plans on top of Calcite's RelBuilder. Each operator method pops its inputs
 * from a node stack, creates the node through a factory chosen in the constructor, and pushes the
 * result back; the factory is one unwrapped from the context, or else the ODPS default. The class
 * keeps its own stack in step with the superclass stack, so push and build touch both. For each
 * node pushed with an opId it records a frame: a list of (opId, row type) pairs that lets
 * field(alias, name, inputCount) resolve alias-qualified columns across joins, aggregates and
 * windows, and it registers the node with the cluster's OdpsRelContext. Aggregate, window and sort
 * methods turn expression arguments into columns of an extra project placed under the new node.
 * Inputs must be pushed before the method that consumes them, and two-input methods pop the right
 * input first, so the left one is pushed first.
 */
package com.aliyun.odps.lot.cbo.rel;

import com.aliyun.odps.lot.cbo.calcite.WindowBoundType;
import com.aliyun.odps.lot.cbo.calcite.WindowExclusionType;
import com.aliyun.odps.lot.cbo.calcite.OdpsWindowGroup;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.core.TableSink;
import com.aliyun.odps.lot.cbo.rel.core.UserDefineJoinInfo;
import com.aliyun.odps.lot.cbo.rel.odps.ExtendedAggregateCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinSkewInfos;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsLogicalExpand;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRexWinAggCall;
import com.aliyun.odps.lot.cbo.rex.OdpsRexBuilder;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.lot.cbo.type.OdpsCatalogReader;
import com.aliyun.odps.lot.cbo.type.OdpsPartition;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.aliyun.odps.lot.cbo.type.OdpsTable;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.Context;
import org.apache.calcite.plan.Contexts;
import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptPredicateList;
import org.apache.calcite.plan.RelOptSchema;
import org.apache.calcite.plan.RelOptTable;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.plan.ViewExpanders;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.CorrelationId;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rel.core.Exchange;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.RelFactories;
import org.apache.calcite.rel.core.SortExchange;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rel.logical.LogicalExchange;
import org.apache.calcite.rel.metadata.RelColumnMapping;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rel.type.RelDataTypeFieldImpl;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexSimplify;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.rex.RexWindowBound;
import org.apache.calcite.schema.SchemaPlus;
import org.apache.calcite.server.CalciteServerStatement;
import org.apache.calcite.sql.SqlAggFunction;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.sql.validate.SqlValidatorUtil;
import org.apache.calcite.tools.FrameworkConfig;
import org.apache.calcite.tools.Frameworks;
import org.apache.calcite.tools.RelBuilder;
import org.apache.calcite.tools.RelBuilderFactory;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.ImmutableIntList;
import org.apache.calcite.util.NlsString;
import org.apache.calcite.util.Pair;
import org.apache.calcite.util.Stacks;
import org.apache.calcite.util.Util;

public class OdpsRelBuilder extends RelBuilder {

  /**
   * Formats an operand as "expr: type"; the three-argument call uses it to list every operand's
   * type in the message it throws when no return type can be derived.
   */
  private static final Function<RexNode, String> FN_TYPE = new Function<RexNode, String>() {
    public String apply(RexNode input) {
      return input + ": " + input.getType();
    }
  };

  /**
   * Per-cluster context from OdpsRelContext.getInstance; push(node, opId, frame) registers nodes
   * in it, and the sort methods read optimizer configuration from it.
   */
  private final OdpsRelContext odpsRelCtx;
  public final RelOptCluster cluster;
  private final RelOptSchema relOptSchema;
  /**
   * Every factory field below is resolved once in the constructor: a factory of that interface
   * unwrapped from the context wins, otherwise the ODPS or Calcite default named there is used.
   */
  private final RelFactories.FilterFactory filterFactory;
  private final OdpsRelFactories.OdpsAggregateFactory aggregateFactory;
  private final OdpsRelFactories.SortFactory sortFactory;
  private final RelFactories.SetOpFactory setOpFactory;
  private final OdpsRelFactories.OdpsJoinFactory joinFactory;
  private final OdpsRelFactories.ValuesFactory valuesFactory;
  private final RelFactories.TableScanFactory scanFactory;
  private final OdpsRelFactories.ExchangeFactory exchangeFactory;
  private final RelFactories.ProjectFactory projectFactory;
  private final OdpsRelFactories.TableSinkFactory insertFactory;
  private final OdpsRelFactories.WindowFactory windowFactory;
  private final OdpsRelFactories.MapJoinFactory mapJoinFactory;
  private final OdpsRelFactories.DynamicFilterJoinFactory dynamicFilterJoinFactory;

  private final OdpsRelFactories.TableFunctionScanFactory tableFunctionScanFactory;
  private final OdpsRelFactories.SortExchangeFactory sortExchangeFactory;
  private final OdpsRelFactories.SemiJoinFactory semiJoinFactory;

  private final OdpsRelFactories.UserDefinedJoinFactory userDefinedJoinFactory;

  /**
   * This builder's own node stack. It mirrors the superclass stack, and peek, peekCount and the
   * frame lookups read it, so every push and pop must go through this class's push and build to
   * keep the two stacks the same height.
   */
  private final List<RelNode> stack = new ArrayList();

  // Output frame of each RelNode: pairs of opId (alias) and the row type of the fields it contributes.
  private Map<RelNode, List<Pair<String,RelDataType>>> rel2Frame = new HashMap<>();

  public OdpsRelContext getOdpsRelCtx() {
    return odpsRelCtx;
  }
  /**
   * Returns the live map rather than a copy, so callers that read frames see later pushes and any
   * change they make affects alias resolution.
   */
  public Map<RelNode, List<Pair<String,RelDataType>>> getRel2Frame() {
    return rel2Frame;
  }
  /**
   * Built with an empty predicate list, so the filter methods simplify predicates without any
   * knowledge of what the input already guarantees.
   */
  private final RexSimplify simplifier;

  /** Creates an OdpsRelBuilder. */
  protected OdpsRelBuilder(Context context, RelOptCluster cluster, RelOptSchema relOptSchema) {
    // The superclass receives the context exactly as passed; only the local variable below is
    // defaulted.
    super(context, cluster, relOptSchema);
    this.cluster = cluster;
    this.relOptSchema = relOptSchema;
    this.odpsRelCtx = OdpsRelContext.getInstance(cluster);
    // A null context is swapped for the empty one before the unwrap calls, which would otherwise
    // dereference null; with the empty context every factory falls back to its default.
    if (context == null) {
      context = Contexts.EMPTY_CONTEXT;
    }
    this.simplifier = new RexSimplify(cluster.getRexBuilder(), RelOptPredicateList.EMPTY,
                                      cluster.getPlanner().getExecutor());
    this.aggregateFactory =
        Util.first(context.unwrap(OdpsRelFactories.OdpsAggregateFactory.class),
                   OdpsRelFactories.ODPS_LOGICAL_AGGREGATE_FACTORY);
    this.filterFactory =
        Util.first(context.unwrap(RelFactories.FilterFactory.class),
                   OdpsRelFactories.ODPS_LOGICAL_FILTER_FACTORY);
    this.projectFactory =
        Util.first(context.unwrap(RelFactories.ProjectFactory.class),
                   OdpsRelFactories.ODPS_LOGICAL_PROJECT_FACTORY);
    this.sortFactory =
        Util.first(context.unwrap(OdpsRelFactories.SortFactory.class),
                   OdpsRelFactories.ODPS_LOGICAL_SORT_FACTORY);
    this.setOpFactory =
        Util.first(context.unwrap(RelFactories.SetOpFactory.class),
                   RelFactories.DEFAULT_SET_OP_FACTORY);
    this.joinFactory =
        Util.first(context.unwrap(OdpsRelFactories.OdpsJoinFactory.class),
                   OdpsRelFactories.ODPS_LOGICAL_JOIN_FACTORY);
    this.semiJoinFactory =
        Util.first(context.unwrap(OdpsRelFactories.SemiJoinFactory.class),
                   OdpsRelFactories.DEFAULT_SEMI_JOIN_FACTORY);
    this.valuesFactory =
        Util.first(context.unwrap(OdpsRelFactories.ValuesFactory.class),
                   OdpsRelFactories.DEFAULT_VALUES_FACTORY);
    this.scanFactory =
        Util.first(context.unwrap(RelFactories.TableScanFactory.class),
                   OdpsRelFactories.ODPS_LOGICAL_TABLESCAN_FACTORY);
    this.exchangeFactory =
        Util.first(context.unwrap(OdpsRelFactories.ExchangeFactory.class),
                   OdpsRelFactories.DEFAULT_EXCHANGE_FACTORY);
    this.insertFactory =
        Util.first(context.unwrap(OdpsRelFactories.TableSinkFactory.class),
                   OdpsRelFactories.DEFAULT_TABLE_SINK_FACTORY);
    this.windowFactory =
        Util.first(context.unwrap(OdpsRelFactories.WindowFactory.class),
                   OdpsRelFactories.DEFAULT_WINDOW_FACTORY);
    this.mapJoinFactory =
        Util.first(context.unwrap(OdpsRelFactories.MapJoinFactory.class),
                   OdpsRelFactories.DEFAULT_MAPJOIN_FACTORY);
    this.dynamicFilterJoinFactory =
        Util.first(context.unwrap(OdpsRelFactories.DynamicFilterJoinFactory.class),
                   OdpsRelFactories.DEFAULT_DYNAMIC_FILTER_JOIN_FACTORY);
    this.tableFunctionScanFactory =
        Util.first(context.unwrap(OdpsRelFactories.TableFunctionScanFactory.class),
                   OdpsRelFactories.DEFAULT_TABLE_FUNCTION_SCAN_FACTORY);
    this.sortExchangeFactory =
        Util.first(context.unwrap(OdpsRelFactories.SortExchangeFactory.class),
                   OdpsRelFactories.DEFAULT_SORT_EXCHANGE_FACTORY);
    this.userDefinedJoinFactory =
        Util.first(context.unwrap(OdpsRelFactories.UserDefinedJoinFactory.class),
                   OdpsRelFactories.DEFAULT_USER_DEFINED_FACTORY);
  }

  /** Creates a RelBuilder. */
  public static OdpsRelBuilder create(FrameworkConfig config) {
    // One-element arrays act as mutable holders, because the anonymous action cannot assign local
    // variables; withPrepare runs the action and it stores the cluster and schema that Calcite
    // prepares from the config.
    final RelOptCluster[] clusters = { null };
    final RelOptSchema[] relOptSchemas = { null };
    Frameworks.withPrepare(new Frameworks.PrepareAction<Void>(config) {
      public Void apply(RelOptCluster cluster, RelOptSchema relOptSchema,
                        SchemaPlus rootSchema, CalciteServerStatement statement) {
        clusters[0] = cluster;
        relOptSchemas[0] = relOptSchema;
        return null;
      }
    });
    // The builder is created only after withPrepare has filled both holders from inside the
    // action.
    return new OdpsRelBuilder(config.getContext(), clusters[0], relOptSchemas[0]);
  }

  @Override
  public RelDataTypeFactory getTypeFactory() {
    return cluster.getTypeFactory();
  }

  /** Returns a factory that creates a RelBuilder. */
  public static RelBuilderFactory proto(final Context context) {
    // Each builder the factory makes shares the same context, so all of them resolve the same
    // factories.
    return new RelBuilderFactory() {
      @Override
      public RelBuilder create(RelOptCluster cluster, RelOptSchema schema) {
        return new OdpsRelBuilder(context, cluster, schema);
      }
    };
  }

  /** Returns a factory that creates a RelBuilder
   * that will use a given set of factories. */
  public static RelBuilderFactory proto(final Object... factories) {
    // Contexts.of wraps the given factory objects so that the constructor's unwrap calls find them
    // by interface.
    return proto(Contexts.of(factories));
  }

  @Override
  /** Empties the stack. */
  public void clear() {
    // Both stacks are emptied together, so peekCount drops to zero. The rel2Frame map and the
    // context registrations are left as they are.
    this.stack.clear();
    super.clear();
  }


  /** Adds a relational expression to be the input to the next relational
   * expression constructed.
   *
   * <p>This method is usual when you want to weave in relational expressions
   * that are not supported by the builder. If, while creating such expressions,
   * you need to use previously built expressions as inputs, call
   * {@link #build()} to pop those inputs. */
  @Override
  public OdpsRelBuilder push(RelNode node) {
    // Pushes onto both stacks but records no frame and registers no opId. A node pushed only this
    // way has no rel2Frame entry unless the caller adds one, so frame-based lookups on it find
    // nothing.
    Stacks.push(stack, node);
    super.push(node);
    return this;
  }

  /**
   * Pushes with the default frame: a single entry pairing opId with the node's whole row type.
   */
  public OdpsRelBuilder push(RelNode node, String opId) {
    return push(node, opId, null);
  }

  /**
   * When frame is null, the frame becomes one pair of opId and the full row type. Otherwise the
   * given frame is stored, so a filter or sort can keep the aliases of the input it wraps.
   */
  public OdpsRelBuilder push(RelNode node, String opId, List<Pair<String,RelDataType>> frame) {
    Stacks.push(stack, node);
    if(frame == null) {
      frame = ImmutableList.of(Pair.of(opId, node.getRowType()));
    }
    rel2Frame.put(node, frame);
    // peek reads this class's stack, which already holds the new node, so the node just pushed is
    // the one registered under opId. This happens before the superclass push.
    odpsRelCtx.register(this.peek(), opId);
    super.push(node);
    return this;
  }

  /** Pops a relational expression from the stack.
   *
   * @see #build() */
  @Override
  public RelNode build() {
    // Pops the superclass stack first and then this class's stack; when the stacks are in step
    // both hold the same node, and the one from this stack is returned.
    super.build();
    return Stacks.pop(stack);
  }

  /** Returns the relational expression at the top of the stack, but does not
   * remove it. */
  @Override
  public RelNode peek() {
    return Stacks.peek(stack);
  }

  /** Returns the relational expression `n` positions from the top of the
   * stack, but does not remove it. */
  @Override
  public RelNode peek(int n) {
    // n counts from the top: 0 is the last node pushed and 1 is the one beneath it.
    return Stacks.peek(n, stack);
  }

  /** Returns the relational expression `inputCount - 1 - inputOrdinal`
   * positions from the top of the stack, but does not remove it. */
  @Override
  public RelNode peek(int inputCount, int inputOrdinal) {
    // Converts an input ordinal to a stack depth. For example, with inputCount 2, ordinal 0 (the
    // left input, pushed first) is depth 1 and ordinal 1 (the right input) is depth 0.
    return Stacks.peek(inputCount - 1 - inputOrdinal, stack);
  }

  /** Returns the number of relational expressions on the stack. */
  public int peekCount() {
    return stack.size();
  }

  /** Creates a {@link RexNode} for a constant value. Infers the type as per
   * {@link RexBuilder#makeLiteral(Object)}.
   *
   * @param value Value
   */
  @Override
  public RexNode literal(Object value) {
    // Order matters here: Boolean, BigDecimal and Float/Double are tested before the generic
    // Number branch, so 1.5 becomes DOUBLE and new BigDecimal("1.5") DECIMAL, while Integer 5 or
    // Long 5 both fall through to BIGINT. Strings become CHAR, and any other class throws.
    if (value == null) {
      return cluster.getRexBuilder().constantNull();
    } else if (value instanceof Boolean) {
      return literal(value, SqlTypeName.BOOLEAN);
    } else if (value instanceof BigDecimal) {
      return literal(value, SqlTypeName.DECIMAL);
    } else if (value instanceof Float || value instanceof Double) {
      return literal(value, SqlTypeName.DOUBLE);
    } else if (value instanceof Number) {
      return literal(value, SqlTypeName.BIGINT);
    } else if (value instanceof String) {
      return literal(value, SqlTypeName.CHAR);
    } else {
      throw new IllegalArgumentException("cannot convert " + value
                                         + " (" + value.getClass() + ") to a constant");
    }
  }

  /** Creates a {@link RexNode} for a constant value, or NULL, of the given
   * SQL type. */
  public RexNode literal(Object value, SqlTypeName typeName) {
    final RexBuilder rexBuilder = cluster.getRexBuilder();
    final RelDataTypeFactory typeFactory = rexBuilder.getTypeFactory();
    // createSqlType gives a NOT NULL type; the overload below adds nullability only when the value
    // is null.
    RelDataType type = typeFactory.createSqlType(typeName);
    return literal(value, type);
  }

  public RexNode literal(Object value, RelDataType type) {
    final RexBuilder rexBuilder = cluster.getRexBuilder();
    final RelDataTypeFactory typeFactory = rexBuilder.getTypeFactory();
    // The type is nullable exactly when value is null, so a null literal is a typed NULL of the
    // requested type rather than the NULL type that constantNull gives.
    return rexBuilder.makeLiteral(value,
                                  typeFactory.createTypeWithNullability(type, value == null), false);
  }

  /**
   * The array type has cardinality -1, meaning no declared maximum. A null list gives a typed NULL
   * literal of a nullable array type. An empty list gives an ARRAY call with no operands instead
   * of a literal, and a non-empty list gives a NOT NULL array literal.
   */
  public RexNode literalArray(List<Object> value, RelDataType elementType) {
    final RexBuilder rexBuilder = cluster.getRexBuilder();
    final RelDataTypeFactory typeFactory = rexBuilder.getTypeFactory();

    RelDataType type = typeFactory.createArrayType(elementType, -1);
    if (value == null) {
      type = typeFactory.createTypeWithNullability(type, true);
      return rexBuilder.makeLiteral(null, type, false);
    }
    type = typeFactory.createTypeWithNullability(type, false);

    if (value.isEmpty()) {
      return rexBuilder.makeCall(type, OdpsSqlStdOperatorTable.ARRAY, ImmutableList.of());
    }
    return rexBuilder.makeLiteral(value, type, false);
  }

  /**
   * A null value gives a typed NULL of a nullable map type; any other list becomes a NOT NULL map
   * literal whose element layout the rex builder interprets.
   */
  public RexNode literalMap(List<Object> value, RelDataType keyType, RelDataType valueType) {
    final RexBuilder rexBuilder = cluster.getRexBuilder();
    final RelDataTypeFactory typeFactory = rexBuilder.getTypeFactory();

    RelDataType type = typeFactory.createMapType(keyType, valueType);
    if (value == null) {
      type = typeFactory.createTypeWithNullability(type, true);
      return rexBuilder.makeLiteral(null, type, false);
    }
    type = typeFactory.createTypeWithNullability(type, false);

    return rexBuilder.makeLiteral(value, type, false);
  }

  @Override
  public RexInputRef field(String fieldName) {
    int peekCnt = peekCount();
    if (peekCnt == 1) {
      return field(1, 0, fieldName);
    } else if (peekCnt == 2) {
      int ordinal = getFieldOrdinal(1, 0, fieldName);
      if (ordinal < 0) {
        return field(2, 0, fieldName);
      } else {
        return field(1, 0, fieldName);
      }
    } else {
      throw new UnsupportedOperationException("Stack Exception");
    }
  }

  /** Creates a reference to a field by name.
   *
   * @param inputCount Number of inputs
   * @param inputOrdinal Input ordinal
   * @param fieldName Field name
   */
  @Override
  public RexInputRef field(int inputCount, int inputOrdinal, String fieldName) {
    // Resolves the name to the first matching field of the chosen input and throws if there is
    // none; duplicate names resolve to their first occurrence.
    final int ordinal = getFieldOrdinal(inputCount, inputOrdinal, fieldName);
    if (ordinal < 0) {
      throw new IllegalArgumentException("field [" + fieldName + "] not found");
    }
    return field(inputCount, inputOrdinal, ordinal);
  }

  /**
   * Walks inputs 0 to inputCount-1 and, within each, its frame entries in order. offset counts
   * fields before the entry inside that input and inputOrd counts fields of earlier inputs.
   * Example: left frame [(a, 3 fields)], right frame [(b, 2 fields)], alias b, field at index 1:
   * offset 0, idx 1, inputOrd 3, giving $4. An alias that matches but lacks the field keeps
   * searching later entries.
   */
  public RexNode field(String alias, String fieldName, int inputCount) {
    Preconditions.checkNotNull(alias);
    Preconditions.checkNotNull(fieldName);
    final List<String> aliases = Lists.newArrayList();
    int inputOrd = 0;
    for (int i = 0; i < inputCount; i++) {
      RelNode input = peek(inputCount, i);
      int offset = 0;
      for (Pair<String, RelDataType> pair : rel2Frame.get(input)) {
        if(pair.left != null && pair.left.equals(alias)) {
          RelDataType type = pair.right;
          final int idx = findField(type, fieldName);
          if (idx >= 0) {
            // makeInputRef takes its type from the input's row type at offset+idx, and
            // RexUtil.shift then adds inputOrd so that the reference indexes the concatenated row
            // of all inputCount inputs.
            return RexUtil.shift(
              cluster.getRexBuilder().makeInputRef(input, offset + idx), inputOrd);
          }
        }
        // Every alias seen, including a matching alias whose type lacked the field, is collected
        // for the error message thrown when nothing matches.
        aliases.add(pair.left);
        offset += pair.right.getFieldCount();
      }
      inputOrd += offset;
    }
    throw new IllegalArgumentException(
      "No relation with alias '" + alias + "'; aliases are: "
      + aliases);
  }

  /**
   * The comparison is exact and case-sensitive and returns the first matching position, or -1 when
   * the type has no such field.
   */
  private int findField(RelDataType type, String fieldName) {
    for (int i = 0; i < type.getFieldCount(); i++) {
      if (type.getFieldNames().get(i).equals(fieldName)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Uses the same depth arithmetic as peek(inputCount, inputOrdinal) and returns -1 when the name
   * is absent; callers use that -1 to choose another input or to throw.
   */
  public int getFieldOrdinal(int inputCount, int inputOrdinal, String fieldName) {
    final RelNode input = peek(inputCount - 1 - inputOrdinal);
    final RelDataType rowType = input.getRowType();
    return rowType.getFieldNames().indexOf(fieldName);
  }

  @Override
  public RexInputRef field(int fieldOrdinal) {
    return field(1, 0, fieldOrdinal);
  }

  /** Creates a reference to a given field of the input record.
   *
   * @param inputCount Number of inputs
   * @param inputOrdinal Input ordinal
   * @param fieldOrdinal Field ordinal within input
   */
  @Override
  public RexInputRef field(int inputCount, int inputOrdinal, int fieldOrdinal) {
    // Rejects ordinals outside 0..fieldCount-1 of the chosen input with a message listing its
    // field names. The reference is built against that single input, not the concatenated row.
    final RelNode input = peek(inputCount, inputOrdinal);
    final RelDataType rowType = input.getRowType();
    if (fieldOrdinal < 0 || fieldOrdinal >= rowType.getFieldCount()) {
      throw new IllegalArgumentException("field ordinal ["
                                         + fieldOrdinal + "] out of range; input fields are: "
                                         + rowType.getFieldNames());
    }
    return cluster.getRexBuilder().makeInputRef(input, fieldOrdinal);
  }

  /**
   * The return type comes from the operator's own inference over the operands; if it yields null,
   * the method throws with each operand's type. The cast to OdpsRexBuilder means the cluster's rex
   * builder must be that type for parentFunction to be passed on.
   */
  public RexCall call(SqlOperator operator, String parentFunction, RexNode... operands) {
    final RexBuilder builder = cluster.getRexBuilder();
    final ImmutableList<RexNode> operandList = ImmutableList.copyOf(operands);
    final RelDataType type = builder.deriveReturnType(operator, operandList);
    if (type == null) {
      throw new IllegalArgumentException("cannot derive type: " + operator
                                         + "; operands: " + Lists.transform(operandList, FN_TYPE));
    }
    return ((OdpsRexBuilder)getRexBuilder()).makeCall(type, operator, operandList, parentFunction, null);
  }

  /** Creates an AND of the operands.
   *
   * @param operands Operands
   */
  @Override
  public RexNode and(RexNode... operands) {
    return and(ImmutableList.copyOf(operands));
  }

  /** Creates an AND of the operands.
   *
   * @param operands Operands
   */
  @Override
  public RexNode and(Iterable<? extends RexNode> operands) {
    // With nullOnEmpty false, an empty operand list produces the TRUE literal instead of null, and
    // a single operand is returned unwrapped.
    return RexUtil.composeConjunction(cluster.getRexBuilder(), operands, false);
  }

  /** Creates an OR of the operands.
   *
   * @param operands Operands
   */
  @Override
  public RexNode or(RexNode... operands) {
    return or(ImmutableList.copyOf(operands));
  }

  /** Creates an OR of the operands.
   *
   * @param operands Operands
   */
  @Override
  public RexNode or(Iterable<? extends RexNode> operands) {
    // With nullOnEmpty false, an empty operand list produces the FALSE literal instead of null.
    return RexUtil.composeDisjunction(cluster.getRexBuilder(), operands, false);
  }

  /** Creates a NOT.
   *
   * @param operand Operand
   */
  @Override
  public RexNode not(RexNode operand) {
    // NOT comes from Calcite's operator table, while equality and the null tests below use ODPS
    // operators.
    return call(SqlStdOperatorTable.NOT, operand);
  }

  /** Creates a call to the {@code =} operator.
   *
   * @param operand0 Operand 0
   * @param operand1 Operand 1
   */
  @Override
  public RexNode equals(RexNode operand0, RexNode operand1) {
    return call(OdpsSqlStdOperatorTable.EQ, operand0, operand1);
  }

  @Override
  public RexNode isNull(RexNode operand) {
    return call(OdpsSqlStdOperatorTable.ISNULL, operand);
  }

  @Override
  public RexNode isNotNull(RexNode operand) {
    return call(OdpsSqlStdOperatorTable.ISNOTNULL, operand);
  }

  @Override
  public RexNode cast(RexNode expr, SqlTypeName typeName) {
    final RelDataType type = cluster.getTypeFactory().createSqlType(typeName);
    // The target type comes straight from createSqlType with the given type name and no precision
    // or scale.
    return cluster.getRexBuilder().makeCast(type, expr);
  }

  @Override
  public RexNode cast(RexNode expr, SqlTypeName typeName, int precision) {
    final RelDataType type =
        cluster.getTypeFactory().createSqlType(typeName, precision);
    return cluster.getRexBuilder().makeCast(type, expr);
  }

  @Override
  public RexNode cast(RexNode expr, SqlTypeName typeName, int precision, int scale) {
    final RelDataType type =
        cluster.getTypeFactory().createSqlType(typeName, precision, scale);
    return cluster.getRexBuilder().makeCast(type, expr);
  }

  @Override
  public RexNode alias(RexNode expr, String alias) {
    // The alias becomes a CHAR literal through literal(Object); inferAlias later reads it back as
    // an NlsString and strips the AS call from projected expressions.
    return call(SqlStdOperatorTable.AS, expr, literal(alias));
  }

  @Override
  public RexNode desc(RexNode node) {
    // The DESC, NULLS_FIRST and NULLS_LAST calls below are markers only; collation() unwraps them
    // into direction and null ordering when a sort is built.
    return call(SqlStdOperatorTable.DESC, node);
  }

  @Override
  public RexNode nullsLast(RexNode node) {
    return call(SqlStdOperatorTable.NULLS_LAST, node);
  }

  @Override
  public RexNode nullsFirst(RexNode node) {
    return call(SqlStdOperatorTable.NULLS_FIRST, node);
  }

  /** Creates an empty group key. */
  @Override
  public GroupKey groupKey() {
    return groupKey(ImmutableList.<RexNode>of());
  }

  /** Creates a group key. */
  @Override
  public GroupKey groupKey(RexNode... nodes) {
    return groupKey(ImmutableList.copyOf(nodes));
  }

  /** Creates a group key. */
  @Override
  public GroupKey groupKey(Iterable<? extends RexNode> nodes) {
    // nodeLists stays null here, which the aggregate methods read as no grouping sets.
    return new GroupKeyImpl(ImmutableList.copyOf(nodes));
  }

  /** Creates a group key with grouping sets.
   *
   * @param nodes Grouping expressions
   * @param nodeLists Grouping sets
   */
  @Override
  public GroupKey groupKey(Iterable<? extends RexNode> nodes,
      Iterable<? extends Iterable<? extends RexNode>> nodeLists) {
    // Each grouping set is copied into its own immutable list; the aggregate methods later check
    // that every set is a subset of nodes.
    final ImmutableList.Builder<ImmutableList<RexNode>> builder =
        ImmutableList.builder();
    for (Iterable<? extends RexNode> nodeList: nodeLists) {
      builder.add(ImmutableList.copyOf(nodeList));
    }
    return new GroupKeyImpl(ImmutableList.copyOf(nodes), builder.build());
  }

  /** Creates a group key of given ordinal fields. */
  @Override
  public GroupKey groupKey(int... fieldOrdinals) {
    // Each ordinal is resolved against the top of the stack through field(int), which throws when
    // it is out of range.
    final ImmutableList.Builder<RexNode> builder = ImmutableList.builder();
    for (int fieldOrdinal : fieldOrdinals) {
      builder.add(field(fieldOrdinal));
    }
    return groupKey(builder.build());
  }

  /** Creates a group key of given ordinal fields, with grouping sets given by ordinal. */
  public GroupKey groupKey(int[] fieldOrdinals, List<List<Integer>> groupingSetsFieldOrdinals) {
    final ImmutableList.Builder<RexNode> builder = ImmutableList.builder();
    for (int fieldOrdinal : fieldOrdinals) {
      builder.add(field(fieldOrdinal));
    }
    ImmutableList<ImmutableList<RexNode>> groupingSets = null;
    if (groupingSetsFieldOrdinals != null) {
      ImmutableList.Builder<ImmutableList<RexNode>> groupingSetsBuilder = ImmutableList.builder();
      for (List<Integer> groupingSetsFieldOrdinal : groupingSetsFieldOrdinals) {
        ImmutableList.Builder<RexNode> b = ImmutableList.builder();
        for (int fieldOrdinal : groupingSetsFieldOrdinal) {
          b.add(field(fieldOrdinal));
        }
        groupingSetsBuilder.add(b.build());
      }
      groupingSets = groupingSetsBuilder.build();
    }
    return new GroupKeyImpl(builder.build(), groupingSets);
  }

  /** Creates a group key of given input field names. */
  @Override
  public GroupKey groupKey(String... fieldNames) {
    ImmutableList.Builder<RexNode> builder = ImmutableList.builder();
    for (String fieldName : fieldNames) {
      builder.add(field(fieldName));
    }
    return groupKey(builder.build());
  }

  /** Creates a group key of fields identified by ordinal.
   *
   * @param groupSet Ordinals of grouping fields
   */
  @Override
  public GroupKey groupKey(ImmutableBitSet groupSet) {
    // length() is the highest set bit plus one, so a group set {0, 3} needs at least four fields
    // on the top node.
    if (groupSet.length() > peek().getRowType().getFieldCount()) {
      throw new IllegalArgumentException("out of bounds: " + groupSet);
    }
    final ImmutableList<RexNode> nodes = fields(ImmutableIntList.of(groupSet.toArray()));
    return groupKey(nodes);
  }

  /** Creates a group key with grouping sets, both identified by ordinal. */
  @Override
  public GroupKey groupKey(ImmutableBitSet groupSet, ImmutableList<ImmutableBitSet> groupSets) {
    if (groupSet.length() > peek().getRowType().getFieldCount()) {
      throw new IllegalArgumentException("out of bounds: " + groupSet);
    }
    // A null groupSets becomes a single set equal to groupSet, so this overload always produces a
    // key with grouping sets.
    if (groupSets == null) {
      groupSets = ImmutableList.of(groupSet);
    }
    final ImmutableList<RexNode> nodes =
        fields(ImmutableIntList.of(groupSet.toArray()));
    // Lists.transform is a lazy view; groupKey(nodes, nodeLists) iterates it right away, so the
    // references are resolved against the node on top of the stack when this method is called.
    final List<ImmutableList<RexNode>> nodeLists = Lists.transform(groupSets,
        new Function<ImmutableBitSet, ImmutableList<RexNode>>() {
          public ImmutableList<RexNode> apply(ImmutableBitSet input) {
            return fields(ImmutableIntList.of(input.toArray()));
          }
        });
    return groupKey(nodes, nodeLists);
  }

  /** Creates an aggregate function call.
   *
   * @param aggFunction Aggregate function
   * @param distinct Whether distinct
   * @param hasDistinct Whether distinct func
   * @param alias Alias of call
   * @param operands Operands of call
   */
  public AggCall aggregateCall(SqlAggFunction aggFunction, boolean hasDistinct, boolean distinct, String alias,
                               com.aliyun.odps.compiler.function.Function odpsFunction, RexNode... operands) {
    // Delegates with an empty list of order keys. hasDistinct and distinct are kept separately,
    // and the aggregate methods make the call distinct only when both are true.
    return aggregateCall(aggFunction, hasDistinct, distinct, alias, ImmutableList.<RexNode>of(), odpsFunction, operands);
  }

  public AggCall aggregateCall(SqlAggFunction aggFunction, boolean hasDistinct, boolean distinct, String alias,
                               ImmutableList<RexNode> orderKeys, com.aliyun.odps.compiler.function.Function odpsFunction, RexNode... operands) {
    // Passes ignoreNulls false and no filter; the public AggCallImpl constructor takes hasDistinct
    // before distinct.
    return new AggCallImpl(aggFunction, hasDistinct, distinct, false, null, alias,
        ImmutableList.copyOf(operands), orderKeys, odpsFunction);
  }

  /** Creates an OdpsLogicalExpand node for grouping sets */
  public OdpsRelBuilder expand(String opId, RelDataType expandRowType,
                           List<List<RexNode>> expandProjects,
                           int expandIdIdxInExpand ) {
    // The input is read with peek and left on the stack. The expand node goes above it with a
    // single frame entry pairing opId with the expand row type.
    push(OdpsLogicalExpand.create(peek(), expandRowType, expandProjects, expandIdIdxInExpand), opId,
         Arrays.asList(Pair.of(opId, expandRowType)));
    return this;
  }

  /**
   * Scans a table by name.
   */
  public OdpsRelBuilder scan(String opId, String tableName) {
    // The table is looked up with the two-part name of table name followed by opId, so the catalog
    // reader receives the op id together with the table.
    RelOptTable relOptTable = relOptSchema.getTableForMember(ImmutableList.of(tableName, opId));
    RelNode scan = scanFactory.createScan(ViewExpanders.simpleContext(cluster), relOptTable);
    push(scan, opId);
    return this;
  }

  public OdpsRelBuilder scan(String opId, OdpsTable table) {
    // The table object is wrapped directly into an OdpsRelOptTable for this op id, with no catalog
    // lookup by name.
    RelOptTable relOptTable =
        OdpsRelOptTable.create(odpsRelCtx, relOptSchema, table, relOptSchema.getTypeFactory(), opId);
    RelNode scan = scanFactory.createScan(ViewExpanders.simpleContext(cluster), relOptTable);
    push(scan, opId);
    return this;
  }

  /** Creates a {@link Filter} of an array of
   * predicates.
   */
  public OdpsRelBuilder filter(String opId, RexNode... predicates) {
    return filter(opId, ImmutableList.copyOf(predicates));
  }

  /** Creates a {@link Filter} of a list of
   * predicates.
   *
   * <p>The predicates are combined using AND,
   * and optimized in a similar way to the {@link #and} method.
   * If the result is TRUE no filter is created. */
  public OdpsRelBuilder filter(String opId, Iterable<? extends RexNode> predicates) {
    // simplifyFilterPredicates ANDs the predicates and returns null when they reduce to FALSE; in
    // that case the input is replaced by a Values node with no rows, its row type and frame under
    // opId.
    final RexNode simplifiedPredicates = simplifier.simplifyFilterPredicates(predicates);
    if (simplifiedPredicates == null) {
      // When possible, create an empty Values instead of a Filter of value false
      return empty(opId);
    }
    // An always-true predicate creates no node and registers nothing, so the input stays on top
    // under its existing op id.
    if (simplifiedPredicates.isAlwaysTrue()) {
      return this;
    }
    final RelNode input = build();
    final RelNode filter = filterFactory.createFilter(input, simplifiedPredicates);
    // The filter inherits the input's frame, so aliases that resolved before the filter still
    // resolve after it.
    push(filter, opId, rel2Frame.get(input));
    return this;
  }

  @Override
  public RelBuilder filter(Iterable<? extends RexNode> predicates) {
    // Routes Calcite's generic filter entry point through the opId-aware method with a null opId,
    // so both stacks and the frame map stay in step.
    return filter((String) null, predicates);
  }

  /**
   * Released Calcite routes filter(RexNode...) and filter(Iterable) through this overload, which
   * works on the superclass stack only; it is sent to this builder's filter so that both stacks
   * stay in step. The ODPS filter factory ignores correlation variables.
   */
  @Override
  public RelBuilder filter(Iterable<CorrelationId> variablesSet,
                           Iterable<? extends RexNode> predicates) {
    return filter((String) null, predicates);
  }

  /**
   * @param nodes Expressions
   * @see #project(Iterable, Iterable)
   */
  @Override
  public OdpsRelBuilder project(Iterable<? extends RexNode> nodes) {
    // Uses the empty string as opId, so the node is registered under "" with a default
    // single-entry frame.
    return project("", nodes);
  }

  @Override
  public ImmutableList<RexNode> fields(Iterable<String> fieldNames) {
    ImmutableList.Builder<RexNode> builder = ImmutableList.builder();
    for (String fieldName : fieldNames) {
      builder.add(field(fieldName));
    }
    return builder.build();
  }

  /** Creates a {@link org.apache.calcite.rel.core.Project} of the given
   * expressions. */
  public OdpsRelBuilder project(String opId, Iterable<? extends RexNode> nodes) {
    return project(opId, nodes, false);
  }

  /**
   * Names come from inferAlias where possible; an expression with no inferable name is named
   * "_col" plus its position, so an unnamed third expression becomes _col2.
   */
  public OdpsRelBuilder project(String opId, Iterable<? extends RexNode> nodes, boolean force) {
    final List<String> names = new ArrayList<>();
    final List<RexNode> exprList = Lists.newArrayList(nodes);
    int i = 0;
    for (RexNode node : nodes) {
      String alias = inferAlias(exprList, node);
      if (alias == null) {
        alias = "_col" + i;
      }
      names.add(alias);
      i++;
    }
    return project(opId, nodes, names, force, false);
  }

  /** Creates a {@link org.apache.calcite.rel.core.Project} of the given
   * expressions and field names.
   *
   */
  public OdpsRelBuilder project(String opId, Iterable<? extends RexNode> nodes,
      Iterable<String> fieldNames) {
    return project(opId, nodes, fieldNames, false, false);
  }

  public OdpsRelBuilder project(String opId, Iterable<? extends RexNode> nodes,
      Iterable<String> fieldNames, boolean force, boolean retainTraitColumns) {
    return project(opId, nodes, fieldNames, null, force, retainTraitColumns);
  }

  /**
   * Core project. The input is read with peek and popped only once a project will really be built.
   * A null frame falls back to the default single entry under opId.
   */
  public OdpsRelBuilder project(String opId, Iterable<? extends RexNode> nodes,
      Iterable<String> fieldNames, List<Pair<String,RelDataType>> frame, boolean force, boolean retainTraitColumns) {
    final List<RexNode> exprList = Lists.newArrayList(nodes);
    final List<String> names = Lists.newArrayList(fieldNames);
    final RelNode input = peek();

    // When retainTraitColumns is set, input columns used by the input's distribution keys or
    // collation but not selected as plain references are appended, so the project keeps them.
    // Example: input distributed on field 4 with projection [$0, $1] appends $4 named _col4.
    if (retainTraitColumns) {
      ImmutableBitSet.Builder neededb = ImmutableBitSet.builder();

      RelTraitSet traits = input.getTraitSet();
      neededb.addAll(traits.getTrait(RelDistributionTraitDef.INSTANCE).getKeys());
      neededb.addAll(traits.getTrait(RelCollationTraitDef.INSTANCE).getFieldCollations()
              .stream().map(RelFieldCollation::getFieldIndex).collect(Collectors.toList()));

      ImmutableBitSet needed = neededb.build();
      ImmutableBitSet.Builder selb = ImmutableBitSet.builder();
      nodes.forEach(n -> {
        if (n instanceof RexInputRef) {
          selb.set(((RexInputRef) n).getIndex());
        }
      });
      ImmutableBitSet selected = selb.build();
      ImmutableBitSet additional = needed.except(selected);
      if (!additional.isEmpty()) {
        for (int i : additional) {
          exprList.add(field(i));
          names.add("_col" + i);
        }
      }
    }
    final RelDataType inputRowType = input.getRowType();
    // If not forced and the expressions are exactly $0..$n-1 of the input, no project is created
    // and the given names and opId are ignored.
    if (!force
            && RexUtil.isIdentity(exprList, inputRowType)) {
        return this;
    }

    // Pops the input that peek returned above, so the new project replaces it on both stacks.
    build();
    final RelNode project = projectFactory.createProject(input, ImmutableList.of(), exprList, names);
    push(project, opId, frame);
    return this;
  }

  // Appends a forced project that keeps the input frame and adds one frame entry for the new fields.
  public OdpsRelBuilder transparentProject(List<RexNode> nodes) {
    final List<String> names = new ArrayList<>();
    final List<RexNode> exprList = Lists.newArrayList(nodes);
    int i = 0;
    for (RexNode node : nodes) {
      String alias = inferAlias(exprList, node);
      if (alias == null) {
        alias = "_col" + i;
      }
      names.add(alias);
      i++;
    }
    // Goes through the three-argument override with force true, so a Project is always pushed and
    // takes the input's frame; the frame is rebuilt below. The expressions must begin with the
    // input's own columns in order, as projects() gives, so that the trailing fields are exactly
    // the new ones.
    project(nodes, names, true);
    RelNode node = peek();
    assert (node instanceof Project);
    Project project = (Project) node;
    RelNode input = project.getInput();
    // New frame is the input's frame plus one entry holding only the fields past the input's
    // width. Example: a 3-field input and 5 expressions put fields 3 and 4 into an entry keyed by
    // the project's output id from the context.
    ImmutableList.Builder<Pair<String, RelDataType>> frameBuilder = ImmutableList.builder();
    frameBuilder.addAll(rel2Frame.get(input));
    ImmutableList.Builder<RelDataTypeField> callFields = ImmutableList.builder();
    // get new fields
    for (int j = input.getRowType().getFieldCount(); j < project.getRowType().getFieldCount();
         j++) {
      callFields.add(
          project.getRowType().getFieldList().get(j));
    }
    frameBuilder.add(Pair.of(odpsRelCtx.getOpOutputId(project), getTypeFactory()
        .builder()
        .addAll(callFields.build())
        .build()));
    rel2Frame.put(project, frameBuilder.build());
    return this;
  }

  @Override
  public RelBuilder project(Iterable<? extends RexNode> nodes,
      Iterable<String> fieldNames, boolean force) {
    // An explicit name wins; otherwise the name comes from inferAlias, which can be null for
    // expressions it does not recognise.
    final List<String> names = new ArrayList<>();
    final List<RexNode> exprList = new ArrayList<>();
    for (RexNode node : nodes) {
      exprList.add(node);
    }

    final Iterator<String> nameIterator = fieldNames.iterator();
    for (RexNode node : nodes) {
      final String name = nameIterator.hasNext() ? nameIterator.next() : null;
      names.add(name != null ? name : inferAlias(exprList, node));
    }

    final RelNode input = peek();

    // Derives the op id from the input's registered op id, so a project over input "X" is
    // registered as "Project_X".
    String inputOpId = odpsRelCtx.getOpId(input);
    String opId = "Project_" + inputOpId;

    final RelDataType inputRowType = input.getRowType();
    if (!force && RexUtil.isIdentity(exprList, inputRowType)) {
      // An identity projection with unchanged names creates nothing and leaves the frame alone.
      if (names.equals(inputRowType.getFieldNames())) {
        // Do not create an identity project if it does not rename any fields
        return this;
      } else {
        // create "virtual" row type for project only rename fields
        RelDataType rowType =
            RexUtil.createStructType(cluster.getTypeFactory(), exprList, names, SqlValidatorUtil.F_SUGGESTER);
        // An identity projection that only renames also creates no node. Instead the input's frame
        // is replaced by a single entry of the renamed row type under the Project_ op id, so alias
        // lookups see the new names while the plan is unchanged. Any multi-entry frame the input
        // had is overwritten.
        rel2Frame.put(input, ImmutableList.of(Pair.of(opId, rowType)));
        return this;
      }
    }
    // build pops the input, and the new project takes the input's frame unchanged before being
    // registered under the derived op id.
    final RelNode project = projectFactory.createProject(build(), ImmutableList.of(), ImmutableList.copyOf(exprList), names);
    push(project);
    rel2Frame.put(project, rel2Frame.get(input));
    odpsRelCtx.register(this.peek(),opId);
    return this;
  }

  public OdpsRelBuilder project(String opId, RexNode... nodes) {
    return project(opId, ImmutableList.copyOf(nodes));
  }


  /**
   * Returns a display name for a projected expression, or null. A column reference takes its name
   * from the node on top of the stack, and a CAST takes the name of its operand.
   */
  private String inferAlias(List<RexNode> exprList, RexNode expr) {
    switch (expr.getKind()) {
      case INPUT_REF:
        final RexInputRef ref = (RexInputRef) expr;
        return peek(0).getRowType().getFieldNames().get(ref.getIndex());
      case CAST:
        return inferAlias(exprList, ((RexCall) expr).getOperands().get(0));
      case AS:
        final RexCall call = (RexCall) expr;
        // Replaces every occurrence of this AS call in exprList with its first operand, so the
        // projected expression is the bare value; the loop ends when indexOf finds no more
        // occurrences.
        for (;;) {
          final int i = exprList.indexOf(expr);
          if (i < 0) {
            break;
          }
          exprList.set(i, call.getOperands().get(0));
        }
        // The second operand of AS is the CHAR literal made by alias(), whose value is an
        // NlsString holding the name.
        return ((NlsString) ((RexLiteral) call.getOperands().get(1)).getValue())
            .getValue();
      default:
        return null;
    }
  }


  /** Creates an {@link Aggregate} that makes the
   * relational expression distinct on all fields. */
  public OdpsRelBuilder distinct(String opId) {
    // Passes an empty group key and no aggregate calls to the opId-aware aggregate.
    return aggregate(opId, groupKey());
  }

  /** Creates an {@link Aggregate}; the grouping sets argument is not used. */
  public OdpsRelBuilder aggregate(String opId, GroupKey groupKey,
      List<ImmutableBitSet> groupingSets, AggCall... aggCalls) {
    return aggregate(opId, false, groupKey, ImmutableList.copyOf(aggCalls));
  }

  /** Creates an {@link Aggregate} with the given aggregate calls. */
  public OdpsRelBuilder aggregate(String opId, GroupKey groupKey, AggCall... aggCalls) {
    return aggregate(opId, false, groupKey, ImmutableList.copyOf(aggCalls));
  }

  public OdpsRelBuilder aggregate(String opId, GroupKey groupKey,
      Iterable<AggCall> aggCalls) {
    return aggregate(opId, false, groupKey, aggCalls);
  }

  /**
   * Already-built AggregateCalls are wrapped in AggCallImpl2 and used as given, with their own
   * argument indexes, name and type.
   */
  public OdpsRelBuilder aggregate(String opId, GroupKey groupKey, List<AggregateCall> aggregateCalls) {
    return aggregate(opId, groupKey, Lists.transform(aggregateCalls, new Function<AggregateCall, AggCall>() {
      @Override
      public AggCall apply(AggregateCall input) {
        return new AggCallImpl2(input);
      }
    }));
  }

  /**
   * Aggregate with frame tracking. Group expressions and aggregate operands are registered in
   * extraNodes, which starts as one reference per input column; when non-column expressions are
   * added, a transparent project is placed under the aggregate. The frame is built in order: group
   * columns, then an optional grouping id, then the aggregate calls.
   */
  public OdpsRelBuilder aggregate(String opId, boolean hasGroupingSets, GroupKey groupKey,
                              Iterable<AggCall> aggCalls) {
    final ImmutableBitSet.Builder builder = ImmutableBitSet.builder();
    final RelDataType inputRowType = peek().getRowType();
    // Starting from the identity references means a group key that is a plain column reuses that
    // column's ordinal, and only true expressions get appended after the input's columns.
    final List<RexNode> extraNodes = projects(inputRowType);
    final List<Pair<String, RelDataType>> frame = new ArrayList<>();
    final RelDataTypeFactory typeFactory = cluster.getTypeFactory();
    // get indices of input fields corresponding groupby fields
    for (RexNode node : ((GroupKeyImpl) groupKey).nodes) {
      // registerExpression returns an existing position for an equal expression, so duplicate
      // group expressions set the same bit once.
      int i = registerExpression(extraNodes, node);
      builder.set(i);
    }
    final ImmutableBitSet groupSet = builder.build();
    // Walks group ordinals in ascending order, and for each one finds the group expression at that
    // ordinal so that the frame keeps a name and type for it.
    for (int nthGroup : groupSet) {
      // get data type corresponding to i-th field
      RexNode rexNode = null;
      for (RexNode node : ((GroupKeyImpl) groupKey).nodes) {
        final int orgLen = extraNodes.size();
        final int i = registerExpression(extraNodes, node);
        // Every group expression was registered in the loop above, so this lookup must find an
        // existing entry and cannot grow extraNodes.
        assert i < orgLen;

        if (i == nthGroup) {
          // Get the fields from the peek because the node maybe a alias and renamed
          int inputOrd = 0;
          // Finds which frame entry of the input covers ordinal i. Example: frame [(a, 2 fields),
          // (b, 3 fields)] and i = 3 skips a (idx 3 is not below 2, so inputOrd becomes 2), then
          // in b idx is 1, adding the entry (b, {b's field 1}). An ordinal past the input's width
          // matches no entry and adds nothing.
          for (Pair<String, RelDataType> f : rel2Frame.get(peek())) {
            final int idx = i - inputOrd;
            if (idx < f.right.getFieldCount()) {
              // The field keeps its name from the input frame but takes the type of the group
              // expression, and is recorded under the source alias so that field(alias, name, n)
              // still resolves it after aggregation.
              RelDataType type = typeFactory.builder().add(f.right.getFieldNames().get(idx), node.getType()).build();
              frame.add(Pair.of(f.left, type));
              break;
            }
            inputOrd += f.right.getFieldCount();
          }
          rexNode = node;
          break;
        }
      }
      assert rexNode != null;
    }

    GroupKeyImpl groupKey_ = (GroupKeyImpl) groupKey;
    final ImmutableList<ImmutableBitSet> groupSets;
    // Grouping sets are registered against the same extraNodes; a TreeSet with
    // ImmutableBitSet.ORDERING drops duplicate sets and puts them in a fixed order.
    if (groupKey_.nodeLists != null) {
      final int sizeBefore = extraNodes.size();
      final SortedSet<ImmutableBitSet> groupSetSet =
          new TreeSet<>(ImmutableBitSet.ORDERING);
      for (ImmutableList<RexNode> nodeList : groupKey_.nodeLists) {
        final ImmutableBitSet groupSet2 =
            ImmutableBitSet.of(registerExpressions(extraNodes, nodeList));
        // Each grouping set must be a subset of the group key; for example, key {0, 1} accepts {0}
        // and {} but rejects {2}.
        if (!groupSet.contains(groupSet2)) {
          throw new IllegalArgumentException("group set element " + nodeList
                                             + " must be a subset of group key");
        }
        groupSetSet.add(groupSet2);
      }
      groupSets = ImmutableList.copyOf(groupSetSet);
      // Any growth of extraNodes here means a grouping set used an expression absent from the
      // group key, which is rejected.
      if (extraNodes.size() > sizeBefore) {
        throw new IllegalArgumentException(
            "group sets contained expressions not in group key: "
            + extraNodes.subList(sizeBefore, extraNodes.size()));
      }
      // With grouping sets the frame gains a NOT NULL BIGINT field named __grouping__id_ under
      // opId, placed after the group columns and before the aggregate calls.
      RelDataType intType =
        typeFactory.createTypeWithNullability(
          typeFactory.createSqlType(SqlTypeName.BIGINT), false);
      RelDataType type = typeFactory.builder().add("__grouping__id_", intType).build();
      frame.add(Pair.of(opId, type));
    } else {
      groupSets = ImmutableList.of(groupSet);
    }

    // True only when there are no group keys and every call is a distinct AggCallImpl whose
    // operands contain no plain column reference; see needRegisterConstant.
    boolean registerConstant = needRegisterConstant(groupSet, aggCalls);

    // If register constant
    if (registerConstant) {
      // register the arguments of agg functions
      for (AggCall aggCall : aggCalls) {
        assert aggCall instanceof AggCallImpl;
        AggCallImpl aggCall1 = (AggCallImpl)aggCall;
        for (RexNode operand : aggCall1.operands) {
          // If group set is not 0, the operand is IMPLICITLY register within later code, we do not
          // touch it.
          registerExpression(extraNodes, operand);
        }
      }
    }

    // Extra expressions exist only beyond the input's width. transparentProject pushes them as a
    // project over the input, keeping the input's frame and adding an entry for the new columns.
    if (extraNodes.size() > inputRowType.getFieldCount()) {
      // If some operands of agg functions are exprs, we need to append a extra project node.
      transparentProject(extraNodes);
    }
    // Pops either the transparent project or the untouched input; the aggregate's argument indexes
    // refer to this node's columns.
    final RelNode r = build();

    // build type for agg node
    RelDataTypeFactory.Builder typeBuilder = typeFactory.builder();
    final List<AggregateCall> aggregateCalls = new ArrayList<>();
    for (AggCall aggCall : aggCalls) {
      final AggregateCall aggregateCall;
      if (aggCall instanceof AggCallImpl) {
        final List<Integer> args = new ArrayList<>();
        AggCallImpl aggCall1 = (AggCallImpl) aggCall;
        Map<Integer, RexLiteral> constantsMap = Maps.newHashMap();
        List<RelDataType> argTypes = Lists.newArrayList();
        // Argument indexes are positions in extraNodes, which match the columns of the node built
        // above. Literal operands go into constantsMap keyed by operand position instead of
        // becoming columns, except in the register-constant case. argTypes lists every operand's
        // type, constants included.
        for (int i = 0; i < aggCall1.operands.size(); i++) {
          RexNode operand = aggCall1.operands.get(i);
          if (registerConstant) {
            // group set is zero, so we add a constant column in project node and give a reference.
            args.add(registerExpression(extraNodes, operand));
          } else {
            // group set not zero and argument is literal, we are capable to express it in constant
            // in the agg node.
            if (operand instanceof RexLiteral) {
              constantsMap.put(i, (RexLiteral) operand);
            } else {
              args.add(registerExpression(extraNodes, operand));
            }
          }
          argTypes.add(operand.getType());
        }
        // A call is distinct only when both flags are set, so distinct(true) alone on a call
        // created with hasDistinct false stays non-distinct.
        boolean isDistinct = aggCall1.hasDistinct && aggCall1.distinct;
        // The extended call gets no filter column (-1) and the number of group keys, which the
        // call may use when deriving its type.
        aggregateCall = ((OdpsRexBuilder) cluster.getRexBuilder())
            .makeExtendedAggregateCall(aggCall1.aggFunction, isDistinct, args, -1, groupSet.cardinality(),
                                       cluster.getTypeFactory(), null, aggCall1.alias, constantsMap, argTypes,
                                       toRelCollation(aggCall1.orderKeys), aggCall1.odpsFunction);
        RelDataType type = aggregateCall.getType();
        typeBuilder.add(aggCall1.alias, type);
      } else {
        // A prebuilt call is passed through unchanged; its name and type go into the frame as they
        // are.
        aggregateCall = ((AggCallImpl2) aggCall).aggregateCall;
        typeBuilder.add(aggregateCall.getName(), aggregateCall.getType());
      }
      aggregateCalls.add(aggregateCall);
    }
    // All aggregate results form one frame entry under opId, after the group-column entries and
    // the optional grouping-id entry.
    frame.add(Pair.of(opId, typeBuilder.build()));
    // The aggregate is created over the node popped above and pushed with the assembled frame,
    // registering it under opId.
    final RelNode aggregate = aggregateFactory.createAggregate(r, hasGroupingSets, groupSet, groupSets,
                                                               aggregateCalls);
    push(aggregate, opId, frame);
    return this;
  }

  public OdpsRelBuilder aggregate(boolean hasGroupingSets, GroupKey groupKey,
      List<AggregateCall> aggCalls) {
    return aggregate(hasGroupingSets, groupKey, Lists.transform(aggCalls, new Function<AggregateCall, AggCall>() {
      @Override
      public AggCall apply(AggregateCall input) {
        return new AggCallImpl2(input);
      }
    }));
  }

  /**
   * Same registration logic as the opId variant, but no frame is kept: an extra project is built
   * through project(Iterable), which uses the empty op id, and the aggregate is pushed with the
   * plain push.
   */
  public OdpsRelBuilder aggregate(boolean hasGroupingSets,
      GroupKey groupKey, Iterable<AggCall> aggCalls) {
    final RelDataType inputRowType = peek().getRowType();
    final List<RexNode> extraNodes = projects(inputRowType);
    final GroupKeyImpl groupKey_ = (GroupKeyImpl) groupKey;
    final ImmutableBitSet groupSet =
        ImmutableBitSet.of(registerExpressions(extraNodes, groupKey_.nodes));

    final ImmutableList<ImmutableBitSet> groupSets;
    if (groupKey_.nodeLists != null) {
      final int sizeBefore = extraNodes.size();
      final SortedSet<ImmutableBitSet> groupSetSet =
          new TreeSet<>(ImmutableBitSet.ORDERING);
      for (ImmutableList<RexNode> nodeList : groupKey_.nodeLists) {
        final ImmutableBitSet groupSet2 =
            ImmutableBitSet.of(registerExpressions(extraNodes, nodeList));
        if (!groupSet.contains(groupSet2)) {
          throw new IllegalArgumentException("group set element " + nodeList
              + " must be a subset of group key");
        }
        groupSetSet.add(groupSet2);
      }
      // If grouping sets were given but the list was empty, the full group set becomes the only
      // grouping set.
      if (groupSetSet.isEmpty()) {
        groupSetSet.add(groupSet);
      }
      groupSets = ImmutableList.copyOf(groupSetSet);
      if (extraNodes.size() > sizeBefore) {
        throw new IllegalArgumentException(
            "group sets contained expressions not in group key: "
            + extraNodes.subList(sizeBefore, extraNodes.size()));
      }
    } else {
      groupSets = ImmutableList.of(groupSet);
    }
    // Check whether need to register constant for agg functions
    // If group set is zero and all operands of agg functions contain input ref, we need add constant expr
    // for final project node.
    boolean registerConstant = needRegisterConstant(groupSet, aggCalls);

    // If register constant
    if (registerConstant) {
      // register the arguments of agg functions
      for (AggCall aggCall : aggCalls) {
        assert aggCall instanceof AggCallImpl;
        AggCallImpl aggCall1 = (AggCallImpl) aggCall;
        for (RexNode operand : aggCall1.operands) {
          // If group set is not 0, the operand is IMPLICITLY register within later code, we do not
          // touch it.
          registerExpression(extraNodes, operand);
        }
      }
    }
    // Push a project node to handle expr
    // Like in select sum(b + 1), we need to append a $f2 = b + 1 after input project
    // Append project only when we register some new extra node
    RelNode newInput = build();
    // The input was popped so that, when extra expressions exist, it can be pushed back and
    // wrapped in a project of extraNodes; that project is then popped in turn. Without extra
    // expressions the input is used directly.
    if (extraNodes.size() > inputRowType.getFieldCount()) {
      // If some operands of agg functions are exprs, we need to append a extra project node.
      push(newInput);
      project(extraNodes);
      newInput = build();
    }
    RelDataTypeFactory.Builder typeBuilder = newInput.getCluster().getTypeFactory().builder();
    final List<AggregateCall> aggregateCalls = new ArrayList<>();
    for (AggCall aggCall : aggCalls) {
      final AggregateCall aggregateCall;
      if (aggCall instanceof AggCallImpl) {
        final List<Integer> args = new ArrayList<>();
        AggCallImpl aggCall1 = (AggCallImpl) aggCall;
        Map<Integer, RexLiteral> constantsMap = Maps.newHashMap();
        List<RelDataType> argTypes = Lists.newArrayList();
        for (int i = 0; i < aggCall1.operands.size(); i++) {
          RexNode operand = aggCall1.operands.get(i);
          if (registerConstant) {
            // group set is zero, so we add a constant column in project node and give a reference.
            args.add(registerExpression(extraNodes, operand));
          } else {
            // group set not zero and argument is literal, we are capable to express it in constant
            // in the agg node.
            if (operand instanceof RexLiteral) {
              constantsMap.put(i, (RexLiteral) operand);
            } else {
              args.add(registerExpression(extraNodes, operand));
            }
          }
          argTypes.add(operand.getType());
        }
        boolean isDistinct = aggCall1.hasDistinct && aggCall1.distinct;
        aggregateCall =
            ((OdpsRexBuilder) cluster.getRexBuilder()).makeExtendedAggregateCall(aggCall1.aggFunction, isDistinct,
                                                                                 args, -1, groupSet.cardinality(),
                                                                                 newInput.getCluster()
                                                                                         .getTypeFactory(), null,
                                                                                 aggCall1.alias, constantsMap, argTypes,
                                                                                 toRelCollation(aggCall1.orderKeys),
                                                                                 aggCall1.odpsFunction);
        RelDataType type = aggregateCall.getType();
        typeBuilder.add(aggCall1.alias, type);
      } else {
        aggregateCall = ((AggCallImpl2) aggCall).aggregateCall;
        typeBuilder.add(aggregateCall.getName(), aggregateCall.getType());
      }
      aggregateCalls.add(aggregateCall);
    }
    // The aggregate node is pushed without an opId, so it gets no frame and no context
    // registration.
    final RelNode aggregate =
        aggregateFactory.createAggregate(newInput,
            hasGroupingSets,
                                         groupSet, groupSets,
            aggregateCalls);
    push(aggregate);


    return this;
  }

  /**
   * One input reference per field, in field order, typed like the field; the aggregate, window and
   * sort methods start extraNodes from this identity list.
   */
  private List<RexNode> projects(RelDataType inputRowType) {
    final List<RexNode> exprList = new ArrayList<>();
    for (RelDataTypeField field : inputRowType.getFieldList()) {
      final RexBuilder rexBuilder = cluster.getRexBuilder();
      exprList.add(rexBuilder.makeInputRef(field.getType(), field.getIndex()));
    }
    return exprList;
  }

  /**
   * Returns the index of the first equal expression, or appends the node and returns its new
   * index. Example: with [$0, $1], registering $1 returns 1, while registering $0+1 appends it and
   * returns 2.
   */
  private static int registerExpression(List<RexNode> exprList, RexNode node) {
    int i = exprList.indexOf(node);
    if (i < 0) {
      i = exprList.size();
      exprList.add(node);
    }
    return i;
  }

  /**
   * Registers each node in order and returns their positions, appending any that are new.
   */
  private static List<Integer> registerExpressions(List<RexNode> extraNodes,
      Iterable<? extends RexNode> nodes) {
    final List<Integer> builder = new ArrayList<>();
    for (RexNode node : nodes) {
      builder.add(registerExpression(extraNodes, node));
    }
    return builder;
  }


  /**
   * Pops every node on the stack, not just two, so all pending inputs become union branches. They
   * are collected in pop order: after pushing A, B and C the inputs are [C, B, A]. The set op is
   * created with all = true, so duplicates are kept.
   */
  public OdpsRelBuilder union(String opId) {
    final int inputNum = peekCount();
    final List<RelNode> inputs = new ArrayList(inputNum);
    for (int i = 0; i < inputNum; i++) {
      inputs.add(build());
    }
    final RelNode union = setOpFactory.createSetOp(SqlKind.UNION, inputs, true);
    push(union, opId);
    return this;
  }

  /**
   * Decides whether literal operands must become projected columns. It returns false as soon as
   * there is a group key, a non-distinct call, any operand that is a plain column reference, or a
   * prebuilt call. With no group keys and no calls it returns true. Example: count(distinct 1)
   * with no GROUP BY gives true, so the literal 1 is projected.
   */
  private boolean needRegisterConstant(ImmutableBitSet groupSet, Iterable<AggCall> aggCalls) {
    if (groupSet.size() != 0) {
      return false;
    }
    for (AggCall aggCall : aggCalls) {
      if (aggCall instanceof AggCallImpl) {
        AggCallImpl aggCall1 = (AggCallImpl) aggCall;
        if (!aggCall1.hasDistinct || !aggCall1.distinct) {
          return false;
        }
        for (RexNode rexNode : aggCall1.operands) {
          if (rexNode instanceof RexInputRef) {
            return false;
          }
        }
      } else {
        return false;
      }
    }
    return true;
  }

  /**
   * The conditions are ANDed into one predicate, with no skew information.
   */
  public OdpsRelBuilder join(String opId, JoinRelType joinType, RexNode condition0,
      RexNode... conditions) {
    return join(opId, joinType, Lists.asList(condition0, conditions), null);
  }

  public OdpsRelBuilder join(String opId, JoinRelType joinType, OdpsJoinSkewInfos skewInfos, RexNode condition0, RexNode ... conditions){
    return join(opId, joinType, Lists.asList(condition0, conditions), skewInfos);
  }

  /**
   * Pops the right input first, then the left. The frame is the left frame followed by the right
   * frame, matching the order of the join's output columns.
   */
  public OdpsRelBuilder join(String opId, JoinRelType joinType, Iterable<? extends RexNode> conditions, OdpsJoinSkewInfos skewInfos) {
    final RelNode right = build();
    final RelNode left = build();
    final RelNode join = joinFactory.createJoin(left, right,
                                                RexUtil.composeConjunction(cluster.getRexBuilder(), conditions, false), joinType, skewInfos);
    List<Pair<String, RelDataType>> pairs = new ArrayList<>();
    pairs.addAll(rel2Frame.get(left));
    pairs.addAll(rel2Frame.get(right));
    push(join, opId, ImmutableList.copyOf(pairs));
    return this;
  }

  /**
   * Transfer a join to semiJoin to handle sql block of exists or in subquery,
   * such as (select *
   *           from src a
   *          where exists (select * from src b where a.key = b.key and b.value > '9')
   *          ) subq1
   */
  public OdpsRelBuilder semiJoin(String opId, RexNode condition, OdpsSemiJoinType semiJoinType,
      OdpsJoinSkewInfos skewInfos) {
    // The semi join's frame holds only the left input's entries, since only those columns reach
    // its output.
    final RelNode right = build();
    final RelNode left = build();
    final RelNode join = semiJoinFactory.createSemiJoin(left, right, condition, semiJoinType, skewInfos);
    List<Pair<String, RelDataType>> pairs = new ArrayList<>();
    pairs.addAll(rel2Frame.get(left));
    push(join, opId, ImmutableList.copyOf(pairs));
    return this;
  }

  /**
   * Creates a user-defined join of the two inputs on top of the stack.
   */
  public OdpsRelBuilder userDefinedJoin(String opId, RexNode onCondition, String className,
      List<UserDefineJoinInfo.UserResource> userResources, Map<String, String> properties,
      boolean mapJoinHint, Boolean leftDrive, RelDataType rowType, RelDataType rowTypeAlias, boolean schemaFromSelf,
      RelCollation leftCollation, RelCollation rightCollation,
      RelDataType leftParamRowType, RelDataType rightParamRowType,
      List<RexNode> leftParamRexNode, List<RexNode> rightParamRexNode,
      RelDataType leftRowType, RelDataType rightRowType,
      List<RexNode> leftRexNode, List<RexNode> rightRexNode
  ) {

    // Pops right then left. When mapJoinHint is set, leftDrive must be non-null and its value is
    // passed on; otherwise both the map-join flag and the left-drive flag are passed as false.
    final RelNode right = build();
    final RelNode left = build();
    RelNode udj;
    if (mapJoinHint == true) {
      assert(leftDrive != null);
      udj = userDefinedJoinFactory.createUserDefinedJoin(left, right, onCondition,
          UserDefineJoinInfo.create(
              className, userResources, properties,
              mapJoinHint, leftDrive.booleanValue(), schemaFromSelf,
              leftCollation, rightCollation,
              leftParamRowType, rightParamRowType,
              leftParamRexNode, rightParamRexNode,
              leftRowType, rightRowType,
              leftRexNode, rightRexNode),
          rowType);
    } else {
      udj = userDefinedJoinFactory.createUserDefinedJoin(left, right, onCondition,
          UserDefineJoinInfo.create(
          className, userResources, properties,
          false, false, schemaFromSelf,
          leftCollation, rightCollation,
          leftParamRowType, rightParamRowType,
          leftParamRexNode, rightParamRexNode,
          leftRowType, rightRowType,
          leftRexNode, rightRexNode),
      rowType);
    }

    List<Pair<String, RelDataType>> pairs = new ArrayList<>();
    // If the output schema comes from the inputs, the frame is left plus right. If it comes from
    // the join itself, the frame is one entry of rowTypeAlias under opId, so columns resolve only
    // through this op id.
    if (schemaFromSelf == false) {
      pairs.addAll(rel2Frame.get(left));
      pairs.addAll(rel2Frame.get(right));
    } else {
      pairs.add(Pair.of(opId, rowTypeAlias));
    }
    push(udj, opId, ImmutableList.copyOf(pairs));
    return this;
  }

  /**
   * add mapjoin node
   */
  public OdpsRelBuilder mapJoin(String opId, JoinRelType joinType, Iterable<? extends RexNode> conditions, int hints) {
    // The map join gets the ANDed conditions, an empty set of variables and the hint value. For
    // SEMI and ANTI joins the frame keeps only the left entries, since the right columns are not
    // in the output.
    final RelNode right = build();
    final RelNode left = build();
    final RelNode join = mapJoinFactory.createMapJoin(left, right,
                                                      RexUtil.composeConjunction(cluster.getRexBuilder(), conditions, false), joinType, ImmutableSet.of(), hints);
    List<Pair<String, RelDataType>> pairs = new ArrayList<>();
    pairs.addAll(rel2Frame.get(left));
    if(joinType != JoinRelType.SEMI && joinType != JoinRelType.ANTI) {
      pairs.addAll(rel2Frame.get(right));
    }
    push(join, opId, ImmutableList.copyOf(pairs));
    return this;
  }

  /**
   * Pops right then left and forwards the dynamic filter id, producer and consumers to the factory
   * unchanged; the frame is left then right.
   */
  public OdpsRelBuilder dynamicFilterJoin(String opId, JoinRelType joinType, RexNode condition, long dynamicFilterId, Integer producer, Integer[] consumers) {
    final RelNode right = build();
    final RelNode left = build();

    final RelNode join = dynamicFilterJoinFactory.createDynamicfilterJoin(left, right,
                                                      condition, joinType, dynamicFilterId, producer, consumers);
    List<Pair<String, RelDataType>> pairs = new ArrayList<>();
    pairs.addAll(rel2Frame.get(left));
    pairs.addAll(rel2Frame.get(right));
    push(join, opId, ImmutableList.copyOf(pairs));
    return this;
  }

  /** Creates a {@link org.apache.calcite.rel.core.Values}.
   *
   * <p>The {@code values} array must have the same number of entries as
   * {@code fieldNames}, or an integral multiple if you wish to create multiple
   * rows.
   *
   * <p>If there are zero rows, or if all values of a any column are
   * null, this method cannot deduce the type of columns. For these cases,
   * call {@link #values(Iterable, RelDataType)}.
   *
   * @param fieldNames Field names
   * @param values Values
   */
  public OdpsRelBuilder values(String opId, String[] fieldNames, Object... values) {
    // The value count must be a non-zero multiple of the field count. For example, 2 field names
    // with 5 values fail the modulo test, and 0 values fail the lower bound.
    if (fieldNames == null
        || fieldNames.length == 0
        || values.length % fieldNames.length != 0
        || values.length < fieldNames.length) {
      throw new IllegalArgumentException(
          "Value count must be a positive multiple of field count");
    }
    // Values are row-major: with 2 fields, values [1, "x", 2, "y"] form rows (1, "x") and (2,
    // "y"), so rowCount is 2.
    final int rowCount = values.length / fieldNames.length;
    // A column whose values are all null has no type to infer and is rejected here rather than
    // typed as NULL.
    for (Ord<String> fieldName : Ord.zip(fieldNames)) {
      if (allNull(values, fieldName.i, fieldNames.length)) {
        throw new IllegalArgumentException("All values of field '" + fieldName.e
                                           + "' are null; cannot deduce type");
      }
    }
    final ImmutableList<ImmutableList<RexLiteral>> tupleList =
        tupleList(fieldNames.length, values);
    final RelDataTypeFactory.FieldInfoBuilder rowTypeBuilder = cluster.getTypeFactory().builder();
    for (final Ord<String> fieldName : Ord.zip(fieldNames)) {
      // A null field name becomes "expr$" plus the column position, for example expr$1 for the
      // second column.
      final String name = fieldName.e != null ? fieldName.e : "expr$" + fieldName.i;
      // A column's type is the least restrictive type across all rows' literals for it. The
      // AbstractList view reads those literal types from tupleList on demand without copying them.
      final RelDataType type = cluster.getTypeFactory().leastRestrictive(
          new AbstractList<RelDataType>() {
            public RelDataType get(int index) {
              return tupleList.get(index).get(fieldName.i).getType();
            }

            public int size() {
              return rowCount;
            }
          });
      rowTypeBuilder.add(name, type);
    }
    final RelDataType rowType = rowTypeBuilder.build();
    return values(opId, tupleList, rowType);
  }

  /**
   * Splits the flat array into rows of columnCount literals. Values after the last full row are
   * not added.
   */
  private ImmutableList<ImmutableList<RexLiteral>> tupleList(int columnCount,
      Object[] values) {
    final ImmutableList.Builder<ImmutableList<RexLiteral>> listBuilder =
        ImmutableList.builder();
    final List<RexLiteral> valueList = new ArrayList<>();
    for (int i = 0; i < values.length; i++) {
      Object value = values[i];
      // literal(Object) returns a RexLiteral for every type it accepts, constantNull included, so
      // the cast holds; unsupported value classes throw inside literal.
      valueList.add((RexLiteral) literal(value));
      if ((i + 1) % columnCount == 0) {
        listBuilder.add(ImmutableList.copyOf(valueList));
        valueList.clear();
      }
    }
    return listBuilder.build();
  }

  /**
   * Strides through one column of the row-major array: for column 1 of 3 columns it checks indexes
   * 1, 4, 7 and so on.
   */
  private boolean allNull(Object[] values, int column, int columnCount) {
    for (int i = column; i < values.length; i += columnCount) {
      if (values[i] != null) {
        return false;
      }
    }
    return true;
  }

  /** Creates a Values of the given row type from a flat array of column values. */
  public OdpsRelBuilder values(String opId, RelDataType rowType, Object... columnValues) {
    // Literal types come from each value's Java class via literal(Object), not from rowType; the
    // row type is only handed to the Values factory.
    final ImmutableList<ImmutableList<RexLiteral>> tupleList =
        tupleList(rowType.getFieldCount(), columnValues);
    final RelNode values =
        valuesFactory.createValues(cluster, rowType, ImmutableList.copyOf(tupleList));
    push(values, opId);
    return this;
  }

  @Override
  public OdpsRelBuilder empty() {
    final RelNode input = build();
    return values(odpsRelCtx.getOpId(input), ImmutableList.<ImmutableList<RexLiteral>>of(), input.getRowType());
  }

  /**
   * Like empty(), but under the given opId and with the input's own frame, so alias lookups that
   * worked on the input still work; filter uses it when its predicates are always false.
   */
  private OdpsRelBuilder empty(String opId) {
    final RelNode input = build();
    return values(opId, ImmutableList.<ImmutableList<RexLiteral>>of(), input.getRowType(), input);
  }

  public OdpsRelBuilder values(String opId, Iterable<ImmutableList<RexLiteral>> tupleList,
      RelDataType rowType) {
    final RelNode values = valuesFactory.createValues(cluster, rowType, ImmutableList.copyOf(tupleList));
    push(values, opId);
    return this;
  }

  private OdpsRelBuilder values(String opId, Iterable<ImmutableList<RexLiteral>> tupleList,
      RelDataType rowType, RelNode input) {
    final RelNode values = valuesFactory.createValues(cluster, rowType, ImmutableList.copyOf(tupleList));
    push(values, opId, rel2Frame.get(input));
    return this;
  }

  /**
   * Copies each row to an ImmutableList. When no row needed copying (each was already an
   * ImmutableList, which copyOf returns unchanged), the given iterable is returned as it is
   * instead of the rebuilt list.
   */
  private static <E> ImmutableList<ImmutableList<E>> copy(
      Iterable<? extends List<E>> tupleList) {
    final ImmutableList.Builder<ImmutableList<E>> builder =
        ImmutableList.builder();
    int changeCount = 0;
    for (List<E> literals : tupleList) {
      final ImmutableList<E> literals2 = ImmutableList.copyOf(literals);
      builder.add(literals2);
      if (literals != literals2) {
        ++changeCount;
      }
    }
    if (changeCount == 0) {
      // don't bother to make a defensive copy if there was no change
      @SuppressWarnings("unchecked") final ImmutableList<ImmutableList<E>> list =
          (ImmutableList) tupleList;
      return list;
    }
    return builder.build();
  }

  @Override
  public OdpsRelBuilder values(RelDataType rowType) {
    return values(ImmutableList.<ImmutableList<RexLiteral>>of(), rowType);
  }

  @Override
  public OdpsRelBuilder values(Iterable<? extends List<RexLiteral>> tupleList, RelDataType rowType) {
    final RelNode values = valuesFactory.createValues(cluster, rowType, copy(tupleList));
    push(values);
    return this;
  }

  /**
   * Turns each collation into marker expressions: desc for descending or strictly descending, then
   * nulls first or last when set. sort(opId, orders, isPartial) decodes them back through
   * collation().
   */
  public OdpsRelBuilder sort(String opId, boolean isPartial, OdpsRelFieldCollation... fields) {
    final ImmutableList.Builder<RexNode> builder = ImmutableList.builder();
    for (RelFieldCollation field : fields) {
      RexNode fieldNode = field(field.getFieldIndex());
      RexNode withDirection;
      if (field.getDirection() == RelFieldCollation.Direction.DESCENDING ||
              field.getDirection() == RelFieldCollation.Direction.STRICTLY_DESCENDING) {
        withDirection = desc(fieldNode);
      } else {
        withDirection = fieldNode;
      }
      RexNode withNullDirection;
      if (field.nullDirection == RelFieldCollation.NullDirection.FIRST) {
        withNullDirection = nullsFirst(withDirection);
      } else if (field.nullDirection == RelFieldCollation.NullDirection.LAST) {
        withNullDirection = nullsLast(withDirection);
      } else {
        withNullDirection = withDirection;
      }
      builder.add(withNullDirection);
    }
    List<RexNode> orders = builder.build();
    return sort(opId, orders, isPartial);
  }

  /**
   * A negative number means descending on field -n-1, so -1 is field 0 descending and -3 is field
   * 2 descending. The partial case goes through the RexNode sort.
   */
  public OdpsRelBuilder sort(String opId, boolean isPartial, int... fields) {
    final ImmutableList.Builder<RexNode> builder = ImmutableList.builder();
    for (int field : fields) {
      builder.add(field < 0 ? desc(field(-field - 1)) : field(field));
    }
    List<RexNode> orders = builder.build();
    if (isPartial) {
      return sort(opId, orders, isPartial);
    } else {
      // newFields keeps the encoded numbers, negatives included, and is used as the range
      // distribution keys.
      List<Integer> newFields = new ArrayList<>();
      for (Integer field : fields) {
        newFields.add(field);
      }
      List<OdpsRelFieldCollation> fieldCollations = new ArrayList<>();
      for (Integer field : fields) {
        if (field < 0) {
          fieldCollations.add(new OdpsRelFieldCollation(-field - 1, RelFieldCollation.Direction.DESCENDING));
        } else {
          fieldCollations.add(new OdpsRelFieldCollation(field));
        }
      }
      OdpsRelContext ctx = OdpsRelContext.getInstance(cluster);
      OptimizerConfig env = ctx.getConfig();
      RelCollation collation = OdpsRelCollations.of(fieldCollations);
      // With odps.optimizer.distribute.ordering.enable set, a full sort becomes a
      // range-distributed sort exchange over the sort fields; otherwise all rows go to a singleton
      // sort exchange. The flag defaults to false.
      if (env.getBool("odps.optimizer.distribute.ordering.enable", false)) {
        return sortExchange(opId, OdpsRelDistributions.range(newFields),
                            collation);
      } else {
        return sortExchange(opId, OdpsRelDistributions.SINGLETON,
            collation);
      }
    }
  }

  /**
   * Pops the input and pushes the sort exchange with the input's frame.
   */
  public OdpsRelBuilder sortExchange(String opId, RelDistribution distribution, RelCollation collation) {
    final RelNode input = build();
    final RelNode sortExchange = sortExchangeFactory.createSortExchange(input, distribution, collation);
    push(sortExchange, opId, rel2Frame.get(input));
    return this;
  }

  public OdpsRelBuilder sort(String opId, RexNode... nodes) {
    return sort(opId, ImmutableList.copyOf(nodes), false);
  }

  public OdpsRelBuilder sort(String opId, Iterable<? extends RexNode> nodes) {
    return sort(opId, nodes, false);
  }

  public OdpsRelBuilder limit(String opId, int fetch, int offset) {
    return limit(opId, fetch, offset, false);
  }

  public OdpsRelBuilder limit(String opId, long fetch, long offset, boolean partial) {
    RelNode top = peek();
    // An offset of zero or less means no offset node, and a negative fetch means no fetch node;
    // limit(opId, 10, 0) gives fetch 10 with no offset.
    RexNode offsetNode = offset <= 0 ? null : literal(offset);
    RexNode fetchNode = fetch < 0 ? null : literal(fetch);
    // A partial limit may run with ANY distribution, while a full limit uses SINGLETON so that one
    // instance sees all rows.
    RelDistribution distribution = partial
            ? OdpsRelDistributions.ANY
            : OdpsRelDistributions.SINGLETON;
    RelCollation collation = OdpsRelCollations.EMPTY;
    // An exchange on top is replaced by a sort over the exchange's input, so the limit and any
    // ordering fold into one node that uses the given opId and the frame of the exchange's input.
    if (top instanceof Exchange) {
      // Replace the exchange by a sort on its input.
      build();
      // The ordering is kept only when the exchange is a sort exchange whose distribution is
      // singleton or range; any other exchange gives an unordered limit.
      if (top instanceof SortExchange
              && (((SortExchange) top).getDistribution().getType() == RelDistribution.Type.SINGLETON
              || ((SortExchange) top).getDistribution().getType() == RelDistribution.Type.RANGE_DISTRIBUTED)) {
        // Keep the ordering of a singleton or range sort exchange.
        collation = ((SortExchange) top).getCollation();
      }
      RelNode sort =
          sortFactory.createSort(top.getInput(0), collation, distribution,
                                 offsetNode, fetchNode);
      push(sort, opId, rel2Frame.get(top.getInput(0)));
      return this;
    } else if (top instanceof Project) {
      // A project over a sort exchange: put the limit into a sort below the project
      // and rebuild the project on top of it.
      final Project project = (Project) top;
      // A project over a sort exchange is handled by limiting below the project. The given opId is
      // not used here; the sort reuses the sort exchange's op id and frame, and the project is
      // rebuilt with its own op id.
      if ( project.getInput() instanceof SortExchange ) {
        SortExchange sort2 = (SortExchange) project.getInput();
        // Pops the project; the sort exchange beneath it was never on the stack as a separate
        // entry.
        build();
        // Pushes the sort exchange's input only so that the build() inside the next statement pops
        // it straight back as the sort's input.
        push(sort2.getInput());
        RelNode sort = sortFactory.createSort(
                build(), sort2.getCollation(), distribution, offsetNode, fetchNode);
        push(sort, odpsRelCtx.getOpId(sort2), rel2Frame.get(sort2));
        // A project whose first frame entry carries its own op id is rebuilt as it was, forced and
        // keeping trait columns. Otherwise it is rebuilt unforced with the sort exchange's frame,
        // so an identity project is dropped.
        if (rel2Frame.get(top).size() > 0
                && rel2Frame.get(top).get(0).left.equals(odpsRelCtx.getOpId(top))) {
          project(odpsRelCtx.getOpId(top), project.getProjects(), project.getRowType().getFieldNames(), rel2Frame.get(top),
                  true, true);
        } else { // don't have an empty select project.
          project(odpsRelCtx.getOpId(top), project.getProjects(), project.getRowType().getFieldNames(), rel2Frame.get(sort2),
                  false, false);
        }
        return this;
      }
    }
    // Default case: a sort with no collation, only offset and fetch, over whatever is on top,
    // keeping that node's frame.
    final RelNode input = build();
    RelNode sort = sortFactory.createSort(input, OdpsRelCollations.EMPTY, distribution, offsetNode, fetchNode);
    push(sort, opId, rel2Frame.get(input));
    return this;
  }

  /**
   * Each sort key is decoded by collation(). Keys that are expressions, not column references, are
   * appended to extraNodes and exposed through a temporary project, which is removed again at the
   * end unless a partial sort returns early.
   */
  public OdpsRelBuilder sort(String opId, Iterable<? extends RexNode> nodes, boolean isPartial) {
    List<OdpsRelFieldCollation> fieldCollations = new ArrayList<>();
    final RelDataType inputRowType = peek().getRowType();
    final List<RexNode> extraNodes = projects(inputRowType);
    final List<RexNode> originalExtraNodes = ImmutableList.copyOf(extraNodes);
    for (RexNode node : nodes) {
      fieldCollations.add(collation(node, RelFieldCollation.Direction.ASCENDING, null, extraNodes));
    }
    RelCollation collation = OdpsRelCollations.of(fieldCollations);
    // Only the collation() default case appends to extraNodes, so any growth means some key was an
    // expression that needs a column.
    final boolean addedFields = extraNodes.size() > originalExtraNodes.size();
    if (addedFields) {
      project(extraNodes);
    }
    RelNode top = peek();
    assert (!fieldCollations.isEmpty());
    // A partial sort merges with an exchange beneath it when there is one, producing a single sort
    // exchange with that exchange's distribution.
    if (isPartial) {
      if (top instanceof LogicalExchange) {
        LogicalExchange exchange = (LogicalExchange) top;
        build();
        RelNode sort =
            sortExchangeFactory.createSortExchange(
                exchange.getInput(), exchange.getDistribution(),
                OdpsRelCollations.of(fieldCollations));
        // The merged node takes the frame of the exchange it replaces.
        push(sort, opId, rel2Frame.get(top));
        return this;
      } else if (top instanceof Project) {
        // For a project over a logical exchange, each sort index is mapped through the project to
        // the exchange's column; a sort key that is not a plain column reference in the project
        // cannot be mapped and throws.
        RelNode exchangeInput = ((Project) top).getInput();
        if (exchangeInput instanceof LogicalExchange) {
          build();
          List<OdpsRelFieldCollation> newFieldCollations = new ArrayList<>();
          for (OdpsRelFieldCollation fieldCollation : fieldCollations) {
            RexNode rexNode = ((Project) top).getProjects().get(fieldCollation.getFieldIndex());
            if (rexNode instanceof RexInputRef) {
              newFieldCollations.add(new OdpsRelFieldCollation(((RexInputRef) rexNode).getIndex(), fieldCollation
                  .getDirection(), fieldCollation.nullDirection));
            } else {
              throw new RuntimeException("Midlot converter exception in Converting Sort and Distribute.");
            }
          }
          // The sort exchange is built over the exchange's input, so both the project and the
          // logical exchange are replaced by it, and it takes the exchange's frame.
          RelNode sortExchange = sortExchangeFactory.createSortExchange(((LogicalExchange) exchangeInput).getInput(),
              ((LogicalExchange) exchangeInput).getDistribution(), OdpsRelCollations.of(newFieldCollations));
          push(sortExchange, opId, rel2Frame.get(exchangeInput));
          return this;
        }
      }
      // Otherwise a partial sort is a Sort with ANY distribution and no offset or fetch.
      final RelNode input = build();
      RelNode sort = sortFactory.createSort(input, collation, OdpsRelDistributions.ANY, null, null);
      push(sort, opId, rel2Frame.get(input));
    } else {
      OptimizerConfig env = odpsRelCtx.getConfig();
      if (env.getBool("odps.optimizer.distribute.ordering.enable", false)) {
        // Range keys use the same encoding as sort(opId, isPartial, int...): descending field i
        // becomes -i-1, so descending field 2 is -3.
        List<Integer> newFields = new ArrayList<>();
        for (RelFieldCollation field : fieldCollations) {
          int fieldIndex = field.getFieldIndex();
          if (field.getDirection() == RelFieldCollation.Direction.DESCENDING
              || field.getDirection() == RelFieldCollation.Direction.STRICTLY_DESCENDING) {
            newFields.add(-fieldIndex - 1);
          } else {
            newFields.add(fieldIndex);
          }
        }
        sortExchange(opId, OdpsRelDistributions.range(newFields),
                     collation);
      } else {
        sortExchange(opId, OdpsRelDistributions.SINGLETON,
            collation);
      }
    }
    // Projects back to the original columns so that temporary sort-key columns do not reach the
    // output.
    if (addedFields) {
      project(originalExtraNodes);
    }
    return this;
  }

  /**
   * Unwraps marker calls recursively: desc(nullsLast($2)) gives field 2, DESCENDING, nulls LAST. A
   * plain reference yields its index. Any other expression is appended to extraNodes and gets its
   * new index, so the caller must project extraNodes for the index to exist. extraNodes must
   * accept additions in that case.
   */
  private static OdpsRelFieldCollation collation(RexNode node,
                                             RelFieldCollation.Direction direction,
                                             RelFieldCollation.NullDirection nullDirection, List<RexNode> extraNodes) {
    switch (node.getKind()) {
      case INPUT_REF:
        return new OdpsRelFieldCollation(((RexInputRef) node).getIndex(), direction,
                nullDirection);
      case DESCENDING:
        return collation(((RexCall) node).getOperands().get(0),
            RelFieldCollation.Direction.DESCENDING, nullDirection, extraNodes);
      case NULLS_FIRST:
        return collation(((RexCall) node).getOperands().get(0), direction,
            RelFieldCollation.NullDirection.FIRST, extraNodes);
      case NULLS_LAST:
        return collation(((RexCall) node).getOperands().get(0), direction,
            RelFieldCollation.NullDirection.LAST, extraNodes);
      default:
        final int fieldIndex = extraNodes.size();
        extraNodes.add(node);
        return new OdpsRelFieldCollation(fieldIndex, direction, nullDirection);
    }
  }

  /**
   * Pops the input and pushes the exchange with the input's frame.
   */
  public OdpsRelBuilder exchange(String opId, RelDistribution distribution) {
    final RelNode input = build();
    final RelNode exchange = exchangeFactory.createExchange(input, distribution);
    push(exchange, opId, rel2Frame.get(input));
    return this;
  }

  public OdpsRelBuilder insert(String opId, String table, Map<String, RexLiteral> part, Map<String, Object> dynamicPart,
                               ImmutableList<TableSink.StatisticEntry> stats, boolean isOverwrite, List<RexNode> projects, List<RexNode> zorderCols) {
    final RelNode input = build();
    final OdpsCatalogReader reader = (OdpsCatalogReader) relOptSchema;
    // Uses the same two-part name lookup as scan, the table name followed by opId.
    RelOptTable relOptTable = reader.getTableForMember(ImmutableList.of(table, opId));
    RelOptPartition partition = null;
    // A partition descriptor is built only when static or dynamic partition values are given, and
    // it requires the table to be an OdpsRelOptTable.
    if(part != null || dynamicPart != null) {
      assert(relOptTable instanceof OdpsRelOptTable);
      OdpsTable odpsTable = ((OdpsRelOptTable)relOptTable).getTable();
      OdpsPartition odpsPartition = OdpsPartition.create(odpsTable.getProperties(),
              null, null);
      partition = OdpsRelOptPartition.create(odpsPartition, part, dynamicPart, null, null,
              ((OdpsRelOptTable) relOptTable).getCanonizer());
    }
    final RelNode insert = insertFactory.createTableSink(input, relOptTable, partition, stats, isOverwrite, projects, zorderCols);
    push(insert, opId);
    return this;
  }

  public OdpsRelBuilder insert(String opId, String table, RelOptPartition odpsRelOptPartition,
                               ImmutableList<TableSink.StatisticEntry> stats, boolean isOverwrite, List<RexNode> projects, List<RexNode> zorderCols, TransactionDesc inputTransDesc) {
    final RelNode input = build();
    final OdpsCatalogReader reader = (OdpsCatalogReader) relOptSchema;
    RelOptTable relOptTable = reader.getTableForMember(ImmutableList.of(table, opId));
    // Delete and update writes go to the table's transaction stream instead of the table itself;
    // other writes, or a null descriptor, use the table as looked up.
    if (inputTransDesc != null && (inputTransDesc.isDelete() || inputTransDesc.isUpdate())) {
      // deletes and updates write to the table's transaction stream
      assert(relOptTable instanceof OdpsRelOptTable);
      relOptTable =
          ((OdpsRelOptTable) relOptTable)
              .asTranscationStream(inputTransDesc);
    }
    final RelNode insert = insertFactory.createTableSink(input, relOptTable, odpsRelOptPartition ,stats, isOverwrite, projects, zorderCols);
    push(insert, opId);
    return this;
  }

  public WindowGroupImpl windowGroup(GroupKey groupKey, AggCall call,
      ImmutableList<RexNode> orderKeys, WindowBoundType type, RexWindowBound lowerBound, RexWindowBound upperBound,
          WindowExclusionType exclusion) {
    return new WindowGroupImpl(groupKey, call, orderKeys, type, lowerBound, upperBound, exclusion);
  }

  /**
   * Marker type for window specifications; window() accepts only WindowGroupImpl instances and
   * casts each to it.
   */
  public interface WindowGroup {

  }

  /**
   * One window specification holding a partition key, a single aggregate call, order keys, frame
   * type, bounds and exclusion. The constructor casts, so the key and call must come from this
   * builder's groupKey and aggregateCall methods.
   */
  public static class WindowGroupImpl implements WindowGroup {
    private final GroupKeyImpl groupKey;
    private final AggCallImpl call;
    private final ImmutableList<RexNode> orderKeys;
    private final RexWindowBound lower;
    private final RexWindowBound upper;
    private final WindowBoundType type;
    private final WindowExclusionType exclusion;

    public WindowGroupImpl(GroupKey groupKey, AggCall call, ImmutableList<RexNode> orderKeys, WindowBoundType type,
        RexWindowBound lower, RexWindowBound upper, WindowExclusionType exclusion) {
      this.groupKey = (GroupKeyImpl)groupKey;
      this.call = (AggCallImpl)call;
      this.orderKeys = orderKeys;
      this.type = type;
      this.lower = lower;
      this.upper = upper;
      this.exclusion = exclusion;
    }
  }

  /**
   * Builds one window group per specification, each with one call. Partition-key expressions that
   * are not plain columns get columns from a transparent project under the window node. The output
   * row is the input row followed by one field per call.
   */
  public OdpsRelBuilder window(String opId, List<WindowGroup> groups) {
    final RelDataType inputRowType = peek().getRowType();
    final List<RexNode> extraNodes = projects(inputRowType);

    for (WindowGroup group : groups) {
      WindowGroupImpl group1 = (WindowGroupImpl) group;
      // get indices of input fields corresponding groupby fields
      for (RexNode node : group1.groupKey.nodes) {
        registerExpression(extraNodes, node);
      }
    }

    // A transparent project is added only when some partition key is an expression; it keeps the
    // input's frame and adds an entry for the new columns.
    if (extraNodes.size() > inputRowType.getFieldCount()) {
      // If some partition keys are exprs, we need to append a extra project node.
      transparentProject(extraNodes);
    }

    ImmutableList.Builder<RelDataTypeField> callFields = ImmutableList.builder();
    ImmutableList.Builder<Window.Group> windowGroups = ImmutableList.builder();

    for (WindowGroup group : groups) {
      final List<Integer> args = new ArrayList<>();
      WindowGroupImpl group1 = (WindowGroupImpl) group;
      AggCallImpl call = group1.call;
      Map<Integer, RexLiteral> constantsMap = Maps.newHashMap();
      List<RelDataType> argsTypes = Lists.newArrayList();
      // As in aggregate, literal operands go into constantsMap by operand position and all others
      // are referenced by their extraNodes index; argsTypes lists every operand's type.
      for (int i = 0; i < call.operands.size(); i++) {
        RexNode operand = call.operands.get(i);
        if (operand instanceof RexLiteral) {
          constantsMap.put(i, (RexLiteral) operand );
        } else {
          args.add(registerExpression(extraNodes, operand));
        }
        argsTypes.add(operand.getType());
      }
      // get indices of input fields corresponding groupby fields
      ImmutableBitSet.Builder builder = ImmutableBitSet.builder();
      // Registering again returns the positions found in the first pass, so the bit set names the
      // partition columns of the projected input.
      for (RexNode node : group1.groupKey.nodes) {
        builder.set(registerExpression(extraNodes, node));
      }
      final ImmutableBitSet groupSet = builder.build();
      // The extended aggregate call is made here only to get the call's result type, which is used
      // for the window call and its output field.
      ExtendedAggregateCall aggCall = ((OdpsRexBuilder) cluster.getRexBuilder())
          .makeExtendedAggregateCall(call.aggFunction, call.distinct, args, -1, groupSet.cardinality(),
                                     cluster.getTypeFactory(),
                                     null, call.alias, constantsMap, argsTypes,
                                     toRelCollation(call.orderKeys), call.odpsFunction);
      // The window call keeps the original operand expressions together with both distinct flags.
      Window.RexWinAggCall winAggCall = new OdpsRexWinAggCall(call.aggFunction, aggCall.getType(),
                                                              call.operands, call.hasDistinct, call.distinct, call.alias);
      // get data type corresponding to i-th field
      callFields.add(new RelDataTypeFieldImpl(call.alias, (-1), aggCall.getType()));

      // The order keys go through the same marker decoding as sorts, with the group's direction,
      // null ordering, bounds and exclusion passed to the window group.
      windowGroups.add(new OdpsWindowGroup(groupSet, group1.type, group1.lower,
                                        group1.upper, toRelCollation(group1.orderKeys, extraNodes), group1.exclusion,
                                        ImmutableList.of(winAggCall)));
    }

    // Pops either the transparent project or the original input, whichever is now on top.
    RelNode input = build();

    // build type for window node
    RelDataType type =
        getTypeFactory().builder().addAll(input.getRowType().getFieldList()).addAll(callFields.build()).build();
    // The window node is created with Convention.NONE traits and the row type built above, the
    // input fields followed by one field per call.
    RelNode window =
        windowFactory.createWindow(input.getCluster().traitSetOf(Convention.NONE), input, type, windowGroups.build());
    // The frame is the input's frame plus one entry under opId holding only the call fields, so
    // call results resolve through the window's op id.
    List<Pair<String,RelDataType>> frame = ImmutableList.<Pair<String,RelDataType>>builder()
        .addAll(rel2Frame.get(input))
        .add(Pair.of(opId, getTypeFactory().builder().addAll(callFields.build()).build()))
        .build();
    push(window, opId, frame);
    return this;
  }

  /**
   * Uses the same negative encoding as sort: -1 means field 0 descending. A null nullFirst leaves
   * the null ordering unspecified.
   */
  public RexNode orderBy(int field, Boolean nullFirst) {
    RexNode node = field < 0 ? desc(field(-field - 1)) : field(field);
    if (nullFirst == null) {
      return node;
    } else {
      return nullFirst ? nullsFirst(node) : nullsLast(node);
    }
  }

  /**
   * Passes the immutable empty list, so order keys given to an aggregate call must be column
   * references, possibly wrapped in desc or nulls markers; any other key would be appended to that
   * list and the add throws.
   */
  private RelCollation toRelCollation(List<RexNode> orderKeys) {
    return toRelCollation(orderKeys, Collections.<RexNode>emptyList());
  }

  private RelCollation toRelCollation(List<RexNode> orderKeys, List<RexNode> extraNodes) {
    List<OdpsRelFieldCollation> fieldCollations = new ArrayList<>();
    for (RexNode node : orderKeys) {
      fieldCollations.add(collation(node, RelFieldCollation.Direction.ASCENDING, null, extraNodes));
    }
    return OdpsRelCollations.of(fieldCollations);
  }

  /**
   * Table-function apply: pops the input, and the output row is the input's fields followed by
   * every field of each call's struct type. All calls are wrapped into one synthetic operator, and
   * outer is passed through to the scan.
   */
  public OdpsRelBuilder apply(String opId, boolean outer, Iterable<RexNode> calls) {
    RelNode input = build();
    List<RelDataTypeField> extraFields = ImmutableList.copyOf(input.getRowType().getFieldList());
    List<RelDataTypeField> callFields = Lists.newArrayList();
    for (RexNode call : calls) {
      callFields.addAll(call.getType().getFieldList());
    }
    RelDataType type = getTypeFactory().builder()
        .addAll(extraFields)
        .addAll(callFields)
        .build();
    SqlOperator wrapFunction = OdpsSqlFunction.createWrapApplySqlFunction(calls);
    RexNode call = cluster.getRexBuilder().makeCall(type, wrapFunction, ImmutableList.<RexNode>of());
    Set<RelColumnMapping> columnMappings = new HashSet<>();
    // Maps output column i to column i of input 0, marked as not derived, for each input field;
    // the call columns have no mapping.
    for (int i = 0; i < extraFields.size(); i++) {
      columnMappings.add(new RelColumnMapping(i, 0, i,  false));
    }
    RelNode apply = tableFunctionScanFactory.createTableFunctionScan(
        cluster, ImmutableList.of(input), outer, call, null, type, columnMappings);
    ImmutableList.Builder<Pair<String, RelDataType>> frame = ImmutableList.builder();
    // The frame is the input's frame plus one entry under opId holding only the call fields.
    frame.addAll(rel2Frame.get(input));
    frame.add(Pair.of(opId, getTypeFactory().builder().addAll(callFields).build()));
    push(apply, opId, frame.build());
    return this;
  }


  /**
   * Group key made by this builder: nodes are the grouping expressions, and nodeLists holds the
   * grouping sets or null when there are none.
   */
  private static class GroupKeyImpl implements GroupKey {
    private final ImmutableList<RexNode> nodes;
    final ImmutableList<ImmutableList<RexNode>> nodeLists;

    GroupKeyImpl(ImmutableList<RexNode> nodes) {
      this(nodes, null);
    }

    GroupKeyImpl(ImmutableList<RexNode> nodes,
        ImmutableList<ImmutableList<RexNode>> nodeLists) {
      this.nodes = nodes;
      this.nodeLists = nodeLists;
    }

    /**
     * Returns null, so a key renamed through alias cannot be passed to the aggregate methods.
     */
    @Override
    public GroupKey alias(String alias) {
      // Aliases are not supported.
      return null;
    }
  }

  /**
   * Immutable aggregate call description. Each modifier returns this when the value is unchanged
   * and a new copy otherwise. Both hasDistinct and distinct must be true for the aggregate methods
   * to build a distinct call.
   */
  private static class AggCallImpl implements AggCall {
    private final SqlAggFunction aggFunction;
    private final boolean distinct;
    private final boolean hasDistinct;
    private final boolean approximate;
    private final boolean ignoreNulls;
    private final RexNode filter;
    private final String alias;
    private final ImmutableList<RexNode> operands;
    private final ImmutableList<RexNode> orderKeys;
    private final com.aliyun.odps.compiler.function.Function odpsFunction;

    public AggCallImpl(SqlAggFunction aggFunction, boolean hasDistinct, boolean distinct,
                      boolean ignoreNulls, RexNode filter, String alias, ImmutableList<RexNode> operands,
                      ImmutableList<RexNode> orderKeys, com.aliyun.odps.compiler.function.Function odpsFunction) {
      // The public constructor takes hasDistinct before distinct, and the private one distinct
      // before hasDistinct, so the arguments are swapped on delegation; approximate starts false.
      this(aggFunction, distinct, hasDistinct, false, ignoreNulls, filter, alias, operands, orderKeys, odpsFunction);
    }

    private AggCallImpl(SqlAggFunction aggFunction, boolean distinct, boolean hasDistinct,
                         boolean approximate,
                         boolean ignoreNulls, RexNode filter, String alias, ImmutableList<RexNode> operands,
                         ImmutableList<RexNode> orderKeys, com.aliyun.odps.compiler.function.Function odpsFunction) {
      this.aggFunction = aggFunction;
      this.hasDistinct = hasDistinct;
      this.distinct = distinct;
      this.alias = alias;
      this.operands = operands;
      this.approximate = approximate;
      this.filter = filter;
      this.ignoreNulls = ignoreNulls;
      this.orderKeys = orderKeys;
      this.odpsFunction = odpsFunction;
    }

    @Override
    public AggCall sort(Iterable<RexNode> orderKeys) {
      ImmutableList<RexNode> orderKeyList = ImmutableList.copyOf(orderKeys);
      // Order keys are compared as lists, so the same keys in the same order keep this instance.
      return orderKeyList.equals(this.orderKeys) ? this
          : new AggCallImpl(aggFunction, distinct, hasDistinct, approximate,
              ignoreNulls, filter, alias, operands, orderKeyList, odpsFunction);
    }

    @Override
    public AggCall sort(RexNode... orderKeys) {
      return sort(ImmutableList.copyOf(orderKeys));
    }

    @Override
    public AggCall approximate(boolean approximate) {
      return approximate == this.approximate ? this
          : new AggCallImpl(aggFunction, distinct, hasDistinct, approximate, ignoreNulls,
              filter, alias, operands, orderKeys, odpsFunction);
    }

    @Override
    public AggCall filter(RexNode condition) {
      return Objects.equals(condition, this.filter) ? this
          : new AggCallImpl(aggFunction, distinct, hasDistinct, approximate, ignoreNulls,
              condition, alias, operands, orderKeys, odpsFunction);
    }

    @Override
    public AggCall as(String alias) {
      return Objects.equals(alias, this.alias) ? this
          : new AggCallImpl(aggFunction, distinct, hasDistinct, approximate, ignoreNulls,
              filter, alias, operands, orderKeys, odpsFunction);
    }

    /**
     * Changes only distinct; hasDistinct stays as created, so distinct() on a call built with
     * hasDistinct false still yields a non-distinct aggregate.
     */
    @Override
    public AggCall distinct(boolean distinct) {
      return distinct == this.distinct ? this
          : new AggCallImpl(aggFunction, distinct, hasDistinct, approximate, ignoreNulls,
              filter, alias, operands, orderKeys, odpsFunction);
    }

    @Override
    public AggCall distinct() {
      return distinct(true);
    }

    @Override
    public AggCall ignoreNulls(boolean ignoreNulls) {
      return ignoreNulls == this.ignoreNulls ? this
          : new AggCallImpl(aggFunction, distinct, hasDistinct, approximate, ignoreNulls,
              filter, alias, operands, orderKeys, odpsFunction);
    }
  }

  /**
   * Wraps an AggregateCall that is already complete so it can be passed where an AggCall is
   * expected. Every modifier throws, needRegisterConstant returns false when one is present, and
   * the aggregate methods use the wrapped call's arguments, name and type without change.
   */
  private static class AggCallImpl2 implements AggCall {
    private final AggregateCall aggregateCall;

    AggCallImpl2(AggregateCall aggregateCall) {
      // Rejects a null call at construction, so the aggregate methods can read its name and type
      // without checking.
      this.aggregateCall = Preconditions.checkNotNull(aggregateCall);
    }

    @Override
    public AggCall sort(Iterable<RexNode> orderKeys) {
      throw new UnsupportedOperationException();
    }

    @Override
    public AggCall sort(RexNode... orderKeys) {
      throw new UnsupportedOperationException();
    }

    @Override
    public AggCall approximate(boolean approximate) {
      throw new UnsupportedOperationException();
    }

    @Override
    public AggCall filter(RexNode condition) {
      throw new UnsupportedOperationException();
    }

    @Override
    public AggCall as(String alias) {
      throw new UnsupportedOperationException();
    }

    @Override
    public AggCall distinct(boolean distinct) {
      throw new UnsupportedOperationException();
    }

    @Override
    public AggCall distinct() {
      throw new UnsupportedOperationException();
    }

    @Override
    public AggCall ignoreNulls(boolean ignoreNulls) {
      throw new UnsupportedOperationException();
    }
  }
}
