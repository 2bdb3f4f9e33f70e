/*
 * Parses scripts of each statement family with AntlrScriptParser and walks the resulting tree,
 * checking node types and fields through the as helper. parse builds a CompileCommand with default
 * project "p" and a logger that keeps only ERROR and FATAL items in the shared errors list.
 * statements requires that list to be empty, and program unwraps the single compound statement
 * under the root script. Further tests check that printed trees parse back to the same text, that
 * a compile run with -verify succeeds, and how identifiers are quoted.
 */
package com.aliyun.odps.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.aliyun.odps.compiler.compiler.CompileCommand;
import com.aliyun.odps.compiler.compiler.StringCompilerInput;
import com.aliyun.odps.compiler.log.DummyLogger;
import com.aliyun.odps.compiler.log.LogItem;
import com.aliyun.odps.compiler.log.LogLevel;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.operator.OperatorType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Scripts of each statement family go through the lexer, the parser and the listener that builds
 * the syntax tree, the way OdpsQlCompiler.parse runs them.
 */
public class AntlrScriptParserTest {

  /**
   * A fresh folder for each test, holding the compile command's input and output files, which
   * JUnit removes afterwards.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Shared by every parse call within one test. JUnit builds a new instance per test method, but a
   * test that parses twice must clear the list in between to tell which parse failed.
   */
  private final List<LogItem> errors = new ArrayList<>();

  /**
   * Parses sql as an input named test.sql. Syntax errors are logged into errors instead of being
   * thrown, so callers inspect that list.
   */
  private Script parse(String sql) {
    CompileCommand cmd = new CompileCommand();
    cmd.setDefaultProject("p");
    Logger logger = new ItemLogger(item -> {
      if (item.getLevel() == LogLevel.ERROR || item.getLevel() == LogLevel.FATAL) {
        errors.add(item);
      }
    });
    AntlrScriptParser parser = new AntlrScriptParser();
    parser.initialize(new CompileCommandContext(cmd, logger));
    return parser.parse(new StringCompilerInput("test.sql", sql));
  }

  // parse(List) puts the program of each input, as one compound statement, under a root script
  private static List<Statement> program(Script script) {
    // Exactly one input was parsed, so exactly one compound statement must sit under the root.
    // Anything else fails here, before the cast.
    assertEquals(1, script.getProgram().getStatements().size());
    return as(CompoundStatement.class, script.getProgram().getStatements().get(0)).getStatements();
  }

  /**
   * Fails with the collected error items in the message if the parse logged any. Otherwise returns
   * the statements of the single input.
   */
  private List<Statement> statements(String sql) {
    Script script = parse(sql);
    assertTrue("errors: " + errors, errors.isEmpty());
    return program(script);
  }

  /**
   * node must not be null, because the failure message reads its class before the check runs. A
   * wrong type fails as an assertion naming both classes rather than as a ClassCastException.
   */
  private static <T> T as(Class<T> type, Object node) {
    assertTrue("expected " + type.getSimpleName() + " but was " + node.getClass().getSimpleName(),
        type.isInstance(node));
    return type.cast(node);
  }

  /**
   * A query statement is an ExpressionStatement whose expression is the Select.
   */
  private static Select select(Statement stmt) {
    return as(Select.class, as(ExpressionStatement.class, stmt).getExpression());
  }

  @Test
  public void queries() {
    List<Statement> stmts = statements(
        "SELECT a.k, count(*) AS c FROM p.t a LEFT OUTER JOIN s b ON a.k = b.k AND a.x > 1 "
            + "WHERE a.ds = '1' OR a.y IS NOT NULL GROUP BY a.k HAVING count(*) > 2 ORDER BY c DESC LIMIT 10;\n"
            + "WITH q AS (SELECT 1 x) SELECT x FROM q UNION ALL SELECT 2;\n"
            + "SELECT * FROM VALUES (1, 'a'), (2, 'b') v(i, s);\n"
            + "SELECT k, e FROM t LATERAL VIEW explode(arr) tf AS e;\n"
            + "SELECT sum(a) OVER (PARTITION BY b ORDER BY c ROWS BETWEEN 2 PRECEDING AND CURRENT ROW) FROM t;\n"
            + "SELECT a, b, count(1) FROM t GROUP BY a, b GROUPING SETS ((a, b), (a), ());\n"
            + "SELECT a + b * 2, -c, x BETWEEN 1 AND 3, y NOT IN (1, 2), z LIKE 'x%', w IS DISTINCT FROM v FROM t");
    // Seven queries give seven statements; the last one has no terminating semicolon and still
    // counts.
    assertEquals(7, stmts.size());

    Select first = select(stmts.get(0));
    // The FROM operand of a joined query is the Join node itself. Its ON condition has AND at the
    // top, with the two comparisons below it.
    Join join = as(Join.class, first.getFrom().getOperand());
    assertEquals(JoinType.LEFT_OUTER, join.getJoinType());
    BinaryExpression on = as(BinaryExpression.class, join.getCondition());
    assertEquals(OperatorType.AND, on.getOperator().type());
    TableFactor lhs = as(TableFactor.class, join.getLHS());
    // The qualified name p.t keeps project p on the table reference, and the alias a sits on the
    // table factor.
    assertEquals("p", as(TableNameRef.class, lhs.getTable()).getName().getProjectName().name());
    assertEquals("a", lhs.getAlias().name());
    // OR sits at the top of the WHERE tree, above the comparison and the IS NOT NULL test.
    BinaryExpression where = as(BinaryExpression.class, first.getPreSelect().getWhere().getExpression());
    assertEquals(OperatorType.OR, where.getOperator().type());
    // GROUP BY and HAVING are kept on the pre-select part; ORDER BY and LIMIT are kept on the
    // post-select part.
    assertNotNull(first.getPreSelect().getGroupBy());
    assertNotNull(first.getPreSelect().getHaving());
    assertNotNull(first.getPostSelect().getOrderBy());
    assertNotNull(first.getPostSelect().getLimit());
    // Two columns: a.k and count(*) AS c.
    assertEquals(2, first.getSelect().getColumns().size());

    WithTableExpression with =
        as(WithTableExpression.class, as(ExpressionStatement.class, stmts.get(1)).getExpression());
    // The WITH node wraps the whole UNION ALL, not only its first branch, and all is true because
    // of ALL.
    SetOperation union = as(SetOperation.class, with.getExpression());
    assertEquals(SetOperation.Operator.UNION, union.operator);
    assertTrue(union.all);

    // The alias v(i, s) gives two column names alongside the two rows.
    ValuesTable values = as(ValuesTable.class, select(stmts.get(2)).getFrom().getOperand());
    assertEquals(2, values.getValues().size());
    assertEquals(2, values.getColumnNames().size());

    LateralView lv = as(LateralView.class, select(stmts.get(3)).getFrom().getOperand());
    // The function name is reached through two getName levels before the identifier.
    assertEquals("explode", lv.getFunction().getName().getName().name());
    assertEquals("e", lv.getColumnAliases().get(0).name());

    ExpressionColumnSpec win = as(ExpressionColumnSpec.class, select(stmts.get(4)).getSelect().getColumns().get(0));
    WindowFunctionCall call = as(WindowFunctionCall.class, win.getExpression());
    assertNotNull(call.getWindowSpec());

    GroupByClause groupBy = select(stmts.get(5)).getPreSelect().getGroupBy();
    assertTrue(groupBy.hasGroupingSets());
    // Three grouping sets, counting the empty set ().
    assertEquals(3, groupBy.getGroupingSets().size());

    List<ColumnSpec> exprs = select(stmts.get(6)).getSelect().getColumns();
    // a + b * 2 parses as a + (b * 2): ADD is at the top and MULTIPLY on its right side.
    BinaryExpression plus = as(BinaryExpression.class, ((ExpressionColumnSpec) exprs.get(0)).getExpression());
    assertEquals(OperatorType.ADD, plus.getOperator().type());
    assertEquals(OperatorType.MULTIPLY,
        as(BinaryExpression.class, plus.getRHS()).getOperator().type());
    assertEquals(OperatorType.NEG,
        as(UnaryExpression.class, ((ExpressionColumnSpec) exprs.get(1)).getExpression()).getOperator().type());
    BinaryExpression between = as(BinaryExpression.class, ((ExpressionColumnSpec) exprs.get(2)).getExpression());
    // x BETWEEN 1 AND 3 comes out as a binary node with the AND operator.
    assertEquals(OperatorType.AND, between.getOperator().type());
    // y NOT IN (1, 2) comes out as a UnaryExpression at the top.
    as(UnaryExpression.class, ((ExpressionColumnSpec) exprs.get(3)).getExpression());
    assertEquals(OperatorType.LIKE, as(BinaryExpression.class,
        ((ExpressionColumnSpec) exprs.get(4)).getExpression()).getOperator().type());
    // IS DISTINCT FROM is a unary expression over a null-safe equality, EQUAL_NS.
    UnaryExpression distinct = as(UnaryExpression.class, ((ExpressionColumnSpec) exprs.get(5)).getExpression());
    assertEquals(OperatorType.EQUAL_NS,
        as(BinaryExpression.class, distinct.getExpression()).getOperator().type());
  }

  @Test
  public void insertAndDml() {
    List<Statement> stmts = statements(
        "INSERT OVERWRITE TABLE x PARTITION (ds='1') SELECT a FROM t;\n"
            + "INSERT INTO x (a, b) VALUES (1, 2);\n"
            + "FROM t INSERT OVERWRITE TABLE x SELECT a INSERT INTO TABLE y SELECT b WHERE b > 0;\n"
            + "DELETE FROM x WHERE a = 1;\n"
            + "UPDATE x SET a = 1 WHERE b = 2;\n"
            + "MERGE INTO x USING s ON x.id = s.id WHEN MATCHED THEN UPDATE SET x.v = s.v "
            + "WHEN NOT MATCHED THEN INSERT VALUES (s.id, s.v);");
    // The first getInsert returns the statement's InsertTable, and the second its target clause.
    // That clause carries OVERWRITE and the partition spec ds='1'.
    InsertTableClause overwrite = as(InsertTableStatement.class, stmts.get(0)).getInsert().getInsert();
    assertTrue(overwrite.isOverwrite());
    assertEquals("ds", overwrite.getPartitions().get(0).getName().name());

    // INSERT INTO with a column list: not overwrite, two target columns, and a ValuesTable as the
    // data source.
    InsertTable into = as(InsertTableStatement.class, stmts.get(1)).getInsert();
    assertFalse(into.getInsert().isOverwrite());
    assertEquals(2, into.getInsert().getColumns().size());
    as(ValuesTable.class, into.getDataSource());

    // FROM t followed by two INSERT clauses forms one statement with two branches.
    assertEquals(2, as(MultiInsertStatement.class, stmts.get(2)).getBranches().size());
    assertNotNull(as(DeleteFromStatement.class, stmts.get(3)).getFilter());
    assertEquals(1, as(UpdateTableStatement.class, stmts.get(4)).getAssignments().size());
    // One WHEN MATCHED action and one WHEN NOT MATCHED action give two action expressions.
    assertEquals(2, as(MergeIntoStatement.class, stmts.get(5)).getMergeActionExpressions().size());
  }

  @Test
  public void ddl() {
    List<Statement> stmts = statements(
        "CREATE TABLE IF NOT EXISTS t (a BIGINT COMMENT 'x', b DECIMAL(10, 2), c ARRAY<STRING>) "
            + "PARTITIONED BY (ds STRING) LIFECYCLE 30;\n"
            + "CREATE VIEW v AS SELECT a FROM t;\n"
            + "CREATE MATERIALIZED VIEW mv AS SELECT a FROM t;\n"
            + "CREATE SQL FUNCTION f(@x BIGINT) AS @x + 1;\n"
            + "CREATE FUNCTION g AS 'com.example.G' USING 'g.jar';\n"
            + "DROP TABLE IF EXISTS t;\n"
            + "ALTER TABLE t ADD IF NOT EXISTS PARTITION (ds='1') PARTITION (ds='2');\n"
            + "ALTER TABLE t RENAME TO t2;\n"
            + "ALTER TABLE t ADD COLUMNS (d STRING);\n"
            + "DESC t PARTITION (ds='1');\n"
            + "SHOW TABLES;");
    // Columns a, b and c make three, while ds is kept apart in the partition schema.
    CreateTableStatement create = as(CreateTableStatement.class, stmts.get(0));
    assertEquals(3, create.getColumnSchema().getColumns().size());
    assertEquals(1, create.getPartitionSchema().getColumns().size());
    assertTrue(as(CreateViewStatement.class, stmts.get(1)).isPlainOldView());
    // The materialized view keeps the query text after AS, without the terminating semicolon.
    assertEquals("SELECT a FROM t", as(CreateMaterializedViewStatement.class, stmts.get(2)).getQueryText());
    assertEquals("f", as(CreateSqlFunctionStatement.class, stmts.get(3)).getName().getName().name());
    // The class path comes from the quoted string after AS, and the resources come from USING,
    // here one jar.
    CreateUserDefinedFunctionStatement udf = as(CreateUserDefinedFunctionStatement.class, stmts.get(4));
    assertEquals("com.example.G", udf.getClassPath().value());
    assertEquals(1, udf.getResources().size());
    as(DropTableStatement.class, stmts.get(5));
    // Two PARTITION clauses in one ADD give a single statement holding two specs; isDrop being
    // false marks it as an add.
    AlterTablePartition add = as(AlterTablePartition.class, stmts.get(6));
    assertFalse(add.isDrop());
    assertEquals(2, add.getPartitionSpecs().size());
    assertEquals("t2", as(AlterTableRename.class, stmts.get(7)).getToName().name());
    assertEquals(1, as(AlterTableAddColumns.class, stmts.get(8)).getColumnsSchema().size());
    assertEquals(1, as(DescribeStatement.class, stmts.get(9)).getTablePartition().getPartitions().size());
    as(ShowMetaStatement.class, stmts.get(10));
  }

  @Test
  public void scripting() {
    // Uses parse rather than statements because the functions and code blocks are read from the
    // script itself. The error check is therefore done by hand below.
    Script script = parse(
        "@a := SELECT * FROM t;\n"
            + "@b BIGINT := 10;\n"
            + "IF @b > 1 BEGIN SELECT * FROM @a; END ELSE SELECT 1;\n"
            + "LOOP @i FROM 1 TO 3 INSERT INTO TABLE x SELECT @i;\n"
            + "FUNCTION inc(@x BIGINT) RETURNS @r BIGINT AS BEGIN @r := @x + 1; END;\n"
            + "SELECT inc(@b);\n"
            + "#CODE ('lang'='PYTHON', 'filename'='e.py')\nclass A(object):\n    pass\n#END CODE;\n");
    assertTrue("errors: " + errors, errors.isEmpty());
    List<Statement> stmts = program(script);
    // @a := SELECT assigns a table variable. The right side is the Select itself, not wrapped in
    // an ExpressionStatement.
    AssignmentStatement table = as(AssignmentStatement.class, stmts.get(0));
    assertEquals("@a", table.getLHS().getName());
    as(Select.class, table.getRHS());
    // @b BIGINT := 10 keeps its declared type.
    assertNotNull(as(AssignmentStatement.class, stmts.get(1)).getTypeDeclaration());
    IfStatement ifStmt = as(IfStatement.class, stmts.get(2));
    // BEGIN ... END becomes a CompoundStatement, while the ELSE branch is a single statement.
    as(CompoundStatement.class, ifStmt.getTrueStatement());
    assertNotNull(ifStmt.getFalseStatement());
    assertTrue(as(LoopStatement.class, stmts.get(3)).getLoopVariable().isConstant());
    // The FUNCTION definition is collected on the script, and its name is reached through two
    // getName levels.
    assertEquals(1, script.getFunctions().size());
    assertEquals("inc", script.getFunctions().get(0).getName().getName().name());
    // The #CODE ... #END CODE block is lifted onto the script, with language and file name taken
    // from its quoted properties and its body kept as text.
    CodeBlock code = script.getCodeBlocks().get(0);
    assertEquals(CodeBlock.Language.PYTHON, code.getLang());
    assertEquals("e.py", code.getFileName());
    assertTrue(code.getCode().contains("class A(object):"));
  }

  @Test
  public void authorizationAnalyzeExplainAndSettings() {
    List<Statement> stmts = statements(
        "GRANT SELECT ON TABLE t TO USER EXT$a@example.com PRIVILEGEPROPERTIES (\"conditions\" = "
            + "\"acs:SourceIp in ('10.0.0.1') and acs:CurrentTime < '2030-01-01 00:00:00'\");\n"
            + "REVOKE SELECT ON TABLE t FROM ROLE r1;\n"
            + "SHOW GRANTS FOR USER EXT$a@example.com;\n"
            + "CREATE ROLE r1;\n"
            + "ANALYZE TABLE t PARTITION (ds='1') COMPUTE STATISTICS FOR COLUMNS (a, b);\n"
            + "EXPLAIN SELECT a FROM t;\n"
            + "SET my.flag.name=true;\n"
            + "SET LABEL 2 TO TABLE t (a, b);");
    GrantPrivilegesStatement grant = as(GrantPrivilegesStatement.class, stmts.get(0));
    assertEquals(Privilege.PrivilegeType.SELECT, grant.getPrivileges().get(0).type);
    // The principal name keeps the $ and @ characters inside one identifier.
    assertEquals("EXT$a@example.com", grant.getPrincipals().get(0).getName().name());
    // the conditions string is parsed on its own, from the policyCondition rule
    BinaryExpression conditions = as(BinaryExpression.class, grant.getTag("policy_conditions"));
    // The conditions parse to an AND whose left side is the IN test and whose right side is a
    // less-than comparison.
    assertEquals(OperatorType.AND, conditions.getOperator().type());
    as(InExpression.class, conditions.getLHS());
    assertEquals(OperatorType.LT, as(BinaryExpression.class, conditions.getRHS()).getOperator().type());
    as(RevokePrivilegesStatement.class, stmts.get(1));
    as(ShowPrivilegeStatusStatement.class, stmts.get(2));
    as(RoleOperationStatement.class, stmts.get(3));
    AnalyzeStatement analyze = as(AnalyzeStatement.class, stmts.get(4));
    assertEquals(2, analyze.getColumns().size());
    ExplainStatement explain = as(ExplainStatement.class, stmts.get(5));
    // EXPLAIN holds the query as the statement to execute.
    as(ExpressionStatement.class, explain.getExecStatement());
    SetStatement set = as(SetStatement.class, stmts.get(6));
    // A dotted key is kept whole as one name, and the value is kept as text.
    assertEquals("my.flag.name", set.getKey().name());
    assertEquals("true", set.getValue());
    as(LabelManagementStatement.class, stmts.get(7));
  }

  @Test
  public void syntaxErrorsAndEmptyInput() {
    // Input made only of comments and whitespace yields an empty program and no errors.
    Script empty = parse("  -- nothing here\n/* at all */ ");
    assertTrue(errors.isEmpty());
    assertTrue(empty.getProgram().getStatements().isEmpty());

    // errors is not cleared before this parse. The empty input logged nothing, so any error here
    // comes from this statement.
    parse("SELECT a FROM WHERE;");
    assertFalse(errors.isEmpty());

    // a statement that matches no token at the start of the input
    errors.clear();
    // Cleared just before, so this check cannot pass on the previous parse's errors.
    parse("SELECT FROM WHERE;");
    assertFalse(errors.isEmpty());
  }

  /** The text the tree's nodes print (lambdas, project:function, (VALUES ...) AS t (cols) ...) reads back the same. */
  @Test
  public void printedFormsParseAgain() {
    // Each statement's toString is joined one per line, parsed again and printed again. Equal text
    // shows that printing is stable under a parse round trip. The second statements call also
    // requires the printed text to parse without errors.
    String printed = "";
    for (Statement stmt : statements(
        "SELECT f(a, x -> x + 1), g(a, FUNCTION (@x BIGINT) RETURNS @r BIGINT AS BEGIN @r := @x; END), "
            + "p1.h(a), CAST(s AS STRUCT<x:BIGINT COMMENT 'c'>) FROM t;\n"
            + "SELECT * FROM VALUES (1, 'a'), (2, 'b') v(i, s);\n"
            + "ADD ROLE r1 TO PROJECT p1;\n"
            + "SHOW GRANTS FOR USER EXT$a@example.com;\n"
            + "SETPROJECT odps.x.y='1';")) {
      printed += stmt + "\n";
    }
    String again = "";
    for (Statement stmt : statements(printed)) {
      again += stmt + "\n";
    }
    assertEquals(printed, again);
  }

  /** compile -format sql -verify parses the normalised SQL it wrote and compiles it once more. */
  @Test
  public void compiledSqlParsesAgain() throws Exception {
    File sql = tmp.newFile("q.sql");
    Files.write(sql.toPath(), ("insert into table customers values (1, 'a', 'b'), (2, 'c', null);\n"
        + "create table if not exists t1 (s struct<x:bigint comment 'c'>) lifecycle 1;\n"
        + "grant select on table customers to user EXT$a@example.com;\n"
        + "show grants for user EXT$a@example.com;\n"
        + "add role r1 to project demo;\n"
        + "setproject odps.x.y='1';\n").getBytes(StandardCharsets.UTF_8));
    // Runs the compile command as the command line would, against tables.ddl and job.properties
    // from CompileJobTest's resources. The -out value is a base name, so the SQL output is read
    // from that base plus .sql.
    int rc = new CommandLineParser(new String[] {"compile", sql.getPath(), "-project", "demo",
        "-ddl", CompileJobTest.resource("tables.ddl"), "-prop", CompileJobTest.resource("job.properties"),
        "-format", "sql", "-out", new File(tmp.getRoot(), "out").getPath(), "-verify"})
        .parse().run(new DummyLogger());
    // Exit code 0 means that both the compile and the -verify compile of its own output passed.
    assertEquals(0, rc);
    String out = new String(Files.readAllBytes(new File(tmp.getRoot(), "out.sql").toPath()), StandardCharsets.UTF_8);
    // INSERT ... VALUES that needs casts reads from the named VALUES table
    assertTrue(out, out.contains(" FROM (VALUES (1,'a','b'),(2,'c',CAST(NULL AS STRING))) AS `_shim` "));
  }

  @Test
  public void keywordsAreQuoted() {
    // Keywords get backticks whatever their case, keeping their original spelling, while plain
    // identifiers pass through unchanged.
    assertEquals("`select`", Identifier.quoteIfNecessary("select"));
    assertEquals("`Table`", Identifier.quoteIfNecessary("Table"));
    assertEquals("a_b", Identifier.quoteIfNecessary("a_b"));
    // KW_P is a keyword that is written bare
    assertEquals("p", Identifier.quoteIfNecessary("p"));
  }
}
