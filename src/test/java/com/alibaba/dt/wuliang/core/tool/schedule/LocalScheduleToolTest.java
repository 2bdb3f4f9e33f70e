/*
 * Checks that LocalScheduleTool.getHashSplit, built on a CsvFsTool, returns an empty result for
 * split 0 of 2 when both hash file lists passed to it are empty.
 */
package com.alibaba.dt.wuliang.core.tool.schedule;

import static org.junit.Assert.assertTrue;

import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.core.tool.external.CsvFsTool;

import java.util.Collections;

import org.junit.Test;

public class LocalScheduleToolTest {
    @Test
    public void noHashFilesOnEitherSideScheduleNothing() throws Exception {
        InputSplit split = new InputSplit();
        split.setSplitId(0);
        split.setSplitCount(2);
        assertTrue(new LocalScheduleTool(new CsvFsTool())
            .getHashSplit(split, Collections.emptyList(), Collections.emptyList()).isEmpty());
    }
}
