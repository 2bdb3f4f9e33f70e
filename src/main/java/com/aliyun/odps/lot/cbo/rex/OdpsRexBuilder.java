/*
 * Builds Calcite row expressions for the ODPS optimizer: literals, casts, function calls and
 * aggregate calls. The public makeLiteral(Object, type, allowCast) turns ODPS data values (Char,
 * Varchar, Binary, intervals, Struct, lists, maps) into the comparable form Calcite literals hold.
 * It recurses into element and field types. The protected makeLiteral(Comparable, type, typeName)
 * then wraps each value in an OdpsRexLiteral. makeCall rewrites IS TRUE / IS FALSE style
 * predicates, then resolves an ODPS function for the operator through OdpsRelOptUtils using the
 * shared ctx. The aggregate factory methods derive result and partial types and attach a resolved
 * ODPS function when none is passed in.
 */
package com.aliyun.odps.lot.cbo.rex;

import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.data.Binary;
import com.aliyun.odps.data.Char;
import com.aliyun.odps.data.IntervalDayTime;
import com.aliyun.odps.data.IntervalYearMonth;
import com.aliyun.odps.data.Struct;
import com.aliyun.odps.data.Varchar;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.converter.ConvertUtils;
import com.aliyun.odps.lot.cbo.rel.OdpsRexCall;
import com.aliyun.odps.lot.cbo.rel.odps.ExtendedAggregateCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsAggregateCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.type.OdpsSqlAggFunction;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.aliyun.odps.lot.cbo.type.TypeConvertUtil;
import com.aliyun.odps.lot.cbo.type.TypeUtil;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.calcite.avatica.util.ByteString;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.core.Aggregate;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.runtime.FlatLists;
import org.apache.calcite.sql.SqlAggFunction;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;
import org.apache.calcite.sql.type.MultisetSqlType;
import org.apache.calcite.sql.type.SqlTypeFamily;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.NlsString;
import org.apache.calcite.util.Pair;

public class OdpsRexBuilder extends RexBuilder {
  /**
   * Relational context passed to every function resolution and to cast-function selection; null
   * when built through the one-argument constructor.
   */
  protected OdpsRelContext ctx;

  public OdpsRexBuilder(RelDataTypeFactory typeFactory) {
	this(typeFactory, null);
  }

  public OdpsRexBuilder(RelDataTypeFactory typeFactory, OdpsRelContext ctx) {
	  super(typeFactory);
    this.ctx = ctx;
  }

	/**
	 * Builds the literal normally, then rebuilds it with the same value, type and type name plus
	 * originText. That happens only when the result is an OdpsRexLiteral and originText is
	 * non-empty; any other result, such as a cast of NULL, is returned unchanged.
	 */
	public RexNode makeLiteral(Object value, RelDataType type, boolean allowCast, String originText) {
		RexNode literal = makeLiteral(value, type, allowCast);
		if (literal instanceof OdpsRexLiteral && originText != null && !originText.isEmpty()) {
			OdpsRexLiteral odpsRexLiteral = (OdpsRexLiteral)literal;
			literal = new OdpsRexLiteral(odpsRexLiteral.getValue(), odpsRexLiteral.getType(),
                  odpsRexLiteral.getTypeName(), originText);
		}

		return literal;
	}

  @Override
  public RexNode makeLiteral(Object value, RelDataType type, final boolean allowCast) {
    // A null value has no representation to convert, so it becomes a cast of the untyped NULL
    // constant to the requested type, keeping that type's nullability.
    if (value == null) {
      return makeCast(type, constantNull());
    }

    Object comparable = value;

    // The value is known to be non-null here, so the literal type is forced NOT NULL before
    // dispatching on its SQL type name.
    type = typeFactory.createTypeWithNullability(type, false);
    switch (type.getSqlTypeName()) {
      case CHAR:
        if(value instanceof Char) {
          comparable = ((Char) value).getValue();
        }
        break;
      case VARCHAR:
        if(value instanceof Varchar) {
          comparable = ((Varchar) value).getValue();
        }
        // A plain String is wrapped with the charset and collation of the target type; any other
        // non-NlsString value fails the cast.
        if (!(comparable instanceof NlsString)) {
          comparable = nlsString((String) comparable, type);
        }

        // For types TypeUtil classifies as strings, the literal is retyped as
        // VARCHAR(Integer.MAX_VALUE) via makeStringLiteral; otherwise the requested type is kept
        // with the VARCHAR type name.
        if (TypeUtil.isStringType(type)) {
          return makeStringLiteral((NlsString) comparable);
        } else {
          return makeLiteral((NlsString) comparable, type, SqlTypeName.VARCHAR);
        }
      case BINARY:
        if (value instanceof Binary) {
          comparable = new ByteString(((Binary) value).data());
        }
        break;
	    case TIME: {
		    // A java.util.Date is first turned into a Long by fromOdpsDateValue. Any other value
		    // must already be a Long millisecond count, which is loaded into a Calendar in the
		    // default time zone.
		    if (comparable instanceof Date) {
			    Date t = (Date) comparable;
			    comparable = OdpsRexLiteral.fromOdpsDateValue(t);
		    }
		    Calendar dt = Calendar.getInstance();
		    long millis = (Long) comparable;
		    dt.setTimeInMillis(millis);
		    return new OdpsRexLiteral(dt, type, SqlTypeName.TIME);
	    }
      case DATE: {
        // Only java.sql.Date is converted here; any other value must already be a Long millisecond
        // count.
        if (comparable instanceof java.sql.Date) {
          java.sql.Date sqlDate = (java.sql.Date) comparable;
          comparable = OdpsRexLiteral.fromOdpsDateValue(sqlDate);
        }
        Calendar d = Calendar.getInstance();
        d.setTimeInMillis((Long) comparable);
        return new OdpsRexLiteral(d, type, SqlTypeName.DATE);
      }
      case TIMESTAMP:
	      // A Long is read as epoch milliseconds; any other value must already be a Timestamp.
	      if (comparable instanceof Long) {
		      comparable = new Timestamp((Long) comparable);
	      }
        return new OdpsRexLiteral((Timestamp) comparable, type, SqlTypeName.TIMESTAMP);
      case INTERVAL_DAY_SECOND:
        if (comparable instanceof IntervalDayTime) {
          IntervalDayTime idt = (IntervalDayTime) comparable;
          // The interval is stored as total nanoseconds. For example, 90 seconds and 500 nanos
          // give 90 × 10^9 + 500 = 90000000500.
          long seconds = idt.getTotalSeconds();
          int nanos = idt.getNanos();
          BigDecimal bd = new BigDecimal(seconds).scaleByPowerOfTen(9)
              .add(new BigDecimal(nanos));
          return makeIntervalLiteral(bd, ConvertUtils.DAYTOSECOND_QUALIFIER);
        }
        // A value that is not an IntervalDayTime must already be a BigDecimal and is passed
        // through without scaling.
        return makeIntervalLiteral((BigDecimal) value, ConvertUtils.DAYTOSECOND_QUALIFIER);
      case INTERVAL_YEAR_MONTH:
        if (comparable instanceof IntervalYearMonth) {
          IntervalYearMonth iym = (IntervalYearMonth) comparable;
          // Year-month intervals are stored as a total month count; a non-IntervalYearMonth value
          // must already be a BigDecimal.
          BigDecimal totalMonths = new BigDecimal(iym.getTotalMonths());
          return makeIntervalLiteral(totalMonths, ConvertUtils.YEARTOMONTH_QUALIFIER);
        }
        return makeIntervalLiteral((BigDecimal) value, ConvertUtils.YEARTOMONTH_QUALIFIER);
      case FLOAT:
        return new OdpsRexLiteral((Float) value, type, type.getSqlTypeName());
      case DOUBLE:
        return new OdpsRexLiteral((Double) value, type, type.getSqlTypeName());
      case ARRAY: {
        RelDataType elementType = type.getComponentType();
        // Each element is built as a literal of the component type, and only its inner value is
        // kept. The array literal therefore holds internal values, not RexNodes.
        FlatLists.ComparableList array = FlatLists.ofComparable(Lists.transform((List) comparable,
            value1 -> ((RexLiteral) makeLiteral(value1, elementType, allowCast)).getValue()));
        return new OdpsRexLiteral(array, type, type.getSqlTypeName());
      }
      case MAP: {
        RelDataType keyType = type.getKeyType();
        RelDataType valueType = type.getValueType();
        // Keys and values are converted the same way as array elements. If two input keys convert
        // to equal values, the later entry replaces the earlier one.
        ComparableLinkedHashMap<Comparable, Comparable> map = new ComparableLinkedHashMap<>();
        Map<Comparable, Comparable> check = (Map<Comparable, Comparable>) comparable;
        for (Map.Entry<Comparable, Comparable> e : check.entrySet()) {
          map.put(((RexLiteral) makeLiteral(e.getKey(), keyType, allowCast)).getValue(),
              ((RexLiteral) makeLiteral(e.getValue(), valueType, allowCast)).getValue());
        }
        return new OdpsRexLiteral(map, type, type.getSqlTypeName());
      }
      case ROW: {
        List<Object> fieldValues;
        // Field values come from a Struct or a plain list and are paired with the row type's
        // fields by position.
        if (comparable instanceof Struct) {
          fieldValues = ((Struct) comparable).getFieldValues();
        } else {
          fieldValues = (List<Object>) comparable;
        }

        List<RexNode> operands = new ArrayList<>();
        for (Pair<RelDataTypeField, Object> pair : Pair.zip(type.getFieldList(), fieldValues)) {
          RexNode e;
          // Values that are already RexLiterals are kept as they are. Unlike ARRAY and MAP, the
          // row literal stores whole RexNodes as its operands.
          if (pair.right instanceof RexLiteral) {
            e = (RexNode) pair.right;
          } else {
            e = makeLiteral(pair.right, pair.left.getType(), allowCast);
          }
          operands.add(e);
        }
        return new OdpsRexLiteral((Comparable) FlatLists.of(operands), type, type.getSqlTypeName());

      }
      case MULTISET: {

        MultisetSqlType multisetType = (MultisetSqlType) type;
        List<RexNode> operands = new ArrayList<>();

        List<Object> list = (List<Object>) comparable;

        for (Object entry : list) {
          RexNode e;
          if (entry instanceof RexLiteral) {
            e = (RexNode) entry;
          } else {
            e = makeLiteral(entry, multisetType.getComponentType(), allowCast);
          }
          operands.add(e);
        }

        // With allowCast the multiset becomes a MULTISET_VALUE call over the element literals;
        // otherwise it becomes a literal holding those nodes.
        if (allowCast) {
          return makeCall(SqlStdOperatorTable.MULTISET_VALUE, operands);
        } else {
          return new OdpsRexLiteral((Comparable) FlatLists.of(operands), type, type.getSqlTypeName());
        }
      }
    }
    // CHAR and BINARY (after unwrapping Char and Binary) and every type not handled above fall
    // through to Calcite's RexBuilder.
    return super.makeLiteral(comparable, type, allowCast);
  }

  /**
   * Wraps a Java string with the target type's charset name and collation.
   */
  private static NlsString nlsString(String value, RelDataType type) {
    return new NlsString(value, type.getCharset().name(), type.getCollation());
  }

  /**
   * The type is always VARCHAR with Integer.MAX_VALUE precision, whatever the string's length.
   */
  public RexLiteral makeStringLiteral(NlsString str) {
    assert str != null;
    RelDataType type = typeFactory.createSqlType(SqlTypeName.VARCHAR, Integer.MAX_VALUE);
    return makeLiteral(str, type, SqlTypeName.VARCHAR);
  }

  @Override
  protected RexLiteral makeLiteral(Comparable o, RelDataType type, SqlTypeName typeName) {
    // Nullability follows the value: a null o gives a nullable type, any other o gives a non-null
    // type.
    type = typeFactory.createTypeWithNullability(type, o == null);

    // Comparable transformation to normalize data representation
    switch (typeName) {
      case CHAR:
        assert o instanceof NlsString;
        NlsString nlsString = (NlsString) o;
        // A CHAR string missing its charset or collation takes both from the type. The asserts
        // require a CHAR type that carries a collation.
        if (nlsString.getCollation() == null
            || nlsString.getCharset() == null) {
          assert type.getSqlTypeName() == SqlTypeName.CHAR;
          assert type.getCollation() != null;
          o = new NlsString(nlsString.getValue(),
              type.getCharset().name(),
              type.getCollation());
        }
        break;
      case VARCHAR:
        // VARCHAR literals accept a raw String and normalize it to an NlsString built from the
        // type.
        if (!(o instanceof NlsString)) {
          o = nlsString((String) o, type);
        }

        return new OdpsRexLiteral(o, type, typeName);

      case TIME:
        return new OdpsRexLiteral(o, type, typeName);
      case FLOAT:
        assert o instanceof Float;
        return new OdpsRexLiteral(o, type, typeName);
      case DOUBLE:
        // DOUBLE accepts either a Double or a BigDecimal representation.
        assert (o instanceof Double) || (o instanceof BigDecimal);
        return new OdpsRexLiteral(o, type, typeName);
      case NULL:
        return new OdpsRexLiteral(o, type, typeName);
      default:
        break;
    }
    // Every path, including default, ends in an OdpsRexLiteral; the switch only normalizes strings
    // and asserts numeric representations.
    return new OdpsRexLiteral(o, type, typeName);
  }

  /** Returns whether a value of a given type can be the value of a literal
   * in the "same" internal representation as its external representation. */
  public boolean canRemoveCastFromLiteral(RelDataType toType,
      Comparable value, SqlTypeName fromTypeName) {
    final SqlTypeName sqlType = toType.getSqlTypeName();
    // The value must already be in the ODPS representation of the target type, or the cast has to
    // stay.
    if (!OdpsRexLiteral.valueMatchesOdpsType(value, sqlType, false)) {
      return false;
    }

    // A datetime literal cast to a different type name, such as DATE to TIMESTAMP, keeps its cast.
    if (toType.getSqlTypeName() != fromTypeName
        && SqlTypeFamily.DATETIME.getTypeNames().contains(fromTypeName)) {
      return false;
    }

    // For example, 'abc' fits CHAR(3) and VARCHAR(5) but not CHAR(5). Any target other than CHAR
    // or VARCHAR throws an AssertionError.
    if (value instanceof NlsString) {
      int length = ((NlsString) value).getValue().length();
      switch (toType.getSqlTypeName()) {
        case CHAR:
          // value must be of exact length
          return toType.getPrecision() == length;
        case VARCHAR:
          // value must be of lesser length
          return toType.getPrecision() >= length;
        default:
          throw new AssertionError(toType);
      }
    }

    // For example, a 4-byte value fits BINARY(4) and VARBINARY(8) but not BINARY(8).
    if (value instanceof ByteString) {
      int length = ((ByteString) value).length();
      switch (toType.getSqlTypeName()) {
        case BINARY:
          // value must be of exact length
          return toType.getPrecision() == length;
        case VARBINARY:
          // value must be of lesser length
          return toType.getPrecision() >= length;
        default:
          throw new AssertionError(toType);
      }
    }

    return true;
  }

	@Override
	public RexNode makeAbstractCast(RelDataType to, RexNode exp) {
		RelDataType from = exp.getType();
		// When the SQL type names differ, the cast becomes a call to the conversion function
		// TypeConvertUtil picks for ctx's type-conversion setting. Matching names fall back to
		// Calcite.
		if (!to.getSqlTypeName().equals(from.getSqlTypeName())) {
			return makeCall(TypeConvertUtil.getCastFunction(
		            ctx.getTypeConversion(), exp.getType(), to), exp);
		} else {
			return super.makeAbstractCast(to, exp);
		}
	}

  @Override
  public RexNode makeCast(RelDataType type, RexNode exp,
      boolean matchNullability) {
    if (exp instanceof RexLiteral) {
      RexLiteral literal = (RexLiteral) exp;
      Comparable value = literal.getValue();
      SqlTypeName typeName = literal.getTypeName();

      // Only TIME and TIMESTAMP literals with a removable cast are rebuilt here as literals of the
      // target type; other cases use Calcite's handling.
      if (canRemoveCastFromLiteral(type, value, typeName)) {
        switch (typeName) {
          case TIME:
          case TIMESTAMP: {
            RexLiteral literal2 = makeLiteral(value, type, typeName);
            // The rebuilt literal is non-null because its value is non-null. A nullable target
            // with matchNullability therefore needs an abstract cast to carry the nullable type.
            if (type.isNullable() && !literal2.getType().isNullable() && matchNullability) {
              return makeAbstractCast(type, literal2);
            }
            return literal2;
          }
          default:
            return super.makeCast(type, exp, matchNullability);
        }
      }
    }
    return super.makeCast(type, exp, matchNullability);
  }

  @Override
  public RexNode makeCall(SqlOperator op, List<? extends RexNode> exprs) {
    // The return type is derived from the operator. The operands are copied into an ArrayList
    // because the overload below takes a List<RexNode>.
    RelDataType type = deriveReturnType(op, exprs);
    return makeCall(type, op, new ArrayList<>(exprs));
  }

  @Override
  public RexNode makeCall(RelDataType returnType, SqlOperator op, List<RexNode> exprs) {
    return makeCall(returnType, op, exprs, null, null);
  }

  /**
   * Every call made here is an OdpsRexCall. The operator is first mapped to its ODPS counterpart,
   * and returnType is kept even when the predicate is rewritten below.
   */
  public OdpsRexCall makeCall(RelDataType returnType, SqlOperator op, List<RexNode> exprs,
                              String parentFunction, ImmutableMap<String, String> props) {
	  SqlOperator newOp = OdpsRexUtil.getOdpsOperator(op);
    List<RexNode> newExprs = Lists.newArrayList();
	  // Three-valued predicates are expanded: IS TRUE x becomes x IS NOT NULL AND x; IS FALSE x
	  // becomes x IS NOT NULL AND NOT x; IS NOT TRUE x becomes x IS NULL OR NOT x; IS NOT FALSE x
	  // becomes x IS NULL OR x. The inner calls also go through this builder.
	  switch (op.getKind()){
		  case IS_TRUE: {
        RexNode operand = exprs.get(0);
        newOp = OdpsSqlStdOperatorTable.AND;
        newExprs.add(makeCall(OdpsSqlStdOperatorTable.ISNOTNULL, operand)); 
        newExprs.add(operand);
        break;
		  }
		  case IS_FALSE: {
			  RexNode operand = exprs.get(0);
			  newOp = OdpsSqlStdOperatorTable.AND;
                newExprs.add(makeCall(OdpsSqlStdOperatorTable.ISNOTNULL, operand));
                newExprs.add(makeCall(OdpsSqlStdOperatorTable.NOT, operand));
                break;
		  }
		  case IS_NOT_TRUE: {
              RexNode operand = exprs.get(0);
              newOp = OdpsSqlStdOperatorTable.OR;
              newExprs.add(makeCall(OdpsSqlStdOperatorTable.ISNULL, operand));
              newExprs.add(makeCall(OdpsSqlStdOperatorTable.NOT, operand));
              break;
		  }
        case IS_NOT_FALSE: {
			  RexNode operand = exprs.get(0);
              newOp = OdpsSqlStdOperatorTable.OR;
			  newExprs.add(makeCall(OdpsSqlStdOperatorTable.ISNULL, operand));
              newExprs.add(operand);
              break;
		  }
        case IS_UNKNOWN:
			throw new RuntimeException("Unsupported function: IS UNKNOWN");
    }
    // Operators that were not rewritten keep their original operands.
    if (newExprs.isEmpty()) {
      newExprs.addAll(exprs);
    }

    // When an ODPS function resolves, the call carries its evaluator and target function;
    // otherwise both are null.
    ResolvedFunctionSignature sig = OdpsRelOptUtils.resolveOdpsFunction(this, ctx, newOp, newExprs, returnType);
    if (sig != null) {
      return new OdpsRexCall(returnType, newOp, parentFunction, newExprs,
          OdpsRelOptUtils.evaluator(sig), props, sig.getTarget());
    }
    return new OdpsRexCall(returnType, newOp, parentFunction, newExprs, null, props, null);
  }

  @Override
  public RexNode makeNullLiteral(SqlTypeName typeName) {
    // diff with calcite: no support for VARCHAR NULL without precision
    if (typeName == SqlTypeName.VARCHAR) {
      throw new UnsupportedOperationException("Null with varchar type should be created with precision");
    }
    return super.makeNullLiteral(typeName);
  }

  @Override
  public RexNode addAggCall(AggregateCall aggCall, int groupCount, boolean indicator,
      List<AggregateCall> aggCalls, Map<AggregateCall, RexNode> aggCallMapping,
      List<RelDataType> aggArgTypes) {

    // a non-distinct COUNT only needs its nullable arguments
    if (aggCall.getAggregation() == OdpsSqlStdOperatorTable.COUNT && !aggCall.isDistinct()) {
      List<Integer> args = aggCall.getArgList();
      List<Integer> nullableArgs = nullableArgs(args, aggArgTypes);
      // For example, args [0, 1, 2] with only column 1 nullable become COUNT(1). If no argument is
      // nullable, the argument list becomes empty.
      if (!nullableArgs.equals(args)) {
        aggCall = aggCall.copy(nullableArgs, aggCall.filterArg);
      }
    }

    // Equal aggregate calls share one input reference, so duplicates are added only once.
    RexNode rex = aggCallMapping.get(aggCall);
    if (rex == null) {
      // New aggregates are placed after the group keys and the indicator column. For example, 2
      // group keys, 1 existing aggregate and no indicator give index 3.
      int index = aggCalls.size() + groupCount + (indicator ? 1 : 0);
      aggCalls.add(aggCall);
      rex = makeInputRef(aggCall.getType(), index);
      aggCallMapping.put(aggCall, rex);
    }

    return rex;
  }

  /**
   * Keeps the argument indexes whose type is nullable, pairing indexes with types by position.
   */
  private static List<Integer> nullableArgs(List<Integer> indexes, List<RelDataType> types) {
    List<Integer> list = new ArrayList<Integer>();
    for (Pair<Integer, RelDataType> pair : Pair.zip(indexes, types)) {
      if (pair.right.isNullable()) {
        list.add(pair.left);
      }
    }
    return list;
  }

  /**
   * Returns the resolved ODPS target function, or null when none matches.
   */
  public Function resolveOdpsFunction(RelDataType returnType, SqlOperator op, List<RexNode> exprs) {
    ResolvedFunctionSignature sig = OdpsRelOptUtils.resolveOdpsFunction(this, ctx, op, exprs, returnType);
    if (sig != null) {
      return sig.getTarget();
    }
    return null;
  }

	public ExtendedAggregateCall makeExtendedAggregateCall(final SqlAggFunction aggFunction,
	                                                       final boolean distinct,
	                                                       final List<Integer> argList,
	                                                       final int filterArg,
	                                                       final int groupCount,
	                                                       final RelDataTypeFactory typeFactory,
	                                                       RelDataType type,
	                                                       final String name,
	                                                       final Map<Integer, RexLiteral> constantsMap,
																												 final List<RelDataType> argTypes,
																												 final RelCollation collations,
                                                         Function odpsFunction) {
		// A missing type is inferred from the aggregate function, using the argument types, the
		// group count and whether a filter argument is set (filterArg >= 0).
		if (type == null) {
		Aggregate.AggCallBinding callBinding = new Aggregate.AggCallBinding(typeFactory, aggFunction,
			  argTypes, groupCount, filterArg >= 0);
			type = aggFunction.inferReturnType(callBinding);
		}

    // Without a supplied function, the overload below tries to resolve one.
    if (odpsFunction == null) {
      return makeExtendedAggregateCall(aggFunction,distinct, argList, type, name, constantsMap,
          argTypes, collations);
    }

		return ExtendedAggregateCall.create(
			aggFunction, distinct, argList, type, name, constantsMap, argTypes, collations, odpsFunction);
	}

  public ExtendedAggregateCall makeExtendedAggregateCall(final SqlAggFunction aggFunction,
                                                         final boolean distinct,
                                                         final List<Integer> argList,
                                                         RelDataType type,
                                                         final String name,
                                                         final Map<Integer, RexLiteral> constantsMap,
                                                         final List<RelDataType> argTypes,
                                                         final RelCollation collations) {

    // Operand expressions are built from argList, argTypes and constantsMap so the aggregate can
    // be resolved like a scalar call. If resolution fails, the call has no ODPS function.
    ResolvedFunctionSignature f = OdpsRelOptUtils.resolveOdpsFunction(this, ctx, aggFunction,
        ExtendedAggregateCall.generateAggCallExprs(this, constantsMap, argList, argTypes), type);

    if (f != null) {
      return ExtendedAggregateCall.create(aggFunction, distinct, argList, type, name, constantsMap, argTypes, collations, f.getTarget());
    }
     return ExtendedAggregateCall.create(aggFunction, distinct, argList, type, name, constantsMap, argTypes, collations, null);
  }

	public OdpsAggregateCall makeOdpsAggregateCall(
        final RelOptCluster cluster,
        final int groupCount,
        final RelDataType inputType,
        final AggregateCall call,
        final OdpsAggregateCall.Stage stage) {
		// The call must be an ExtendedAggregateCall whose aggregation is an OdpsSqlAggFunction, or
		// the casts throw ClassCastException.
		final ExtendedAggregateCall eac = (ExtendedAggregateCall)call;
    return makeOdpsAggregateCall(
      (OdpsSqlAggFunction) call.getAggregation(), call.isDistinct(), call.getArgList(),
      call.getCollation(), groupCount, inputType, cluster.getTypeFactory(), call.getName(), 
      stage, ((ExtendedAggregateCall)call).getConstantsMap(), eac.getOdpsFunction());
    }

    public OdpsAggregateCall makeOdpsAggregateCall(
        final SqlAggFunction aggFunction,
        final boolean distinct,
        final List<Integer> argList,
        final RelCollation collation,
        final RelDataType type,
				final RelDataType partialType,
        final String name,
        final OdpsAggregateCall.Stage stage,
        final Map<Integer, RexLiteral> constantsMap,
        final List<RelDataType> argTypes) {
    // Resolves the ODPS function from the argument expressions; the call is built with a null
    // function when none matches.
    ResolvedFunctionSignature f = OdpsRelOptUtils.resolveOdpsFunction(this, ctx, aggFunction,
     ExtendedAggregateCall.generateAggCallExprs(this, constantsMap, argList, argTypes), type);

    if (f != null) {
      return new OdpsAggregateCall(
            aggFunction, distinct, argList, collation, type, partialType, name, stage,
            constantsMap, argTypes, f.getTarget());
    }
    return new OdpsAggregateCall(
            aggFunction, distinct, argList, collation, type, partialType, name, stage,
            constantsMap, argTypes, null);
  }

    public OdpsAggregateCall makeOdpsAggregateCall(final OdpsSqlAggFunction aggFunction,
                                                   final boolean distinct,
                                                   final List<Integer> argList,
	                                                 final int groupCount,
	                                                 final RelDataType inputType,
      											                         final RelDataTypeFactory typeFactory,
      											                         final String name,
      											                         final OdpsAggregateCall.Stage stage,
      											                         final Map<Integer, RexLiteral> constantsMap,
                                                   final Function odpsFunction) {
      // Delegates with an empty collation.
      return makeOdpsAggregateCall(aggFunction, distinct, argList, OdpsRelCollations.EMPTY,
			 groupCount, inputType, typeFactory, name, stage, constantsMap, odpsFunction);
    }

    public OdpsAggregateCall makeOdpsAggregateCall(final OdpsSqlAggFunction aggFunction,
	                                                 final boolean distinct,
	                                                 final List<Integer> argList,
	                                                 final RelCollation collation,
	                                                 final int groupCount,
	                                                 final RelDataType inputType,
      											                         final RelDataTypeFactory typeFactory,
      											                         final String name,
      											                         final OdpsAggregateCall.Stage stage,
      											                         final Map<Integer, RexLiteral> constantsMap,
                                                   final Function odpsFunction) {

    List<RelDataType> argTypes = Lists.newArrayList();
      for (Integer index : argList) {
        // Argument types are read from the input row type by argument index.
        argTypes.add(inputType.getFieldList().get(index).getType());
      }

      RelDataType type = OdpsAggregateCall.deriveType(inputType, groupCount, argList, aggFunction, stage, typeFactory, argTypes);
			RelDataType partialType = type;
			// partialType equals type for the Partial_1 and Partial_2 stages. For other stages it
			// is derived as if for Partial_1, giving the intermediate type.
			if (stage != OdpsAggregateCall.Stage.Partial_1 && stage != OdpsAggregateCall.Stage.Partial_2) {
        partialType = OdpsAggregateCall.deriveType(inputType, groupCount, argList, aggFunction,
            OdpsAggregateCall.Stage.Partial_1, typeFactory, argTypes);
			}

      // A supplied function is used as is; otherwise resolution is attempted from the argument
      // types.
      if (odpsFunction == null) {
        return makeOdpsAggregateCall(aggFunction, distinct, argList, collation, type, partialType, name,
                        stage, constantsMap, argTypes);
      }
      
      return new OdpsAggregateCall(aggFunction,
	      distinct, argList, collation, type, partialType, name, stage, constantsMap, argTypes, odpsFunction);
    }

  @Override
  public RexNode copy(RexNode expr) {
    // Copying through OdpsRexCopier rebuilds every call via this builder's makeCall, so copied
    // calls are resolved again.
    return expr.accept(new OdpsRexCopier(this));
  }
}
