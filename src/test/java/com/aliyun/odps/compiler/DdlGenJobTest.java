/*
 * Runs the ddlgen command through CommandLineParser against a project built by StandInProject. It
 * checks which table folders, function files and resource copies appear under the output folder.
 * Entities are chosen by -table and -function patterns, or by what -queryfile scripts read. The
 * latter are saved to the -filterfile and read back by a later run. run returns the command's exit
 * code and sends log output to DummyLogger.
 */
package com.aliyun.odps.compiler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.aliyun.odps.compiler.compiler.Command;
import com.aliyun.odps.compiler.log.DummyLogger;

/**
 * osqlc ddlgen against the compute-service stand-in, started as Main starts it.
 */
public class DdlGenJobTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static int run(String... args) {
    Command cmd = new CommandLineParser(args).parse();
    return cmd.run(new DummyLogger());
  }

  @Test
  public void patternsSelectTablesAndFunctionsWithTheirResources() throws Exception {
    File prop = StandInProject.create(tmp.getRoot());
    File out = tmp.newFolder("out");

    // -function my_.* selects my_upper but not other_fn, and -table orders selects only orders.
    assertEquals(0, run("ddlgen", "-prop", prop.getPath(), "-table", "orders", "-function", "my_.*",
        "-outdir", out.getPath()));

    // Output sits under a folder named after the project, demo, with tables, functions and
    // resources below it.
    File project = new File(out, "demo");
    assertTrue(new File(project, "tables/orders").isDirectory());
    assertFalse(new File(project, "tables/customers").exists());
    // the function patterns, not the table patterns, choose the functions
    assertTrue(new File(project, "functions/my_upper.ddl").isFile());
    assertFalse(new File(project, "functions/other_fn.ddl").exists());
    // The jar used by the function is copied into resources/JAR byte for byte.
    assertArrayEquals(
        Files.readAllBytes(new File(tmp.getRoot(), "service/demo/resources/udfs.jar").toPath()),
        Files.readAllBytes(new File(project, "resources/JAR/udfs.jar").toPath()));
  }

  @Test
  public void queryFileEntitiesGoToTheFilterFileWhichCanBeReadBack() throws Exception {
    File prop = StandInProject.create(tmp.getRoot());
    File queries = tmp.newFolder("queries");
    Files.write(new File(queries, "q1.sql").toPath(),
        ("select id from big_orders group by id;\n"
            + "select name from customers c left semi join big_orders b on c.id = b.id;\n").getBytes(StandardCharsets.UTF_8));
    File filter = new File(tmp.getRoot(), "entities.txt");
    File out1 = tmp.newFolder("out1");

    // The parentheses around the glob are part of the option value, passed as a single argument.
    assertEquals(0, run("ddlgen", "-prop", prop.getPath(),
        "-queryfile", "(" + new File(queries, "q*.sql").getPath() + ")",
        "-filterfile", filter.getPath(), "-outdir", out1.getPath()));

    List<String> saved = Files.readAllLines(filter.toPath(), StandardCharsets.UTF_8);
    // One tab-separated line per table read by the queries: kind t, project, name. The view
    // big_orders is saved as read, and its base table orders is not saved.
    assertEquals(Arrays.asList("t\tdemo\tbig_orders", "t\tdemo\tcustomers"), saved);
    // the view (with GROUP BY) is followed to the table it reads
    for (String t : new String[] {"big_orders", "customers", "orders"}) {
      assertTrue(t, new File(out1, "demo/tables/" + t).isDirectory());
    }

    File out2 = tmp.newFolder("out2");
    // With no query file, the entities come from the filter file alone, and following the view
    // again yields orders as well.
    assertEquals(0, run("ddlgen", "-prop", prop.getPath(), "-filterfile", filter.getPath(),
        "-outdir", out2.getPath()));
    assertTrue(new File(out2, "demo/tables/customers").isDirectory());
    assertTrue(new File(out2, "demo/tables/orders").isDirectory());
  }

  /** Tables and functions of a project the service does not have are skipped; the others are generated. */
  @Test
  public void entitiesOfAMissingProjectAreSkipped() throws Exception {
    File prop = StandInProject.create(tmp.getRoot());
    File queries = tmp.newFolder("queries");
    Files.write(new File(queries, "q1.sql").toPath(),
        ("select c.id, aaa:fn(c.name), my_upper(c.name) from aaa.t1 a join customers c on a.id = c.id;\n")
            .getBytes(StandardCharsets.UTF_8));
    File out = tmp.newFolder("out");

    // aaa.t1 and aaa:fn belong to project aaa, which the service lacks, yet the run still exits 0.
    assertEquals(0, run("ddlgen", "-prop", prop.getPath(),
        "-queryfile", "(" + new File(queries, "q*.sql").getPath() + ")",
        "-filterfile", new File(tmp.getRoot(), "entities.txt").getPath(), "-outdir", out.getPath()));
    assertTrue(new File(out, "demo/tables/customers").isDirectory());
    assertTrue(new File(out, "demo/functions/my_upper.ddl").isFile());
  }

  @Test
  public void unreadablePropFileFails() throws Exception {
    File out = tmp.newFolder("out");
    // A prop file that cannot be read makes the command return -1.
    assertEquals(-1, run("ddlgen", "-prop", new File(tmp.getRoot(), "missing.properties").getPath(),
        "-table", "orders", "-outdir", out.getPath()));
  }
}
