/*
 * Runs on its own thread and publishes each descriptor into the group ring buffer. It claims slots
 * with the non-blocking tryNext, so while the buffer is full it can still notice the pipeline
 * failure flag instead of blocking. Errors are recorded through statusHandler.setCause instead of
 * being thrown. Whether it succeeds or fails, it counts down its done latch and releases its
 * worker slot.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.disruptor;

import com.aliyun.odps.lot.cbo.plan.splitting.DataSourceDesc;
import com.aliyun.odps.lot.cbo.plan.splitting.SplitterContext;
import com.lmax.disruptor.InsufficientCapacityException;
import com.lmax.disruptor.RingBuffer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Publishes each {@link DataSourceDesc} as a {@link DataGroupEvent}.
 */
public class DataSourcePublisher implements Runnable {

  private static final Log LOG = LogFactory.getLog(DataSourcePublisher.class);

  private Iterable<DataSourceDesc> dataSourceDescs;
  private RingBuffer<DataGroupEvent> dataGroups;
  private DisruptorStatusHandler statusHandler;
  /**
   * A one-shot latch counted down in the finally block, so a caller waiting on getDone is released
   * even after an error.
   */
  private CountDownLatch done = new CountDownLatch(1);

  private SplitterContext ctx;

  public DataSourcePublisher(Iterable<DataSourceDesc> dataSourceDescs,
      RingBuffer<DataGroupEvent> dgBuffer,
      DisruptorStatusHandler statusHandler,
      SplitterContext ctx) {
    this.dataSourceDescs = dataSourceDescs;
    this.dataGroups = dgBuffer;
    this.statusHandler = statusHandler;
    this.ctx = ctx;
  }

  public CountDownLatch getDone() {
    return done;
  }

  /**
   * Exits when all descs are published or when the failure flag is set.
   */
  @Override
  public void run() {
    try {
      for (DataSourceDesc dataSourceDesc : dataSourceDescs) {
        // use tryNext to handle error case
        DataGroupEvent dgEvent = null;
        // Retries until a slot is claimed. dgEvent becomes non-null only after a sequence was
        // obtained and read.
        do {
          try {
            long seq = dataGroups.tryNext();
            try {
              dgEvent = dataGroups.get(seq);
              dgEvent.reset(dataSourceDesc.getUriList(), dataSourceDesc.getGroup(),
                      dataSourceDesc.getProperties());
            } catch (Exception e1) {
              throw e1;
            } finally {
              // A claimed sequence must be published even if reset throws; otherwise consumers
              // waiting on that sequence would stall. After each publish, a cancelled query stops
              // the loop.
              dataGroups.publish(seq);
              ctx.getQueryContext().checkCanelledAndThrow();
            }
          } catch (InsufficientCapacityException e1) {
            // While the buffer is full, only the failure flag is checked before parking for 1 ns
            // and retrying.
            if (statusHandler.failed()) {
              ctx.getLogger().info("Exit with the failure flag.");
              throw new RuntimeException("Exit with the failure flag.");
            }
            LockSupport.parkNanos(1L);
          }
        } while (dgEvent == null);
      }
    } catch (Exception e) {
      // Any error, including cancellation or the failure-flag RuntimeException above, is stored as
      // the pipeline's cause instead of escaping run.
      statusHandler.setCause(e);
    } finally {
      done.countDown();
      statusHandler.releaseWorker();
    }
  }
}
