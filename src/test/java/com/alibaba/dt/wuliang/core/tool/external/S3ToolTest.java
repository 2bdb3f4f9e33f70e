/*
 * Starts an S3StandIn with bucket datatrust on a free port before each test and stops it
 * afterwards, with S3Tool pointed at it. The merge test writes only part_0 and expects mergeCsv
 * over part_0 and part_1 to throw a RuntimeException, because part_1 does not exist.
 */
package com.alibaba.dt.wuliang.core.tool.external;

import com.alibaba.dt.wuliang.s3.server.S3StandIn;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * S3Tool on the S3 stand-in on 127.0.0.1.
 */
public class S3ToolTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private S3StandIn store;
    private S3Tool s3;

    @Before
    public void startStore() throws Exception {
        store = new S3StandIn(tmp.newFolder("s3"));
        store.createBucket("datatrust");
        s3 = new S3Tool("127.0.0.1", store.start(0), "datatrust");
    }

    @After
    public void stopStore() {
        store.stop();
    }

    @Test(expected = RuntimeException.class)
    public void aMergeWhoseInputIsMissingFails() {
        s3.write("/bins/part_0", "id\n1\n");
        s3.mergeCsv(Arrays.asList("/bins/part_0", "/bins/part_1"), "/out/merged.csv", false);
    }
}
