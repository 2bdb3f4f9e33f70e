package com.aliyun.odps.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.aliyun.odps.compiler.compiler.CodeGenerator;
import com.aliyun.odps.compiler.compiler.CompileCommand;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.compiler.StringCompilerInput;
import com.aliyun.odps.compiler.log.DummyLogger;

/**
 * Sub-queries in expressions become joins when DataTaskGen builds the data ops of a query, as it
 * does for the plan formats. The compiler runs as for compile, with a code generator that hands the
 * checked script to DataTaskGen and keeps the joins it builds.
 */
public class SubQueries2DataOpTest {

  /** The joins DataTaskGen builds for the script, outermost first. */
  static List<String> joins(String script) throws Exception {
    List<String> joins = new ArrayList<>();
    CompileCommand cmd = (CompileCommand) new CommandLineParser(new String[] {"compile", "q.sql",
        "-project", "demo", "-ddl", CompileJobTest.resource("tables.ddl"),
        "-prop", CompileJobTest.resource("job.properties")}).parse();
    cmd.setInput(new StringCompilerInput("q.sql", script)).setFormat("joins").setOutput(new SimpleCompilerOutput());
    OdpsQlCompiler compiler = new OdpsQlCompiler();
    // The generator is registered on this compiler instance only, under the format set on the
    // command above, so output goes through it instead of a built-in format.
    compiler.codeGenerators.put("joins", new CodeGenerator() {
      CompilerContext context;

      @Override
      public void initialize(CompilerContext context) {
        this.context = context;
      }

      @Override
      public String getFormat() {
        return "joins";
      }

      @Override
      public StringCodeOutput generate(Script s) {
        OdpsDataJob job = new DataTaskGen(context, true).generate(s);
        // Joins accumulate in the caller's list, which is also what the output prints.
        collect(job.getRoot(), joins);
        return new StringCodeOutput("joins", joins.toString());
      }
    });
    // A non-zero code fails the test here, before the joins are returned.
    assertEquals(0, compiler.compile(cmd, new DummyLogger()));
    return joins;
  }

  static void collect(OdpsDataTask task, List<String> joins) {
    for (DataOp op : task.getSinks()) {
      collect(op, joins);
    }
    // A task without dependencies holds null rather than an empty list. Sinks are walked before
    // dependencies, depth first.
    for (OdpsDataTask dependency : task.dependencies == null ? new ArrayList<OdpsDataTask>() : task.dependencies) {
      collect(dependency, joins);
    }
  }

  static void collect(DataOp op, List<String> joins) {
    // A join is recorded before its operands are walked, so outer joins come before the joins
    // nested inside them.
    if (op instanceof JoinOp) {
      JoinOp join = (JoinOp) op;
      List<DataOp> sides = join.operands();
      // Only the second operand, the side built from the sub-query, is printed after the arrow.
      joins.add(join.joinType.name() + " " + join.getCondition() + " -> " + sides.get(1));
    }
    List<DataOp> operands = op.operands();
    for (DataOp operand : operands) {
      collect(operand, joins);
    }
  }

  @Test
  public void inAndExistsConjunctsBecomeSemiAndAntiJoins() throws Exception {
    // The first sub-query of the statement is aliased __sq_0.
    List<String> joins = joins("select id from customers where id in (select cust_id from orders where ds = '20240101');");
    assertEquals(1, joins.size());
    assertTrue(joins.get(0), joins.get(0).startsWith("LEFT_SEMI id = `__sq_0`.cust_id"));

    // the correlated conjunct moves into the join; the inner column becomes an output of the sub-query
    joins = joins("select id from customers c where not exists "
        + "(select 1 from orders o where o.cust_id = c.id and o.ds = '20240101');");
    assertEquals(1, joins.size());
    assertTrue(joins.get(0), joins.get(0).startsWith("LEFT_ANTI `__sq_0`.`__corr_0` = c.id -> "
        + "(SELECT o.cust_id __corr_0:BIGINT FROM (Filter(o.ds = '20240101')"));
  }

  @Test
  public void predicatesUnderOrAndScalarSubQueriesBecomeOuterJoins() throws Exception {
    List<String> joins = joins("select id from customers where id = 1 or id in (select cust_id from orders);");
    assertEquals(1, joins.size());
    // distinct values plus a marker, which the predicate then tests
    assertTrue(joins.get(0), joins.get(0).startsWith("LEFT_OUTER id = `__sq_0`.`__v0` -> "
        + "(SELECT cust_id __v0:BIGINT, true __m:BOOLEAN"));

    // a correlated aggregate is grouped by its correlation column
    joins = joins("select id, (select count(*) from orders o where o.cust_id = c.id) n from customers c;");
    assertEquals(1, joins.size());
    assertTrue(joins.get(0), joins.get(0).startsWith("LEFT_OUTER `__sq_0`.`__corr_0` = c.id -> "));
    assertTrue(joins.get(0), joins.get(0).contains("Aggregate(Keys=(o.cust_id))"));
  }
}
