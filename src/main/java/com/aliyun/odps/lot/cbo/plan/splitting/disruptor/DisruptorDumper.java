/*
 * Final pipeline stage. It takes input splits from the ring buffer, checks for cancellation,
 * writes each split with the SplitWriter, and counts the splits written for the shutdown log. On
 * shutdown it calls releaseWorker, as the other stages do.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.disruptor;

import com.aliyun.odps.lot.cbo.plan.splitting.SplitterContext;
import com.aliyun.odps.lot.cbo.plan.splitting.io.SplitWriter;
import com.lmax.disruptor.LifecycleAware;
import com.lmax.disruptor.WorkHandler;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Dumper that writes each consumed {@link InputSplit} with a {@link SplitWriter}.
 *
 */
public class DisruptorDumper implements Dumper, WorkHandler<InputSplit>,
    LifecycleAware {
  private static final Log LOG = LogFactory.getLog(DisruptorDumper.class);

  private final SplitWriter writer;
  private AtomicInteger counter = new AtomicInteger(0);
  private final DisruptorStatusHandler statusHandler;

  private SplitterContext ctx;

  public DisruptorDumper(SplitWriter writer, DisruptorStatusHandler statusHandler,
                         SplitterContext ctx) {
    this.writer = writer;
    this.statusHandler = statusHandler;
    this.ctx = ctx;
  }

  /**
   * Consumes one input split.
   */
  @Override
  public void onEvent(InputSplit event) throws Exception {
    // Checked before writing, so a cancelled query throws without writing this split.
    ctx.getQueryContext().checkCanelledAndThrow();
    consume(event);
    // Incremented only after a successful write, so splits that failed are not counted.
    counter.incrementAndGet();
  }

  @Override
  public void consume(InputSplit inputSplit) throws Exception {
    // Calling consume directly skips the cancellation check and the count done in onEvent.
    writer.write(inputSplit);
  }

  /**
   * LifecycleAware method.
   */
  @Override
  public void onStart() {
    if (LOG.isDebugEnabled()) {
      LOG.debug("onStart Dumper");
    }
  }

  /**
   * LifecycleAware method.
   */
  @Override
  public void onShutdown() {
    if (LOG.isDebugEnabled()) {
      LOG.debug("onShutdown Dumper: " + counter.get());
    }
    statusHandler.releaseWorker();
  }
}
