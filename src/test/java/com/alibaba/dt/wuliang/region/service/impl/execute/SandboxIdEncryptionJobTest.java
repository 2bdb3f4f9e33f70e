/*
 * Checks the DH_ENC_DATA flow. Owner A loads tableA, encrypts its ids with encryptLocalMessage
 * under KEY_A, and sends them with the name column. Sandbox B receives them and applies
 * finalEncrypted under KEY_B. The test recomputes the expected values with DhPsiEncryptUtil and
 * two specs built by spec(). It then compares them with B's step 3 rows as sorted "encrypted
 * id,name" pairs, so row order does not matter.
 */
package com.alibaba.dt.wuliang.region.service.impl.execute;

import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.arr;
import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.extend;
import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.obj;
import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.set;
import static org.junit.Assert.assertEquals;

import com.alibaba.dt.wuliang.core.spec.sandbox.DhEncDataSpec;
import com.alibaba.dt.wuliang.core.util.psi.DhPsiEncryptUtil;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Sandbox id encryption (DH_ENC_DATA): the data owner A encrypts its ids with its key and sends
 * them with their columns to the sandbox B, which encrypts them again with its own key.
 */
public class SandboxIdEncryptionJobTest {
    private static final BigInteger KEY_A = new BigInteger("12345678901234567890123");
    private static final BigInteger KEY_B = new BigInteger("98765432109876543210987");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theSandboxHoldsTheIdsUnderBothKeys() throws Exception {
        TwoPartyJob job = new TwoPartyJob(tmp.getRoot());
        job.table("tableA", "id,name", "1,a", "2,b", "3,c");
        job.a.specs.add("DH_ENC_DATA", obj("alpha", KEY_A, "ellipticCurveName", "secp256k1"));
        job.b.specs.add("DH_ENC_DATA", obj("alpha", KEY_B, "ellipticCurveName", "secp256k1"));
        // The mapping and index column names match the ones read back from B's rows.
        JsonObject own = job.a.loc(2, "mappingName", "mapping_id", "indexName", "smpc_index_uid");
        job.a.step(1, "LOAD", null, obj("paas", true))
            .step(2, "ENCRYPT", obj("inputSet", arr(set("tableA", "mappingName", "id")),
                    "clearSet", set("tableA", "mappingName", "id", "attrInfos", extend("name")), "outputSet", arr(own)),
                obj("protocolType", "DH_ENC_DATA", "methodName", "encryptLocalMessage", "connection", job.a.csv("tableA", "id"),
                    "sendColumns", Arrays.asList("name")))
            .send(3, own, "DH_ENC_DATA");
        JsonObject received = job.b.loc(2);
        // B's receive at step 2 pairs with A's send at step 3.
        job.b.step(1, "LOAD", null, obj("paas", true))
            .receive(2, 3, received, "DH_ENC_DATA")
            .step(3, "ENCRYPT", obj("inputSet", arr(received), "outputSet", arr(job.b.loc(3))),
                obj("protocolType", "DH_ENC_DATA", "methodName", "finalEncrypted"));
        job.run();

        // Builds the expected values with the same two-step chain as the job. Example: id "1" goes
        // through the owner's encryptLocalMessage, then the sandbox's finalEncrypted, and is
        // joined with "a".
        DhPsiEncryptUtil owner = new DhPsiEncryptUtil(spec(KEY_A));
        DhPsiEncryptUtil sandbox = new DhPsiEncryptUtil(spec(KEY_B));
        List<String> expected = Arrays.asList("1,a", "2,b", "3,c").stream()
            .map(r -> sandbox.encrypt(owner.encrypt(r.split(",")[0], "encryptLocalMessage"), "finalEncrypted") + "," + r.split(",")[1])
            .sorted().collect(Collectors.toList());
        // In B's step 3 rows, column 0 is the doubly encrypted id and column 2 is the name; column
        // 1 is not compared.
        List<String> held = job.b.rows(3).stream()
            .map(r -> r.split(",")[0] + "," + r.split(",")[2]).sorted().collect(Collectors.toList());
        assertEquals(expected, held);
    }

    /**
     * Builds a spec with only alpha and the secp256k1 curve set, as the job's specs for
     * DH_ENC_DATA do.
     */
    private static DhEncDataSpec spec(BigInteger key) {
        DhEncDataSpec spec = new DhEncDataSpec();
        spec.setAlpha(key);
        spec.setEllipticCurveName("secp256k1");
        return spec;
    }
}
