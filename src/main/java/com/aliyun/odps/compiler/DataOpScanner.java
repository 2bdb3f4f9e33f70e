/*
 * Default DataOpVisitor that walks operator inputs. Unary ops scan their operand, binary ops scan
 * lhs then rhs, generic ops scan their operands in order, and IfOp scans the true branch then the
 * false branch. Table scans and operational ops are leaves that return null, and sibling results
 * are combined through reduce.
 */
package com.aliyun.odps.compiler;

public class DataOpScanner<R, P> implements DataOpVisitor<R, P> {
  @Override
  public R visit(TableScanOp tableScan, P p) {
    return null;
  }

  @Override
  public R visit(TableSinkOp tableSink, P p) {
    return scan(tableSink, p);
  }

  @Override
  public R visit(JoinOp join, P p) {
    return scan(join, p);
  }

  @Override
  public R visit(UnionAllOp union, P p) {
    return scan(union, p);
  }

  @Override
  public R visit(ApplyOp apply, P p) {
    return scan(apply, p);
  }

  @Override
  public R visit(WindowOp windowOp, P p) {
    return scan(windowOp, p);
  }

  @Override
  public R visit(AggOp aggOp, P p) {
    return scan(aggOp, p);
  }

  @Override
  public R visit(SelectOp selectOp, P p) {
    return scan(selectOp, p);
  }

  @Override
  public R visit(FilterOp filterOp, P p) {
    return scan(filterOp, p);
  }

  @Override
  public R visit(SortOp sortOp, P p) {
    return scan(sortOp, p);
  }

  @Override
  public R visit(DistributeOp distributeOp, P p) {
    return scan(distributeOp, p);
  }

  @Override
  public R visit(LimitOp limitOp, P p) {
    return scan(limitOp, p);
  }

  @Override
  public R visit(ZorderOp zorderOp, P p) {
    return scan(zorderOp, p);
  }

  @Override
  public R visit(CreateTableAsOp op, P p) {
    return scan(op, p);
  }

  @Override
  public R visit(DdlTaskOp op, P p) {
    // A DDL task op is not walked itself; the walk continues into the op it wraps.
    return scan(op.op, p);
  }

  @Override
  public R visit(OperationalOp op, P p) {
    return null;
  }

  @Override
  public R visit(IfOp ifOp, P p) {
    R r = scan(ifOp.trueBranch, p);
    return scanAndReduce(ifOp.falseBranch, p, r);
  }

  @Override
  public R visit(AlgoOp op, P p) {
    return scan(op, p);
  }

  @Override
  public R visit(TableAliasOp op, P p) {
    return scan(op, p);
  }

  /**
   * Null-safe entry that dispatches back into the visit overload for the op's runtime type.
   */
  public R scan(DataOp op, P p) {
    return op == null ? null : op.accept(this, p);
  }

  R scan(UnaryTableOp op, P p) {
    return scan(op.getOperand(), p);
  }

  R scan(BinaryTableOp op, P p) {
    R r = scan(op.lhs, p);
    return scanAndReduce(op.rhs, p, r);
  }

  /**
   * Fallback for ops without a dedicated overload. An op with no operands yields null.
   */
  @Override
  public R visit(DataOp op, P p) {
    R r = null;
    boolean first = true;
    for (DataOp o : op.operands()) {
      if (first) {
        first = false;
        r = scan(o, p);
      } else {
        r = scanAndReduce(o, p, r);
      }
    }
    return r;
  }

  /**
   * The freshly scanned result is passed first and the accumulated result second.
   */
  protected R scanAndReduce(DataOp o, P p, R r) {
    return reduce(scan(o, p), r);
  }

  /**
   * By default the accumulated result is kept, so the first operand's result wins: if lhs gives A
   * and rhs gives B, the result is A. Override this to combine results.
   */
  public R reduce(R r1, R r2) {
    return r2;
  }
}
