/*
 * Extends Calcite's aggregate call with constant arguments, argument types for the column
 * arguments, the ODPS function and a canonical within-group collation. The full parameter list
 * interleaves both kinds of argument. Positions found in constantsMap hold literals, and the
 * remaining positions take argList entries in order. generateAggCallExprs and toString both walk
 * this merged order. equals and hashCode cover the aggregation, distinct flag, argument list,
 * filter argument and constants.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.compiler.function.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelCollations;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlAggFunction;

/**
 * A call to an aggregate function that also carries constant arguments,
 * argument types and the ODPS function.
 */
public class ExtendedAggregateCall extends AggregateCall {
  /**
   * Keys are positions in the merged parameter list, not in argList. The map may be null or empty,
   * meaning there are no constants.
   */
  protected Map<Integer, RexLiteral> constantsMap;

  /**
   * Parallel to argList: entry i is the type of the column at argList.get(i).
   */
  protected List<RelDataType> argTypes;

  protected Function odpsFunction;

  /**
   * Returned by getCollation in place of the superclass value.
   */
  private final RelCollation withinGroupCollation;

  @Override
  public RelCollation getCollation() {
    return withinGroupCollation;
  }

  public List<RelDataType> getArgTypes() {
    return argTypes;
  }

  public Function getOdpsFunction() {
    return odpsFunction;
  }

  protected ExtendedAggregateCall(SqlAggFunction aggFunction, boolean distinct,
                                  List<Integer> argList,
                                  RelCollation collation, RelDataType type, String name,
                                  Map<Integer, RexLiteral> constantsMap, List<RelDataType> argTypes,
                                  Function odpsFunction) {
    // The call is never approximate, never ignores nulls and has no filter argument (-1); the
    // collation is canonized before use. AggregateCall's full constructor is private, so the
    // collation is kept here and returned by getCollation.
    super(aggFunction, distinct, argList, type, name);
    this.withinGroupCollation = RelCollationTraitDef.INSTANCE.canonize(collation);
    this.constantsMap = constantsMap;
    this.argTypes = argTypes;
    this.odpsFunction = odpsFunction;
  }

  public static List<RexNode> generateAggCallExprs(RexBuilder rexBuilder,
                                                   Map<Integer, RexLiteral> constantsMap,
                                                   List<Integer> argList,
                                                   List<RelDataType> argTypes){
    // Example: argList [3, 7] and constants {1: lit} give paramSize 3. i=0 yields a ref to column
    // 3 typed argTypes[0], i=1 yields lit, and i=2 yields a ref to column 7 typed argTypes[1].
    // Constant keys must lie below paramSize; otherwise the loop runs past the end of argList and
    // get throws.
    int paramSize = constantsMap == null || constantsMap.isEmpty() ? argList.size() :
        argList.size() + constantsMap.size();
    List<RexNode> exprs = new ArrayList<>(paramSize);
    int index = 0;
    for(int i = 0; i < paramSize; i++){
      if (constantsMap != null && constantsMap.containsKey(i)) {
        exprs.add(constantsMap.get(i));
      } else {
        int input = argList.get(index);
        exprs.add(rexBuilder.makeInputRef(argTypes.get(index++), input));
      }
    }
    return exprs;
  }

  /** Creates an ExtendedAggregateCall. */
  public static ExtendedAggregateCall create(SqlAggFunction aggFunction,
                                             boolean distinct,
                                             List<Integer> argList,
                                             RelDataType type,
                                             String name,
                                             Map<Integer, RexLiteral> constantsMap,
                                             List<RelDataType> argTypes,
                                             RelCollation collation,
                                             Function odpsFunction) {
    return new ExtendedAggregateCall(aggFunction, distinct, argList,
        collation,
        type, name, constantsMap, argTypes, odpsFunction);
  }

  public Map<Integer, RexLiteral> getConstantsMap() {
    return constantsMap;
  }

  /**
   * The filterArg parameter is not used, so the copy has no filter. Constants, argument types and
   * the function are reused with the new args and collation.
   */
  @Override
  public AggregateCall copy(List<Integer> args, int filterArg, RelCollation collation) {
    return new ExtendedAggregateCall(getAggregation(), isDistinct(), args,
        collation, type, name, constantsMap, argTypes, odpsFunction);
  }

  @Override public int hashCode() {
    // Hashes the same fields equals compares; name, type, collation, argTypes and the ODPS
    // function affect neither.
    return Objects.hash(getAggregation(), isDistinct(), getArgList(), filterArg, constantsMap);
  }

  @Override public boolean equals(Object o) {
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ExtendedAggregateCall other = (ExtendedAggregateCall) o;
    boolean isConstantsEqual;
    // A null map equals only a null map; an empty map is not treated as equal to null.
    if (constantsMap == null) {
      isConstantsEqual = other.getConstantsMap() == null;
    } else {
      isConstantsEqual = constantsMap.equals(other.getConstantsMap());
    }
    return isConstantsEqual
        && filterArg == other.filterArg
        && getAggregation().equals(other.getAggregation())
        && isDistinct() == other.isDistinct()
        && getArgList().equals(other.getArgList()); // note: name is ignored
  }

  @Override public String toString() {
    final StringBuilder buf = new StringBuilder(getAggregation().getName());
    buf.append("(");
    if (isDistinct()) {
      // The trailing space is left out when nothing follows, giving "AGG(DISTINCT)".
      buf.append(
          getArgList().size() == 0 && (constantsMap == null || constantsMap.size() == 0)
              ? "DISTINCT"
              : "DISTINCT ");
    }
    int index = -1;
    // Example: a distinct call with argList [3, 7] and constants {1: 10} prints "AGG(DISTINCT $3,
    // 10, $7)".
    if (constantsMap != null && constantsMap.size() != 0) {
      int ref = 0;
      int size = getArgList().size() + constantsMap.size();
      for(int i = 0; i < size; i++) {
        if (++index > 0) {
          buf.append(", ");
        }
        if (constantsMap.containsKey(i)) {
          buf.append(constantsMap.get(i));
        } else {
          buf.append("$");
          buf.append(getArgList().get(ref++));
        }
      }
    } else {
      for (Integer arg : getArgList()) {
        if (++index > 0) {
          buf.append(", ");
        }
        buf.append("$");
        buf.append(arg);
      }
    }

    buf.append(")");
    // The WITHIN GROUP clause is printed only for a non-empty collation.
    if (!getCollation().equals(RelCollations.EMPTY)) {
      buf.append(" WITHIN GROUP (");
      buf.append(getCollation());
      buf.append(")");
    }
    // A negative filterArg means no filter, so nothing is appended.
    if (filterArg >= 0) {
      buf.append(" FILTER $").append(filterArg);
    }
    return buf.toString();
  }

}
