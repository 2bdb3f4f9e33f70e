/*
 * An aggregate call that also carries the stage of a multi-stage aggregation it computes and the
 * intermediate (partial) type passed between stages. Stage.split turns one stage into a pair of
 * stages for two operators, and deriveType gives the row type a call yields at a given stage.
 * refOrCopy rebinds an existing call to another stage, keeping every other attribute. getAllFields
 * gathers every input ordinal a call reads, from its arguments, collation and filter.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.lot.cbo.type.OdpsSqlAggFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollations;
import org.apache.calcite.rel.core.Aggregate;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rel.type.StructKind;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.sql.SqlAggFunction;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;

/**
 * Stores aggregation stage
 */
public class OdpsAggregateCall extends ExtendedAggregateCall{

  /**
   * Stages in declaration order, used by split, isFirstStage and isLastStage to place a call
   * within a chain of aggregation operators.
   */
  public enum Stage {
    Deduplicate,
    Partial_1,
    Partial_2,
    Final,
    Complete;

    /**
     * Returns two stages whose first element is never earlier in declaration order than the
     * second, e.g. Complete with distinct gives (Final, Deduplicate) and without gives (Final,
     * Partial_1); Partial_1 gives (Partial_2, Partial_1).
     */
    public Pair<Stage, Stage> split(boolean distinct) {
      switch (this) {
        case Deduplicate:
          return Pair.of(Deduplicate, Deduplicate);
        case Partial_1:
          return Pair.of(Partial_2, Partial_1);
        case Partial_2:
          return Pair.of(Partial_2, Partial_2);
        case Final:
          return Pair.of(Final, distinct ? Partial_1 : Partial_2);
        case Complete:
        default:
          return Pair.of(Final, distinct ? Deduplicate : Partial_1);
      }
    }

    /**
     * A distinct call starts at Deduplicate, so its Partial_1 is not first; a non-distinct call
     * starts at Partial_1.
     */
    public boolean isFirstStage(boolean isDistinct) {
      return this == Deduplicate || (this == Partial_1 && !isDistinct);
    }

    public boolean isLastStage() {
      return this == Final || this == Complete;
    }
  }

  /**
   * Together with partialType, part of equals, hashCode and every copy, so two calls differing
   * only in stage are distinct.
   */
  private final Stage stage;
  private final RelDataType partialType;

  public OdpsAggregateCall(SqlAggFunction aggFunction, boolean distinct,
                           List<Integer> argList, RelCollation collation, RelDataType type,
                           RelDataType partialType, String name, Stage stage,
                           Map<Integer, RexLiteral> constantsMap, List<RelDataType> argTypes, Function odpsFunction) {
    super(aggFunction, distinct, argList, collation, type, name, constantsMap, argTypes, odpsFunction);
    this.stage = stage;
    this.partialType = partialType;
  }

  @Override public boolean equals(Object o) {
    if (!(o instanceof OdpsAggregateCall)) {
      return false;
    }
    OdpsAggregateCall other = (OdpsAggregateCall) o;
    // Stage and partial type are compared before delegating to the superclass comparison of the
    // remaining attributes.
    return this.stage == other.stage &&
      this.partialType.equals(other.partialType) &&
      super.equals(o);
  }

  @Override public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (stage != null ? stage.hashCode() : 0);
    result = 31 * result + (partialType != null ? partialType.hashCode() : 0);
    return result;
  }

  public Stage getStage() {
    return stage;
  }

  /**
   * A distinct call at Final is reported as Complete, so digest shows the same stage for both.
   */
  public Stage outputStage() {
    return this.isDistinct() && stage == Stage.Final ? Stage.Complete : stage;
  }

  /**
   * The copy keeps this call's stage, partial type, result type, constants and function, and takes
   * only the new arguments and collation.
   */
  @Override public OdpsAggregateCall copy(List<Integer> args, int filterArg, RelCollation collation) {
    return new OdpsAggregateCall(this.getAggregation(),this.isDistinct(), args, collation, this.type, partialType,
      this.name, this.stage, this.constantsMap, this.argTypes, odpsFunction);
  }

  @Override public OdpsAggregateCall copy(List<Integer> args, int filterArg) {
    return this.copy(args, filterArg, this.getCollation());
  }

  /**
   * Returns this same object when the stage already matches, otherwise a new call identical except
   * for the stage.
   */
  public OdpsAggregateCall refOrCopy(Stage stg) {
    if(stg == stage) {
      return this;
    }
    return new OdpsAggregateCall(this.getAggregation(),this.isDistinct(), this.getArgList(), this.getCollation(), this.type,
      partialType, this.name, stg, this.constantsMap, this.argTypes, odpsFunction);
  }

  /**
   * Type depends only on the stage: Deduplicate yields the argument columns themselves, partial
   * stages use the function's partial return type, and Final or Complete use its normal return
   * type.
   */
  public static RelDataType deriveType(RelDataType input, int groupCount, List<Integer> argList,
      OdpsSqlAggFunction aggFunction, Stage stage, RelDataTypeFactory typeFactory,
      List<RelDataType> argTypes) {
    switch (stage) {
      case Deduplicate:
        // type is a list of field, no alias name
        List<RelDataType> typeList = new ArrayList<>();
        List<String> fieldNames = new ArrayList<>();
        for (Integer i : argList) {
          typeList.add(input.getFieldList().get(i).getType());
          fieldNames.add(input.getFieldList().get(i).getName());
        }
        // StructKind.NONE makes a plain list of the argument columns; names and types come from
        // the input row at each argument ordinal, e.g. args [3,1] give a two-field struct of input
        // fields 3 then 1.
        return typeFactory.createStructType(StructKind.NONE, typeList, fieldNames);
      case Partial_1:
      case Partial_2:
        // The binding is built without a filter and with the group count, so inference sees only
        // the argument types.
        Aggregate.AggCallBinding callBinding1 =
            new Aggregate.AggCallBinding(typeFactory, aggFunction, argTypes, groupCount, false);
        return aggFunction.getPartialReturnTypeInference().inferReturnType(callBinding1);
      default:
        Aggregate.AggCallBinding callBinding2 =
            new Aggregate.AggCallBinding(typeFactory, aggFunction, argTypes, groupCount, false);
        return aggFunction.getReturnTypeInference().inferReturnType(callBinding2);
    }
  }

  public RelDataType getPartialType() {
    return partialType;
  }

  public String digest() {
    return this.toString() + "[" + outputStage() + "]";
  }

  public ImmutableBitSet getAllFields() {
    return getAllFields(ImmutableBitSet.builder()).build();
  }

  public ImmutableBitSet.Builder getAllFields(ImmutableBitSet.Builder builder) {
    return getAllFields(this, builder);
  }

  /**
   * Example: args [2,5], a collation on 5 and filterArg 7 give {2,5,7}; a negative filterArg means
   * no filter and adds nothing.
   */
  public static ImmutableBitSet.Builder getAllFields(AggregateCall call, ImmutableBitSet.Builder builder) {
    builder.addAll(call.getArgList())
            .addAll(RelCollations.ordinals(call.getCollation()));
    if (call.filterArg >= 0) {
      builder.set(call.filterArg);
    }
    return builder;
  }

}
