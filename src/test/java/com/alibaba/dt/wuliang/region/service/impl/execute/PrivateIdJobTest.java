package com.alibaba.dt.wuliang.region.service.impl.execute;

import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.arr;
import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.extend;
import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.obj;
import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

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

    private static void privateId(TwoPartyJob.Party p, String table, BigInteger alpha) {
        p.specs.add("PRIVATE_ID", obj("alpha", alpha, "beta", new BigInteger("5555555555555555555"),
            "ellipticCurveName", "secp256k1"));
        idMapping(p, table, "PRIVATE_ID", "enc_gen_poi_alpha", "enc_mid_alpha", "enc_hash_beta");
    }

    /**
     * Own ids encrypted by this party (first), then by the peer (middle); the last method is
     * applied by this party; the result is mapped back to the clear ids.
     */
    private static void idMapping(TwoPartyJob.Party p, String table, String protocol, String first, String middle,
                                  String last) {
        JsonObject init = p.loc(0, "setType", "TMP_LOCAL_FINAL");
        init.addProperty("uri", "pid_init");
        JsonObject own = p.loc(2, "mappingName", "mapping_id", "indexName", "smpc_index_uid");
        JsonObject peers = p.loc(4);
        JsonObject peersTwice = p.loc(5);
        JsonObject ownTwice = p.loc(7);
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
            .step(9, "PRIVATE_ID_INTERSECTION", obj("inputSet", arr(privateIds), "outputSet", arr(p.loc(9)),
                "clearSet", set(table, "mappingName", "id"),
                "outputMapping", obj("id", obj("isLocal", true, "columnName", "id"),
                    "private_id", obj("isLocal", false, "columnName", "mapping_id"))), null);
    }

    @Test
    public void commonIdsGetTheSamePrivateIdOnBothSides() throws Exception {
        TwoPartyJob job = new TwoPartyJob(tmp.getRoot());
        job.table("tableA", "id", "1", "2", "3", "4");
        job.table("tableB", "id", "3", "4", "5");
        privateId(job.a, "tableA", new BigInteger("12345678901234567890123"));
        privateId(job.b, "tableB", new BigInteger("98765432109876543210987"));
        job.run();

        Map<String, String> a = privateIds(job.a.rows(9));
        Map<String, String> b = privateIds(job.b.rows(9));
        assertEquals(4, a.size());
        assertEquals(3, b.size());
        assertEquals(a.get("3"), b.get("3"));
        assertEquals(a.get("4"), b.get("4"));
        assertNotEquals(a.get("3"), a.get("4"));
        assertNotEquals(b.get("5"), a.get("1"));
    }

    @Test
    public void eachIdIsMappedToTheIdThePartnerHoldsForIt() throws Exception {
        TwoPartyJob job = new TwoPartyJob(tmp.getRoot());
        job.table("tableA", "id", "1", "2", "3", "4");
        job.table("tableB", "id", "3", "4", "5");
        job.a.specs.add("ID2PARTNER_ENCID", obj("alpha", new BigInteger("12345678901234567890123"), "ellipticCurveName", "secp256k1"));
        job.b.specs.add("ID2PARTNER_ENCID", obj("alpha", new BigInteger("98765432109876543210987"), "ellipticCurveName", "secp256k1"));
        idMapping(job.a, "tableA", "ID2PARTNER_ENCID", "encryptLocalMessage", "finalEncrypted", null);
        idMapping(job.b, "tableB", "ID2PARTNER_ENCID", "encryptLocalMessage", "finalEncrypted", null);
        job.run();

        Map<String, String> a = privateIds(job.a.rows(9));
        Map<String, String> b = privateIds(job.b.rows(9));
        assertEquals(4, a.size());
        assertEquals(a.get("3"), b.get("3"));
        assertEquals(a.get("4"), b.get("4"));
        assertNotEquals(a.get("1"), b.get("5"));
    }

    /** id -> private id from the output rows "id,private_id". */
    private static Map<String, String> privateIds(java.util.List<String> rows) {
        Map<String, String> ids = new HashMap<>();
        for (String row : rows) {
            String[] cols = row.split(",");
            ids.put(cols[0], cols[1]);
        }
        return ids;
    }
}
