/*
 * Rewrites a UnionAllOp that carries a set-operation tag into plain data operators for UNION,
 * INTERSECT or MINUS. convert reads the operator and ALL flag that dataOp stored under the "setOp"
 * tag. collectSetOpBranches flattens nested operations of the same kind into one branch list and
 * adjusts the ALL flag along the way. convertSetOperator then builds the plan: a union all plus
 * optional grouping for UNION, or per-branch marker columns with counting and filtering for
 * INTERSECT and MINUS.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.type.PrimitiveTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SetOp2DataOp {
  private final TreeBuilder treeBuilder;

  SetOp2DataOp(TreeBuilder treeBuilder) {
    this.treeBuilder = treeBuilder;
  }

  /**
   * The tag is cast and used without a null check, so the op is expected to come from dataOp.
   */
  public DataOp convert(UnionAllOp op) {
    SetOperationDesc setOp = (SetOperationDesc) op.getTag("setOp");
    SetOperation.Operator setOpType = setOp.operator;
    boolean all = setOp.all;
    List<DataOp> branches = new ArrayList<>();
    // The returned flag replaces the outer one, because flattening INTERSECT or MINUS can switch
    // ALL off.
    all = collectSetOpBranches(op, setOpType, all, branches);
    return convertSetOperator(branches, setOpType, all);
  }

  /**
   * @return 合并子分支后的all语义,如果集合操作有minus,在内部会更新子操作all语义
   */
  private boolean collectSetOpBranches(DataOp op, SetOperation.Operator setOpType, boolean all,
                                       List<DataOp> branches) {
    // Plain operators and untagged union ops each become a single branch as they are.
    if (!(op instanceof UnionAllOp)) {
      branches.add(op);
      return all;
    }
    UnionAllOp union = (UnionAllOp) op;
    SetOperationDesc setOp = (SetOperationDesc) op.getTag("setOp");
    if (setOp == null) {
      branches.add(op);
      return all;
    }
    SetOperation.Operator subOpType = setOp.operator;
    boolean subOpAll = setOp.all;
    // A nested operation of a different kind is converted by itself and joins the list as one
    // branch.
    if (subOpType != setOpType) {
      branches.add(convert(union));
      return all;
    }
    if (setOpType == SetOperation.Operator.UNION) {
      // A distinct UNION under UNION ALL must remove its own duplicates first, so it stays a
      // separate branch. Every other pairing flattens, since an outer distinct UNION removes
      // duplicates across all branches anyway.
      if (all && !subOpAll) {
        branches.add(convert(union));
        return true;
      }
      collectSetOpBranches(union.lhs, setOpType, all, branches);
      collectSetOpBranches(union.rhs, setOpType, all, branches);
      return all;
    }
    if (setOpType == SetOperation.Operator.INTERSECT) {
      // Distinct wins: an INTERSECT ALL over a distinct INTERSECT flattens into one distinct
      // intersect.
      all = all && subOpAll;
      all = collectSetOpBranches(union.lhs, setOpType, all, branches);
      all = collectSetOpBranches(union.rhs, setOpType, all, branches);
      return all;
    }
    assert setOpType == SetOperation.Operator.MINUS;
    // An ALL MINUS under a distinct MINUS has to keep its own duplicate counts, so it stays a
    // separate branch.
    if (!all && subOpAll) {
      branches.add(convert(union));
      return false;
    }
    // The left side flattens (A MINUS B) MINUS C into A, B, C. The right side is gathered as UNION
    // branches, because every branch after the first one is subtracted.
    all = collectSetOpBranches(union.lhs, setOpType, all && subOpAll, branches) && all;
    collectSetOpBranches(union.rhs, SetOperation.Operator.UNION, all, branches);
    return all;
  }

  // all为true,则输出应该等于每行重复的行数
  // 为false, 则输出中每行出现一次
  private DataOp convertSetOperator(List<DataOp> branches, SetOperation.Operator setOpType,
                                    boolean all) {
    if (branches.size() == 1) {
      return branches.get(0);
    }
    if (setOpType == SetOperation.Operator.UNION) {
      DataOp op = unionAlls(branches);
      // A distinct UNION groups on every column with no aggregates, which leaves one row per
      // distinct value.
      if (!all) {
        op = new AggOp(op.pt, op, colRefs(op, op.columns().size()), SyntaxTreeNodeList.emptyList(),
                       Collections.emptyList(), null);
      }
      return op;
    }
    // MINUS needs only two marker columns, one for the kept side and one for the subtracted side;
    // INTERSECT needs one marker per branch.
    int shimColCount = setOpType == SetOperation.Operator.MINUS ? 2 : branches.size();
    List<DataOp> shims = new ArrayList<>(branches.size());
    List<String> names = new ArrayList<>(shimColCount);
    SyntaxTreeNodeList<ExpressionColumnSpec> appendedCols =
        new SyntaxTreeNodeList<>(shimColCount);
    // Each marker column starts as a BOOLEAN NULL.
    for (int i = 0; i < shimColCount; i++) {
      String name = "__shim_setop_appended_col_" + i;
      names.add(name);
      appendedCols.add(treeBuilder.columnSpec(treeBuilder.nul(Token.EOF, PrimitiveTypes.BOOLEAN), name));
    }
    for (int i = 0; i < branches.size(); i++) {
      DataOp branch = branches.get(i);
      // Branch i sets its own marker to true. For MINUS, every branch from index 1 on shares the
      // second marker, so branches A, B, C get markers 0, 1, 1.
      int shimCol = i >= shimColCount ? shimColCount - 1 : i;
      SyntaxTreeNodeList<ExpressionColumnSpec> appended = TreeExt.clone(appendedCols);
      appended.set(shimCol, treeBuilder.columnSpec(treeBuilder.literal(Token.EOF, true), names.get(shimCol)));
      shims.add(new SelectOp(branch.pt, branch, true, appended));
    }
    DataOp op = unionAlls(shims);
    SyntaxTreeNodeList<FunctionCall> aggs = new SyntaxTreeNodeList<>(shimColCount);
    for (String name : names) {
      aggs.add(treeBuilder.count(Token.EOF, treeBuilder.colRef(treeBuilder.identifier(name), PrimitiveTypes.BOOLEAN)));
    }
    // COUNT skips NULLs, so grouping by the original columns gives how many copies of each row
    // came from each marker. For example, a row seen twice in A and once in B yields counts 2 and
    // 1.
    int usefulColSize = op.columns().size() - shimColCount;
    op = new AggOp(op.pt, op, colRefs(op, usefulColSize), aggs, names, null);
    String explodeColName = "__shim_setop_appended_col__cnt";
    SyntaxTreeNodeList<ExpressionColumnSpec> cols =
        DataTaskGen.colInfos2Specs(op.columns().subList(shimColCount, op.columns().size()));
    // INTERSECT keeps a row when its smallest count is positive, and INTERSECT ALL emits that many
    // copies. For example, counts 2, 1 and 3 give one copy.
    if (setOpType == SetOperation.Operator.INTERSECT) {
      SyntaxTreeNodeList<Expression> args = new SyntaxTreeNodeList<>(shimColCount);
      for (String name : names) {
        args.add(treeBuilder.colRef(treeBuilder.identifier(name), PrimitiveTypes.BIGINT));
      }
      cols.add(treeBuilder.columnSpec(
          treeBuilder.functionCall(treeBuilder.qName("LEAST"), args, FunctionCategory.SCALAR, true), explodeColName));
      op = new SelectOp(op.pt, op, false, cols);
      op = new FilterOp(op.pt, op,
                        treeBuilder.gt(treeBuilder.colRef(treeBuilder.identifier(explodeColName), PrimitiveTypes.BIGINT),
                                       treeBuilder.literal(0L)));
      cols = DataTaskGen.colInfos2Specs(op.columns().subList(0, usefulColSize));
    } else if (all) {
      assert setOpType == SetOperation.Operator.MINUS;
      Expression minus = treeBuilder.minus(
          treeBuilder.colRef(treeBuilder.identifier(names.get(0)), PrimitiveTypes.BIGINT),
          treeBuilder.colRef(treeBuilder.identifier(names.get(1)), PrimitiveTypes.BIGINT));
      cols.add(treeBuilder.columnSpec(minus, explodeColName));
      op = new SelectOp(op.pt, op, false, cols);
      op = new FilterOp(op.pt, op,
                        treeBuilder.gt(treeBuilder.colRef(treeBuilder.identifier(explodeColName), PrimitiveTypes.BIGINT),
                                       treeBuilder.literal(0L)));
      cols = DataTaskGen.colInfos2Specs(op.columns().subList(0, usefulColSize));
    } else {
      // Distinct MINUS keeps rows that appear in the first branch and in none of the subtracted
      // ones, so no count column is built.
      assert setOpType == SetOperation.Operator.MINUS;
      Expression filter = treeBuilder.and(
          treeBuilder.gt(treeBuilder.colRef(treeBuilder.identifier(names.get(0)), PrimitiveTypes.BIGINT),
                         treeBuilder.literal(0L)),
          treeBuilder.eq(treeBuilder.colRef(treeBuilder.identifier(names.get(1)), PrimitiveTypes.BIGINT),
                         treeBuilder.literal(0L)));
      op = new FilterOp(op.pt, op, filter);
    }

    // DUPLICATE expands each surviving grouped row into the number of copies held in the count
    // column.
    if (all) {
      SyntaxTreeNodeList<Expression> args = new SyntaxTreeNodeList<>(new Expression[]{
          treeBuilder.colRef(treeBuilder.identifier(explodeColName), PrimitiveTypes.BIGINT)});
      FunctionCall call = treeBuilder.functionCall(treeBuilder.qName("DUPLICATE"), args,
                                                   FunctionCategory.TABLE_VALUED, true);
      op = new ApplyOp(op.pt, op, usefulColSize, false, call, Collections.singletonList(explodeColName),
                       explodeColName + "_dup_shim");
    }
    // The final projection drops the marker and count columns and leaves only the original
    // columns.
    op = new SelectOp(op.pt, op, cols);
    return op;
  }

  /**
   * Builds references to the first len columns of op, each qualified by its column's table name.
   */
  private SyntaxTreeNodeList<ColumnVariableFactor> colRefs(DataOp op, int len) {
    List<ColumnInfo> columns = op.columns();
    SyntaxTreeNodeList<ColumnVariableFactor> cols = new SyntaxTreeNodeList<>(len);
    for (int i = 0; i < len; i++) {
      ColumnInfo column = columns.get(i);
      cols.add(treeBuilder.colRef(new Identifier(column.tableName), new Identifier(column.name), column.type));
    }
    return cols;
  }

  /**
   * Builds a left-deep chain of union-all operators; the branch list must not be empty.
   */
  private DataOp unionAlls(List<DataOp> branches) {
    DataOp op = branches.get(0);
    for (int i = 1; i < branches.size(); i++) {
      op = new UnionAllOp(op.pt, op, branches.get(i));
    }
    return op;
  }

  private static class SetOperationDesc {
    SetOperation.Operator operator;
    boolean all;
  }

  /**
   * This factory attaches the operator and ALL flag that convert later reads back.
   */
  static UnionAllOp dataOp(ParseTreeInfo pt, DataOp lhs, DataOp rhs, SetOperation.Operator operator, boolean all) {
    UnionAllOp unionAllOp = new UnionAllOp(pt, lhs, rhs);
    SetOperationDesc desc = new SetOperationDesc();
    desc.operator = operator;
    desc.all = all;
    unionAllOp.setTag("setOp", desc);
    return unionAllOp;
  }

}
