/*
 * Runs two end-to-end checks against live databases. `run` seeds dt_src, writes a two-step LOAD
 * then SAVE job description into a task folder, starts SrChild on it and compares the rows that
 * land in dt_dst. `lookup` seeds dt_users and reads rows back through online record readers keyed
 * on a column. Both take the namespace from the last path segment of the same JDBC URL they
 * connect with, and both skip the test through assumeNoException when seeding fails. The
 * per-database tests only choose the type name and the system-property connection settings; the
 * unsigned test reuses `run` with other column types and values.
 */
package com.alibaba.dt.wuliang.core.loader;

import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJobs.arr;
import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJobs.obj;
import static com.alibaba.dt.wuliang.region.service.impl.execute.TwoPartyJobs.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeNoException;

import com.alibaba.dt.wuliang.common.entity.ds.ConnectionFactory;
import com.alibaba.dt.wuliang.common.enums.DataSourceType;
import com.alibaba.dt.wuliang.common.util.NameUtil;
import com.alibaba.dt.wuliang.core.split.input.InputRead;
import com.alibaba.dt.wuliang.core.split.input.InputReadFactory;
import com.alibaba.dt.wuliang.core.split.record.Record;
import com.alibaba.dt.wuliang.core.split.record.reader.RecordReader;
import com.alibaba.dt.wuliang.region.service.impl.execute.SrChild;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The JDBC loaders on the local engine, started through SrChild: rows are loaded from a table
 * into the engine and saved into another table, on PostgreSQL (COPY) and on MariaDB (the MySQL
 * loaders, LOAD DATA LOCAL INFILE), and rows are looked up by id through the online reader. The
 * databases are those at -Ddt.test.pg.url (default jdbc:postgresql://127.0.0.1:5432/postgres,
 * user postgres, no password) and -Ddt.test.mysql.url
 * (default jdbc:mysql://127.0.0.1:3306/dt?allowLoadLocalInfile=true, user dt, password dt). The
 * connections name no driver class: the connection types' defaults are used (MySQL Connector/J
 * talks to MariaDB). A test is skipped when its database cannot be reached.
 */
public class JdbcLoaderJobTest {
    /**
     * Each test gets a fresh folder, and `run` puts both the engine's localBasePath and the
     * SrChild task folder under it, so files from another test are never read.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void postgreSqlRowsGoThroughTheEngineIntoAnotherTable() throws Exception {
        // The type string becomes the connection's "type" field in the job JSON, and in `lookup`
        // it is also resolved through DataSourceType.getByName, so it must be a data source type
        // name.
        run("POSTGRESQL", System.getProperty("dt.test.pg.url", "jdbc:postgresql://127.0.0.1:5432/postgres"),
            System.getProperty("dt.test.pg.user", "postgres"), System.getProperty("dt.test.pg.password", ""));
    }

    @Test
    public void mariaDbRowsGoThroughTheEngineIntoAnotherTable() throws Exception {
        run("MYSQL", System.getProperty("dt.test.mysql.url", "jdbc:mysql://127.0.0.1:3306/dt?allowLoadLocalInfile=true"),
            System.getProperty("dt.test.mysql.user", "dt"), System.getProperty("dt.test.mysql.password", "dt"));
    }

    /**
     * Each unsigned type gets one value above its signed maximum (200 > 127, 40000 > 32767,
     * 4000000000 > 2147483647, 18000000000000000000 > 9223372036854775807) and the small value 7
     * as a control.
     */
    @Test
    public void mariaDbUnsignedValuesAboveTheSignedRangeAreLoaded() throws Exception {
        for (String[] column : new String[][] {{"tinyint unsigned", "200"}, {"smallint unsigned", "40000"},
            {"int unsigned", "4000000000"}, {"bigint unsigned", "18000000000000000000"}}) {
            // The values alternate id and name, giving ("1", 200) then ("2", 7); dt_dst keeps name
            // as varchar(32), so the expected rows are the decimal text "1,200" and "2,7" in id
            // order.
            run("MYSQL", System.getProperty("dt.test.mysql.url", "jdbc:mysql://127.0.0.1:3306/dt?allowLoadLocalInfile=true"),
                System.getProperty("dt.test.mysql.user", "dt"), System.getProperty("dt.test.mysql.password", "dt"),
                column[0], Arrays.asList("1", column[1], "2", 7), Arrays.asList("1," + column[1], "2,7"));
        }
    }

    @Test
    public void postgreSqlOnlineLookupFindsRowsByTheirIds() throws Exception {
        lookup("POSTGRESQL", System.getProperty("dt.test.pg.url", "jdbc:postgresql://127.0.0.1:5432/postgres"),
            System.getProperty("dt.test.pg.user", "postgres"), System.getProperty("dt.test.pg.password", ""));
    }

    @Test
    public void mariaDbOnlineLookupFindsRowsByTheirIds() throws Exception {
        lookup("MYSQL", System.getProperty("dt.test.mysql.url", "jdbc:mysql://127.0.0.1:3306/dt?allowLoadLocalInfile=true"),
            System.getProperty("dt.test.mysql.user", "dt"), System.getProperty("dt.test.mysql.password", "dt"));
    }

    /** Looks up rows by id through the online reader: by a text id holding an apostrophe, and by a number. */
    private void lookup(String type, String URL, String USER, String PASSWORD) throws Exception {
        try (Connection db = DriverManager.getConnection(URL, USER, PASSWORD); Statement st = db.createStatement()) {
            st.execute("DROP TABLE IF EXISTS dt_users");
            st.execute("CREATE TABLE dt_users (id varchar(16), name varchar(16), num bigint)");
            // The first id, o'brien, is written with a doubled quote in SQL; looking it up later
            // checks that an apostrophe in a key reaches the reader intact. num holds 1, 2 and 3,
            // so the numeric lookup on "3" selects carol.
            st.execute("INSERT INTO dt_users VALUES ('o''brien', 'alice', 1), ('2', 'bob', 2), ('3', 'carol', 3)");
        } catch (java.sql.SQLException e) {
            // assumeNoException throws, marking the test as skipped instead of failed, so nothing
            // below runs against a database that is missing or unseeded.
            assumeNoException(e);
        }
        String database = URL.substring(URL.lastIndexOf('/') + 1).split("\\?")[0];
        // columns lists id and name, the two fields read from each record below; num appears only
        // as a lookup key.
        JsonObject source = obj("type", type, "jdbcUrl", URL, "nameSpace", database, "schema", "public",
            "username", USER, "password", PASSWORD, "table", "dt_users", "columns", Arrays.asList("id", "name"));
        // Gson fills an instance of the class that ConnectionFactory gives for this type, and the
        // result is cast to the engine's own Connection type, not java.sql.Connection.
        InputRead read = InputReadFactory.createOnline((com.alibaba.dt.wuliang.common.entity.ds.Connection)
            new Gson().fromJson(source, (Class<?>) ConnectionFactory.createConnection(DataSourceType.getByName(type))));
        List<String> rows = new ArrayList<>();
        // Two readers are opened on one InputRead: one on the text column id with two keys, and
        // one on the bigint column num with the key "3" passed as text. Try-with-resources closes
        // both before read.close() runs in the finally block.
        try (RecordReader byId = read.createOnlineRecordReader(Arrays.asList("o'brien", "2"), "id");
             RecordReader byNum = read.createOnlineRecordReader(Arrays.asList("3"), "num")) {
            for (RecordReader reader : Arrays.asList(byId, byNum)) {
                // next() returning null ends each reader, and the readers are drained one after
                // the other into a single list.
                for (Record record = reader.next(); record != null; record = reader.next()) {
                    rows.add(record.getString("id") + "," + record.getString("name"));
                }
            }
        } finally {
            read.close();
        }
        // Natural ordering makes the check independent of the order in which the readers return
        // rows; digits sort before letters, so "2,bob" and "3,carol" come before "o'brien,alice".
        rows.sort(null);
        assertEquals(Arrays.asList("2,bob", "3,carol", "o'brien,alice"), rows);
    }

    /**
     * This is the default case: a varchar name column and three rows, expected back in id order.
     */
    private void run(String type, String URL, String USER, String PASSWORD) throws Exception {
        run(type, URL, USER, PASSWORD, "varchar(16)", Arrays.asList("1", "alice", "2", "bob", "3", "carol"),
            Arrays.asList("1,alice", "2,bob", "3,carol"));
    }

    /**
     * values is a flat list of id and name pairs, so its size must be even, or values.get(i + 1)
     * fails. expected gives "id,name" strings in the order that SELECT ... ORDER BY id returns
     * them.
     */
    private void run(String type, String URL, String USER, String PASSWORD, String nameType, List<Object> values,
                     List<String> expected) throws Exception {
        try (Connection db = DriverManager.getConnection(URL, USER, PASSWORD); Statement st = db.createStatement()) {
            // Both tables are dropped first so every call, including each iteration of the
            // unsigned test, starts empty. dt_dst's name column is varchar(32), wide enough for
            // the 20-digit bigint unsigned value as text.
            st.execute("DROP TABLE IF EXISTS dt_src");
            st.execute("DROP TABLE IF EXISTS dt_dst");
            st.execute("CREATE TABLE dt_src (id varchar(16), name " + nameType + ")");
            st.execute("CREATE TABLE dt_dst (id varchar(16), name varchar(32))");
            // setObject leaves the SQL type to the driver for each value, so String names and the
            // Integer 7 go through the same statement.
            try (PreparedStatement insert = db.prepareStatement("INSERT INTO dt_src VALUES (?, ?)")) {
                for (int i = 0; i < values.size(); i += 2) {
                    insert.setObject(1, values.get(i));
                    insert.setObject(2, values.get(i + 1));
                    insert.executeUpdate();
                }
            }
        } catch (java.sql.SQLException e) {
            assumeNoException(e);
        }
        String database = URL.substring(URL.lastIndexOf('/') + 1).split("\\?")[0];
        // The source and target connections differ only in their table. The target appears only as
        // outputConnection, while the SAVE step names dt_dst as its output set.
        JsonObject source = obj("type", type, "jdbcUrl", URL, "nameSpace", database, "schema", "public",
            "username", USER, "password", PASSWORD, "table", "dt_src", "columns", Arrays.asList("id", "name"), "splitter", ",");
        JsonObject target = obj("type", type, "jdbcUrl", URL, "nameSpace", database, "schema", "public",
            "username", USER, "password", PASSWORD, "table", "dt_dst", "columns", Arrays.asList("id", "name"), "splitter", ",");
        // set_1 is the OUTPUT set that step 1 writes and step 2 reads. locationPath maps "1" to it
        // and "2" to set_2.
        JsonObject loaded = set("set_1", "setType", "OUTPUT");
        JsonObject locations = obj("1", loaded, "2", set("set_2"));
        // The task name is built from the same ids as sdfJobId 100, instanceId 7 and ssJobId 11,
        // plus split 0. That split is the only one (splitCount 1), and minThreadSize and
        // maxWorkerThread are both 1.
        JsonObject config = obj("ssJobId", 11, "sdfJobId", 100, "instanceId", 7, "taskName", NameUtil.ssTaskName(100L, 7L, 11L, 0),
            "engineConfig", obj("clusterMode", "LOCAL", "localBasePath", new File(tmp.getRoot(), "engine").getPath()),
            "subTaskRuntimeConfig", obj("minThreadSize", 1, "maxWorkerThread", 1),
            "inputSplit", obj("splitId", 0, "splitCount", 1, "count", 0, "offset", 0),
            "outputConnection", target,
            "subTaskTree", obj("locationPath", locations, "subTaskList", arr(
                obj("step", 1, "subTaskType", "LOAD",
                    "subTaskContext", obj("inputSet", arr(set("dt_src", "mappingName", "id,name")), "outputSet", arr(loaded)),
                    "request", obj("paas", false, "connection", source)),
                obj("step", 2, "subTaskType", "SAVE",
                    "subTaskContext", obj("inputSet", arr(loaded), "outputSet", arr(set("dt_dst")),
                        "outputMapping", obj("id", obj("isLocal", true, "columnName", "id"),
                            "name", obj("isLocal", true, "columnName", "name"))),
                    "request", obj("overwrite", true)))));
        // The config goes to conf/wuliang.config under the folder passed to SrChild.main, so the
        // conf directory is created first.
        File task = new File(tmp.getRoot(), "sr-child/job/t");
        new File(task, "conf").mkdirs();
        Files.write(new File(task, "conf/wuliang.config").toPath(), config.toString().getBytes(StandardCharsets.UTF_8));

        // The check below reads dt_dst right after this call, so it relies on main having finished
        // the job by the time it returns.
        SrChild.main(new String[] {task.getPath()});

        List<String> rows = new ArrayList<>();
        // A new connection reads dt_dst ordered by id, so the rows match expected without sorting.
        try (Connection db = DriverManager.getConnection(URL, USER, PASSWORD); Statement st = db.createStatement();
             ResultSet rs = st.executeQuery("SELECT id, name FROM dt_dst ORDER BY id")) {
            while (rs.next()) {
                rows.add(rs.getString(1) + "," + rs.getString(2));
            }
        }
        assertEquals(expected, rows);
    }
}
