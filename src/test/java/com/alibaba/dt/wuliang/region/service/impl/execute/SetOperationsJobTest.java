/*
 * Runs a one-party set pipeline through TwoPartyJob and checks the files it leaves. Party A loads
 * two CSV tables and takes their difference and union, keyed on mapping_id. It then hashes the
 * union into two buckets, shuffles the buckets and saves the difference through a CSV output
 * connection. Party B gets only a load step, and A's steps have no send or receive. Each set is
 * made with loc before the steps that name it. After the run the test reads back the saved file,
 * the bucket files and the shuffled rows, comparing shuffled rows on the column after the first.
 */
package com.alibaba.dt.wuliang.region.service.impl.execute;

import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.arr;
import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.extend;
import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.obj;
import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJob.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.dt.wuliang.common.util.NameUtil;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The set steps on one party's local engine (B only loads): diff, union, shuffle, bucket and
 * save, on two sets keyed by mapping_id with an index column.
 */
public class SetOperationsJobTest {
    /**
     * JUnit gives each test a fresh root and deletes it afterwards; tables, configs and engine
     * output all live under it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void diffUnionShuffleBucketAndSave() throws Exception {
        TwoPartyJob job = new TwoPartyJob(tmp.getRoot());
        // The tables share only k2, and with different index values (2 and 7). So left minus right
        // is k1 and k3, while the union keeps five rows.
        job.table("left", "mapping_id,smpc_index_uid,age", "k1,1,10", "k2,2,20", "k3,3,30");
        job.table("right", "mapping_id,smpc_index_uid,age", "k2,7,20", "k4,8,40");
        // B's whole job is this load with no connection, so both children still have a config to
        // start from.
        job.b.step(1, "LOAD", null, obj("paas", true));
        TwoPartyJob.Party a = job.a;
        // The task name is built from 100, 7 and 11, the same job numbers Party.write puts in the
        // config. stepDir includes it in every path, so the reads below depend on it.
        a.taskName = NameUtil.ssTaskName(100L, 7L, 11L, 0);
        File out = tmp.newFolder("out");
        File meta = tmp.newFolder("meta");
        // rootPath points at the meta folder and realPath at the out folder; the save is asserted
        // below to land in out as set_7_0_0.
        a.outputConnection = obj("type", "CSV", "rootPath", meta.getPath(), "realPath", out.getPath(),
            "nameSpace", "ns", "table", "result", "columns", Arrays.asList("mapping_id", "age"));
        // The output table's typed column list goes under rootPath as cfg_{nameSpace}/{table},
        // matching nameSpace "ns" and table "result" above. It is written before run.
        File cfg = new File(meta, "cfg_ns/result");
        cfg.mkdirs();
        Files.write(new File(cfg, "column_cfg.cfg").toPath(),
            "[{\"name\":\"mapping_id\",\"type\":\"string\"},{\"name\":\"age\",\"type\":\"string\"}]".getBytes());
        // Both loaded sets name mapping_id as the key and smpc_index_uid as the index. The left
        // one is LOCAL_FINAL and the right one REMOTE_FINAL, which is the pair DIFF and UNION
        // read.
        JsonObject left = a.loc(1, "setType", "LOCAL_FINAL", "mappingName", "mapping_id", "indexName", "smpc_index_uid",
            "attrInfos", extend("age"));
        JsonObject right = a.loc(2, "setType", "REMOTE_FINAL", "mappingName", "mapping_id", "indexName", "smpc_index_uid",
            "attrInfos", extend("age"));
        JsonObject diff = a.loc(3, "setType", "OUTPUT", "attrInfos", extend("age"));
        // The union set has no setType, unlike the diff, which is OUTPUT and is the one saved.
        JsonObject union = a.loc(4, "attrInfos", extend("age"));
        JsonObject buckets = a.loc(5, "setType", "BUCKET");
        JsonObject shuffled = a.loc(6);
        String ids = "mapping_id,smpc_index_uid,age";
        // Step n writes set_n, since each output is loc(n). The bucket step hashes on mapping_id
        // into 2 bins, and its files are read back from set_5. The save maps the diff's mapping_id
        // and age to the output columns of the same names.
        a.step(1, "LOAD", obj("inputSet", arr(set("left", "mappingName", ids)), "outputSet", arr(left)),
                obj("paas", false, "connection", a.csv("left", "mapping_id", "smpc_index_uid", "age")))
            .step(2, "LOAD", obj("inputSet", arr(set("right", "mappingName", ids)), "outputSet", arr(right)),
                obj("paas", false, "connection", a.csv("right", "mapping_id", "smpc_index_uid", "age")))
            .step(3, "DIFF", obj("inputSet", arr(left, right), "outputSet", arr(diff)),
                obj("isEncResult", false, "isShuffle", false, "protocolType", "PRIVATE_ID"))
            .step(4, "UNION", obj("inputSet", arr(left, right), "outputSet", arr(union)),
                obj("isEncResult", false, "protocolType", "PRIVATE_ID"))
            .step(5, "BUCKET", obj("inputSet", arr(union), "outputSet", arr(buckets)),
                obj("hashColumnList", Arrays.asList("mapping_id"), "bucketsNum", 2, "useConnection", false))
            .step(6, "SHUFFLE", obj("inputSet", arr(buckets), "outputSet", arr(shuffled)), obj())
            .step(7, "SAVE", obj("inputSet", arr(diff), "outputSet", arr(a.loc(7)),
                "outputMapping", obj("mapping_id", obj("isLocal", true, "columnName", "mapping_id"),
                    "age", obj("isLocal", true, "columnName", "age"))), obj("overwrite", true));
        job.run();

        // save wrote the diff (left minus right) through the CSV output connection
        assertEquals(Arrays.asList("mapping_id,age", "k1,10", "k3,30"), Files.readAllLines(new File(out, "set_7_0_0").toPath()));
        // the union of both sets, hashed on mapping_id into two bins: each row once, each id in one bin only
        List<String> unionRows = new ArrayList<>();
        // Maps each mapping_id to the bin file it was first seen in. The check below fails if an
        // id, such as k2 with its two rows, shows up in a second file.
        Map<String, String> binOfId = new HashMap<>();
        for (File bin : new File(a.stepDir(5), "set_5").listFiles()) {
            List<String> lines = Files.readAllLines(bin.toPath());
            // subList(1) drops each bin file's header line.
            for (String row : lines.subList(1, lines.size())) {
                unionRows.add(row);
                // The first comma-separated field is mapping_id; put returns the bin recorded
                // earlier, or null for a new id.
                String previous = binOfId.put(row.split(",")[0], bin.getName());
                assertTrue(previous == null || previous.equals(bin.getName()));
            }
        }
        Collections.sort(unionRows);
        // Bucket rows carry only mapping_id and the index, with no age. Sorting makes the
        // comparison independent of which bin each row fell into.
        assertEquals(Arrays.asList("k1,1", "k2,2", "k2,7", "k3,3", "k4,8"), unionRows);
        // the shuffle keeps the rows, each once
        assertEquals(Arrays.asList("k1", "k2", "k2", "k3", "k4"),
            a.rows(6).stream().map(r -> r.substring(r.indexOf(',') + 1)).collect(Collectors.toList()));
    }
}
