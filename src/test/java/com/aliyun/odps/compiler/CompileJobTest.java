/*
 * Each test runs the compile command the way the command line does: CommandLineParser turns an
 * argument array into a command, and run returns its exit code. The inputs are scripts, a DDL file
 * of tables and a properties file, either loaded from classpath resources or written into a
 * temporary folder. With -out naming the base path "out" and -format sql, the result is read back
 * from out.sql in the same folder. One test reads the compiled job from the command object
 * instead. Tests that change the JVM default time zone restore it in a finally block, because the
 * default is process-wide and would otherwise affect later tests.
 */
package com.aliyun.odps.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.aliyun.odps.compiler.compiler.CompileCommand;
import com.aliyun.odps.compiler.log.CompilerMessages;
import com.aliyun.odps.compiler.log.DummyLogger;

/**
 * osqlc compile -format sql, started as Main starts it: two scripts with a macro, compiled offline
 * against the tables and the view of a DDL file, the output compiled once more by -verify.
 */
public class CompileJobTest {

  /**
   * Gives each test method a fresh folder that JUnit deletes afterwards, so the out.sql of one
   * test can never satisfy the assertions of another.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Turns a classpath resource under /compiler-job/ into a file-system path, because the command
   * line takes paths. Going through toURI decodes escaped characters such as spaces in the URL. A
   * missing resource makes getResource return null, and the chained call then throws.
   */
  static String resource(String name) throws Exception {
    return new File(CompileJobTest.class.getResource("/compiler-job/" + name).toURI()).getPath();
  }

  @Test
  public void scriptsCompileToNormalisedSql() throws Exception {
    // Names a base path without extension; the sql format writes out.sql beside it, and that is
    // the file read below.
    File out = new File(tmp.getRoot(), "out");
    // The two scripts are compiled in order against the project "demo", which qualifies
    // unqualified table names. The -d definition supplies the partition value seen in the expected
    // text, and -verify compiles the printed output once more.
    int rc = new CommandLineParser(new String[] {"compile", resource("stats.sql"), resource("ranking.sql"),
        "-project", "demo", "-ddl", resource("tables.ddl"), "-prop", resource("job.properties"),
        "-format", "sql", "-out", out.getPath(), "-d", "ds=20240101", "-verify"})
        .parse().run(new DummyLogger());

    assertEquals(0, rc);
    // List.contains compares whole elements, so each expected string below must equal an entire
    // output line, not just a part of one.
    List<String> sql = Files.readAllLines(new File(tmp.getRoot(), "out.sql").toPath(), StandardCharsets.UTF_8);
    // A header line comes before each statement, giving its index and its qualified inputs and
    // outputs.
    assertTrue(sql.contains("-- 1; inputs demo.orders; outputs demo.order_stats"));
    // The expected text is normalised: keywords are in upper case, tables are qualified with the
    // project, the join is printed as INNER JOIN and count is quoted with backticks.
    assertTrue(sql.contains("INSERT OVERWRITE TABLE demo.order_stats PARTITION (ds='20240101') "
        + "SELECT o.cust_id, sum(o.amount) AS total, `count`(*) AS cnt FROM demo.orders o "
        + "INNER JOIN demo.hz_customers c ON o.cust_id = c.id WHERE o.ds = '20240101' GROUP BY o.cust_id;"));
    assertTrue(sql.contains("WITH big AS (SELECT cust_id, amount FROM demo.orders "
        + "WHERE ds = '20240101' AND amount > 100.0)"));
    // The CTE reference is printed with an explicit alias equal to its name, which gives "big
    // big".
    assertTrue(sql.contains("SELECT cust_id, amount, row_number() OVER (PARTITION BY cust_id ORDER BY amount DESC) "
        + "AS rn FROM big big WHERE cust_id IN (SELECT id FROM demo.customers WHERE city = 'Hangzhou');"));
  }

  /** A string cast to DATE in a rewritten comparison keeps its day east of UTC. */
  @Test
  public void dateComparisonKeepsTheDayOfTheString() throws Exception {
    File q = tmp.newFile("q.sql");
    Files.write(q.toPath(), ("create table dt (id bigint, d date);\n"
        + "select id from dt where d > cast('2024-01-02' as date) + 1;\n").getBytes(StandardCharsets.UTF_8));
    File prop = tmp.newFile("p.properties");
    Files.write(prop.toPath(), "odps.sql.type.system.odps2=true\nodps.sql.timezone=Asia/Shanghai\n"
        .getBytes(StandardCharsets.UTF_8));
    TimeZone saved = TimeZone.getDefault();
    // Asia/Shanghai lies east of UTC, so midnight of the string's day there falls on the previous
    // day in UTC. A conversion through the default zone would therefore print the wrong day.
    TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    int rc;
    try {
      rc = new CommandLineParser(new String[] {"compile", q.getPath(), "-project", "demo",
          "-ddl", resource("tables.ddl"), "-prop", prop.getPath(),
          "-format", "sql", "-out", new File(tmp.getRoot(), "out").getPath()}).parse().run(new DummyLogger());
    } finally {
      TimeZone.setDefault(saved);
    }

    assertEquals(0, rc);
    List<String> sql = Files.readAllLines(new File(tmp.getRoot(), "out.sql").toPath(), StandardCharsets.UTF_8);
    // Passing the lines as the assertion message shows the whole output when the match fails. The
    // string cast becomes a DATE literal, and the + 1 is kept as written.
    assertTrue(sql.toString(), sql.contains("SELECT id FROM demo.dt WHERE d > DATE '2024-01-02' + 1;"));
  }

  /** A minute-to-second interval with zero minutes and a minus sign stays negative. */
  @Test
  public void negativeMinuteSecondIntervalKeepsItsSign() throws Exception {
    File q = tmp.newFile("q.sql");
    // With zero minutes the minus sign cannot sit on the minute number. For '-0:30' the expected
    // form is '-0 00:00:30' DAY TO SECOND, with the sign kept in front of the zero day count.
    Files.write(q.toPath(), "select interval '-0:30' minute to second;\n".getBytes(StandardCharsets.UTF_8));
    int rc = new CommandLineParser(new String[] {"compile", q.getPath(), "-project", "demo",
        "-ddl", resource("tables.ddl"), "-prop", resource("job.properties"),
        "-format", "sql", "-out", new File(tmp.getRoot(), "out").getPath()}).parse().run(new DummyLogger());

    assertEquals(0, rc);
    List<String> sql = Files.readAllLines(new File(tmp.getRoot(), "out.sql").toPath(), StandardCharsets.UTF_8);
    // `_c0` is the name printed for an unaliased select expression.
    assertTrue(sql.toString(), sql.contains("SELECT INTERVAL '-0 00:00:30' DAY TO SECOND AS `_c0`;"));
  }

  /** With constant folding on, a hex number too long for 64 bits folds to NULL in conv. */
  @Test
  public void convOfAnOverlongHexNumberFoldsToNull() throws Exception {
    File q = tmp.newFile("q.sql");
    // '10000000000000000' has 17 hex digits, which is 68 bits and more than 64. 'ff' is 255.
    Files.write(q.toPath(), "select conv('10000000000000000', 16, 10), conv('ff', 16, 10);\n"
        .getBytes(StandardCharsets.UTF_8));
    File prop = tmp.newFile("p.properties");
    Files.write(prop.toPath(), "odps.sql.type.system.odps2=true\nodps.compiler.constant.folding=true\n"
        .getBytes(StandardCharsets.UTF_8));
    int rc = new CommandLineParser(new String[] {"compile", q.getPath(), "-project", "demo",
        "-ddl", resource("tables.ddl"), "-prop", prop.getPath(),
        "-format", "sql", "-out", new File(tmp.getRoot(), "out").getPath()}).parse().run(new DummyLogger());

    assertEquals(0, rc);
    List<String> sql = Files.readAllLines(new File(tmp.getRoot(), "out.sql").toPath(), StandardCharsets.UTF_8);
    // conv yields a string, so the overflowing call folds to a NULL cast to STRING, and the other
    // call folds to the literal '255'.
    assertTrue(sql.toString(), sql.contains("SELECT CAST(NULL AS STRING) AS `_c0`, '255' AS `_c1`;"));
  }

  /** With constant folding on, trunc of NaN folds to NaN, and trunc of zero to a huge number of places to zero. */
  @Test
  public void truncOfNaNFoldsToNaN() throws Exception {
    File q = tmp.newFile("q.sql");
    // power(-1.0, 0.5) is the square root of -1, which is NaN for doubles. trunc(0.0, 400) asks
    // for 400 decimal places of zero.
    Files.write(q.toPath(), "select trunc(power(-1.0, 0.5)), trunc(0.0, 400);\n".getBytes(StandardCharsets.UTF_8));
    File prop = tmp.newFile("p.properties");
    Files.write(prop.toPath(), "odps.sql.type.system.odps2=true\nodps.compiler.constant.folding=true\n"
        .getBytes(StandardCharsets.UTF_8));
    int rc = new CommandLineParser(new String[] {"compile", q.getPath(), "-project", "demo",
        "-ddl", resource("tables.ddl"), "-prop", prop.getPath(),
        "-format", "sql", "-out", new File(tmp.getRoot(), "out").getPath()}).parse().run(new DummyLogger());

    assertEquals(0, rc);
    List<String> sql = Files.readAllLines(new File(tmp.getRoot(), "out.sql").toPath(), StandardCharsets.UTF_8);
    // NaN has no literal form, so it is printed as a cast from a string. The second call folds to
    // 0.0.
    assertTrue(sql.toString(), sql.contains("SELECT CAST('NaN' as DOUBLE) AS `_c0`, 0.0 AS `_c1`;"));
  }

  /** Statements whose printed form -verify reads back: each must print all it holds, nothing more. */
  @Test
  public void printedStatementsCompileAgain() throws Exception {
    File q = tmp.newFile("q.sql");
    // Four statements whose printed form must parse again, because this run passes -verify.
    Files.write(q.toPath(), ("create view pv(@a table(k bigint)) as select k from @a;\n"
        + "msck repair table orders drop partitions;\n"
        + "set projectprotection=true with exception 'policy.json';\n"
        + "grant describe on schema s1 to user alice;\n").getBytes(StandardCharsets.UTF_8));
    int rc = new CommandLineParser(new String[] {"compile", q.getPath(), "-project", "demo",
        "-ddl", resource("tables.ddl"), "-prop", resource("job.properties"),
        "-format", "sql", "-out", new File(tmp.getRoot(), "out").getPath(), "-verify"})
        .parse().run(new DummyLogger());

    assertEquals(0, rc);
    List<String> sql = Files.readAllLines(new File(tmp.getRoot(), "out.sql").toPath(), StandardCharsets.UTF_8);
    // A view with a table parameter is printed with RETURNS @pv and a BEGIN on the same line, and
    // the expected line ends there.
    assertTrue(sql.toString(), sql.contains("CREATE VIEW demo.pv(@a TABLE (k BIGINT)) RETURNS @pv AS BEGIN"));
    assertTrue(sql.toString(), sql.contains("MSCK REPAIR TABLE orders DROP PARTITIONS;"));
    assertTrue(sql.toString(), sql.contains("SET projectprotection=TRUE WITH EXCEPTION 'policy.json';"));
    assertTrue(sql.toString(), sql.contains("GRANT DESCRIBE ON SCHEMA s1 TO USER alice;"));
  }

  /** SHOW STATISTIC_LIST lists two table counts of one table, one of them with a filter. */
  @Test
  public void statisticListShowsDefinitionsOfOneName() throws Exception {
    File ddl = tmp.newFile("st.ddl");
    // Two statistics of the same kind are declared on st, one with the filter id > 0 and one
    // without. Both must survive under the one name.
    Files.write(ddl.toPath(), ("use demo;\ncreate table st (id bigint, amount double);\n"
        + "add statistic st table_count id > 0;\n"
        + "add statistic st table_count;\n").getBytes(StandardCharsets.UTF_8));
    File q = tmp.newFile("q.sql");
    Files.write(q.toPath(), "show statistic_list st;\n".getBytes(StandardCharsets.UTF_8));
    // The cast is needed because the test keeps the command and reads its in-memory pot output
    // rather than a written file.
    CompileCommand cmd = (CompileCommand) new CommandLineParser(new String[] {"compile", q.getPath(),
        "-project", "demo", "-ddl", ddl.getPath(), "-prop", resource("job.properties"),
        "-format", "pot", "-out", new File(tmp.getRoot(), "out").getPath()}).parse();

    assertEquals(0, cmd.run(new DummyLogger()));
    // The pot code output is a DataJob, and its explain text is where the statistic list appears.
    String shown = ((DataJob) cmd.getOutput().getCodeOutput("pot").getCode()).explain(false, false);
    // The surrounding newlines make each match a whole line, so the bare TABLE_COUNT check cannot
    // be met by the filtered entry.
    assertTrue(shown, shown.contains("\nTABLE_COUNT id > 0\n"));
    assertTrue(shown, shown.contains("\nTABLE_COUNT\n"));
  }

  /** A partition of the DDL file stays after a column of its table is renamed there. */
  @Test
  public void partitionStaysAfterAColumnRename() throws Exception {
    File ddl = tmp.newFile("rt.ddl");
    // The partition is added before the column is renamed. The later drop compiles only if the
    // partition is still there after the rename.
    Files.write(ddl.toPath(), ("use demo;\ncreate table rt (id bigint, c string) partitioned by (ds string);\n"
        + "alter table rt add partition (ds='20240101');\n"
        + "alter table rt change column c rename to c2;\n").getBytes(StandardCharsets.UTF_8));
    File q = tmp.newFile("q.sql");
    Files.write(q.toPath(), "alter table rt drop partition (ds='20240101');\n".getBytes(StandardCharsets.UTF_8));
    int rc = new CommandLineParser(new String[] {"compile", q.getPath(), "-project", "demo",
        "-ddl", ddl.getPath(), "-prop", resource("job.properties"),
        "-format", "sql", "-out", new File(tmp.getRoot(), "out").getPath()}).parse().run(new DummyLogger());

    assertEquals(0, rc);
    List<String> sql = Files.readAllLines(new File(tmp.getRoot(), "out.sql").toPath(), StandardCharsets.UTF_8);
    // The printed drop has spaces around '=' and a table name qualified with the project.
    assertTrue(sql.toString(), sql.contains("ALTER TABLE demo.rt DROP PARTITION (ds = '20240101');"));
  }

  /** With suggestions on, a call repeated three times is proposed as one SQL function of its arguments. */
  @Test
  public void repeatedCallsAreSuggestedAsOneSqlFunction() throws Exception {
    File q = tmp.newFile("q.sql");
    // name and city are both strings, so the three concat calls of the first statement reduce to a
    // shape over STRING arguments. The second statement repeats abs(abs(id) + n) with different
    // constants.
    Files.write(q.toPath(), ("select concat(name, city, upper(name)), concat(city, name, upper(city)), "
        + "concat(name, name, upper(city)) from customers;\n"
        + "select abs(abs(id) + 1), abs(abs(id) + 2), abs(abs(id) + 3) from customers;\n").getBytes(StandardCharsets.UTF_8));
    File prop = tmp.newFile("p.properties");
    Files.write(prop.toPath(), "odps.sql.compiler.suggestion=true\n".getBytes(StandardCharsets.UTF_8));
    // Each log item reaching the ItemLogger callback is formatted to its message text and
    // collected here.
    List<String> warnings = new ArrayList<>();
    int rc = new CommandLineParser(new String[] {"compile", q.getPath(), "-project", "demo",
        "-ddl", resource("tables.ddl"), "-prop", prop.getPath(),
        "-format", "sql", "-out", new File(tmp.getRoot(), "out").getPath()})
        .parse().run(new ItemLogger(item -> warnings.add(CompilerMessages.formatLogItemMessage(item))));

    assertEquals(0, rc);
    // The warning is matched by its prefix and by the proposed function, which has one STRING
    // parameter, v0 to v2, for each argument position.
    assertTrue(warnings.toString(), warnings.stream().anyMatch(w -> w.startsWith(
        "Detect sql function: concat(STRING,STRING,upper(STRING)), twice")
        && w.contains("CREATE FUNCTION MySqlFunction(v0:STRING v1:STRING v2:STRING) return as STRING")));
  }

  /**
   * With constant folding in Hive mode, printf reads dates in the project time zone, and the JVM
   * default zone that other threads read stays as it was meanwhile.
   */
  @Test
  public void printfFoldsDatesInTheProjectZoneAloneOnItsThread() throws Exception {
    File q = tmp.newFile("q.sql");
    StringBuilder sql = new StringBuilder("select printf('%s|%tH|%s', cast('2024-01-01 10:00:00' as timestamp), "
        + "cast('2024-01-01 10:00:00' as timestamp), cast('2024-01-01 10:00:00' as datetime))");
    // The 200 extra printf calls lengthen constant folding, giving the watcher thread time to
    // sample the default zone while the compile is running.
    for (int i = 0; i < 200; i++) {
      sql.append(", printf('%tT', cast('2024-01-01 10:00:00' as datetime))");
    }
    Files.write(q.toPath(), (sql + ";\n").getBytes(StandardCharsets.UTF_8));
    File prop = tmp.newFile("p.properties");
    Files.write(prop.toPath(), ("odps.sql.type.system.odps2=true\nodps.sql.hive.compatible=true\n"
        + "odps.sql.timezone=Asia/Shanghai\nodps.compiler.constant.folding=true\n").getBytes(StandardCharsets.UTF_8));
    TimeZone saved = TimeZone.getDefault();
    // UTC differs from the project zone, Asia/Shanghai, so any temporary switch of the default
    // during folding would show up in seen.
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    AtomicBoolean done = new AtomicBoolean();
    // This must be a concurrent set, because the watcher thread writes to it while the test thread
    // reads it after the join.
    Set<String> seen = ConcurrentHashMap.newKeySet();
    // Samples the JVM default zone in a busy loop until done is set.
    Thread watcher = new Thread(() -> {
      while (!done.get()) {
        seen.add(TimeZone.getDefault().getID());
      }
    });
    int rc;
    try {
      watcher.start();
      rc = new CommandLineParser(new String[] {"compile", q.getPath(), "-project", "demo",
          "-ddl", resource("tables.ddl"), "-prop", prop.getPath(),
          "-format", "sql", "-out", new File(tmp.getRoot(), "out").getPath()}).parse().run(new DummyLogger());
    } finally {
      // done is set and the thread joined before the zone is restored. Otherwise the watcher could
      // record the restored zone and fail the check for the wrong reason.
      done.set(true);
      watcher.join();
      TimeZone.setDefault(saved);
    }

    assertEquals(0, rc);
    String out = new String(Files.readAllBytes(new File(tmp.getRoot(), "out.sql").toPath()), StandardCharsets.UTF_8);
    // The first two values, the timestamp and its hour, show the 10:00 wall time read in the
    // project zone. The CST in the datetime text shows that the Shanghai zone was used.
    assertTrue(out, out.contains("SELECT '2024-01-01 10:00:00.0|10|Mon Jan 01 10:00:00 CST 2024' AS `_c0`, '10:00:00'"));
    // If UTC is the only zone seen, the compile never changed the process-wide default while it
    // ran.
    assertEquals(Collections.singleton("UTC"), seen);
  }
}
