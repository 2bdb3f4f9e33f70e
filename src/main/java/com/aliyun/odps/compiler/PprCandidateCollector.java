/*
 * Walks a filter expression to decide which predicates can drive partition pruning, and records a
 * verdict for each leaf predicate in a map the caller supplies. collect splits AND/OR trees and
 * judges each leaf with isPartitionPruningPossible; under OR it removes the entries of one side
 * when the other side fails. A leaf qualifies only if every column it references traces back,
 * through SelectOp projections, to partition columns owned by one data operator, and every
 * function it calls is a resolved scalar that is deterministic or allowed. getPartitionSource
 * fills a per-instance cache of column verdicts that persists across calls, so each data operator
 * is scanned once.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.udf.odps.java.OdpsJavaUdf;
import com.aliyun.odps.compiler.meta.Column;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.operator.OperatorType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PprCandidateCollector {

  /**
   * When true, non-deterministic user-defined functions are still accepted; non-deterministic
   * built-in functions are rejected either way.
   */
  private boolean udfPprDeterministic;
  // Cache of resolved columns and whether they derive from partition columns.
  private Map<ColumnInfo, PPRCandidateInfo> colRefFromPartitionCols;
  /**
   * Identity hash codes of the SelectOp and TableScanOp nodes already scanned by
   * getPartitionSource; created lazily together with the cache above.
   */
  private Set<Integer> dataOpResolved;

  PprCandidateCollector(boolean udfPprDeterministic) {
    this.udfPprDeterministic = udfPprDeterministic;
  }

  /**
   * Verdict for one column or predicate: hasUdf marks a non-built-in, unsigned function on the
   * path; isFromTableSource marks a value that reaches the partition column only through bare
   * column projections; sourceColumnInfo is the partition column of the scan it comes from.
   */
  static class PPRCandidateInfo {
    /**
     * Shared singleton: isPprCandidate compares by identity, so any other instance, even one built
     * as (false, false, null), counts as a candidate.
     */
    static final PPRCandidateInfo NON_CANDIDATE = new PPRCandidateInfo(false, false, null);
    boolean hasUdf;
    boolean isFromTableSource;
    ColumnInfo sourceColumnInfo;

    PPRCandidateInfo(boolean hasUdf, boolean isFromTableSource, ColumnInfo sourceColumnInfo) {
      this.hasUdf = hasUdf;
      this.isFromTableSource = isFromTableSource;
      this.sourceColumnInfo = sourceColumnInfo; // is NULL only when NON_CANDIDATE
    }

    boolean isPprCandidate() {
      return this != NON_CANDIDATE;
    }

    // a candidate that contains UDFs and comes directly from a table's partition columns
    boolean isConvertableUdfPprCandidate() {
      return hasUdf && isFromTableSource;
    }

    /**
     * Keeps sourceColumnInfo and returns this when both flags already match, so calling
     * copy(false, false) on NON_CANDIDATE still yields NON_CANDIDATE.
     */
    public PPRCandidateInfo copy(boolean hasUdf, boolean isFromTableSource) {
      if (hasUdf == this.hasUdf && isFromTableSource == this.isFromTableSource) {
        return this;
      }
      return new PPRCandidateInfo(hasUdf, isFromTableSource, sourceColumnInfo);
    }
  }

  /**
   * Returns whether exp can drive pruning; only non-AND/OR nodes get a workingSet entry. Example:
   * for ds = '1' OR c > 3, where ds is a partition column and c a data column, lhs is true and rhs
   * false, so the OR is false and the ds = '1' entry is removed, leaving only c > 3 -> false.
   */
  boolean collect(ColumnResolver columnResolver, Expression exp, Map<Expression, Boolean> workingSet) {
    boolean isPartitionPruningPossible;
    // handle normal "x in p" case
    if (exp instanceof BinaryExpression) {
      BinaryExpression bi = (BinaryExpression) exp;
      OperatorType opType = bi.getOperator().type;
      // AND/OR case
      if (opType == OperatorType.AND || opType == OperatorType.OR) {
        boolean lhsPossible = collect(columnResolver, bi.getLHS(), workingSet);
        boolean rhsPossible = collect(columnResolver, bi.getRHS(), workingSet);
        // For OR, as long as one side is not possible, all its children can't be possible.
        if (opType == OperatorType.AND) {
          // One usable conjunct is enough, since pruning by it alone keeps every partition the
          // full AND could match.
          isPartitionPruningPossible = (lhsPossible || rhsPossible);
        } else {
          isPartitionPruningPossible = (lhsPossible && rhsPossible);
          // Only the usable side holds true entries that must go; the failing side's entries
          // already read false and stay.
          if (!isPartitionPruningPossible) {
            if (lhsPossible) {
              clearPartitionPruningPossible(bi.getLHS(), workingSet);
            } else if (rhsPossible) {
              clearPartitionPruningPossible(bi.getRHS(), workingSet);
            }
          }
        }
        return isPartitionPruningPossible;
      }
    }
    // Every other node, including comparisons such as = or IN, is judged as a whole.
    isPartitionPruningPossible = isPartitionPruningPossible(columnResolver, exp);
    workingSet.put(exp, isPartitionPruningPossible);
    return isPartitionPruningPossible;
  }

  /**
   * Descends through AND/OR exactly as collect does, so the keys it removes are the leaf keys
   * collect inserted.
   */
  private static void clearPartitionPruningPossible(Expression exp, Map<Expression, Boolean> workingSet) {
    // Cases like ds not in (1,2) or ds in (1,2) or in_hash(ds, 5) == 1 && ds in (1,2 ), which can be removed.
    // It only happens when and/or appears.
    if (exp instanceof BinaryExpression) {
      BinaryExpression bi = (BinaryExpression) exp;
      OperatorType opType = bi.getOperator().type;
      if (opType == OperatorType.AND || opType == OperatorType.OR) {
        clearPartitionPruningPossible(bi.getLHS(), workingSet);
        clearPartitionPruningPossible(bi.getRHS(), workingSet);
        return;
      }
    }
    workingSet.remove(exp);
  }

  /**
   * Shares state with the anonymous visitor through one-element arrays, because locals captured by
   * an inner class must be effectively final. Slot 0 stays null until a column is seen; any
   * rejection sets it to FALSE and scanning stops. The result is true only when at least one
   * column was seen and nothing was rejected, so a constant-only expression such as 1 = 1 yields
   * false.
   */
  private Boolean isPartitionPruningPossible(ColumnResolver columnResolver, Expression exp) {
    PPRCandidateInfo[] prePartitionSource = {null};
    // order: [isPartitionPruningPossible, isFromTableSource]
    Boolean[] isPartitionPruningPossible = {null, true};
    boolean[] hasUdf = {false};
    exp.accept(
        new TreeCurrentQueryExpressionScanner<Void, Void>() {
          @Override
          public Void visit(ColumnVariableFactor t, Void v) {
            // All referenced columns must derive from partition columns of the same source.
            PPRCandidateInfo partitionSource = getPartitionSource(columnResolver, t);
            // Overwriting is fine: scanning halts once this is FALSE, so TRUE here means every
            // column seen so far passed.
            isPartitionPruningPossible[0] = partitionSource.isPprCandidate();
            if (!isPartitionPruningPossible[0]) {
              return null;
            }
            // Sources are compared by identity of the owning DataOp, so a.ds = b.ds across two
            // different scans is rejected.
            if (prePartitionSource[0] != null &&
                prePartitionSource[0].sourceColumnInfo.from != partitionSource.sourceColumnInfo.from) {
              isPartitionPruningPossible[0] = false;
              return null;
            }
            prePartitionSource[0] = partitionSource;
            // isFromTableSource is ANDed over all columns, so one projected column clears it for
            // the whole predicate.
            isPartitionPruningPossible[1] = isPartitionPruningPossible[1] && partitionSource.isFromTableSource;
            return null;
          }

          // A signed OdpsJavaUdf is treated as deterministic and is not counted toward hasUdf.
          private boolean isSigned(Function fun) {
            return fun instanceof OdpsJavaUdf && ((OdpsJavaUdf) fun).isSigned();
          }

          @Override
          public Void visit(FunctionCall t, Void v) {
            ResolvedFunctionSignature sig = TreeExt.sig(t);
            if (null == sig || sig.getTarget() == null) {
              isPartitionPruningPossible[0] = false;
              return null;
            }
            Function fun = sig.getTarget();
            if (fun.getCategory() != FunctionCategory.SCALAR) {
              isPartitionPruningPossible[0] = false;
              return null;
            }
            if (!fun.isDeterministic() && !isSigned(fun)) {
              // Non-deterministic built-in functions are never candidates; non-deterministic UDFs
              // only when udfPprDeterministic is set. Signed UDFs count as deterministic.
              if (fun.isBuiltIn() || !udfPprDeterministic) {
                isPartitionPruningPossible[0] = false;
                return null;
              }
            }
            // hasUdf is set for every unsigned, non-built-in function, deterministic or not.
            if (!fun.isBuiltIn() && !isSigned(fun)) {
              hasUdf[0] = true;
            }
            // Descends into the arguments so that their columns go through the checks above.
            super.visit(t, v);
            return null;
          }

          @Override
          public Void scan(SyntaxTreeNode t, Void aVoid) {
            // == works because autoboxed booleans are the cached Boolean.TRUE and Boolean.FALSE
            // instances.
            if (isPartitionPruningPossible[0] == Boolean.FALSE) {
              return null;
            }
            return super.scan(t, aVoid);
          }
        },
        null);
    // null here means no column was visited.
    if (isPartitionPruningPossible[0] == Boolean.TRUE) {
      // All columns seen share the same source operator, so the last one's sourceColumnInfo stands
      // for all of them.
      TreeExt.setPprCandidateInfo(exp, prePartitionSource[0].copy(hasUdf[0], isPartitionPruningPossible[1]));
      return true;
    }
    return false;
  }

  /**
   * Answers only for columns an earlier collect call has already resolved; NON_CANDIDATE and
   * uncached columns both give null.
   */
  ColumnInfo getSourceColumnInfo(ColumnInfo col) {
    if (colRefFromPartitionCols == null) {
      return null;
    }
    PPRCandidateInfo pprCandidateInfo = colRefFromPartitionCols.get(col);
    if (pprCandidateInfo == null) {
      return null;
    }
    return pprCandidateInfo.sourceColumnInfo;
  }

  // resolve whether the column derives from partition columns of a data source.
  private PPRCandidateInfo getPartitionSource(ColumnResolver colResolver, ColumnVariableFactor c) {
    if (colRefFromPartitionCols == null) {
      colRefFromPartitionCols = new HashMap<>();
      dataOpResolved = new HashSet<>();
    }
    // Resolves c in the current scope, using its table qualifier when present.
    ColumnInfo colRefSelf = colResolver.resolveColumn(
        c.getTableName() == null ? null : c.getTableName().name(), c.getName().name());
    assert (colRefSelf != null);
    // A cache hit, including NON_CANDIDATE, skips the scan.
    PPRCandidateInfo result = colRefFromPartitionCols.get(colRefSelf);
    if(result != null) {
      return result;
    }
    // Walks backwards from c into the operators its columns come from. Each column first descends,
    // then scans its source operator, whose visit caches verdicts for its output columns before
    // any consumer reads them.
    new TreeNoSubQueryScanner<Void, Void>() {

      @Override
      protected Void scan(SyntaxTreeNode t, Void aVoid) {
        // scan the same data op only once
        int id = System.identityHashCode(t);
        // Non-data nodes are always scanned; a data operator is scanned only the first time, and
        // it is marked only after its scan completes.
        if (!(t instanceof SelectOp || t instanceof TableScanOp)) {
          return super.scan(t, null);
        } else if (!dataOpResolved.contains(id)) {
          super.scan(t, null);
          dataOpResolved.add(id);
        }
        return null;
      }

      @Override
      public Void visit(ColumnVariableFactor t, Void v) {
        super.visit(t, v);
        // c itself uses the resolver's result; every other column uses the reference attached by
        // TreeExt.
        ColumnInfo colRef = t == c ? colRefSelf : TreeExt.colRef(t);
        assert (colRef != null);
        DataOp fromOp = colRef.from;
        if (fromOp instanceof SelectOp || fromOp instanceof TableScanOp) {
          scan(fromOp, (Void) null);
        }
        return null;
      }

      // Only the two branches are scanned; the condition is skipped.
      @Override
      public Void visit(IfOp t, Void v) {
        scan(t.trueBranch, v);
        scan(t.falseBranch, v);
        return null;
      }

      @Override
      public Void visit(SelectOp t, Void v) {
        // super.visit runs first so that the input columns are cached before the output
        // expressions read them.
        super.visit(t, v);
        // whether each output column derives from partition columns of a single source
        for (int i = 0; i < t.columns.size(); i++) {
          PPRCandidateInfo[] preInfo = new PPRCandidateInfo[]{null};
          Boolean[] colFromPartitionCol = new Boolean[]{null};
          new TreeNoSubQueryScanner<Void, Void>() {

            @Override
            public Void visit(ColumnVariableFactor t, Void v) {
              // An input column missing from the cache counts as a non-candidate.
              PPRCandidateInfo info =
                  colRefFromPartitionCols.getOrDefault(TreeExt.colRef(t),
                      PPRCandidateInfo.NON_CANDIDATE);
              colFromPartitionCol[0] = info.isPprCandidate();
              if (colFromPartitionCol[0]) {
                if (preInfo[0] != null && preInfo[0].sourceColumnInfo.from != info.sourceColumnInfo.from) {
                  colFromPartitionCol[0] = false;
                } else {
                  preInfo[0] = info;
                }
              }

              return null;
            }

            @Override
            public Void visit(FunctionCall t, Void v) {
              ResolvedFunctionSignature sig = TreeExt.sig(t);
              // Unlike isPartitionPruningPossible, this gives signed UDFs no exemption and does
              // not track hasUdf.
              if (sig.getTarget().getCategory() != FunctionCategory.SCALAR) {
                colFromPartitionCol[0] = false;
                return null;
              }
              if (!sig.getTarget().isDeterministic()) {
                // Non-deterministic built-in functions are never candidates; non-deterministic UDFs
                // only when udfPprDeterministic is set.
                if (sig.getTarget().isBuiltIn() || !udfPprDeterministic) {
                  colFromPartitionCol[0] = false;
                  return null;
                }
              }
              super.visit(t, v);
              return null;
            }

            @Override
            protected Void scan(SyntaxTreeNode t, Void aVoid) {
              if (colFromPartitionCol[0] == Boolean.FALSE) {
                return null;
              }
              return super.scan(t, aVoid);
            }
          }.scan(t.exps.get(i), (Void) null);
          // null (no column referenced, e.g. a constant) and FALSE both give NON_CANDIDATE.
          if (colFromPartitionCol[0] != Boolean.TRUE) {
            colRefFromPartitionCols.put(t.columns().get(i), PPRCandidateInfo.NON_CANDIDATE);
          } else {
            // ts survives only for a bare column output: SELECT ds keeps it, SELECT substr(ds, 1,
            // 4) clears it; hasUdf is reset to false here.
            boolean ts =
                preInfo[0].isFromTableSource
                    && t.exps.get(i).getExpression() instanceof ColumnVariableFactor;
            colRefFromPartitionCols.put(t.columns().get(i), preInfo[0].copy(false, ts));
          }
        }
        return null;
      };

      @Override
      public Void visit(TableScanOp t, Void v) {
        Table table = t.getTableTypeInfo().table;
        if (table == null) {
          // cannot resolve table
          for (ColumnInfo c : t.columns()) {
            colRefFromPartitionCols.put(c, PPRCandidateInfo.NON_CANDIDATE);
          }
          return null;
        }
        List<Column> partitionCols = table.getSchema().getPartitionColumns();
        if (partitionCols == null || partitionCols.isEmpty()) {
          for (ColumnInfo c : t.columns()) {
            colRefFromPartitionCols.put(c, PPRCandidateInfo.NON_CANDIDATE);
          }
        } else {
          // Output columns are taken as data columns first, then partition columns. With 3 data
          // columns and partitions ds, hh, indexes 0-2 become NON_CANDIDATE and 3-4 become
          // candidates whose source is the column itself.
          int i;
          for (i = 0; i < table.getSchema().getColumns().size(); i++) {
            colRefFromPartitionCols.put(t.columns.get(i), PPRCandidateInfo.NON_CANDIDATE);
          }
          for (; i < t.columns().size(); i++) {
            colRefFromPartitionCols.put(t.columns.get(i), new PPRCandidateInfo(false, true,
                                                                               t.columns.get(i)));
          }
        }
        return null;
      }
    }.scan(c, (Void) null);
    // By this point the scan has cached c unless no visit reached its source, in which case the
    // default applies.
    return colRefFromPartitionCols.getOrDefault(colRefSelf, PPRCandidateInfo.NON_CANDIDATE);
  }
}
