/*
 * Checks that the row-count tool reports the number of rows in a table. Three rows are written
 * through a table tunnel into a table in a project folder under a temporary end point. The tool's
 * log on stderr is then captured and searched for the count.
 */
package com.alibaba.dt.wuliang.core.tool;

import static org.junit.Assert.assertTrue;

import com.alibaba.dt.wuliang.core.tool.external.OdpsTool;
import com.aliyun.odps.Column;
import com.aliyun.odps.Odps;
import com.aliyun.odps.OdpsType;
import com.aliyun.odps.TableSchema;
import com.aliyun.odps.data.Record;
import com.aliyun.odps.data.RecordWriter;
import com.aliyun.odps.tunnel.TableTunnel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The row-count CLI against the compute-service stand-in (its end point is a local directory).
 */
public class OdpsCheckToolTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void logsTheRowCountOfTheTable() throws Exception {
        String endpoint = tmp.getRoot().getPath();
        // The project is a folder named p1 under the end point directory, and it must exist before
        // the table is created.
        tmp.newFolder("p1");
        Odps odps = new OdpsTool("ak", "sk", endpoint, "p1").getOdps();
        TableSchema schema = new TableSchema();
        schema.addColumn(new Column("id", OdpsType.STRING));
        odps.tables().create("p1", "users", schema);
        TableTunnel.UploadSession upload = new TableTunnel(odps).createUploadSession("p1", "users");
        RecordWriter writer = upload.openRecordWriter(0);
        for (String id : new String[] {"a", "b", "c"}) {
            Record record = upload.newRecord();
            record.set("id", id);
            writer.write(record);
        }
        writer.close();
        // The block id 0 matches openRecordWriter(0); the rows count only after this commit.
        upload.commit(new Long[] {0L});

        // stderr is restored in finally, so a failing main does not leave later tests writing into
        // this buffer.
        PrintStream err = System.err;
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        System.setErr(new PrintStream(logged, true, "UTF-8"));
        try {
            OdpsCheckTool.main(new String[] {"ak", "sk", endpoint, "p1", "users"});
        } finally {
            System.setErr(err);
        }
        // Passing the whole log as the message shows what the tool printed when "Total 3" is
        // missing.
        assertTrue(logged.toString("UTF-8"), logged.toString("UTF-8").contains("Total 3"));
    }
}
