package com.aliyun.odps.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.aliyun.odps.compiler.log.CompilerMessages;
import com.aliyun.odps.compiler.log.LogLevel;
import com.aliyun.odps.compiler.log.Logger;

/**
 * Rules of the type checker seen through the normalised SQL of compile -format sql -verify: name
 * resolution, the shape it gives queries and inserts, what the script itself declares, and the
 * faults it reports.
 */
public class TypeCheckerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Errors from every compile call in a test collect here, so an assertion sees those of all
   * earlier calls in that test as well.
   */
  final List<String> errors = new ArrayList<>();

  /** The statements of the output (comments dropped), or null when the build fails. */
  List<String> compile(String script) throws Exception {
    File sql = new File(tmp.getRoot(), "q.sql");
    Files.write(sql.toPath(), script.getBytes(StandardCharsets.UTF_8));
    File out = new File(tmp.getRoot(), "out.sql");
    // The output is deleted first, so a file left by an earlier call in the same test is never
    // read as this call's output.
    out.delete();
    Logger logger = new ItemLogger(item -> {
      // Keeps every item whose severity number is at most ERROR's, ERROR included.
      if (item.getLevel().getSeverity() <= LogLevel.ERROR.getSeverity()) {
        // Each entry is the item's line and its message, for example "3:Table demo.customers is
        // not partitioned.".
        errors.add(item.getPos().getLine() + ":" + CompilerMessages.formatLogItemMessage(item));
      }
    });
    int rc = new CommandLineParser(new String[] {"compile", sql.getPath(), "-project", "demo",
        "-ddl", CompileJobTest.resource("tables.ddl"), "-prop", CompileJobTest.resource("job.properties"),
        "-format", "sql", "-out", new File(tmp.getRoot(), "out").getPath(), "-verify"}).parse().run(logger);
    if (rc != 0) {
      return null;
    }
    List<String> statements = new ArrayList<>();
    for (String line : Files.readAllLines(out.toPath(), StandardCharsets.UTF_8)) {
      // Lines starting with -- are comments. Every other line is one statement.
      if (!line.startsWith("--")) {
        statements.add(line);
      }
    }
    return statements;
  }

  @Test
  public void selectListsAndInsertsAreNormalised() throws Exception {
    List<String> sql = compile(
        "select * from customers c join orders o on c.id = o.cust_id where o.ds = '20240101';\n"
        + "insert overwrite table order_stats partition (ds='x') select id, 1, 2 from customers;\n"
        + "insert overwrite table order_stats partition (ds) select cust_id, amount, 1, ds from orders "
        + "where ds = '20240101';\n");
    // One output line per statement, so a missing statement fails on the size, with the errors
    // shown.
    assertEquals(errors.toString(), 3, sql.size());
    // * becomes the columns, qualified by their table where the name alone is ambiguous; the second
    // id gets a name of its own
    assertEquals("SELECT c.id, name, city, o.id AS id2, cust_id, amount, note, ds FROM demo.customers c "
        + "INNER JOIN demo.orders o ON c.id = o.cust_id WHERE o.ds = '20240101';", sql.get(0));
    // the columns of the query are named and typed as the target table's columns
    assertEquals("INSERT OVERWRITE TABLE demo.order_stats PARTITION (ds='x') SELECT id AS cust_id, 1.0 AS total, "
        + "2 AS cnt FROM demo.customers;", sql.get(1));
    // a dynamic partition column comes last
    assertEquals("INSERT OVERWRITE TABLE demo.order_stats PARTITION (ds) SELECT cust_id, amount AS total, 1 AS cnt, ds "
        + "FROM demo.orders WHERE ds = '20240101';", sql.get(2));
  }

  @Test
  public void structsArraysAndTableValuedFunctions() throws Exception {
    List<String> sql = compile(
        "select uid, info.a, t from events lateral view explode(tags) x as t where pt = '1';\n"
        + "select explode(tags) as (tag) from events where pt = '1';\n"
        + "select case 2 when 1 then 'a' when 2 then 'b' end, array('a', 'b')[0], map('a', 1)['a'], "
        + "date '2024-02-29', timestamp '2024-02-29 01:02:03', 'b' in ('a', 'b') from customers;\n");
    assertEquals(errors.toString(), 3, sql.size());
    assertEquals("SELECT uid, info.a AS a, t FROM demo.events LATERAL VIEW explode(tags) x AS t WHERE pt = '1';",
        sql.get(0));
    assertEquals("SELECT explode(tags)AS (tag) FROM demo.events WHERE pt = '1';", sql.get(1));
    // CASE, the indexes, IN and the date/time literals are folded to constants (a timestamp
    // without fraction prints none, so -verify reads it back)
    assertEquals("SELECT 'b' AS `_c0`, 'a' AS `_c1`, 1 AS `_c2`, DATE '2024-02-29' AS `_c3`, "
        + "TIMESTAMP '2024-02-29 01:02:03' AS `_c4`, true AS `_c5` FROM demo.customers;", sql.get(2));
  }

  @Test
  public void tablesTheScriptCreatesAndAltersAreKnownToLaterStatements() throws Exception {
    List<String> sql = compile(
        "create table t2 (a bigint) partitioned by (p1 string, p2 string);\n"
        + "alter table t2 add columns (b string);\n"
        + "insert into table t2 partition (p1='a', p2='b') select 1, name from customers;\n"
        + "alter table t2 change column b b2 string;\n"
        + "select b2 from t2 where p1 = 'a';\n");
    // The create and alter statements give output lines too: five statements, five lines.
    assertEquals(errors.toString(), 5, sql.size());
    assertEquals("INSERT INTO TABLE demo.t2 PARTITION (p1='a', p2='b') SELECT 1 AS a, name AS b FROM demo.customers;",
        sql.get(2));

    assertEquals(null, compile("drop table customers;\nselect id from customers;\n"
        + "select name from hz_customers;\n"));
    // the view is checked when it is used, against the tables as the script left them
    assertEquals("[2:Table not found: demo.customers., 1:Table not found: demo.customers.]", errors.toString());
  }

  @Test
  public void scriptFunctionsAreFoldedPerCallInExpandedLoops() throws Exception {
    List<String> sql = compile(
        "function add1(@x bigint) returns @r bigint as begin @r := @x + 1; end;\n"
        + "loop @i from 1 to 3 begin\n"
        + "  insert into table order_stats partition (ds='l') select id, 0.0, add1(@i) from customers;\n"
        + "end\n"
        + "loop @j between 5 and 5 begin\n"
        + "  insert into table order_stats partition (ds='l') select id, 0.0, @j from customers;\n"
        + "end\n");
    // the upper bound is included: @i = 1, 2, 3, and equal bounds give one copy
    assertEquals(errors.toString(), 4, sql.size());
    // add1 is folded for each copy of the loop: @i = 1, 2, 3 gives cnt 2, 3, 4. The BETWEEN loop
    // with equal bounds gives one copy, with 5.
    assertTrue(sql.get(0), sql.get(0).endsWith("SELECT id AS cust_id, 0.0 AS total, 2L AS cnt FROM demo.customers;"));
    assertTrue(sql.get(1), sql.get(1).endsWith("SELECT id AS cust_id, 0.0 AS total, 3L AS cnt FROM demo.customers;"));
    assertTrue(sql.get(2), sql.get(2).endsWith("SELECT id AS cust_id, 0.0 AS total, 4L AS cnt FROM demo.customers;"));
    assertTrue(sql.get(3), sql.get(3).endsWith("SELECT id AS cust_id, 0.0 AS total, 5L AS cnt FROM demo.customers;"));
  }

  /** A view dropped and created again, and a table variable dropped, leave later statements right. */
  @Test
  public void statementsAfterADropSeeWhatTheScriptDefinedLater() throws Exception {
    List<String> sql = compile("drop view hz_customers;\n"
        + "create view hz_customers as select id, city from customers;\n"
        + "select city from hz_customers;\n"
        + "@v := select id from customers;\n"
        + "select * from @v;\n"
        + "drop table @v;\n"
        + "@w := select name from customers;\n"
        + "select * from @w;\n");
    assertTrue(errors.toString(), sql != null);
    assertTrue(sql.toString(), sql.contains("SELECT city FROM demo.hz_customers hz_customers;"));
    // The new @w resolves to a temporary table named after the variable plus a number, even though
    // @v was dropped before it.
    assertTrue(sql.toString(), sql.stream().anyMatch(s -> s.matches("SELECT name FROM demo\\.`_tmp_w_[0-9]+`;")));
  }

  /** A variable that the loop body changes is not folded to its value before the loop. */
  @Test
  public void variablesChangedInALoopAreFoldedPerIteration() throws Exception {
    List<String> sql = compile("@x := 5;\n"
        + "loop @i from 1 to 3 begin\n"
        + "  insert into table order_stats partition (ds='l') select id, 0.0, @x from customers;\n"
        + "  if @x > 5 begin insert into table order_stats partition (ds='m') select id, 0.0, 0 from customers; end\n"
        + "  @x := @x + 1;\n"
        + "end\n");
    // Iteration 1 writes @x = 5 and skips the IF. Iteration 2 writes 6, then the IF holds, so the
    // third statement is the ds='m' insert.
    assertTrue(errors.toString(), sql != null && sql.size() >= 3);
    assertTrue(sql.toString(), sql.get(2).contains("PARTITION (ds='m')"));
    assertTrue(sql.get(0), sql.get(0).endsWith("SELECT id AS cust_id, 0.0 AS total, 5L AS cnt FROM demo.customers;"));
    assertTrue(sql.get(1), sql.get(1).endsWith("SELECT id AS cust_id, 0.0 AS total, 6L AS cnt FROM demo.customers;"));
  }

  @Test
  public void aFractionalFloatCastsToTrue() throws Exception {
    // any non-zero number is true, also one below 1
    assertEquals("SELECT true AS `_c0` FROM demo.customers;",
        compile("select cast(cast(0.5 as float) as boolean) from customers;\n").get(0));
  }

  @Test
  public void faultsAreReportedWhereTheyAre() throws Exception {
    assertEquals(null, compile(
        "create table t3 (a bigint) partitioned by (p1 string, p2 string);\n"
        + "insert overwrite table t3 partition (p1, p2='x') select 1, 'a' from customers;\n"
        + "insert overwrite table customers partition (ds='1') select id, name, city from customers;\n"
        + "select id, count(*) from customers;\n"
        + "select sum(id) from customers where count(*) > 1;\n"
        + "if 1 > 0 begin @v := 1; end\n"
        + "select @v from customers;\n"
        + "select a.id from customers a join customers b on a.id = b.id where id > 1;\n"
        + "select id from customers union all select id, name from customers;\n"));
    assertEquals("[2:Static partition p2 cannot follow a dynamic partition., "
        + "3:Table demo.customers is not partitioned., "
        + "4:Column id must appear in GROUP BY or be used in an aggregate function., "
        + "5:Aggregate function `count` is not allowed here., "
        + "7:Variable @v is not defined., "
        + "8:Column id is ambiguous: it is in both b and a., "
        + "9:Both sides of a set operation must have the same number of columns, got 1 and 2.]", errors.toString());
  }

  @Test
  public void createFunctionIfNotExistsKeepsTheExistingFunction() throws Exception {
    List<String> sql = compile("create sql function f1(@a bigint) as @a + 1;\n"
        + "create sql function if not exists f1(@a bigint) as concat('x', @a);\n"
        + "insert overwrite table order_stats partition (ds='x') select id, 0.0, f1(id) from customers;\n");
    // the BIGINT function is kept, so its result goes into the BIGINT column
    assertTrue(errors.toString(), sql != null && sql.get(sql.size() - 1).endsWith("f1(id) AS cnt FROM demo.customers;"));
  }
}
