package com.aliyun.odps.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import alsario.odps.pot.Pot;

import com.aliyun.odps.compiler.compiler.CompileCommand;
import com.aliyun.odps.compiler.log.DummyLogger;
import com.aliyun.odps.compiler.log.LogLevel;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.util.Utils;
import com.aliyun.odps.lot.cbo.MidLot2Txt;
import com.aliyun.odps.lot.cbo.calcite.PlannerMetricsListener;
import com.aliyun.odps.optimizer.OptimizerListener;
import com.aliyun.odps.optimizer.RunMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * osqlc compile with the optimizer, as Main starts it, over tables declared in a DDL file: a
 * script that joins, filters on a partition column and a data column, and groups; the optimized
 * plan is written in the pot, midlot, run_mode and rel_plan formats.
 */
public class OptimizerCompileJobTest {
  private static final String DDL =
      "create table t1 (k1 bigint, b string) partitioned by (ds string);\n"
      + "create table t2 (k2 bigint, c double);\n"
      + "create table t3 (k3 bigint, v string) partitioned by (ds string, hr string);\n"
      + "alter table t1 add partition (ds='20240101');\n"
      + "alter table t1 add partition (ds='20240102');\n"
      + "alter table t1 add partition (ds='20240103');\n"
      + "alter table t3 add partition (ds='20240101', hr='01');\n"
      + "alter table t3 add partition (ds='20240101', hr='02');\n"
      + "alter table t3 add partition (ds='20240102', hr='01');\n";

  private static final String QUERY =
      "select b as b, k2 as k from t1 join t2 on k1 = k2\n"
      + "where ds = '20240101' and c > 1.5 group by b, k2;\n";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private final List<String> fatal = new ArrayList<>();
  private File ddl;
  private File script;
  private File prop;

  @Before
  public void writeInputs() throws IOException {
    ddl = write("tables.ddl", DDL);
    script = write("query.sql", QUERY);
    // The in-process expression executors (no native evaluator here) fold the partition filter.
    prop = write("compile.prop", "project_name=demo\nodps.optimizer.executor.type=MOCK\n");
  }

  private File write(String name, String text) throws IOException {
    File f = new File(tmp.getRoot(), name);
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  private File compile(String format) {
    run(format);
    File written = new File(tmp.getRoot(), "out." + format);
    assertTrue(written + " missing", written.isFile());
    return written;
  }

  /** Runs the compile command as Main does; the command keeps the outputs. */
  private CompileCommand run(String format) {
    File out = new File(tmp.getRoot(), "out");
    Logger logger = new ItemLogger(item -> {
      if (item.getLevel() == LogLevel.FATAL || item.getLevel() == LogLevel.ERROR) {
        StringBuilder sb = new StringBuilder(String.valueOf(item.getMessageKey()));
        for (Object p : item.getParams()) {
          sb.append(' ').append(p);
        }
        fatal.add(sb.toString());
      }
    });
    CompileCommand cmd = (CompileCommand) new CommandLineParser(new String[] {"compile", script.getPath(),
        "-prop", prop.getPath(), "-ddl", ddl.getPath(), "-format", format, "-out", out.getPath()}).parse();
    int r = cmd.run(logger);
    assertEquals(fatal.toString(), 0, r);
    assertTrue(fatal.toString(), fatal.isEmpty());
    return cmd;
  }

  @Test
  public void potHoldsTheOptimizedJoinAggregatePlan() throws IOException {
    String plan = new String(Files.readAllBytes(compile("pot").toPath()), StandardCharsets.ISO_8859_1);
    // one of the two partitions is read
    assertTrue(plan, plan.contains("OdpsPhysicalTableScan(table=[[demo.t1, ds='20240101'(1) "));
    assertFalse(plan, plan.contains("20240102"));
    // the data filter went below the join, to the side of t2
    assertTrue(plan, plan.contains("OdpsPhysicalFilter(condition=[GT($1, 1.5E0)])"));
    assertTrue(plan, plan.contains("OdpsPhysicalHashJoin(type=[INNER]"));
    assertTrue(plan, plan.contains("phase=[Final]"));
  }

  /** The optimizer tells its listeners once that the pot plan of a query is built. */
  @Test
  public void listenersHearOnceThatThePotIsBuilt() throws IOException {
    List<Pot.ExecutionPlan> built = new ArrayList<>();
    CompileCommand cmd = (CompileCommand) new CommandLineParser(new String[] {"compile", script.getPath(),
        "-prop", prop.getPath(), "-ddl", ddl.getPath(), "-format", "pot",
        "-out", new File(tmp.getRoot(), "out").getPath()}).parse();
    cmd.addOptimizeListener(new OptimizerListener() {
      @Override
      public void onPotBuild(Pot.ExecutionPlan pot) {
        built.add(pot);
      }
    });
    assertEquals(0, cmd.run(new DummyLogger()));
    assertEquals(1, built.size());
  }

  @Test
  public void aPartitionFilterThatMatchesNothingLeavesAnEmptyPlan() throws IOException {
    script = write("query.sql", QUERY.replace("20240101", "20240301"));
    String plan = new String(Files.readAllBytes(compile("pot").toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(plan, plan.contains("OdpsPhysicalValues(tuples=[[]])"));
    assertFalse(plan, plan.contains("OdpsPhysicalTableScan"));
  }

  @Test
  public void midLotFileIsPrintedByMidLot2Txt() throws IOException {
    File midlot = compile("midlot");
    PrintStream saved = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try {
      MidLot2Txt.main(new String[] {midlot.getPath()});
    } finally {
      System.setOut(saved);
    }
    String text = new String(buf.toByteArray(), StandardCharsets.UTF_8);
    assertTrue(text, text.contains("odps.optimizer.rel.plan.final"));
    assertTrue(text, text.contains("OdpsPhysicalHashJoin"));
  }

  /**
   * The run mode is decided on the pre-processed plan: the join of two small tables is a short
   * query, unless session isolation is on for all queries.
   */
  @Test
  public void runModeIsDecided() throws IOException {
    assertEquals(RunMode.SHORT_QUERY, runMode());
    prop = write("compile.prop", "project_name=demo\nodps.optimizer.executor.type=MOCK\n"
        + "odps.isolation.session.enable=all\n");
    assertEquals(RunMode.NORMAL, runMode());
  }

  private RunMode runMode() {
    DataJob job = (DataJob) run("run_mode").getOutput().getCodeOutput("run_mode").getCode();
    return ((OdpsDataTask) job.getRoot()).getRunMode();
  }

  /**
   * The rel_plan format keeps the optimized Calcite plan on the task (unaliased columns, a
   * qualified join key and an aggregate over the other side).
   */
  @Test
  public void relPlanIsTheOptimizedCalcitePlan() throws IOException {
    script = write("query.sql", "select t1.b, sum(t2.c) from t1 join t2 on t1.k1 = t2.k2\n"
        + "where t1.ds = '20240102' group by t1.b;\n");
    RelNode plan = (RelNode) Utils.getRelPlan(run("rel_plan"));
    String text = RelOptUtil.toString(plan);
    assertTrue(text, text.contains("OdpsPhysicalHashJoin(type=[INNER]"));
    assertTrue(text, text.contains("OdpsPhysicalTableScan(table=[[demo.t1, ds='20240102'(1) "));
    assertTrue(text, text.contains("SUM($3)[Partial_1]"));
    assertTrue(text, text.contains("SUM($1)[Final]"));
  }

  /** A sorted aggregate's input is ordered by the group key and then by the call's WITHIN GROUP order. */
  @Test
  public void withinGroupOrderSortsTheAggregateInput() throws IOException {
    script = write("query.sql", "select k1, wm_concat(',', b) within group (order by b desc) as w from t1\n"
        + "where ds = '20240101' group by k1;\n");
    String plan = new String(Files.readAllBytes(compile("pot").toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(plan, plan.contains("OdpsPhysicalStreamlineWrite(shuffle=[hash[0]], order=[[0, 1 DESC]])"));
  }

  /** A window function without frame and one with a frame of rows are planned side by side. */
  @Test
  public void windowsKeepTheirFrames() throws IOException {
    script = write("query.sql", "select b, row_number() over (partition by b order by k1) as rn,\n"
        + "sum(k1) over (partition by b order by k1 rows between 2 preceding and current row) as s\n"
        + "from t1 where ds = '20240101';\n");
    String plan = new String(Files.readAllBytes(compile("pot").toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(plan, plan.contains("window(partition {1} order by [0] aggs [ROW_NUMBER()])"));
    assertTrue(plan, plan.contains("window(partition {1} order by [0] rows between 2L PRECEDING and CURRENT ROW "
        + "aggs [WF_SUM($0)])"));
  }

  /**
   * One pot job for a script that creates a table and a view (DDL tasks; the view keeps its
   * checked text), groups by grouping sets (expanded rows with a grouping id) and joins a table
   * with itself by a full outer join.
   */
  @Test
  public void ddlGroupingSetsAndSelfJoinGoToOneJob() throws IOException {
    script = write("query.sql", "create table t9 (a bigint, s string) partitioned by (ds string);\n"
        + "create view v9 as select k1, b from t1 where ds = '20240101';\n"
        + "select b, k1, count(*) as n from t1 where ds = '20240101' group by b, k1 grouping sets ((b), (b, k1));\n"
        + "select x.k2, y.k2 from t2 x full outer join t2 y on x.k2 = y.k2;\n");
    String plan = new String(Files.readAllBytes(compile("pot").toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(plan, plan.contains("SELECT k1, b FROM demo.t1 WHERE ds = '20240101'"));
    assertTrue(plan, plan.contains("OdpsPhysicalExpand(projects=[{k1=CAST($0):BIGINT,"));
    assertTrue(plan, plan.contains("$groupingid=1}])"));
    assertTrue(plan, plan.contains("OdpsPhysicalMergeJoin(type=[FULL]"));
  }

  /** Skew values of t1 (k1, b) reach a skew join over a sub-query that lists b before k1. */
  @Test
  public void skewValuesKeepTheirColumnsThroughAReorderingProject() throws IOException {
    prop = write("compile.prop", "project_name=demo\nodps.optimizer.executor.type=MOCK\n"
        + "odps.optimizer.skew.join.stats.enable=true\nodps.optimizer.cbo.subtree.merge=false\n"
        + "odps.sql.skewinfo=t1:(k1,b)[(\"1\",\"aa\")]\n");
    script = write("query.sql", "select /*+ skewjoin(x) */ x.b, t3.v from (select b, k1 from t1 where ds = '20240101') x\n"
        + "join t3 on x.k1 = t3.k3 and x.b = t3.v where t3.ds = '20240101';\n");
    String plan = new String(Files.readAllBytes(compile("pot").toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(plan, plan.contains("OdpsPhysicalFilter(condition=[AND(EQ($1, 1), EQ($0, _UTF16'aa'))])"));
  }

  /** A count of a group key reads the key's own values, also in the sets that leave the key out. */
  @Test
  public void groupingSetsCountOfAGroupKeyReadsTheKey() throws IOException {
    script = write("query.sql", "select b, count(k1) as n from t1 where ds = '20240101'\n"
        + "group by b, k1 grouping sets ((b), (b, k1));\n");
    String plan = new String(Files.readAllBytes(compile("pot").toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(plan, plan.contains("{k1=null,b=CAST($1):VARCHAR(2147483647) CHARACTER SET \"UTF16\","
        + "$groupingid=1,k1_$groupingid=$0}"));
    assertTrue(plan, plan.contains("COUNT($3)[Partial_1]"));
  }

  /** An insert without FROM after a multi-insert reads one row, not the multi-insert's source. */
  @Test
  public void insertWithoutFromAfterAMultiInsertReadsOneRow() throws IOException {
    script = write("query.sql", "from t2 insert overwrite table t1 partition (ds='a') select k2, 'x'\n"
        + "insert overwrite table t1 partition (ds='b') select k2, 'y';\n"
        + "insert overwrite table t1 partition (ds='c') select 1, 'z';\n");
    String plan = new String(Files.readAllBytes(compile("pot").toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(plan, plan.contains("partition=[{ds=S'c'}])\n  OdpsPhysicalProject(k1=[1L], b=[S'z'])\n"
        + "    OdpsPhysicalValues(tuples=[[{  }]])"));
  }

  /** A union of a non-constant select over several rows and a constant row reads each part once. */
  @Test
  public void unionOfRowsAndAConstantReadsEachPartOnce() throws IOException {
    script = write("query.sql", "select rand() as r from values (1), (2), (3) t(x) union all select 1.0 as r;\n");
    String plan = new String(Files.readAllBytes(compile("pot").toPath()), StandardCharsets.ISO_8859_1);
    String project = "OdpsPhysicalProject(r=[RAND()])";
    assertTrue(plan, plan.contains(project));
    assertEquals(plan, plan.indexOf(project), plan.lastIndexOf(project));
    assertTrue(plan, plan.contains("OdpsPhysicalValues(tuples=[[{ 1.0E0 }]])"));
  }

  /**
   * With nested column pruning on, a struct field used inside a function is all that the scan
   * reads of the struct.
   */
  @Test
  public void aStructFieldInsideAFunctionPrunesTheStruct() throws IOException {
    ddl = write("tables.ddl", "create external table e1 (id bigint, s struct<a:bigint, b:string>,"
        + " t string) stored as orc location 'oss://bucket/e1/';\n");
    script = write("query.sql", "select upper(s.b), t from e1;\n");
    prop = write("compile.prop", "project_name=demo\nodps.optimizer.executor.type=MOCK\n"
        + "odps.optimizer.storage.nested.column.prune.enable=true\n");
    String plan = new String(Files.readAllBytes(compile("pot").toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(plan, plan.contains("OdpsPhysicalTableScan(table=[[demo.e1, s,t(2) {1, 2}, 0=[.b]]])"));
  }

  /** Filters on partition columns keep only the partitions they can match. */
  @Test
  public void partitionFiltersPickTheirPartitions() throws IOException {
    String[][] cases = {
        {"select b from t1 where ds in ('20240101', '20240103');", "demo.t1, ds='20240101',ds='20240103'(2) "},
        // a function of the partition column is evaluated for each partition
        {"select b from t1 where substr(ds, 7, 2) = '02';", "demo.t1, ds='20240102'(1) "},
        {"select v from t3 where hr = '01';", "demo.t3, ds='20240101',hr='01',ds='20240102',hr='01'(2) "},
        // a disjunction with a data column selects no partition, so all are read
        {"select b from t1 where ds = '20240102' or k1 = 1;", "demo.t1, k1,b,ds(3) "}};
    for (String[] c : cases) {
      script = write("query.sql", c[0] + "\n");
      String plan = new String(Files.readAllBytes(compile("pot").toPath()), StandardCharsets.ISO_8859_1);
      assertTrue(c[0] + "\n" + plan, plan.contains("TableScan(table=[[" + c[1]));
    }
  }

  /**
   * With the new job configuration on, the input of each map task is split while compiling: the
   * table directories are listed through the planner's file-system lister (its stand-in maps
   * pangu://cluster/path to ${odps.pangu.root}/cluster/path) and the splits are written to the
   * scratch split directory.
   */
  @Test
  public void inputOfBothScansIsSplit() throws IOException {
    File root = tmp.newFolder("pangu");
    // the tables of the DDL provider live in pangu://<mockedcluster>/<project>/<table>; its
    // partitions share the table's directory
    File t1 = new File(root, "<mockedcluster>/demo/t1");
    File t2 = new File(root, "<mockedcluster>/demo/t2");
    assertTrue(t1.mkdirs() && t2.mkdirs());
    Files.write(new File(t1, "part-0").toPath(), new byte[4096]);
    Files.write(new File(t2, "part-0").toPath(), new byte[300000]);
    Files.write(new File(t2, "part-1").toPath(), new byte[300000]);
    prop = write("compile.prop", "project_name=demo\nodps.optimizer.executor.type=MOCK\n"
        + "odps.sql.jobconf.odps2=true\n");
    File splitDir = new File(System.getProperty("java.io.tmpdir"));
    String savedRoot = System.getProperty("odps.pangu.root");
    System.setProperty("odps.pangu.root", root.getPath());
    long start = System.currentTimeMillis() - 1000;
    List<File> written = new ArrayList<>();
    try {
      String plan = new String(Files.readAllBytes(compile("pot").toPath()),
          StandardCharsets.ISO_8859_1);
      // a failed split turns the new job configuration off in the plan
      assertFalse(plan, plan.contains("odps.sql.jobconf.odps2\u0012\u0005false"));
      for (File f : splitDir.listFiles()) {
        if (f.getName().matches("M[0-9_]*_TableScan[12]_inputsplit.*") && f.lastModified() >= start) {
          written.add(f);
        }
      }
      List<String> splits = new ArrayList<>();
      for (File f : written) {
        if (f.getName().endsWith("_inputsplit")) {
          assertTrue(f + " is empty", f.length() > 0);
          splits.add(f.getName().replaceAll("^M[0-9_]*_", ""));
        }
      }
      splits.sort(null);
      assertEquals("[TableScan1_inputsplit, TableScan2_inputsplit]", splits.toString());
    } finally {
      for (File f : written) {
        f.delete();
      }
      if (savedRoot == null) {
        System.clearProperty("odps.pangu.root");
      } else {
        System.setProperty("odps.pangu.root", savedRoot);
      }
    }
  }

  /**
   * With enhanced auto map parallelism on, the map tasks whose input splitting chose their
   * parallelism are named in the plan's settings.
   */
  @Test
  public void autoMapParallelizedTasksAreNamedInThePlan() throws IOException {
    File root = tmp.newFolder("pangu");
    for (String table : new String[] {"t1", "t3"}) {
      File dir = new File(root, "<mockedcluster>/demo/" + table);
      assertTrue(dir.mkdirs());
      Files.write(new File(dir, "part-0").toPath(), new byte[4096]);
    }
    prop = write("compile.prop", "project_name=demo\nodps.optimizer.executor.type=MOCK\n"
        + "odps.sql.jobconf.odps2=true\nodps.optimizer.enable.enhanced.auto.map.parallelism=true\n"
        + "odps.sql.pangu.meta.mode=hybrid\n");
    script = write("query.sql", "select t1.k1, count(*) as n from t1 join t3 on t1.k1 = t3.k3\n"
        + "where t1.ds = '20240101' and t3.ds = '20240101' and t3.hr = '01' group by t1.k1;\n");
    File splitDir = new File(System.getProperty("java.io.tmpdir"));
    String savedRoot = System.getProperty("odps.pangu.root");
    System.setProperty("odps.pangu.root", root.getPath());
    long start = System.currentTimeMillis() - 1000;
    try {
      String plan = new String(Files.readAllBytes(compile("pot").toPath()),
          StandardCharsets.ISO_8859_1);
      assertTrue(plan, plan.contains("odps.sql.auto.map.parallelized"));
    } finally {
      for (File f : splitDir.listFiles()) {
        if (f.getName().matches("M[0-9_]*_TableScan[12]_inputsplit.*") && f.lastModified() >= start) {
          f.delete();
        }
      }
      if (savedRoot == null) {
        System.clearProperty("odps.pangu.root");
      } else {
        System.setProperty("odps.pangu.root", savedRoot);
      }
    }
  }

  /**
   * With the split rule on and a memory threshold of 100 bytes, a multi-join of a filtered input
   * (8 bytes) and three tables (108 bytes each) is split: the first table is the big side of a
   * leading map join whose small input, the filtered one, fits the threshold.
   */
  @Test
  public void multiJoinIsSplitWhereItsSmallInputsFitTheThreshold() throws IOException {
    ddl = write("tables.ddl", "create table a (k bigint, x string);\ncreate table b (k bigint, y string);\n"
        + "create table c (k bigint, z string);\ncreate table d (k bigint, w string);\n");
    script = write("query.sql", "select a.x, b.y, c.z, d.w from (select * from a where x = 'q') a\n"
        + "join b on a.k = b.k join c on a.k = c.k join d on a.k = d.k;\n");
    prop = write("compile.prop", "project_name=demo\nodps.optimizer.executor.type=MOCK\n"
        + "odps.optimizer.cbo.rule.filter.white=JS\nodps.optimizer.auto.mapjoin.memory.threshold=100\n");
    // the rule's productions are reported by the planner's metrics log
    java.util.logging.Logger metrics = java.util.logging.Logger.getLogger(PlannerMetricsListener.class.getName());
    List<String> lines = new ArrayList<>();
    Handler handler = new Handler() {
      @Override
      public void publish(LogRecord record) {
        lines.add(record.getMessage());
      }

      @Override
      public void flush() {
      }

      @Override
      public void close() {
      }
    };
    metrics.addHandler(handler);
    try {
      run("pot");
    } finally {
      metrics.removeHandler(handler);
    }
    assertTrue(lines.toString(), lines.stream()
        .anyMatch(l -> l.matches(".*rule OdpsMultiJoinSplitRule: attempts \\d+, productions [1-9].*")));
  }
}
