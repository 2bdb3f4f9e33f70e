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
 * A faulty script ends with the exit code of the stage that found the fault, and the fault is
 * reported with its position and its text from the message bundle.
 */
public class CompileStageExitCodeTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** "line:Category.key message" of every error item (the key carries its category). */
  final List<String> errors = new ArrayList<>();

  /**
   * Each extra property becomes its own line after the base file's text.
   */
  int compile(String script, String... props) throws Exception {
    File sql = new File(tmp.getRoot(), "q.sql");
    Files.write(sql.toPath(), script.getBytes(StandardCharsets.UTF_8));
    File prop = new File(tmp.getRoot(), "p.properties");
    StringBuilder p = new StringBuilder(new String(Files.readAllBytes(
        new File(CompileJobTest.resource("job.properties")).toPath()), StandardCharsets.UTF_8));
    for (String s : props) {
      p.append(s).append('\n');
    }
    Files.write(prop.toPath(), p.toString().getBytes(StandardCharsets.UTF_8));
    Logger logger = new ItemLogger(item -> {
      if (item.getLevel().getSeverity() <= LogLevel.ERROR.getSeverity()) {
        errors.add((item.getPos() == null ? 0 : item.getPos().getLine()) + ":"
            + item.getMessageKey() + " " + CompilerMessages.formatLogItemMessage(item));
      }
    });
    return new CommandLineParser(new String[] {"compile", sql.getPath(), "-project", "demo",
        "-ddl", CompileJobTest.resource("tables.ddl"), "-prop", prop.getPath(), "-format", "sql",
        "-out", new File(tmp.getRoot(), "out").getPath()}).parse().run(logger);
  }

  @Test
  public void lexerErrorAndSizeLimitStopTheParse() throws Exception {
    // the invalid character itself is named, mid-line and at the start of the file
    for (String script : new String[] {"select 1 from customers where id = \u00a4;\n", "\u00a4select 1;\n"}) {
      assertEquals(1, compile(script));
      assertTrue(errors.toString(), errors.get(0).startsWith("1:LexerError.invalid.char Invalid character '\u00a4'."));
      errors.clear();
    }

    // A size limit of 10 is smaller than the 26-byte script, so the run stops with exit 1.
    assertEquals(1, compile("select id from customers;\n", "odps.sql.size.limit=10"));
    assertTrue(errors.toString(), errors.get(0).contains("Compiler.sql.exceeds.size.limit"));
  }

  @Test
  public void typeErrorsStopBeforeDataFlow() throws Exception {
    // Both type errors are reported, in line order, and no data-flow item follows them.
    assertEquals(2, compile("select id\nfrom customers where nosuch > 1;\n@n bigint := 'a';\n"));
    assertEquals("[2:TypeError.column.not.found Column nosuch cannot be resolved., "
        + "3:TypeError.assign.type.mismatch Variable @n is declared BIGINT, cannot assign STRING.]", errors.toString());
  }

  @Test
  public void readBeforeAssignmentAndWarningsAsErrorsFailTheDataFlow() throws Exception {
    assertEquals(3, compile("@n bigint := 3;\nif @n > 1 @x := 1;\nselect @x from customers;\n"));
    assertEquals("[3:TypeError.flow.var.uninitialized Variable @x is used before it is assigned.]",
        errors.toString());

    errors.clear();
    // The unused variable only raises a warning, so the exit code stays 0 until the property
    // promotes warnings to errors.
    assertEquals(0, compile("@unused bigint := 3;\nselect id from customers;\n"));
    assertEquals(3, compile("@unused bigint := 3;\nselect id from customers;\n",
        "odps.compiler.warning.as.error=true"));
  }

  @Test
  public void readsBeforeAssignmentInElseBranchesAndLoopBodiesAreReported() throws Exception {
    // @x and @y are assigned on one path only; the loop variable @i is assigned by the loop
    assertEquals(3, compile("@n bigint := 3;\nif @n > 1 @x := 1;\nif @n > 1 @y := 2;\n"
        + "if @n > 2 @n := 1; else @n := @x;\n"
        + "loop @i from 1 to 3 begin\n  select @y + @i from customers;\nend\n"));
    errors.sort(null);
    assertEquals("[4:TypeError.flow.var.uninitialized Variable @x is used before it is assigned., "
        + "6:TypeError.flow.var.uninitialized Variable @y is used before it is assigned.]", errors.toString());
  }

  @Test
  public void foldingErrorsBeforeAndAfterLoopExpansion() throws Exception {
    // Adding a partition that already exists fails during constant folding.
    assertEquals(4, compile("alter table orders add partition (ds='20240101');\n"));
    assertEquals("[1:ConstantFoldingError.partition.exists Partition exists: ds='20240101'.]", errors.toString());

    errors.clear();
    // 10 div (@i - 2) can be folded only once the loop is expanded, and fails for @i = 2
    assertEquals(8, compile("loop @i from 1 to 3 begin\n  select 10 div (@i - 2) from customers;\nend\n"));
    assertEquals(1, errors.size());
    assertTrue(errors.get(0), errors.get(0).startsWith("2:ConstantFoldingError.function.runtime.error"));
  }
}
