/*
 * A retryable planner timeout that carries either a message or the cheapest plan found, which
 * getBestPlan returns, null for the message form.
 */
package com.aliyun.odps.lot.cbo.planner;

import com.aliyun.odps.lot.cbo.RetryableException;

import org.apache.calcite.rel.RelNode;

public class TimeoutException extends RetryableException {

  private static final long serialVersionUID = 1L;

  private RelNode cheapest;

  public TimeoutException(String msg) {
    super(msg);
  }

  public TimeoutException(RelNode cheapest) {
    this.cheapest = cheapest;
  }

  public RelNode getBestPlan() {
    return cheapest;
  }
}
