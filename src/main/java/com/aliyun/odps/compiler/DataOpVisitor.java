package com.aliyun.odps.compiler;

/**
 * Visitor over data operators with one overload per operator kind plus a DataOp fallback. Each
 * overload returns R and takes a caller-supplied parameter P. DataOpScanner is the default walking
 * implementation.
 */
public interface DataOpVisitor<R, P> {
  R visit(TableScanOp tableScan, P p);

  R visit(TableSinkOp tableSink, P p);

  R visit(JoinOp join, P p);

  R visit(UnionAllOp union, P p);

  R visit(ApplyOp apply, P p);

  R visit(WindowOp windowOp, P p);

  R visit(AggOp aggOp, P p);

  R visit(SelectOp selectOp, P p);

  R visit(FilterOp filterOp, P p);

  R visit(SortOp sortOp, P p);

  R visit(DistributeOp distributeOp, P p);

  R visit(LimitOp limitOp, P p);

  R visit(ZorderOp zorderOp, P p);

  R visit(TableAliasOp op, P p);

  R visit(CreateTableAsOp op, P p);

  R visit(DdlTaskOp op, P p);

  R visit(OperationalOp op, P p);

  R visit(IfOp ifOp, P p);

  R visit(AlgoOp op, P p);

  R visit(DataOp op, P p);
}
