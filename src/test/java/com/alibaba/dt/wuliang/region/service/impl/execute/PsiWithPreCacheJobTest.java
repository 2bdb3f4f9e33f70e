package com.alibaba.dt.wuliang.region.service.impl.execute;

import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.arr;
import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.extend;
import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.obj;
import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.dt.wuliang.common.util.NameUtil;
import com.google.gson.JsonObject;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PSI with a pre-computed cache: a first job leaves B with a cache of its ids encrypted under both
 * parties' keys; a second job only encrypts A's ids and B matches them against the cache.
 */
public class PsiWithPreCacheJobTest {
    private static final BigInteger KEY_A = new BigInteger("12345678901234567890123");
    private static final BigInteger KEY_B = new BigInteger("98765432109876543210987");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void keys(TwoPartyJob job) {
        job.a.specs.add("DH_PSI", obj("alpha", KEY_A, "ellipticCurveName", "secp256k1"));
        job.b.specs.add("DH_PSI", obj("alpha", KEY_B, "ellipticCurveName", "secp256k1"));
    }

    private static TwoPartyJob.Party encryptOwn(TwoPartyJob.Party p, int step, String table, JsonObject out) {
        return p.step(step, "ENCRYPT", obj("inputSet", arr(set(table, "mappingName", "id")),
                "clearSet", set(table, "mappingName", "id", "attrInfos", extend()), "outputSet", arr(out)),
            obj("protocolType", "DH_PSI", "methodName", "encryptLocalMessage", "connection", p.csv(table, "id")));
    }

    @Test
    public void theCacheHolderFindsTheCommonIdsFromTheCache() throws Exception {
        File cache = tmp.newFolder("cache");
        // job 1: B's ids encrypted by B then by A, joined with B's clear ids into the cache "bcache"
        TwoPartyJob job1 = new TwoPartyJob(tmp.newFolder("job1"));
        job1.table("tableB", "id", "3", "4", "5", "6", "7");
        keys(job1);
        // B runs split 0 of the job; split 1 of the same job has already written its part of the
        // cache, next to the cache an earlier job left and the hash folder of a job that read it
        job1.b.taskName = NameUtil.ssTaskName(100L, 7L, 11L, 0);
        File bcache = new File(cache, "cache/bcache");
        bcache.mkdirs();
        File otherSplit = new File(bcache, NameUtil.ssTaskName(100L, 7L, 11L, 1));
        Files.write(otherSplit.toPath(), Arrays.asList("smpc_index_uid,mapping_id,mapping_id_ct", "9,x,y"));
        File earlierJob = new File(bcache, NameUtil.ssTaskName(100L, 6L, 11L, 0));
        Files.write(earlierJob.toPath(), Arrays.asList("smpc_index_uid,mapping_id,mapping_id_ct"));
        File earlierHash = new File(bcache, "hash");
        earlierHash.mkdirs();
        new File(earlierHash, "_SUCCESS").createNewFile();
        // the first TEMP set of the location path names B's clear ids (the init set) for the join
        job1.b.loc(0, "indexName", "smpc_index_uid").addProperty("uri", "origin_init");
        JsonObject own = job1.b.loc(2, "setType", "SEND", "mappingName", "mapping_id", "indexName", "smpc_index_uid");
        JsonObject doubled = job1.b.loc(4, "setType", "LOCAL_FINAL", "mappingName", "mapping_id");
        job1.b.step(1, "LOAD", null, obj("paas", true));
        encryptOwn(job1.b, 2, "tableB", own)
            .send(3, own, "DH_PSI")
            .receive(4, 4, doubled, "DH_PSI")
            .step(5, "JOIN", obj("inputSet", arr(doubled),
                    "outputSet", arr(set("bcache", "attrNames", Arrays.asList("smpc_index_uid", "mapping_id", "mapping_id_ct")))),
                obj("protocolType", "DH_PSI", "isJoinForPsiPreCacheJob", true,
                    "psiPreCacheConfig", obj("localBasePath", cache.getPath())));
        JsonObject fromB = job1.a.loc(2);
        JsonObject reEncrypted = job1.a.loc(3, "setType", "SEND");
        job1.a.step(1, "LOAD", null, obj("paas", true))
            .receive(2, 3, fromB, "DH_PSI")
            .step(3, "ENCRYPT", obj("inputSet", arr(fromB), "outputSet", arr(reEncrypted)),
                obj("protocolType", "DH_PSI", "methodName", "finalEncrypted"))
            .send(4, reEncrypted, "DH_PSI");
        job1.run();
        assertTrue(otherSplit.exists());
        assertFalse(earlierJob.exists());
        assertFalse(earlierHash.exists());

        // job 2: A's ids encrypted by A then by B, matched against the cache
        TwoPartyJob job2 = new TwoPartyJob(tmp.newFolder("job2"));
        job2.table("tableA", "id", "1", "2", "3", "4");
        keys(job2);
        JsonObject ownA = job2.a.loc(2, "mappingName", "mapping_id", "indexName", "smpc_index_uid");
        job2.a.step(1, "LOAD", null, obj("paas", true));
        encryptOwn(job2.a, 2, "tableA", ownA).send(3, ownA, "DH_PSI");
        JsonObject fromA = job2.b.loc(2);
        JsonObject localFinal = job2.b.loc(3, "setType", "LOCAL_FINAL", "mappingName", "mapping_id");
        File result = tmp.newFolder("result");
        job2.b.outputConnection = obj("type", "CSV", "rootPath", result.getPath(), "realPath", result.getPath(),
            "nameSpace", "out", "table", "psi", "columns", Arrays.asList("id"));
        job2.b.step(1, "LOAD", null, obj("paas", true))
            .receive(2, 3, fromA, "DH_PSI")
            .step(3, "ENCRYPT", obj("inputSet", arr(fromA), "outputSet", arr(localFinal)),
                obj("protocolType", "DH_PSI", "methodName", "finalEncrypted"))
            .step(4, "PSI_WITH_PRECACHE_INTERSECTION", obj("inputSet", arr(localFinal), "outputSet", arr(job2.b.loc(4)),
                    "clearSet", set("tableB", "mappingName", "id")),
                obj("psiPreCacheConfig", obj("localBasePath", cache.getPath(), "psiPreCacheDataName", "bcache")));
        job2.run();

        assertEquals(Arrays.asList("3", "4"), job2.b.rows(4));
    }
}
