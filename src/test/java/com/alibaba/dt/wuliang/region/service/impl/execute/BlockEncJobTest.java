/*
 * Checks two block-encryption paths on party A, while party B only runs a load step. The first
 * test chains LOAD, then BLOCK_ENC in mode 1, then BLOCK_ENC in mode 2. Each BLOCK_ENC step reads
 * the file of the step named by encFileStep, and the test compares the first and last files. The
 * second test runs DH_PSI id encryption with symmetric settings in the spec. It then decrypts the
 * name column of the final rows itself, once for each of two cipher names. Every job writes under
 * the temporary folder.
 */
package com.alibaba.dt.wuliang.region.service.impl.execute;

import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.arr;
import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.extend;
import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.obj;
import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.dt.wuliang.common.util.NameUtil;
import com.alibaba.dt.wuliang.core.util.BaseBlockEncryptUtil;
import com.google.gson.JsonObject;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Block encryption on one party (B only loads): whole step files with AES-CBC (BLOCK_ENC, then
 * decrypted back), and single columns with SM4 or AES while the ids are DH-encrypted.
 */
public class BlockEncJobTest {
    /**
     * KEY has 32 characters; the SM4 case below decrypts with only its first 16, the AES case with
     * all of it. IV has 16 characters.
     */
    private static final String KEY = "0123456789abcdef0123456789abcdef";
    private static final String IV = "fedcba9876543210";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Common setup for both tests. It creates tableA with three rows, gives A the task name of
     * split 0, and gives B a single PaaS LOAD step. Callers add A's steps to the returned job
     * before run().
     */
    private TwoPartyJob job() throws Exception {
        TwoPartyJob job = new TwoPartyJob(tmp.getRoot());
        job.table("tableA", "id,name", "1,alice", "2,bob", "3,carol");
        job.a.taskName = NameUtil.ssTaskName(100L, 7L, 11L, 0);
        job.b.step(1, "LOAD", null, obj("paas", true));
        return job;
    }

    @Test
    public void blockEncryptedFilesDecryptToTheOriginal() throws Exception {
        TwoPartyJob job = job();
        TwoPartyJob.Party a = job.a;
        JsonObject loaded = a.loc(1);
        JsonObject encrypted = a.loc(2);
        // Step 2 (mode 1) takes step 1's file through encFileStep 1. Step 3 (mode 2) takes step
        // 2's file through encFileStep 2, with the same KEY. The assertions below show that step 3
        // yields the loaded rows again.
        a.step(1, "LOAD", obj("inputSet", arr(set("tableA", "mappingName", "id,name")), "outputSet", arr(loaded)),
                obj("paas", false, "connection", a.csv("tableA", "id", "name")))
            .step(2, "BLOCK_ENC", obj("inputSet", arr(loaded), "outputSet", arr(encrypted)),
                obj("encFileStep", 1, "mode", 1, "key", KEY))
            .step(3, "BLOCK_ENC", obj("inputSet", arr(encrypted), "outputSet", arr(a.loc(3))),
                obj("encFileStep", 2, "mode", 2, "key", KEY));
        job.run();

        // Each step directory must hold exactly one file, or only() fails the test.
        File plain = only(a.stepDir(1));
        File encryptedFile = only(a.stepDir(2));
        File decrypted = only(a.stepDir(3));
        // A plain value such as "alice" must not survive in the step 2 file.
        assertFalse(new String(Files.readAllBytes(encryptedFile.toPath())).contains("alice"));
        assertEquals(Files.readAllLines(plain.toPath()), Files.readAllLines(decrypted.toPath()));
        assertEquals(Arrays.asList("1,alice", "2,bob", "3,carol"), a.rows(3));
    }

    @Test
    public void symmetricColumnsAreEncryptedWithTheSpecsAlgorithm() throws Exception {
        // The same job is built once per cipher name. The temporary folder is deleted and
        // recreated at the end of each pass, so the second job starts from an empty root.
        for (String algorithm : Arrays.asList("SM4/CBC/PKCS5Padding", "AES/CBC/PKCS5Padding")) {
            TwoPartyJob job = job();
            TwoPartyJob.Party a = job.a;
            // The symmetric settings ride on the DH_PSI spec. Step 3 applies them only to the
            // columns listed in symmetricEncColumns, here "name".
            a.specs.add("DH_PSI", obj("alpha", new BigInteger("1234567890123"), "ellipticCurveName", "secp256k1",
                "symmetricEncAlgName", algorithm, "symmetricEncKey", KEY, "symmetricEncIv", IV));
            JsonObject own = a.loc(2, "mappingName", "mapping_id", "indexName", "smpc_index_uid");
            a.step(1, "LOAD", null, obj("paas", true))
                .step(2, "ENCRYPT", obj("inputSet", arr(set("tableA", "mappingName", "id")),
                        "clearSet", set("tableA", "mappingName", "id", "attrInfos", extend("name")), "outputSet", arr(own)),
                    obj("protocolType", "DH_PSI", "methodName", "encryptLocalMessage", "connection", a.csv("tableA", "id"),
                        "sendColumns", Arrays.asList("name")))
                .step(3, "ENCRYPT", obj("inputSet", arr(own), "outputSet", arr(a.loc(3)), "symmetricEncColumns", Arrays.asList("name")),
                    obj("protocolType", "DH_PSI", "methodName", "finalEncrypted", "symmetricEncMethodName", "symmetricEncrypt"));
            job.run();

            // Example: for "SM4/CBC/PKCS5Padding" the key passed is "0123456789abcdef", the first
            // half of KEY. For AES it is the whole 32-character KEY. The job's encryption must
            // have used the same key, or the decrypted names will not match.
            String sm4Key = algorithm.startsWith("SM4") ? KEY.substring(0, 16) : KEY;
            // Column 2 of each step 3 row holds the encrypted name. Decrypted values are sorted
            // because the test does not rely on row order.
            List<String> names = a.rows(3).stream()
                .map(r -> BaseBlockEncryptUtil.cbc128Decrypt(algorithm, r.split(",")[2], sm4Key, IV, true))
                .sorted().collect(Collectors.toList());
            // The cipher name is the assertion message, so a failure shows which pass broke.
            assertEquals(algorithm, Arrays.asList("alice", "bob", "carol"), names);
            tmp.delete();
            tmp.create();
        }
    }

    /**
     * Returns the single regular file in dir; subfolders are ignored by the isFile filter.
     */
    private static File only(File dir) {
        File[] files = dir.listFiles(File::isFile);
        assertEquals(1, files.length);
        return files[0];
    }
}
