/*
 * Runs a two-party DH PSI job three times, once over each transport: the default, "MQ", and two
 * TransportServiceStandIn instances sharing an exchange folder. dhPsi gives each party the same
 * eight-step plan: LOAD, ENCRYPT own ids, send, receive the peer's ids, ENCRYPT them again, send
 * back, receive own ids under both keys, then INTERSECTION. run() fills both tables, builds both
 * plans with different alphas, runs the job and checks each party's step 8 rows. Each row carries
 * a mapping id first, which is dropped before comparing.
 */
package com.alibaba.dt.wuliang.region.service.impl.execute;

import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.arr;
import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.extend;
import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.obj;
import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.set;
import static org.junit.Assert.assertEquals;

import com.alibaba.dt.wuliang.transport.grpc.server.TransportServiceStandIn;
import com.google.gson.JsonObject;

import java.io.File;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PSI by Diffie-Hellman over secp256k1: each party encrypts its ids with its key, the parties
 * swap and re-encrypt, and each ends with the common ids and the columns the other party sent.
 */
public class DhPsiJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Load, encrypt, send, receive, re-encrypt, send back, receive, intersect. */
    static void dhPsi(TwoPartyJob.Party p, String table, String alpha, String sendColumn, String peerColumn) {
        // Each party gets its own alpha on the same curve, so an id common to both ends up under
        // both keys on each side.
        p.specs.add("DH_PSI", obj("alpha", new java.math.BigInteger(alpha), "ellipticCurveName", "secp256k1"));
        JsonObject own = p.loc(2, "mappingName", "mapping_id", "indexName", "smpc_index_uid");
        JsonObject received = p.loc(4);
        // The set types REMOTE_FINAL and LOCAL_FINAL mark the peer's ids under both keys and this
        // party's own ids under both keys.
        JsonObject remoteFinal = p.loc(5, "setType", "REMOTE_FINAL");
        JsonObject localFinal = p.loc(7, "setType", "LOCAL_FINAL");
        // In each receive call the second number matches the step number of the peer's send (4
        // takes the peer's step 3, 7 takes its step 6). Since both parties use the same numbering,
        // the steps pair up.
        p.step(1, "LOAD", null, obj("paas", true))
            .step(2, "ENCRYPT", obj("inputSet", arr(set(table, "mappingName", "id")),
                    "clearSet", set(table, "mappingName", "id", "attrInfos", extend(sendColumn)), "outputSet", arr(own)),
                obj("protocolType", "DH_PSI", "methodName", "encryptLocalMessage", "connection", p.csv(table, "id"),
                    "sendColumns", Arrays.asList(sendColumn)))
            .send(3, own, "DH_PSI")
            .receive(4, 3, received, "DH_PSI")
            .step(5, "ENCRYPT", obj("inputSet", arr(received), "outputSet", arr(remoteFinal)),
                obj("protocolType", "DH_PSI", "methodName", "finalEncrypted"))
            .send(6, remoteFinal, "DH_PSI")
            .receive(7, 6, localFinal, "DH_PSI")
            .step(8, "INTERSECTION", obj("inputSet", arr(localFinal), "outputSet", arr(p.loc(8)),
                "clearSet", set(table, "mappingName", "id"),
                "outputMapping", obj("id", obj("isLocal", true, "columnName", "id"),
                    peerColumn, obj("isLocal", false, "columnName", peerColumn))), null);
    }

    @Test
    public void bothPartiesGetTheIntersectionWithThePeersColumns() throws Exception {
        run(new TwoPartyJob(tmp.getRoot()));
    }

    @Test
    public void theMessageQueueCarriesTheSameJob() throws Exception {
        TwoPartyJob job = new TwoPartyJob(tmp.getRoot());
        // Same plan and same expected rows; only the transport type changes.
        job.transportType = "MQ";
        run(job);
    }

    @Test
    public void theTransportServiceCarriesTheSameJob() throws Exception {
        TwoPartyJob job = new TwoPartyJob(tmp.getRoot());
        File exchange = tmp.newFolder("exchange");
        // Both instances use the same exchange folder, each next to its own party's engine
        // directory.
        TransportServiceStandIn siteA = new TransportServiceStandIn(job.a.engineDir(), exchange);
        TransportServiceStandIn siteB = new TransportServiceStandIn(job.b.engineDir(), exchange);
        try {
            // Each server starts on port 0, and the port it returns is recorded under the party's
            // name. The finally block stops both even when the job fails.
            job.grpcPorts.put("A", siteA.start(0));
            job.grpcPorts.put("B", siteB.start(0));
            run(job);
        } finally {
            siteA.stop();
            siteB.stop();
        }
    }

    private static void run(TwoPartyJob job) throws Exception {
        // A holds ids 1 to 4 and B holds 3 to 7, so the common ids are 3 and 4. A gets B's ages 30
        // and 40; B gets A's names c and d.
        job.table("tableA", "id,name", "1,a", "2,b", "3,c", "4,d");
        job.table("tableB", "id,age", "3,30", "4,40", "5,50", "6,60", "7,70");
        dhPsi(job.a, "tableA", "12345678901234567890123", "name", "age");
        dhPsi(job.b, "tableB", "98765432109876543210987", "age", "name");
        job.run();

        assertEquals(Arrays.asList("3,30", "4,40"), withoutMappingId(job.a.rows(8)));
        assertEquals(Arrays.asList("3,c", "4,d"), withoutMappingId(job.b.rows(8)));
    }

    /**
     * Drops everything up to the first comma and sorts. Example: a row "m,3,30" becomes "3,30".
     */
    static java.util.List<String> withoutMappingId(java.util.List<String> rows) {
        return rows.stream().map(r -> r.substring(r.indexOf(',') + 1)).sorted().collect(java.util.stream.Collectors.toList());
    }
}
