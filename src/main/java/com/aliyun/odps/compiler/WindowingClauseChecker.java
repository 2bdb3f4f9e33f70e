/*
 * Validates the frame clause of one window specification and rewrites its boundary offsets in
 * place. check() scans the spec, and visit(WindowSpec) records the frame type and the ORDER BY
 * clause. visit(WindowingClause) then derives orderByType for RANGE frames with valued bounds, and
 * only after that does super.visit reach the boundaries. visit(WindowingBoundary) uses orderByType
 * to cast numeric offsets or to turn integer literals into day-time intervals. Problems go to the
 * ErrorReporter instead of being thrown, so checking continues after an error. The static name set
 * and the boundary comparator do not depend on this scan state.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.WindowingClause.WindowFrameType;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.type.DateTimeType;
import com.aliyun.odps.compiler.type.DateType;
import com.aliyun.odps.compiler.type.ErrorType;
import com.aliyun.odps.compiler.type.IntegerType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.TemporalAmountType;
import com.aliyun.odps.compiler.type.TemporalType;
import com.aliyun.odps.compiler.type.TimestampType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.data.IntervalDayTime;
import com.aliyun.odps.data.IntervalYearMonth;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import static com.aliyun.odps.compiler.WindowingBoundary.BoundaryType.VALUED;

/**
 * WindowingClauseChecker检查窗口是否合法，并做一定的改写。
 */
public class WindowingClauseChecker extends TreeScanner<Void, Void> {
  /**
   * Receives the offending node, a message key such as window.function.windowing.no.order.by, and
   * the values that fill it.
   */
  interface ErrorReporter {
    void error(SyntaxTreeNode node, String format, Object... args);
  }

  /**
   * Filled in by visit(WindowSpec) before the clause is scanned; it is null when the spec has no
   * windowing clause.
   */
  private WindowFrameType windowFrameType;
  private OrderByClause orderByClause;
  /**
   * Type of the single ORDER BY column. It is set only for a RANGE frame with a valued bound and
   * exactly one ORDER BY column; while it is null, visit(WindowingBoundary) leaves RANGE offsets
   * untouched.
   */
  private Type orderByType;

  private final WindowSpec windowSpec;
  private final ErrorReporter errorReporter;
  private final TypeConversion typeConversion;
  private final TreeBuilder treeBuilder;

  public WindowingClauseChecker(WindowSpec windowSpec, ErrorReporter errorReporter,
      TypeConversion typeConversion, TreeBuilder treeBuilder) {
    this.windowSpec = windowSpec;
    this.errorReporter = errorReporter;
    this.typeConversion = typeConversion;
    this.treeBuilder = treeBuilder;
  }

  public void check() {
    scan(windowSpec, null);
  }

  @Override
  public Void visit(WindowSpec spec, Void context) {
    windowFrameType = windowSpec.getWindowing() == null ? null :
        windowSpec.getWindowing().getType();
    orderByClause = spec.getOrderBy();
    scan(spec.getWindowing(), context);
    return null;
  }

  @Override
  public Void visit(WindowingBoundary boundary, Void context) {
    // RANGE offsets are measured in ORDER BY units, so they are matched against orderByType; ROWS
    // and GROUPS offsets count rows or peer groups instead.
    if (windowFrameType == WindowFrameType.RANGE) {
      if (boundary.boundaryType == VALUED && orderByType != null) {
        Expression offset = boundary.getValueExp();
        Type offsetType = TreeExt.type(offset);
        if (orderByType.isNumeric()) {
          if (offsetType.isNumeric() && typeConversion.canCastTo(offsetType, orderByType)) {
            // Puts a cast to the ORDER BY type where the offset stood, with a clone of the offset
            // as its operand; for example, an INT offset over a DOUBLE column becomes a cast to
            // DOUBLE.
            offset.replaceBy(treeBuilder.cast(TreeExt.clone(offset), orderByType));
          } else {
            errorReporter.error(offset, "window.function.windowing.order.by.offset.not.match",
                offsetType, orderByType);
          }
        } else if (orderByType instanceof TemporalType) {
          if (offsetType instanceof IntegerType) {
            Literal newLiteral = null;
            Long value = null;
            // Only integer literals are converted; a computed integer expression keeps its type
            // and then fails the interval check below.
            if (offset instanceof BigintLiteral) {
              value = ((BigintLiteral) offset).value();
            } else if (offset instanceof IntLiteral) {
              value = ((IntLiteral) offset).value().longValue();
            }
            if (value != null) {
              // IntervalDayTime takes seconds and nanoseconds. For DATE, an offset of 3 becomes
              // 3*24*60*60 = 259200 seconds, which is three days; for DATETIME and TIMESTAMP the
              // integer is taken as seconds directly.
              if (orderByType == DateType.DATE) {
                newLiteral = treeBuilder
                  .literal(new IntervalDayTime(value * 24 * 60 * 60,0));
              } else if (orderByType == DateTimeType.DATETIME
                  || orderByType == TimestampType.TIMESTAMP) {
                newLiteral = treeBuilder.literal(new IntervalDayTime(value, 0));
              }
              // Other temporal ORDER BY types produce no literal, so the offset keeps its integer
              // type and is reported below.
              if (newLiteral != null) {
                offset.replaceBy(newLiteral);
                offsetType = newLiteral.type();
              }
            }
          }
          // Covers both the converted literals, which now carry an interval type, and offsets that
          // were never integers.
          if (!(offsetType instanceof TemporalAmountType)) {
            errorReporter.error(offset, "expect.type", offsetType, "INTERVAL TYPE");
          }
        }
      }
    } else {
      if (boundary.valueExp != null) {
        Type boundaryValueType = TreeExt.type(boundary.valueExp);
        // Skips expressions already typed as errors, so one fault is not reported twice.
        if (boundaryValueType != ErrorType.Err) {
          if (!(boundaryValueType instanceof IntegerType)) {
            errorReporter.error(boundary, "expect.type", boundaryValueType, "INTEGER TYPE");
          }
          // ROWS/GROUPS
          TreeExt.setType(boundary.valueExp, PrimitiveTypes.BIGINT);
        }
      }
    }
    return null;
  }

  @Override
  public Void visit(WindowingClause windowing, Void context) {
    // ORDER BY is examined only when a RANGE bound has a value, since UNBOUNDED and CURRENT ROW
    // need no distance.
    if (windowFrameType == WindowFrameType.RANGE &&
        (hasValuedBoundary(windowing.getFirst()) || hasValuedBoundary(windowing.getSecond()))) {
      // determine orderByType
      if (orderByClause == null) {
        errorReporter.error(windowing, "window.function.windowing.no.order.by");
      } else if (orderByClause.getColumns().size() > 1) {
        errorReporter.error(windowing, "window.function.windowing.order.by.single.col");
      } else {
        // Runs before super.visit scans the boundaries, which is what makes orderByType available
        // to visit(WindowingBoundary).
        orderByType = TreeExt.type(orderByClause.getColumns().get(0).getExpression());
        if (!orderByType.isNumeric() && !(orderByType instanceof TemporalType)) {
          errorReporter.error(orderByClause, "window.function.windowing.order.by.invalid.type",
              orderByType);
        }
      }

      // With a temporal ORDER BY, both offsets must share a type. The types are compared as they
      // stand before the boundary visit rewrites integer literals, and a null first type skips the
      // check.
      if (orderByType instanceof TemporalType && hasValuedBoundary(windowing.getFirst()) &&
          hasValuedBoundary(windowing.getSecond())) {
        Type firstType = TreeExt.type(windowing.getFirst().getValueExp());
        Type secondType = TreeExt.type(windowing.getSecond().getValueExp());
        if (firstType != null && !firstType.equals(secondType)) {
          errorReporter.error(windowing.getSecond().getValueExp(), "expect.type", secondType,
              firstType);
        }
      }
    }
    // A GROUPS frame needs ORDER BY to define its peer groups, whatever its bounds are.
    if (orderByClause == null && windowing.getType() == WindowFrameType.GROUPS) {
      errorReporter.error(windowing, "window.function.windowing.no.order.by");
    }
    return super.visit(windowing, context);
  }

  /**
   * Names of built-in functions treated as having a non-standard default frame; lookups are exact,
   * case-sensitive string matches.
   */
  static Set<String> NON_STANDARD_DEFAULT_WINDOW_FRAME_FUNCS = new HashSet<>(Arrays.asList(
      "STDDEV", "STDDEV_POP", "STDDEV_SAMP", "COUNT", "AVG", "SUM", "MAX", "MIN"));

  /**
   * Returns true only when the call has a resolved signature whose target is built in and named in
   * the set; unresolved or user-defined functions give false.
   */
  static boolean isNonStandardDefaultWindowFrame(WindowFunctionCall window) {
    ResolvedFunctionSignature sig = TreeExt.sig(window);
    if (sig != null &&
        sig.getTarget() != null &&
        sig.getTarget().isBuiltIn() &&
        NON_STANDARD_DEFAULT_WINDOW_FRAME_FUNCS.contains(sig.getTarget().getName())) {
      return true;
    }
    return false;
  }

  private boolean hasValuedBoundary(WindowingBoundary boundary) {
    return boundary != null && boundary.boundaryType == VALUED;
  }

  /**
   * Orders boundaries from earliest to latest frame position: UNBOUNDED PRECEDING < n PRECEDING <
   * CURRENT ROW < n FOLLOWING < UNBOUNDED FOLLOWING. A null boundary is ranked like CURRENT ROW.
   */
  static Comparator<WindowingBoundary> WINDOW_BOUNDARY_COMPARAR = new Comparator<WindowingBoundary>() {
    @Override
    public int compare(WindowingBoundary o1, WindowingBoundary o2) {
      int bound1 = extractBound(o1);
      int bound2 = extractBound(o2);
      if (bound1 != bound2) {
        return Integer.compare(bound1, bound2);
      }
      // Equal UNBOUNDED or CURRENT ROW bounds tie; only valued bounds go on to compare their
      // offsets.
      if (Math.abs(bound1) != 1) {
        return 0;
      }

      // only bound -1/1 will reach this point
      Comparable value1 = (Comparable) TreeExt.value(o1.getValueExp());
      Comparable value2 = (Comparable) TreeExt.value(o2.getValueExp());
      // Offsets without a constant value tie rather than fail.
      if (value1 == null || value2 == null) {
        return 0;
      }

      int compare = 0;
      if (value1 instanceof Number && value2 instanceof Number) {
        // Longs are compared first and doubles break ties. For example, 1.2 and 1.7 both truncate
        // to 1 and are then ordered by their full values.
        compare = Long.compare(((Number) value1).longValue(), ((Number) value2).longValue());
        if (compare == 0) {
          compare = Double.compare(((Number) value1).doubleValue(), ((Number) value2).doubleValue());
        }
      }

      // Values of differing kinds, such as a number and an interval, match none of these branches
      // and tie at 0.
      if (value1 instanceof IntervalDayTime && value2 instanceof IntervalDayTime) {
        compare = ((IntervalDayTime) value1).compareTo((IntervalDayTime) value2);
      }

      if (value1 instanceof IntervalYearMonth && value2 instanceof IntervalYearMonth) {
        compare = ((IntervalYearMonth) value1).compareTo((IntervalYearMonth) value2);
      }

      // Multiplying by the sign flips PRECEDING. For 5 PRECEDING vs 2 PRECEDING, comparing 5 to 2
      // gives 1, and times -1 that gives -1, so 5 PRECEDING sorts first as the earlier position.
      return compare * bound1;
    }

    // Maps a boundary to a rank: null or CURRENT ROW gives 0, a valued bound ±1 and UNBOUNDED ±2,
    // negative for PRECEDING. Any other boundary type throws.
    int extractBound(WindowingBoundary bound) {
      if (bound == null || bound.getBoundaryType() == WindowingBoundary.BoundaryType.CURRENT_ROW) {
        return 0;
      }

      if (bound.getBoundaryType() == VALUED) {
        return bound.isPreceding() ? -1 : 1;
      }

      if (bound.getBoundaryType() == WindowingBoundary.BoundaryType.UNBOUNDED) {
        return bound.isPreceding() ? -2 : 2;
      }

      throw new UnsupportedOperationException("Unsupported bound " + bound);
    }
  };
}
