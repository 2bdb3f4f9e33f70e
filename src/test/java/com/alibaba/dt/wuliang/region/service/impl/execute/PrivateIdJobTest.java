/*
 * Checks id-mapping jobs in which each party's ids are encrypted by both parties, so a common id
 * gets the same value on each side. idMapping builds one ten-step plan per party: LOAD, ENCRYPT
 * own ids, send, receive and re-encrypt the peer's ids, send back, receive own ids under both
 * keys, a last ENCRYPT or a JOIN, PRIVATE_ID_INTERSECTION, then SAVE. SAVE writes "id,private_id"
 * rows through a CSV output connection into a folder that privateIds reads back. PRIVATE_ID uses a
 * shared beta key and a third method; ID2PARTNER_ENCID passes null for the last method. A third
 * test checks the text left in jobError when a sub-task fails.
 */
package com.alibaba.dt.wuliang.region.service.impl.execute;

import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.arr;
import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.extend;
import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.obj;
import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.alibaba.dt.wuliang.common.util.NameUtil;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Private ID: each party's ids are encrypted under both parties' alpha keys and then hashed
 * with the job's beta key, so a common id gets the same private id on both sides.
 */
public class PrivateIdJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both parties share the same beta and differ only in alpha. The last method "enc_hash_beta"
     * is applied after both alpha encryptions.
     */
    private static void privateId(TwoPartyJob.Party p, String table, BigInteger alpha) throws IOException {
        p.specs.add("PRIVATE_ID", obj("alpha", alpha, "beta", new BigInteger("5555555555555555555"),
            "ellipticCurveName", "secp256k1"));
        idMapping(p, table, "PRIVATE_ID", "enc_gen_poi_alpha", "enc_mid_alpha", "enc_hash_beta");
    }

    /**
     * Own ids encrypted by this party (first), then by the peer (middle); the last method is
     * applied by this party; the result is mapped back to the clear ids and saved as "id,private_id".
     */
    private static void idMapping(TwoPartyJob.Party p, String table, String protocol, String first, String middle,
                                  String last) throws IOException {
        // A is split 0 and B is split 1 of the same job.
        p.taskName = NameUtil.ssTaskName(100L, 7L, 11L, p.name.equals("A") ? 0 : 1);
        // The meta folder holds column_cfg.cfg for namespace "ns" and table "result", declaring
        // the two string columns SAVE writes. Actual rows go to the saved folder set as realPath.
        File meta = new File(p.engineDir().getParentFile(), "meta_" + p.name);
        new File(meta, "cfg_ns/result").mkdirs();
        saved(p).mkdirs();
        Files.write(new File(meta, "cfg_ns/result/column_cfg.cfg").toPath(),
            "[{\"name\":\"id\",\"type\":\"string\"},{\"name\":\"private_id\",\"type\":\"string\"}]".getBytes());
        p.outputConnection = obj("type", "CSV", "rootPath", meta.getPath(), "realPath", saved(p).getPath(),
            "nameSpace", "ns", "table", "result", "columns", Arrays.asList("id", "private_id"));
        // Step 9's output is the OUTPUT set that SAVE consumes. Location 0 is a TMP_LOCAL_FINAL
        // entry with uri "pid_init".
        JsonObject result = p.loc(9, "setType", "OUTPUT");
        JsonObject init = p.loc(0, "setType", "TMP_LOCAL_FINAL");
        init.addProperty("uri", "pid_init");
        JsonObject own = p.loc(2, "mappingName", "mapping_id", "indexName", "smpc_index_uid");
        JsonObject peers = p.loc(4);
        JsonObject peersTwice = p.loc(5);
        JsonObject ownTwice = p.loc(7);
        // With a last method, the ENCRYPT output of step 8 is LOCAL_FINAL. With null
        // (ID2PARTNER_ENCID), step 7's received set is LOCAL_FINAL and step 8 becomes a JOIN with
        // a null methodName.
        JsonObject privateIds = last == null ? p.loc(8) : p.loc(8, "setType", "LOCAL_FINAL");
        if (last == null) {
            ownTwice.addProperty("setType", "LOCAL_FINAL");
        }
        p.step(1, "LOAD", null, obj("paas", true))
            .step(2, "ENCRYPT", obj("inputSet", arr(set(table, "mappingName", "id")),
                    "clearSet", set(table, "mappingName", "id", "attrInfos", extend()), "outputSet", arr(own)),
                obj("protocolType", protocol, "methodName", first, "connection", p.csv(table, "id")))
            .send(3, own, protocol)
            .receive(4, 3, peers, protocol)
            .step(5, "ENCRYPT", obj("inputSet", arr(peers), "outputSet", arr(peersTwice)),
                obj("protocolType", protocol, "methodName", middle))
            .send(6, peersTwice, protocol)
            .receive(7, 6, ownTwice, protocol)
            .step(8, last == null ? "JOIN" : "ENCRYPT", obj("inputSet", arr(ownTwice), "outputSet", arr(privateIds)),
                obj("protocolType", protocol, "methodName", last))
            .step(9, "PRIVATE_ID_INTERSECTION", obj("inputSet", arr(privateIds), "outputSet", arr(result),
                "clearSet", set(table, "mappingName", "id"),
                "outputMapping", obj("id", obj("isLocal", true, "columnName", "id"),
                    "private_id", obj("isLocal", false, "columnName", "mapping_id"))), null)
            .step(10, "SAVE", obj("inputSet", arr(result), "outputSet", arr(p.loc(10)),
                "outputMapping", obj("id", obj("isLocal", true, "columnName", "id"),
                    "private_id", obj("isLocal", true, "columnName", "private_id"))), obj("overwrite", true));
    }

    @Test
    public void commonIdsGetTheSamePrivateIdOnBothSides() throws Exception {
        // A has ids 1 to 4 and B has 3 to 5. Each side saves one row per own id (4 and 3 rows);
        // only 3 and 4 must match across sides.
        TwoPartyJob job = new TwoPartyJob(tmp.getRoot());
        job.table("tableA", "id", "1", "2", "3", "4");
        job.table("tableB", "id", "3", "4", "5");
        privateId(job.a, "tableA", new BigInteger("12345678901234567890123"));
        privateId(job.b, "tableB", new BigInteger("98765432109876543210987"));
        job.run();

        Map<String, String> a = privateIds(job.a);
        Map<String, String> b = privateIds(job.b);
        assertEquals(4, a.size());
        assertEquals(3, b.size());
        assertEquals(a.get("3"), b.get("3"));
        assertEquals(a.get("4"), b.get("4"));
        assertNotEquals(a.get("3"), a.get("4"));
        assertNotEquals(b.get("5"), a.get("1"));
    }

    @Test
    public void eachIdIsMappedToTheIdThePartnerHoldsForIt() throws Exception {
        // Same plan without a beta step. Each id maps to the value the partner holds for it, so
        // common ids 3 and 4 agree and non-common ids 1 and 5 differ.
        TwoPartyJob job = new TwoPartyJob(tmp.getRoot());
        job.table("tableA", "id", "1", "2", "3", "4");
        job.table("tableB", "id", "3", "4", "5");
        job.a.specs.add("ID2PARTNER_ENCID", obj("alpha", new BigInteger("12345678901234567890123"), "ellipticCurveName", "secp256k1"));
        job.b.specs.add("ID2PARTNER_ENCID", obj("alpha", new BigInteger("98765432109876543210987"), "ellipticCurveName", "secp256k1"));
        idMapping(job.a, "tableA", "ID2PARTNER_ENCID", "encryptLocalMessage", "finalEncrypted", null);
        idMapping(job.b, "tableB", "ID2PARTNER_ENCID", "encryptLocalMessage", "finalEncrypted", null);
        job.run();

        Map<String, String> a = privateIds(job.a);
        Map<String, String> b = privateIds(job.b);
        assertEquals(4, a.size());
        assertEquals(a.get("3"), b.get("3"));
        assertEquals(a.get("4"), b.get("4"));
        assertNotEquals(a.get("1"), b.get("5"));
    }

    /** An intersection with no input, then a request naming an unknown protocol: the message is in jobError. */
    @Test
    public void aBadSubTaskLeavesItsMessageInJobError() throws Exception {
        // Each case pairs a protocolType with the exact expected jobError text. The second case
        // fails because "PRIVATE_IDS" is not a ProtocolType constant.
        String[][] cases = {{"PRIVATE_ID", "SS运行任务失败 [input file or encrypt file is not only one, illegal!]"},
            {"PRIVATE_IDS", "java.lang.IllegalArgumentException: No enum constant "
                + "com.alibaba.dt.wuliang.common.enums.ProtocolType.PRIVATE_IDS"}};
        for (String[] c : cases) {
            // Each case gets its own folder, named after the protocol string, so the two jobs do
            // not share files.
            TwoPartyJob job = new TwoPartyJob(tmp.newFolder(c[0]));
            job.b.step(1, "LOAD", null, obj("paas", true));
            job.a.loc(0, "setType", "TMP_LOCAL_FINAL");
            // A's intersection reads a LOCAL_FINAL set at location 1 that no earlier step writes.
            // Location 0 is a TMP_LOCAL_FINAL entry.
            job.a.step(1, "LOAD", null, obj("paas", true))
                .step(2, "PRIVATE_ID_INTERSECTION", obj("inputSet", arr(job.a.loc(1, "setType", "LOCAL_FINAL")),
                    "outputSet", arr(job.a.loc(2)), "clearSet", set("tableA", "mappingName", "id"),
                    "outputMapping", obj("id", obj("isLocal", true, "columnName", "id"))), obj("protocolType", c[0]));
            try {
                job.run();
                // Reaching fail() means run() returned normally. The expected path is an
                // ExecutionException, after which A's jobError file is compared byte for byte as
                // UTF-8.
                fail();
            } catch (ExecutionException e) {
                assertEquals(c[1], new String(Files.readAllBytes(new File(job.a.workDir(), "jobError").toPath()), "UTF-8"));
            }
        }
    }

    /**
     * Sibling of the engine directory, matching the realPath given to the output connection.
     */
    private static File saved(TwoPartyJob.Party p) {
        return new File(p.engineDir().getParentFile(), "saved_" + p.name);
    }

    /** id -> private id from the saved rows "id,private_id". */
    private static Map<String, String> privateIds(TwoPartyJob.Party p) throws IOException {
        // "set_10_0_0" is the file the SAVE step at step 10 leaves. The first line must be the
        // header. Later rows split on commas, and a repeated id keeps its last private id.
        java.util.List<String> rows = Files.readAllLines(new File(saved(p), "set_10_0_0").toPath());
        assertEquals("id,private_id", rows.get(0));
        Map<String, String> ids = new HashMap<>();
        for (String row : rows.subList(1, rows.size())) {
            String[] cols = row.split(",");
            ids.put(cols[0], cols[1]);
        }
        return ids;
    }
}
