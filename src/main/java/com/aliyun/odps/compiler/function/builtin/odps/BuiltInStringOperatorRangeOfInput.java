package com.aliyun.odps.compiler.function.builtin.odps;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;
import org.apache.calcite.util.Pair;

public class BuiltInStringOperatorRangeOfInput {

  public static class LikeRangeOfInput extends BuiltInFunctionRangeOfInput.BasicOperator_RangeOfInput {
    @Override
    RexNode reverseCall(RexBuilder rexBuilder, RexNode node) {
      return rexBuilder.makeCall(SqlStdOperatorTable.NOT, node);
    }

    private void stringPlusOne(StringBuilder sb) {
      int iToPlus = -1;
      for (int i = sb.length() - 1; i >= 0; i--) {
        char c = sb.charAt(i);
        if (c != Character.MAX_VALUE) {
          iToPlus = i;
          break;
        }
      }

      if (iToPlus != -1) {
        char c = sb.charAt(iToPlus);
        sb.delete(iToPlus, sb.length());
        sb.append((char)(((int)c) + 1));
      } else {
        sb.setLength(0);
      }
    }

    @Override
    public Pair<RexNode, Boolean> apply(RexBuilder rexBuilder, RexCall rexCall) throws Exception {
      RexNode left = rexCall.getOperands().get(0);
      RexLiteral right = (RexLiteral) rexCall.getOperands().get(1);
      String str = right.getValueAs(String.class);
      StringBuilder lowerBound = new StringBuilder();
      StringBuilder upperBound = new StringBuilder();
      boolean appendedMax = false;
      boolean containUnderline = false;

      int i = 0;
      for (i = 0; i < str.length(); i++) {
        char c = str.charAt(i);
        if (c == '\\' && i + 1 < str.length()) {
          char nextc = str.charAt(i + 1);
          if (nextc == '_' || nextc == '%') {
            lowerBound.append(nextc);
            upperBound.append(nextc);
            i++;
            continue;
          }
        }
        if (c == '_') {
          lowerBound.append('\u0000');
          upperBound.append(Character.MAX_VALUE);
          containUnderline = true;
        } else if (c == '%') {
          stringPlusOne(upperBound);
          appendedMax = true;
          break;
        } else {
          lowerBound.append(c);
          upperBound.append(c);
        }
      }

      if (lowerBound.length() == 0 && upperBound.length() == 0) {
        return null;
      }
      if (lowerBound.toString().equals(upperBound.toString())) {
        return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.EQUALS), left,
            rexBuilder.makeLiteral(lowerBound.toString(), left.getType(), false)), true);
      }

      assert lowerBound.length() > 0;
      List<RexNode> filters = Lists.newArrayList();
      filters.add(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL), left,
          rexBuilder.makeLiteral(lowerBound.toString(), left.getType(), false)));
      if (upperBound.length() > 0) {
        SqlOperator compOp = appendedMax ? op.apply(SqlKind.LESS_THAN) :
            op.apply(SqlKind.LESS_THAN_OR_EQUAL);
        filters.add(rexBuilder.makeCall(compOp, left,
            rexBuilder.makeLiteral(upperBound.toString(), left.getType(), false)));
        return Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.AND, filters),
            !containUnderline && i == str.length() - 1 && lowerBound.length() == upperBound.length());
      }

      return Pair.of(filters.get(0), false);
    }
  }
}
