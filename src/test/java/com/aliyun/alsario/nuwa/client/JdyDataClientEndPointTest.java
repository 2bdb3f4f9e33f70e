/*
 * Checks that JdyDataClient finds the store master through the naming service and calls it over
 * erpc. A fake master listens on a free port and is registered under the nuwa name with that port
 * minus one. The client is expected to add one back when calling. The fake answers each requested
 * partition with "table/spec", so the returned URIs show that the request reached it.
 */
package com.aliyun.alsario.nuwa.client;

import static org.junit.Assert.assertEquals;

import alsario.odps.jdy.proto.OdpsJdy;

import com.alibaba.erpc.EasyRPCServer;
import com.aliyun.alsario.nuwa.NuwaTestCluster;
import com.aliyun.odps.lot.cbo.plan.splitting.JdyDataClient;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataInfo;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.PathEvent;
import com.google.protobuf.RpcCallback;
import com.google.protobuf.RpcController;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * JdyDataClient finds the store master by its nuwa name (registered by the master as "tcp://host:port")
 * and calls it over erpc on port + 1.
 */
public class JdyDataClientEndPointTest {

    @Test
    public void listsPartitionsOfTheMasterFoundByName() throws Exception {
        // The shared cluster has to be up before any client is created.
        NuwaTestCluster.get();
        EasyRPCServer master = new EasyRPCServer();
        master.registerService(new OdpsJdy.JdyStoreMasterService() {
            @Override
            public void listJdyPartitions(RpcController controller, OdpsJdy.ListJdyPartitionsRequest request,
                                          RpcCallback<OdpsJdy.ListJdyPartitionsResponse> done) {
                // errCode 0 with one entry per requested partition; the request below gives
                // "t/ds=1" and "t/ds=2".
                OdpsJdy.ListJdyPartitionsResponse.Builder response = OdpsJdy.ListJdyPartitionsResponse.newBuilder().setErrCode(0);
                for (OdpsJdy.OdpsPartition p : request.getOdpsPartitionsList()) {
                    response.addPartitions(request.getOdpsTable() + "/" + p.getSpec());
                }
                done.run(response.build());
            }
        }, null);
        // Port 0 lets the system pick a free port; the real port is read back from the bound
        // channel.
        int rpcPort = ((InetSocketAddress) master.listen(new InetSocketAddress("127.0.0.1", 0))
                .channel().localAddress()).getPort();
        AddressResolver registrar = AddressResolverFactory.newAddressResolver();
        try {
            registrar.register("nuwa://c1/jdy/master", "tcp://127.0.0.1:" + (rpcPort - 1));

            OdpsJdy.ListJdyPartitionsRequest request = OdpsJdy.ListJdyPartitionsRequest.newBuilder()
                    .setOdpsProject("p").setOdpsTable("t")
                    .addOdpsPartitions(OdpsJdy.OdpsPartition.newBuilder().setSpec("ds=1"))
                    .addOdpsPartitions(OdpsJdy.OdpsPartition.newBuilder().setSpec("ds=2")).build();
            List<DataInfo> infos = new ArrayList<>();
            // This name has ":10240" after the cluster, unlike the registered one. The assertions
            // below hold only if both reach the same entry.
            new JdyDataClient("nuwa://c1:10240/jdy/master", request).list(null, infos, new ArrayList<PathEvent>());

            // The URIs come back in the order the partitions were requested.
            assertEquals(2, infos.size());
            assertEquals("t/ds=1", infos.get(0).getUri());
            assertEquals("t/ds=2", infos.get(1).getUri());
        } finally {
            // Unregistering in finally keeps later tests from finding a master that is no longer
            // listening.
            registrar.unregister("nuwa://c1/jdy/master");
            registrar.close();
            master.stop();
        }
    }
}
