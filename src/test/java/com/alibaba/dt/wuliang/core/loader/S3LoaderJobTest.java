/*
 * Runs the S3 loaders end to end on an S3StandIn that is started for each test. startStore creates
 * the bucket datatrust, starts the server on a free port and points an S3Tool at it; stopStore
 * shuts it down. The job test writes a CSV table and a column config into the bucket, then writes
 * a LOAD then SAVE job whose engine files also live in the store. It starts SrChild and reads the
 * saved file back through S3Tool. Two smaller tests check S3OutputStreamTool uploads and S3Tool's
 * delete and getParentDir on the same store.
 */
package com.alibaba.dt.wuliang.core.loader;

import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJobs.arr;
import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJobs.obj;
import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJobs.set;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.dt.wuliang.common.util.NameUtil;
import com.alibaba.dt.wuliang.core.common.K8sConfig;
import com.alibaba.dt.wuliang.core.tool.external.S3OutputStreamTool;
import com.alibaba.dt.wuliang.core.tool.external.S3Tool;
import com.alibaba.dt.wuliang.region.service.impl.execute.SrChild;
import com.alibaba.dt.wuliang.s3.server.S3StandIn;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file loaders on an S3 (MinIO) store, started through SrChild: the engine keeps its files in
 * the store (fsInitConfig MIN_IO), a CSV table is loaded from an S3 connection and saved to
 * another S3 directory. The store is the S3 stand-in on 127.0.0.1.
 */
public class S3LoaderJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private S3StandIn store;
    private S3Tool s3;
    /**
     * port is the one the store bound to. The job JSON passes it to both connections and to
     * fsInitConfig, so all of them reach the same server.
     */
    private int port;

    @Before
    public void startStore() throws Exception {
        store = new S3StandIn(tmp.newFolder("s3"));
        store.createBucket("datatrust");
        // start(0) lets the store pick a free port, and the returned value is what every client
        // here connects to.
        port = store.start(0);
        s3 = new S3Tool("127.0.0.1", port, "datatrust");
    }

    @After
    public void stopStore() {
        // Stopping after each test frees the port; the store's files stay under tmp, which the
        // rule removes.
        store.stop();
    }

    @Test
    public void csvRowsGoFromTheStoreThroughTheEngineIntoAnotherDirectory() throws Exception {
        // The table people of namespace ns lives under rootPath /data as /data/ns/people. Its file
        // has a header line and three data rows.
        s3.write("/data/ns/people/part-0.csv", "id,name\n1,alice\n2,bob\n3,carol\n");
        // The saved table's column config sits under /data/cfg_ns/saved. It begins with a # line,
        // and its JSON gives each column a name, a string type and a row index of 0 or 1.
        s3.write("/data/cfg_ns/saved/column_cfg.cfg",
            "# columns of the saved table\n[{\"name\":\"id\",\"type\":\"string\",\"row\":0},{\"name\":\"name\",\"type\":\"string\",\"row\":1}]\n");

        JsonObject source = obj("type", "S3", "s3Host", "127.0.0.1", "s3Port", port, "rootPath", "/data", "nameSpace", "ns",
            "table", "people", "columns", Arrays.asList("id", "name"), "splitter", ",");
        // realPath /out is the directory the test lists afterwards to find the saved file.
        JsonObject target = obj("type", "S3", "s3Host", "127.0.0.1", "s3Port", port, "rootPath", "/data", "nameSpace", "ns",
            "table", "saved", "realPath", "/out", "columns", Arrays.asList("id", "name"), "splitter", ",");
        JsonObject loaded = set("set_1", "setType", "OUTPUT");
        // localBasePath /engine is a path inside the store here, because fsInitConfig MIN_IO puts
        // the engine's files in S3; the check on /engine/100_7/1 below depends on that.
        JsonObject config = obj("ssJobId", 12, "sdfJobId", 100, "instanceId", 7, "taskName", NameUtil.ssTaskName(100L, 7L, 12L, 0),
            "engineConfig", obj("clusterMode", "LOCAL", "localBasePath", "/engine",
                "fsInitConfig", obj("fsType", "MIN_IO", "ip", "127.0.0.1", "port", port)),
            "subTaskRuntimeConfig", obj("minThreadSize", 1, "maxWorkerThread", 1),
            "inputSplit", obj("splitId", 0, "splitCount", 1, "count", 0, "offset", 1),
            "outputConnection", target,
            "subTaskTree", obj("locationPath", obj("1", loaded, "2", set("set_2")), "subTaskList", arr(
                obj("step", 1, "subTaskType", "LOAD",
                    "subTaskContext", obj("inputSet", arr(set("people", "mappingName", "id,name")), "outputSet", arr(loaded)),
                    "request", obj("paas", false, "connection", source)),
                obj("step", 2, "subTaskType", "SAVE",
                    "subTaskContext", obj("inputSet", arr(loaded), "outputSet", arr(set("saved")),
                        "outputMapping", obj("id", obj("isLocal", true, "columnName", "id"),
                            "name", obj("isLocal", true, "columnName", "name"))),
                    "request", obj("overwrite", true)))));
        File task = new File(tmp.getRoot(), "sr-child/job/t");
        new File(task, "conf").mkdirs();
        Files.write(new File(task, "conf/wuliang.config").toPath(), config.toString().getBytes(StandardCharsets.UTF_8));

        SrChild.main(new String[] {task.getPath()});

        // The SAVE step must leave exactly one object under /out, named saved_0_0.
        List<String> saved = s3.listChildFile("/out");
        assertEquals(Collections.singletonList("/out/saved_0_0"), saved);
        List<String> rows;
        try (BufferedReader reader = new BufferedReader(s3.createReader(saved.get(0)))) {
            rows = reader.lines().collect(Collectors.toCollection(ArrayList::new));
        }
        // The first line must be the header id,name. The data rows are sorted afterwards because
        // their order in the file is not checked.
        assertEquals("id,name", rows.remove(0));
        Collections.sort(rows);
        assertEquals(Arrays.asList("1,alice", "2,bob", "3,carol"), rows);
        // the engine's own files went to the store as well
        assertFalse(s3.list("/engine/100_7/1").isEmpty());
        // The source file is still present after the run, so loading reads its input without
        // removing it.
        assertTrue(s3.fileExist("/data/ns/people/part-0.csv"));
    }

    @Test
    public void theOutputStreamUploadsTheBytesAsWritten() throws Exception {
        new File(K8sConfig.TMP_DATA_DIR).mkdirs();
        // "名" in UTF-8, then a byte that is no text, written in chunks that cut the character
        byte[] data = {(byte) 0xe5, (byte) 0x90, (byte) 0x8d, (byte) 0xff};
        S3OutputStreamTool out = new S3OutputStreamTool("127.0.0.1", port, "datatrust", "/up/data.bin");
        // The first write holds one byte and the second the remaining three, so the check covers
        // data split across write calls.
        out.write(Arrays.copyOfRange(data, 0, 1));
        out.write(Arrays.copyOfRange(data, 1, data.length));
        // complete() finishes the upload, and the object is read back only after that.
        out.complete();
        // assertArrayEquals compares raw bytes, so no text decoding can hide a changed byte.
        assertArrayEquals(data, s3.getObject("/up/data.bin").getObjectContent().readAllBytes());
    }

    @Test
    public void deleteKeepsSiblingsSharingThePrefixAndParentDirKeepsItsName() throws Exception {
        s3.write("/d/part", "a\n");
        s3.write("/d/part2", "b\n");
        // /d/part is a key prefix of /d/part2. After the delete, listing /d must still return
        // /d/part2 and nothing else.
        s3.delete("/d/part");
        assertEquals(Collections.singletonList("/d/part2"), s3.list("/d"));
        // For the relative path b/b.csv, getParentDir must return b, the name of its parent
        // folder.
        assertEquals("b", s3.getParentDir("b/b.csv"));
    }
}
