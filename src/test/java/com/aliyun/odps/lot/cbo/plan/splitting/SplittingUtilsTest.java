package com.aliyun.odps.lot.cbo.plan.splitting;

import static org.junit.Assert.assertEquals;

import alsario.odps.pot.Clusterdescription;
import alsario.odps.pot.ColumnStats;

import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.AutoMapParallelismContext;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.UsedColInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SplittingUtilsTest {
  private static final long MB = 1024 * 1024L;

  /**
   * Auto map parallelism as the data source analyzer sets it up from the settings: a 2048 MB file
   * whose needed column is 3072 MB raw fills 12 base splits of 256 MB, so each split takes a
   * twelfth of the file, which lies between the minimum set by the user and the maximum.
   */
  @Test
  public void idealSplitSizeLiesBetweenTheSetMinimumAndTheMaximum() {
    Map<String, String> settings = new HashMap<>();
    settings.put("odps.optimizer.split.min.split.size.mb", "32");
    AutoMapParallelismContext ctx = AutoMapParallelismContext.create(true,
        SplittingUtils.getBaseSplitSize(settings), SplittingUtils.getMinSplitSize(settings),
        SplittingUtils.getMaxSplitSize(settings),
        new UsedColInfo(Collections.singletonList(0), 0.5, false));
    Clusterdescription.FileMeta file = Clusterdescription.FileMeta.newBuilder().setPath("part-0")
        .setSize(2048 * MB).setStats(ColumnStats.TableStatistics.newBuilder().addStatistics(
            ColumnStats.ColumnStat.newBuilder().setColumnId(1).setRawSize(3072 * MB))).build();
    assertEquals(Long.valueOf(Math.round(2048 * MB / 12.0)),
                 SplittingUtils.computeIdealSplitSize(file, ctx).getKey());
  }
}
