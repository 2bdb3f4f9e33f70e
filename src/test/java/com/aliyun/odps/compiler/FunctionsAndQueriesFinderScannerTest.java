package com.aliyun.odps.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.aliyun.odps.compiler.compiler.CompileCommand;
import com.aliyun.odps.compiler.compiler.StringCompilerInput;
import com.aliyun.odps.compiler.log.DummyLogger;

import org.junit.Test;

/**
 * The resources and functions a script uses, found through PreParseUtils, with views expanded.
 */
public class FunctionsAndQueriesFinderScannerTest {

  /** A view that reads itself twice is expanded once on each path, not without end. */
  @Test
  public void viewReadingItselfTwiceIsExpandedOnce() {
    CompileCommand cmd = new CompileCommand();
    cmd.setDefaultProject("p");
    AntlrScriptParser parser = new AntlrScriptParser();
    parser.initialize(new CompileCommandContext(cmd, new DummyLogger()));
    Script script = parser.parse(new StringCompilerInput("test.sql",
        "create view v as select id from v union all select id from v;\n"));
    assertEquals(1, script.getProgram().getStatements().size());

    assertFalse(PreParseUtils.hasUserDefinedResources(script, "p", new SimpleTableTypeResolver()));
  }
}
