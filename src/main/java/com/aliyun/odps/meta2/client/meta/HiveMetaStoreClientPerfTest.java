/*
 * Times the metastore client with and without the cache against a fixed table. Each cached
 * operation is called twice to compare the cold path with the warm path, and a plain client
 * fetching the same partitions gives a baseline. Each step prints the result size and the elapsed
 * milliseconds.
 */
package com.aliyun.odps.meta2.client.meta;

import com.aliyun.odps.metadata.client.HiveMetastoreClient;
import com.aliyun.odps.metadata.common.MetastoreServerException;

import java.util.List;

import org.apache.hadoop.hive.metastore.api.Partition;
import org.apache.hadoop.hive.metastore.api.SearchMode;

public class HiveMetaStoreClientPerfTest {
    public static void main(String[] args) throws MetastoreServerException {

        // Host, port and cluster settings are fixed here; running this needs a reachable metastore
        // at that address. The system properties metaservice.metastore.host/port point it elsewhere.
        String host = System.getProperty(MetaHiveClient.METASERVICE_METASTORE_HOST, "203.0.113.10");
        int port = Integer.getInteger(MetaHiveClient.METASERVICE_METASTORE_PORT, 52654);
        HiveMetastoreClient.Builder builder = new HiveMetastoreClient.Builder(host, port);
        builder.setClusterName("cluster-a");
        builder.setClusterNuwa("nuwa://cluster-a.example:10240/");
        HiveMetaStoreCacheClient client = new HiveMetaStoreCacheClient(builder);
        client.connect();

        // The plain client is built from the same builder, so both clients talk to the same host,
        // port and cluster.
        HiveMetastoreClient nclient = new HiveMetastoreClient(builder);
        nclient.connect();


        long start = System.currentTimeMillis();
        // The first call goes to the service and fills the cache, and the second call at the next
        // step reads the gzipped list back.
        List<String> partNames = client.getPartitionNames("tpcds_1t_20N_partition", "store_sales");
        long end = System.currentTimeMillis();
        System.out.println("cache client get partNames number:" + partNames.size() + " time cost:" + (end - start));

        long start2 = System.currentTimeMillis();
        partNames = client.getPartitionNames("tpcds_1t_20N_partition", "store_sales");
        long end2 = System.currentTimeMillis();
        System.out.println("cache client get partNames from cache number:" + partNames.size() + " time cost:" + (end2 - start2));

        long start5 = System.currentTimeMillis();
        // The baseline asks for all partitions with SearchMode.RANGE, while the cached client's
        // three-argument overload uses SEEK.
        List<Partition> parts2 = nclient.getPartitionsByNames("tpcds_1t_20N_partition", "store_sales", partNames, false, SearchMode.RANGE);
        long end5 = System.currentTimeMillis();
        System.out.println("direct client get partitions number:" + parts2.size() + " time cost:" + (end5 - start5));

        long start3 = System.currentTimeMillis();
        // The first call misses on every partition and stores each one, and the repeat call should
        // be served entirely from the cache.
        List<Partition> parts = client.getPartitionsByNames("tpcds_1t_20N_partition", "store_sales", partNames);
        long end3 = System.currentTimeMillis();
        System.out.println("cache client get partitions number:" + parts.size() + " time cost:" + (end3 - start3));

        long start4 = System.currentTimeMillis();
        parts = client.getPartitionsByNames("tpcds_1t_20N_partition", "store_sales", partNames);
        long end4 = System.currentTimeMillis();
        System.out.println("cache client get partitions from cache number:" + parts.size() + " time cost:" + (end4 - start4));

        long start6 = System.currentTimeMillis();
        // With every partition cached, this times only the key lookups and makes no server call.
        client.checkPartitionsVersion(parts, (short)10);
        long end6 = System.currentTimeMillis();
        System.out.println("cache client get partitions from cache number:" + parts.size() + " time cost:" + (end6 - start6));
    }
}
