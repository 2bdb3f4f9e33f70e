/*
 * Checks that FileTool.perLineBytes returns 0, rather than failing, for an empty file in a
 * temporary folder.
 */
package com.alibaba.dt.wuliang.common.tool;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileToolTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anEmptyFileHasNoBytesPerLine() throws Exception {
        assertEquals(Integer.valueOf(0), FileTool.perLineBytes(tmp.newFile("empty").getPath()));
    }
}
