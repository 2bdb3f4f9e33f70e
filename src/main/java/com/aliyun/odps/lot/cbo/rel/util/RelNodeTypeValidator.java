/*
 * Checks that an OdpsMultiJoin's row type equals its inputs' row types laid end to end, letting a
 * column differ only by becoming nullable on an input that an outer join can null out. validate
 * first scans the join items to mark which inputs are nullable and which are dropped, then walks
 * the inputs with a running offset into the join's fields and passes each kept slice to
 * validateMultiJoinInput. All checks are Java asserts, so they run only when assertions are
 * enabled.
 */
package com.aliyun.odps.lot.cbo.rel.util;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;

import java.util.List;

import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;

/**
 * Validates the rel node, such as data types of {@link OdpsMultiJoin}.
 */
public class RelNodeTypeValidator {

  /**
   * Validates data types of MultiJoin/LogicalMultiJoin inputs. Inputs data type changed to nullable because of
   * outer join.
   */
  public static void validate(OdpsMultiJoin join) {

    boolean[] inputNullable = new boolean[join.getInputs().size()];
    boolean[] skipInput = new boolean[join.getInputs().size()];
    // Join item i links input i with input i + 1: LEFT makes input i + 1 nullable, RIGHT makes
    // input i nullable, and ANTI or SEMI drops input i + 1's columns from the output, so there
    // must be fewer join items than inputs.
    for (int i = 0; i < join.getJoinItems().size(); i++) {
      JoinRelType joinType = join.getJoinItems().get(i).getJoinType();
      if (joinType == JoinRelType.LEFT) {
        inputNullable[i + 1] = true;
      } else if (joinType == JoinRelType.RIGHT) {
        inputNullable[i] = true;
      } else if (joinType == JoinRelType.ANTI || joinType == JoinRelType.SEMI) {
        skipInput[i + 1] = true;
      }
    }

    RelDataTypeFactory factory = join.getCluster().getTypeFactory();

    // start is the offset of the current input's first column in the join row type, and dropped
    // inputs do not advance it; with inputs of 2, 3 and 4 columns where input 1 is semi-joined,
    // input 0 maps to columns 0-1 and input 2 to columns 2-5.
    int start = 0;
    for (int i = 0; i < join.getInputs().size(); i++) {
      List<RelDataTypeField> inputFields = join.getInput(i).getRowType().getFieldList();
      if (!skipInput[i]) {
        validateMultiJoinInput(join.getRowType().getFieldList(), start, inputFields, inputNullable[i], factory);
        start += inputFields.size();
      }
    }
  }

  private static void validateMultiJoinInput(List<RelDataTypeField> joinFields,
                                             int start,
                                             List<RelDataTypeField> inputFields,
                                             boolean inputNullable,
                                             RelDataTypeFactory factory) {
    int count = inputFields.size();
    assert joinFields.size() >= start + count;
    for (int i = 0; i < count; i++) {
      RelDataType joinType = joinFields.get(start + i).getType();
      RelDataType inputType = inputFields.get(i).getType();
      // On a nullable input, a column whose type differs must be exactly the input type made
      // nullable; a differing type on a non-nullable input is not checked here.
      if (!joinType.equals(inputType) && inputNullable) {
        assert joinType.isNullable();
        assert factory.createTypeWithNullability(inputType, true).equals(joinType);
      }
    }
  }
}
