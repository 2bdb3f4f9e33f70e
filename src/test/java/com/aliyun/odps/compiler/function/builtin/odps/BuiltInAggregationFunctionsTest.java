package com.aliyun.odps.compiler.function.builtin.odps;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.aliyun.odps.compiler.function.builtin.odps.BuiltInAggregationFunctions.AT_MOST_ONE_ROW;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInAggregationFunctions.AtMostOneRowBuffer;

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
}
