/*
 * Writes two small CSV files with headers, left-joins them on id with LocalOperator.fileLeftJoin,
 * and checks the output file. It runs twice, once with each side loaded into memory.
 */
package com.alibaba.dt.wuliang.core.engine.executor.callable;

import static org.junit.Assert.assertEquals;

import com.alibaba.dt.wuliang.core.common.OperatorNameMapping;
import com.alibaba.dt.wuliang.core.tool.external.CsvFsTool;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalOperatorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aLeftJoinKeepsEveryRowOfTheSideInMemoryThatSharesAKey() throws Exception {
        File left = tmp.newFile("left");
        // k1 and k3 each have two left rows, k3 has no right row, and k2 has two right rows.
        Files.write(left.toPath(), Arrays.asList("id,name", "k1,a", "k1,b", "k2,c", "k3,d", "k3,e"));
        File right = tmp.newFile("right");
        Files.write(right.toPath(), Arrays.asList("id,score", "k1,1", "k2,2", "k2,3"));
        // Each left row is paired with every right row of its key, so k2,c appears twice. Left
        // rows with no match get \N in both right columns.
        List<String> expected = Arrays.asList("k1,a,k1,1", "k1,b,k1,1", "k2,c,k2,2", "k2,c,k2,3",
            "k3,d,\\N,\\N", "k3,e,\\N,\\N");
        // the same rows whichever side is loaded into memory
        for (boolean loadRight : new boolean[] {false, true}) {
            // A separate output file for each run keeps the two results apart.
            File out = new File(tmp.getRoot(), "out_" + loadRight);
            // The column lists give the left columns, the right columns, then the join key of each
            // side; the null arguments are not used by this check.
            new LocalOperator(new CsvFsTool()).fileLeftJoin(null, Arrays.asList(left.getPath()),
                Arrays.asList(right.getPath()), out.getPath(), loadRight, null, new OperatorNameMapping(),
                Arrays.asList("id", "name"), Arrays.asList("id", "score"), Arrays.asList("id"), Arrays.asList("id"), null);
            List<String> lines = Files.readAllLines(out.toPath());
            assertEquals("id,name,id,score", lines.get(0));
            // The header must come first; the data rows are sorted before comparing, so the check
            // does not depend on their order.
            assertEquals(expected, lines.subList(1, lines.size()).stream().sorted().collect(Collectors.toList()));
        }
    }
}
