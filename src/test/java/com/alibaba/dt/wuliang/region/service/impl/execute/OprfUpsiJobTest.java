/*
 * Runs RA17 OPRF per hash bin between a receiver A (ids 1 to 4) and a sender B (ids 3 to 9). With
 * the CMG21 unbalanced PSI steps added, A ends with the intersection. setUp builds one job: both
 * parties LOAD and BUCKET their ids into BINS bins. A and B then exchange OPRF query and response
 * through paired send and receive steps, and the UPSI steps optionally follow. The OPRF and UPSI
 * parameters give each party a keep folder under the job root, where per-bin results are written.
 * One test reads those kept OPRF maps from both sides; the other reads A's final rows.
 */
package com.alibaba.dt.wuliang.region.service.impl.execute;

import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.arr;
import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.obj;
import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.set;
import static org.junit.Assert.assertEquals;

import com.alibaba.dt.wuliang.common.util.NameUtil;
import com.alibaba.dt.wuliang.core.mpc4j.wuliang.oprf.Ra17MpOprfSerializeUtils;
import com.alibaba.dt.wuliang.core.tool.external.CsvFsTool;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * OPRF-based PSI (RA17) and the unbalanced PSI (CMG21) on top of it, per hash bin: A is the
 * receiver/client with few ids, B the sender/server.
 */
public class OprfUpsiJobTest {
    /**
     * Used for bucketsNum in BUCKET and binNumber in the OPRF and UPSI steps. The test reads kept
     * files for bins 0 to 3.
     */
    private static final int BINS = 4;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by setUp. keep() and the tests read it afterwards, so setUp must run first.
     */
    private TwoPartyJob job;

    /**
     * The nested wuliangOprfConfigStr is passed as a JSON string, not an object. setType picks
     * which OPRF stage the step runs.
     */
    private JsonObject oprf(TwoPartyJob.Party p, String setType) {
        return obj("protocolType", "RA17_OPRF", "outputSetType", setType, "columns", Arrays.asList("id"), "binNumber", BINS,
            "receiverMaxItemSize", 1024, "keepToSelfOutputPath", keep(p).getPath(),
            "wuliangOprfConfigStr", obj("oprfProtocolType", "RA17_OPRF", "mpOprfConfigStr", "{}").toString());
    }

    private JsonObject upsi(TwoPartyJob.Party p, String setType) {
        return obj("protocolType", "CMG21_UPSI", "stepSetType", setType, "columns", Arrays.asList("id"), "binNumber", BINS,
            "receiverMaxItemSize", 1024, "keepToSelfOutputPath", keep(p).getPath(),
            "wuliangUpsiConfigStr", obj("upsiProtocolType", "CMG21_UPSI", "oprfProtocolType", "RA17_OPRF",
                "upsiConfigStr", "{}", "mpOprfConfigStr", "{}").toString());
    }

    /**
     * Each party's keep folder is named after the party ("keep_A", "keep_B") under the job root.
     */
    private File keep(TwoPartyJob.Party p) {
        return new File(job.root, "keep_" + p.name);
    }

    /** Load, bucket, then the OPRF steps; the UPSI steps follow when withUpsi. */
    private void setUp(boolean withUpsi) throws Exception {
        job = new TwoPartyJob(tmp.getRoot());
        job.table("tableA", "id", "1", "2", "3", "4");
        job.table("tableB", "id", "3", "4", "5", "6", "7", "8", "9");
        Map<String, JsonObject> bucket = new HashMap<>();
        for (TwoPartyJob.Party p : Arrays.asList(job.a, job.b)) {
            p.taskName = NameUtil.ssTaskName(100L, 7L, 11L, 0);
            JsonObject loaded = p.loc(1);
            p.step(1, "LOAD", obj("inputSet", arr(set("table" + p.name, "mappingName", "id")), "outputSet", arr(loaded)),
                    obj("paas", false, "connection", p.csv("table" + p.name, "id")))
                .step(2, "BUCKET", obj("inputSet", arr(loaded), "outputSet", arr(p.loc(2, "setType", "BUCKET"))),
                    obj("hashColumnList", Arrays.asList("id"), "bucketsNum", BINS, "useConnection", false));
            // Reads back the location entry registered for step 2, so A's step 3 below can use A's
            // bucketed set as input.
            bucket.put(p.name, p.locationPath.getAsJsonObject("2"));
        }
        TwoPartyJob.Party a = job.a;
        TwoPartyJob.Party b = job.b;
        JsonObject query = a.loc(3);
        JsonObject queryResponse = a.loc(5);
        JsonObject oprfOutput = a.loc(6);
        // A's steps: 3 builds the query, 4 sends it, 5 receives B's step 5 response, and 6
        // computes the OPRF output.
        a.step(3, "OPRF", obj("inputSet", arr(bucket.get("A")), "outputSet", arr(query)), oprf(a, "OPRF_RECEIVER_STEP_0_OUTPUT"))
            .send(4, query, "RA17_OPRF")
            .receive(5, 5, queryResponse, "RA17_OPRF")
            .step(6, "OPRF", obj("inputSet", arr(queryResponse), "outputSet", arr(oprfOutput)), oprf(a, "OPRF_RECEIVER_OUTPUT"));
        JsonObject receivedQuery = b.loc(3);
        JsonObject response = b.loc(4);
        // B's step 3 receives A's step 4 query, step 4 answers it, and step 5 sends the answer
        // that A's step 5 waits for.
        b.receive(3, 4, receivedQuery, "RA17_OPRF")
            .step(4, "OPRF", obj("inputSet", arr(receivedQuery), "outputSet", arr(response)), oprf(b, "OPRF_SENDER_OUTPUT"))
            .send(5, response, "RA17_OPRF");
        if (withUpsi) {
            JsonObject upsiQuery = a.loc(7);
            JsonObject upsiAnswer = a.loc(9);
            // A turns its OPRF output into a UPSI query (step 7) and sends it (8). It receives B's
            // step 8 answer (9) and derives the intersection (10).
            a.step(7, "UPSI", obj("inputSet", arr(oprfOutput), "outputSet", arr(upsiQuery)), upsi(a, "UPSI_RECEIVER_STEP_0_OUTPUT"))
                .send(8, upsiQuery, "CMG21_UPSI")
                .receive(9, 8, upsiAnswer, "CMG21_UPSI")
                .step(10, "UPSI", obj("inputSet", arr(upsiAnswer), "outputSet", arr(a.loc(10))), upsi(a, "UPSI_RECEIVER_OUTPUT"));
            JsonObject receivedUpsiQuery = b.loc(6);
            JsonObject upsiResponse = b.loc(7);
            // B receives A's step 8 query as its step 6, answers in step 7, and sends in step 8.
            b.receive(6, 8, receivedUpsiQuery, "CMG21_UPSI")
                .step(7, "UPSI", obj("inputSet", arr(receivedUpsiQuery), "outputSet", arr(upsiResponse)), upsi(b, "UPSI_SENDER_OUTPUT"))
                .send(8, upsiResponse, "CMG21_UPSI");
        }
        job.run();
    }

    @Test
    public void receiverAndSenderGetTheSameOprfValueForCommonIds() throws Exception {
        setUp(false);
        // Results are split across bin files. Bins with no file are skipped by readMap, so both
        // maps collect entries from all present bins.
        Map<String, ByteBuffer> receiver = new HashMap<>();
        Map<String, ByteBuffer> sender = new HashMap<>();
        CsvFsTool fs = new CsvFsTool();
        for (int bin = 0; bin < BINS; bin++) {
            readMap(fs, new File(keep(job.a), "OprfClientResult_BIN_" + bin), receiver);
            readMap(fs, new File(keep(job.b), "OprfServerResponseForSelf_BIN_" + bin), sender);
        }
        // The receiver's map must cover all four of its ids.
        assertEquals(new TreeSet<>(Arrays.asList("1", "2", "3", "4")), new TreeSet<>(receiver.keySet()));
        TreeSet<String> common = new TreeSet<>();
        for (Map.Entry<String, ByteBuffer> e : receiver.entrySet()) {
            // ByteBuffer.equals compares contents. An id counts as common only when B computed the
            // same OPRF value for it; ids 1 and 2 have no sender entry.
            if (e.getValue().equals(sender.get(e.getKey()))) {
                common.add(e.getKey());
            }
        }
        assertEquals(new TreeSet<>(Arrays.asList("3", "4")), common);
    }

    @Test
    public void theClientGetsTheIntersection() throws Exception {
        setUp(true);
        // Step 10 is A's UPSI_RECEIVER_OUTPUT; 3 and 4 are the ids in both tables.
        assertEquals(Arrays.asList("3", "4"), job.a.rows(10));
    }

    /** Reads an item -> OPRF value map from a kept OPRF output map file, when the bin has one. */
    private static void readMap(CsvFsTool fs, File file, Map<String, ByteBuffer> into) {
        if (!file.exists()) {
            return;
        }
        for (Map.Entry<ByteBuffer, ByteBuffer> e : Ra17MpOprfSerializeUtils.oprfMapDeserialize(fs, file.getPath()).entrySet()) {
            into.put(new String(e.getValue().array(), StandardCharsets.UTF_8), e.getKey());
        }
    }
}
