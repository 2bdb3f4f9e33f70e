/*
 * Middle pipeline stage. For each group event it publishes one path event per URI into the path
 * ring buffer, and each path gets its own DataGroup and finish latch. It waits for every one of
 * those latches and then publishes a poison path event for the group, so that event always follows
 * all of the group's paths. Slots are claimed with tryNext and a short park, so a full buffer or a
 * long wait still checks the failure flag. On shutdown it releases its worker slot like the other
 * stages.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.disruptor;

import com.aliyun.odps.lot.cbo.plan.splitting.SplitterContext;
import com.aliyun.odps.lot.cbo.plan.splitting.SplittingUtils;
import com.google.common.collect.ImmutableMap;
import com.lmax.disruptor.InsufficientCapacityException;
import com.lmax.disruptor.LifecycleAware;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.WorkHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Data grouper as a consumer of {@link DataGroupEvent} and a producer of
 * {@link PathEvent}.
 *
 */
public class DisruptorDataGrouper implements WorkHandler<DataGroupEvent>,
    LifecycleAware {
  private static final Log LOG = LogFactory
      .getLog(DisruptorDataGrouper.class);

  private RingBuffer<PathEvent> pathBuffer;
  /**
   * Incremented only when debug logging is on, so the count in the shutdown log means something
   * only under debug.
   */
  private AtomicInteger counter = new AtomicInteger(0);
  private final DisruptorStatusHandler statusHandler;
  /**
   * Bounds each await, not the total wait. A path that never finishes keeps this handler waiting
   * until the query is cancelled or the pipeline fails.
   */
  private long timeoutMilliseconds;

  private SplitterContext ctx;

  public DisruptorDataGrouper(RingBuffer<PathEvent> pathBuffer,
                              DisruptorStatusHandler statusHandler,
                              long timeoutMilliseconds,
                              SplitterContext ctx) {
    this.pathBuffer = pathBuffer;
    this.statusHandler = statusHandler;
    this.timeoutMilliseconds = timeoutMilliseconds;
    this.ctx = ctx;
  }

  /**
   * Main onEvent method
   * @param event DataGroupEvent
   * @throws Exception
   */
  @Override
  public void onEvent(DataGroupEvent event) throws Exception {
    ctx.getQueryContext().checkCanelledAndThrow();
    List<String> uriList = event.getUriList();
    // One latch per URI, in URI order. An empty URI list skips all waiting and publishes only the
    // poison event.
    List<CountDownLatch> finishLatchList = new ArrayList<>(uriList.size());

    for (int idx = 0; idx < uriList.size(); ++idx) {
      // idx is passed so that the properties index matches the URI index.
      finishLatchList.add(publishPathEvent(event, uriList.get(idx), idx));
    }

    if (LOG.isDebugEnabled()) {
      counter.incrementAndGet();
    }

    //wait finished
    for (CountDownLatch latch : finishLatchList) {
      // Each wait is bounded by the timeout. After a timeout, cancellation and failure are checked
      // and the wait resumes, so the poison event is sent only after every path has finished.
      while (!latch.await(timeoutMilliseconds, TimeUnit.MILLISECONDS)) {
        ctx.getQueryContext().checkCanelledAndThrow();
        if (statusHandler.failed()) {
          LOG.error("Exit with the failure flag.");
          throw new RuntimeException("Exit with the failure flag.");
        }
      }
    }
    // Index -1 means no properties are attached. The latch returned for the poison event is not
    // awaited.
    publishPathEvent(event, SplittingUtils.POISON_URI, -1);
  }

  private CountDownLatch publishPathEvent(DataGroupEvent event, String path, int idx) {
    PathEvent pathEvent = null;
    CountDownLatch latch = null;
    do {
      try {
        long seq = pathBuffer.tryNext();
        try {
          pathEvent = pathBuffer.get(seq);
          pathEvent.reset();
          // A new DataGroup is created for each path, even within one event, so its count is 1 and
          // its latch finishes only that path. The group name is shared from the event.
          DataGroup dataGroup = new DataGroup(event.getGroup());
          dataGroup.increasenPath();
          latch = dataGroup.getFinishedLatch();
          pathEvent.setGroup(dataGroup);
          // A trailing slash is added only to URIs with this prefix that lack one, so a directory
          // URI ending in /dir becomes /dir/. URIs with other prefixes are left as they are.
          if (!path.endsWith("/") && path.startsWith("pangu://")) {
            path += "/";
          }
          pathEvent.setPath(path);
          // If there are fewer property maps than URIs, the extra URIs get no properties. Index -1
          // never gets any.
          if (idx >= 0 && idx < event.getProperties().size()) {
            pathEvent.setProperties(event.getProperties().get(idx));
          }
        } catch (Exception e) {
          throw e;
        } finally {
          // Published in finally for the same reason as in the publisher: a claimed sequence that
          // is never published would stall the path consumers.
          pathBuffer.publish(seq);
        }
      } catch (InsufficientCapacityException e) {
        // ring buffer is full: give up if the pipeline has failed,
        // otherwise back off and retry.
        if (statusHandler.failed()) {
          LOG.error("Exit with the failure flag.");
          throw new RuntimeException("Exit with the failure flag.");
        }

        // Backs off for 1000 ns before claiming again.
        LockSupport.parkNanos(1000L);
      }
    } while (pathEvent == null);
    return latch;
  }

  @Override
  public void onStart() {
    if (LOG.isDebugEnabled()) {
      LOG.debug("onStart grouper");
    }
  }

  @Override
  public void onShutdown() {
    if (LOG.isDebugEnabled()) {
      LOG.debug("onShutDown grouper: " + counter.get());
    }
    statusHandler.releaseWorker();
  }
}
