/*
 * Normalizes binary comparison predicates so that an input column reference sits on the left and a
 * constant on the right. A singleton table maps five comparison kinds to normalizer objects, and
 * callers fetch one by the expression's kind and call normalize on it. Each normalizer casts to
 * RexCall and passes it to one shared static routine, so the less-than, greater-than and equality
 * variants differ only in their assertions.
 */
package com.aliyun.odps.lot.cbo.rules.pruning;

import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.sql.SqlKind;

/**
 * 把谓词转换成为常量在右，变量在左的形式。
 */
public class RexNodeNormalizableTable {
  public static final RexNodeNormalizableTable INSTANCE = new RexNodeNormalizableTable();
  /**
   * Keyed by SqlKind, with RexNodeNormalizable values that are cast back on lookup; it is filled
   * only in the constructor.
   */
  private Map<Object, Object> normalizeMap;

  protected RexNodeNormalizableTable() {
    this.normalizeMap = new HashMap<>();
    normalizeMap.put(SqlKind.LESS_THAN, new LTRexNodeNormalization());
    normalizeMap.put(SqlKind.LESS_THAN_OR_EQUAL, new LTRexNodeNormalization());
    normalizeMap.put(SqlKind.GREATER_THAN, new GTRexNodeNormalization());
    normalizeMap.put(SqlKind.GREATER_THAN_OR_EQUAL, new GTRexNodeNormalization());
    normalizeMap.put(SqlKind.EQUALS, new EQRexNodeNormalization());
  }

  /**
   * Needs exactly two operands. For 5 < $0 the constant comes first and the reference second, so
   * the call goes to OdpsRexUtil.invert; $0 < 5 is returned as is; $0 < $1, 5 < 6 or a
   * three-operand call throws.
   */
  private static RexNode normalize(RexBuilder rexBuilder, RexCall rexCall) {
    if (rexCall.getOperands().size() == 2) {
      RexNode op1 = rexCall.getOperands().get(0);
      RexNode op2 = rexCall.getOperands().get(1);
      if ((op2 instanceof RexInputRef) && RexUtil.isConstant(op1)) {
        return OdpsRexUtil.invert(rexBuilder, rexCall);
      } else if ((op1 instanceof RexInputRef) && RexUtil.isConstant(op2)) {
        return rexCall;
      } else {
        throw new RuntimeException("Not supported normalization:" + rexCall.getKind());
      }
    } else {
      throw new RuntimeException("Not supported normalization:" + rexCall.getKind());
    }
  }

  public static class LTRexNodeNormalization implements RexNodeNormalizable {
    @Override
    public RexNode normalize(RexBuilder rexBuilder, RexNode rexNode) {
      // The kind check runs only when assertions are enabled; without them any RexCall reaches the
      // shared routine, and a non-call fails at the cast.
      assert (rexNode instanceof RexCall) &&
          (rexNode.getKind() == SqlKind.LESS_THAN || rexNode.getKind() == SqlKind.LESS_THAN_OR_EQUAL);
      RexCall rexCall = (RexCall) rexNode;
      return RexNodeNormalizableTable.normalize(rexBuilder, rexCall);
    }
  }

  public static class GTRexNodeNormalization implements RexNodeNormalizable {
    @Override
    public RexNode normalize(RexBuilder rexBuilder, RexNode rexNode) {
      assert (rexNode instanceof RexCall) &&
          (rexNode.getKind() == SqlKind.GREATER_THAN || rexNode.getKind() == SqlKind.GREATER_THAN_OR_EQUAL);
      return RexNodeNormalizableTable.normalize(rexBuilder, (RexCall) rexNode);
    }
  }

  public static class EQRexNodeNormalization implements RexNodeNormalizable {
    @Override
    public RexNode normalize(RexBuilder rexBuilder, RexNode rexNode) {
      assert rexNode instanceof RexCall && rexNode.getKind() == SqlKind.EQUALS;
      return RexNodeNormalizableTable.normalize(rexBuilder, (RexCall) rexNode);
    }
  }

  /**
   * A kind with no entry, such as NOT_EQUALS, throws here instead of returning null.
   */
  public RexNodeNormalizable getRexNodeNormalizableCall(RexNode rexNode) {
    RexNodeNormalizable rexNodeNormalizable = (RexNodeNormalizable) this.normalizeMap.get(rexNode.getKind());
    if (rexNodeNormalizable == null) {
      throw new RuntimeException("Not support RexNode normalization");
    } else {
      return rexNodeNormalizable;
    }
  }
}
