package com.aliyun.odps.lot.cbo;

import java.util.function.Supplier;

/**
 * a process of optimizer, which consists of different stages, such as:
 *  (preProcess) -> (main process) -> (post process) -> (finalize) -> (output)
 *
 * @param <T> logical/physic plan representation
 * @param <R> output representation
 */
public interface OptimizerProcess<T, R> {
  /**
   * The supplier lets an implementation decide whether to build the starting plan at all.
   */
  T getInitialPlan(Supplier<T> originPlanSupplier);

  T preProcess(T originalPlan);

  T mainProcess(T cboOriginalPlan);

  T postProcess(T origin);

  T finalizePlan(T origin);

  /**
   * Turns the final plan into the result form R, after finalizePlan has run.
   */
  R output(T input);
}
