/*
 * Walks table-scan data sources and calls getCluster on tables or partitions whose storage
 * descriptor parameters hold the CLUSTER_META key, discarding the results. For an unpartitioned
 * scan, it looks up the table and wraps the call in a try; for a partitioned scan, it fetches the
 * matching partitions by name in one batch. Each getCluster failure is logged at info level and
 * skipped, but the table lookup in the partitioned branch is outside any try, so its exceptions
 * leave run.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.disruptor;

import alsario.odps.PartitionSpecProtos;
import alsario.odps.pot.DataSourceProtos;
import alsario.odps.pot.Tablescan;

import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.lot.cbo.MetaManagerWrapper;
import com.aliyun.odps.lot.cbo.plan.splitting.SplittingLogger;
import com.aliyun.odps.lot.cbo.plan.splitting.SplittingUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FileMetaPreLoader implements Runnable {
    private Collection<DataSourceProtos.DataSource> sources;
    private SplittingLogger log;

    FileMetaPreLoader(SplittingLogger log, Collection<DataSourceProtos.DataSource> dataSources) {
        this.sources = dataSources;
        this.log = log;
    }

    @Override
    public void run() {
        for (DataSourceProtos.DataSource ds : sources) {
            // Sources without a table scan are skipped.
            if (!ds.hasTableScan()) continue;
            Tablescan.TableScan ts = ds.getTableScan();
            // A scan that lists no partitions is treated as the table itself.
            if (ts.getPartitionsCount() == 0) {
                boolean hasCMF =
                    ts.hasSd() && SplittingUtils.getValOrDefault(ts.getSd().getParametersList(),
                        SplittingUtils.CLUSTER_META, null) != null;
                if (hasCMF) {
                    // A failure on one table is logged and the loop continues with the next
                    // source.
                    try {
                        MetaManagerWrapper.getInstance()
                            .getOdps()
                            .getProjects()
                            .get(ts.getProject())
                            .getTables()
                            .get(ts.getTable())
                            .getCluster();
                        log.info("preload file meta.", ts.getProject(), ts.getTable());
                    } catch (Exception e) {
                        log.info("failed to preload file meta. ", ts.getProject(), ts.getTable(), e.getMessage());
                    }
                }
            } else {
                // 分区
                Table tbl = MetaManagerWrapper.getInstance()
                    .getOdps()
                    .getProjects()
                    .get(ts.getProject())
                    .getTables()
                    .get(ts.getTable());
                // Only partitions whose descriptor carries the CLUSTER_META key are named for the
                // batch lookup.
                List<String> partNames = new ArrayList<>();
                for (PartitionSpecProtos.PartitionSpec part : ts.getPartitionsList()) {
                    boolean hasCMF =
                        part.hasSd() && SplittingUtils.getValOrDefault(part.getSd().getParametersList(),
                            SplittingUtils.CLUSTER_META, null) != null;
                    if (hasCMF) {
                        partNames.add(getPartName(part));
                    }
                }
                // The batch lookup is made even when no partition qualified.
                Iterable<Partition> parts = tbl.getPartitions4ReadByNames(partNames);
                for (Partition part : parts) {
                    try {
                        part.getCluster();
                        log.info("preload file meta.", ts.getProject(), ts.getTable(), part.getPartSpecStr());
                    } catch (Exception e) {
                        log.info("failed to preload file meta. ", ts.getProject(), ts.getTable(), part.getPartSpecStr(),
                            e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Joins the items as key=value pairs with '/': a=1 and b=2 give a=1/b=2; with no items,
     * substring(0, -1) throws.
     */
    private String getPartName(PartitionSpecProtos.PartitionSpec spec) {
        StringBuilder sb = new StringBuilder();
        for (PartitionSpecProtos.PartitionSpec.Items it : spec.getItemsList()) {
            sb.append(it.getKey()).append("=").append(it.getValue().toString()).append("/");
        }
        return sb.substring(0, sb.length() - 1);
    }
}
