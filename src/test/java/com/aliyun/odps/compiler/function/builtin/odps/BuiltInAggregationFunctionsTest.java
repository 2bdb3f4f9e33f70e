package com.aliyun.odps.compiler.function.builtin.odps;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.math.MathContext;

import org.junit.Test;

import com.aliyun.odps.compiler.function.builtin.odps.BuiltInAggregationFunctions.ARG_MAX;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInAggregationFunctions.ARG_MIN;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInAggregationFunctions.ArgMaxOrMinBuffer;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInAggregationFunctions.AT_MOST_ONE_ROW;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInAggregationFunctions.AtMostOneRowBuffer;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInAggregationFunctions.AvgBuffer;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInAggregationFunctions.COVAR_POP;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInAggregationFunctions.CovarianceBuffer;

/**
 * Built-in Java aggregation evaluators, run through iterate, terminatePartial, merge and terminate
 * as a partial and a final stage run them.
 */
public class BuiltInAggregationFunctionsTest {

  /** The row a partial buffer holds is handed to the final stage. */
  @Test
  public void atMostOneRowPassesItsRowFromPartialToFinal() {
    AT_MOST_ONE_ROW.AtMostOneRow<Long> agg = new AT_MOST_ONE_ROW.AtMostOneRow<>();
    AtMostOneRowBuffer<Long> partial = new AtMostOneRowBuffer<>();
    agg.iterate(partial, 7L);
    AtMostOneRowBuffer<Long> last = new AtMostOneRowBuffer<>();
    agg.merge(last, agg.terminatePartial(partial));
    assertEquals(Long.valueOf(7L), agg.terminate(last));
  }

  /** A partial whose compare inputs were all null leaves the final ARG_MAX and ARG_MIN as they were. */
  @Test
  public void argMaxAndArgMinSkipAPartialWithOnlyNullCompares() {
    ARG_MAX.ArgMaxEval<Long, String> max = new ARG_MAX.ArgMaxEval<>();
    ARG_MIN.ArgMinEval<Long, String> min = new ARG_MIN.ArgMinEval<>();
    ArgMaxOrMinBuffer<Long, String> seen = new ArgMaxOrMinBuffer<>();
    max.iterate(seen, 3L, "a");
    ArgMaxOrMinBuffer<Long, String> nulls = new ArgMaxOrMinBuffer<>();
    max.iterate(nulls, null, "x");

    ArgMaxOrMinBuffer<Long, String> last = new ArgMaxOrMinBuffer<>();
    max.merge(last, max.terminatePartial(seen));
    max.merge(last, max.terminatePartial(nulls));
    assertEquals("a", max.terminate(last));
    last = new ArgMaxOrMinBuffer<>();
    min.merge(last, min.terminatePartial(seen));
    min.merge(last, min.terminatePartial(nulls));
    assertEquals("a", min.terminate(last));
  }

  /**
   * COVAR_POP (and COVARIANCE) divide the summed co-deviation by n: pairs (1, 1), (3, 3) sum to
   * 2.0 and give 1.0; a single pair gives 0.0.
   */
  @Test
  public void covarPopDividesByTheCount() {
    COVAR_POP.Evaluator<Double, Double> covar = new COVAR_POP.Evaluator<>();
    CovarianceBuffer buf = new CovarianceBuffer();
    buf.count = 2;
    buf.covar = 2.0;
    assertEquals(1.0, covar.terminate(buf), 0.0);
    buf.count = 1;
    buf.covar = 0.0;
    assertEquals(0.0, covar.terminate(buf), 0.0);
  }

  /** A decimal AVG whose mean does not terminate, 4 / 3, is rounded rather than thrown. */
  @Test
  public void avgOfDecimalsWithARepeatingMean() {
    BuiltInAggregationFunctions.AVG.AvgDecimal avg = new BuiltInAggregationFunctions().new AVG().new AvgDecimal();
    AvgBuffer<BigDecimal> buf = new AvgBuffer<>();
    buf.count = 3;
    buf.sum = new BigDecimal(4);
    assertEquals(new BigDecimal(4).divide(new BigDecimal(3), MathContext.DECIMAL64),
        avg.terminate(buf).round(MathContext.DECIMAL64));
  }
}
