/*
 * Uploads two splits of one local-engine task through OssTransport4LocalEngine into a bucket
 * folder under oss.standin.root, then reads the row count in the success marker. The engine folder
 * holds set_1 data only for split 1, while split 0 gets an empty task folder. Each split builds
 * its own transport from the same two configs, and the last transport does the counting, which
 * must find the 2 lines of split 1.
 */
package com.alibaba.dt.wuliang.core.transport.impl;

import static org.junit.Assert.assertEquals;

import com.alibaba.dt.wuliang.common.entity.engine.LocalEngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.transport.OssTransportConfig;
import com.alibaba.dt.wuliang.common.util.NameUtil;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Sending from the local engine through the object-store stand-in (kept under a temporary folder).
 */
public class OssTransport4LocalEngineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearRoot() {
        System.clearProperty("oss.standin.root");
    }

    @Test
    public void theSuccessMarkerCountsTheRowsOfEverySplit() throws Exception {
        File oss = tmp.newFolder("oss");
        // The bucket is a folder under the store root, and it is created before any upload.
        new File(oss, "dtbucket").mkdirs();
        System.setProperty("oss.standin.root", oss.getPath());
        File engine = tmp.newFolder("engine");
        // split 1 sends two lines; split 0, the last to finish, has nothing to send (a count of 0
        // in the marker would make the receiver skip the download)
        File part = new File(engine, "100_7/1/task_1/set_1/part0");
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), Arrays.asList("a", "b"));
        new File(engine, "100_7/1/task_0").mkdirs();
        OssTransportConfig config = new OssTransportConfig();
        config.setBucket("dtbucket");
        config.setEndpoint("http://127.0.0.1");
        config.setAccessKeyId("ak");
        config.setAccessKeySecret("sk");
        config.setRemotePrefix("toB");
        config.setLocalPrefix("toA");
        LocalEngineConfig engineConfig = new LocalEngineConfig();
        engineConfig.setLocalBasePath(engine.getPath());
        OssTransport4LocalEngine transport = null;
        // Split 1 uploads first and split 0 uploads last; the marker count must still include
        // split 1's rows.
        for (int split : new int[] {1, 0}) {
            // The context names task_<split>, so each upload reads its own folder under 100_7/1 of
            // localBasePath.
            SubTaskContext context = new Gson().fromJson("{sdfJobId:100,instanceId:7,taskName:'task_" + split
                + "',locationPath:{'1':{uri:'set_1'}},inputSet:[{uri:'set_1'}],outputSet:[{uri:'out'}],"
                + "inputSplit:{splitId:" + split + ",splitCount:2}}", SubTaskContext.class);
            transport = new OssTransport4LocalEngine(config, engineConfig);
            transport.upload(context, context.getInputSet(), context.getOutputSet());
        }
        // ossFilePath builds the remote folder from prefix toB, job 100, instance 7 and set out;
        // the count there must be 2, the lines of split 1.
        assertEquals(2, transport.checkSuccessFileNum("dtbucket", NameUtil.ossFilePath("toB", 100L, 7L, "out")));
    }
}
