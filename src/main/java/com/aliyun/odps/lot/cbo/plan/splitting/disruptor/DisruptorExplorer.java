/*
 * Explores directory paths taken from the path ring buffer, as one handler in a worker pool. Each
 * path is listed through the data client. The files found, minus blacklisted patterns, are
 * published one by one to the data-info ring buffer, and subdirectories go back to the path ring
 * buffer for any explorer to take. Every path carries a DataGroup whose pending-path count is
 * raised for each subdirectory published and lowered when a path finishes; the group's latch is
 * released at zero. A poison path or a reached row limit stops listing, and a poison data info is
 * then published downstream.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.disruptor;

import com.aliyun.odps.lot.cbo.plan.splitting.DataClient;
import com.aliyun.odps.lot.cbo.plan.splitting.SplitterContext;
import com.aliyun.odps.lot.cbo.plan.splitting.SplittingUtils;
import com.google.common.collect.Lists;
import com.lmax.disruptor.InsufficientCapacityException;
import com.lmax.disruptor.LifecycleAware;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.WorkHandler;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DisruptorExplorer implements DataExplorer, WorkHandler<PathEvent>, LifecycleAware {


  private static final Log LOG = LogFactory.getLog(DisruptorExplorer.class);


  private RingBuffer<PathEvent> pathBuffer;

  private RingBuffer<DataInfo> dataBuffer;

  private DataClient client;

  /**
   * Group of the event being handled, set at the start of onEvent; everything that event
   * publishes, including subpaths explored inline, is tagged with it.
   */
  private DataGroup currentGroup;

  /**
   * Counts handled events; only read for the shutdown debug log.
   */
  private AtomicInteger counter = new AtomicInteger(0);

  /**
   * Plain per-instance tallies: a worker pool drives each handler from one thread, and the
   * generator sums them over all explorers after the path disruptor has shut down.
   */
  private int dirNum = 0;
  private int fileNum = 0;

  final DisruptorStatusHandler statusHandler;

  private SplitterContext ctx;

  public DisruptorExplorer(RingBuffer<PathEvent> pathBuffer, RingBuffer<DataInfo> dataBuffer,
                           SplitterContext ctx, DisruptorStatusHandler statusHandler) {
    this.pathBuffer = pathBuffer;
    this.dataBuffer = dataBuffer;
    this.client = ctx.getDataClient();
    this.ctx = ctx;
    this.statusHandler = statusHandler;
  }


  /**
   * Lists one path, publishes its files (stopping early with a poison data info once the row limit
   * shared through ctx is reached), then hands each subdirectory to the path buffer or, when it is
   * full, explores it recursively here.
   */
  private void onExplore(PathEvent path) throws IOException {
    // A poison path has nothing to list; onEvent forwards the poison after the group bookkeeping.
    if (path.getPath().equals(SplittingUtils.POISON_URI)) {
      return;
    }

    if (ctx.reachRowLimit()) {
      return;
    }
    List<PathEvent> paths = Lists.newArrayList();
    List<DataInfo> dataInfos = Lists.newArrayList();
    client.list(path, dataInfos, paths);
    dataInfos = SplittingUtils.checkBlackListFiles(ctx.getUnstructuredFilePatternBlackList(), dataInfos);
    dirNum += paths.size();
    fileNum += dataInfos.size();
    for (DataInfo di : dataInfos) {
      // Checked before every file because all explorers share this ctx and add to the same row
      // total concurrently.
      if (ctx.reachRowLimit()) {
        // ending the task as some task meet the rows limit
        produce(SplittingUtils.getPoisonDataInfo(currentGroup.getGroup()));
        return;
      }
      produce(di);
      // Rows are counted only when a positive limit is set and the file reports a positive count;
      // e.g. with a limit of 1000, two files of 600 rows bring the total to 1200, and the check
      // right after the second decides whether to publish poison and stop.
      if (ctx.getRowCntLimit() > 0 && di.getRowCnt() > 0) {
        ctx.addCurrTotalRows(di.getRowCnt());
        if (ctx.reachRowLimit()) {
          LOG.info(di.getUri() + " meet table scan row cnt limit:" + ctx.getRowCntLimit());
          // ending the task as some task meet the rows limit
          produce(SplittingUtils.getPoisonDataInfo(currentGroup.getGroup()));
          return;
        }
      }
    }
    for (PathEvent subpath : paths) {

      try {
        // tryNext fails at once instead of blocking, so explorers, which also consume this buffer,
        // cannot all wait on a full buffer that only they drain.
        long seq = pathBuffer.tryNext();
        try {
          PathEvent pe = pathBuffer.get(seq);
          pe.copyOf(subpath);
          pe.setGroup(currentGroup);
        } finally {
          // The count is raised before publish so the explorer that takes the subpath cannot drive
          // the group to zero early; publish sits in finally because a claimed sequence that is
          // never published stalls the ring buffer.
          currentGroup.increasenPath();
          pathBuffer.publish(seq);
        }
      } catch (InsufficientCapacityException e) {
        if (statusHandler.failed()) {
          LOG.error("Exit with the failure flag.");
          throw new RuntimeException("Exit with the failure flag.");
        }
        if (LOG.isDebugEnabled()) {
          LOG.debug("Insufficient capacity when: " + path, e);
        }
        // 保证优先探测子文件夹
        onExplore(subpath);
      }
    }
  }

  /**
   * Publishes a copy of p, retrying with a 1 ns park while the data buffer is full and giving up
   * only when the status handler reports failure; the group is p's own when set, else the current
   * group's, and the loop ends once a slot was claimed.
   */
  @Override
  public void produce(DataInfo p) {
    DataInfo event = null;
    do {
      try {
        long seq = dataBuffer.tryNext();
        try {
          event = dataBuffer.get(seq);
          event.copyOf(p);
          event.setGroup(p.getGroup() == null ? currentGroup.getGroup() : p.getGroup());
        } catch (Exception e) {
          throw e;
        } finally {
          dataBuffer.publish(seq);
        }
      } catch (InsufficientCapacityException e) {
        if (statusHandler.failed()) {
          LOG.error("Exit with the failure flag.");
          throw new RuntimeException("Exit with the failure flag.");
        }

        LockSupport.parkNanos(1);
      }
    } while (event == null);
  }


  /**
   * Wraps the checked IOException from exploration in an unchecked one.
   */
  @Override
  public void consume(PathEvent m) {
    try {
      onExplore(m);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Cancellation is checked before any listing. E.g. if the group stands at 1 when its root
   * arrives and two subdirectories are published, the count goes 1, 3, 2 and the latch opens only
   * after both are done.
   */
  @Override
  public void onEvent(PathEvent event) throws Exception {
    ctx.getQueryContext().checkCanelledAndThrow();
    counter.incrementAndGet();

    currentGroup = event.getGroup();
    onExplore(event);
    int nPath = currentGroup.decreasenPath();
    if (nPath == 0) {
      currentGroup.getFinishedLatch().countDown();
    }

    // The poison data info follows the decrement, so it is published after this path's group
    // bookkeeping.
    if (event.getPath().equals(SplittingUtils.POISON_URI)) {
      produce(SplittingUtils.getPoisonDataInfo(currentGroup.getGroup()));
    }
  }

  @Override
  public void onStart() {
    if (LOG.isDebugEnabled()) {
      LOG.debug("onStart explorer");
    }
  }

  /**
   * Runs when the worker pool halts: closes the client and releases this worker in the status
   * handler.
   */
  @Override
  public void onShutdown() {
    if (LOG.isDebugEnabled()) {
      LOG.debug("onShutDown explorer: " + counter.get());
    }
    this.client.close();
    statusHandler.releaseWorker();
  }

  public int getDirNum() {
    return dirNum;
  }

  public int getFileNum() {
    return fileNum;
  }
}
