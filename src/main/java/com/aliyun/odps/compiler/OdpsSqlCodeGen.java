/*
 * Turns a normalized script into SQL text. The scanner rewrites the program tree in several ways.
 * Each table-variable assignment becomes an INSERT OVERWRITE into a per-variable temp table, and
 * each table-variable reference becomes a reference to that temp table. Typed NULL literals are
 * wrapped in CAST, and unresolved insert targets are recorded. After the scan, generate prepends
 * DROP/CREATE statements for the recorded temp and output tables, builds dependencies, and prints
 * every non-empty statement under a numbered header comment. The var2tmpTable and outputTables
 * maps carry state from the scan to the generate* helpers, so the scan must finish before they
 * run.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CodeGenerator;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.Type;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * 把 scope 里面的 normalized script 转为 sql
 */
public class OdpsSqlCodeGen extends TreeScannerWithSymbols<Void, Void> implements CodeGenerator {
    /**
     * Set by initialize; used as the project of every generated temp table name.
     */
    String defaultProject;
    /**
     * Keyed by the lowercased variable name, so variables that differ only in case share one temp
     * table; filled by substAssignement and read by the TableVariableRef visit and
     * generateCreateTmpTableStatements.
     */
    HashMap<String, QualifiedName> var2tmpTable = new HashMap<>();
    /**
     * Unresolved insert targets with their type info; a table name is recorded only the first time
     * it is seen.
     */
    HashMap<QualifiedName, TableTypeInfo> outputTables = new HashMap<>();

    Logger logger;
    boolean useLegacyDecimalType;

    OdpsSqlCodeGen() {
    }

    @Override
    public void initialize(CompilerContext cc) {
        this.logger = cc.getLogger();
        this.defaultProject = cc.getDefaultProject();
        this.useLegacyDecimalType = cc.usingLegacyDecimal();
    }

    @Override
    public String getFormat() {
        return "sql";
    }

    @Override
    public StringCodeOutput generate(Script s) {
        CompoundStatement program = s.getProgram();
        scan(program, null);

        // 有些变量没有定义，补几个create table语句
        List<Statement> createTmpTableStmts = generateCreateTmpTableStatements();
        // Inserted at index 0 so the temp tables exist before any rewritten INSERT or SELECT uses
        // them.
        program.getStatements().addAll(0, createTmpTableStmts);

        // 输出表应该在逻辑编译器里面表明是不存在的
        List<Statement> createOutputTableStmts = generateCreateTableStatementsForOutputs();
        // Also inserted at index 0, after the temp-table block, so output-table DDL ends up first,
        // ahead of the temp-table DDL.
        program.getStatements().addAll(0, createOutputTableStmts);

        StringWriter w = new StringWriter();
        PrintWriter pw = new PrintWriter(w);
        try {
            // Runs after the prepends so the generated DDL is part of the program it sees.
            Dependency.build(program);
            emit(program.getStatements(), pw);
        } catch (CompilerException ex) {
            logger.log(ex);
        }

        return new StringCodeOutput("sql", w.toString());
    }

    /**
     * Ids count from 1 and skip EmptyStatements. For example, [create, empty, insert] gives ids 1
     * and 2, and the empty statement prints nothing.
     */
    static void emit(List<Statement> stmts, PrintWriter output) {
        int id = 0;
        for (Statement stmt : stmts) {
            if (stmt instanceof EmptyStatement) {
                continue;
            }

            id++;
            TreeExt.setId(stmt, id);
            emit(stmt, output);
        }
    }

    static void emit(Statement stmt, PrintWriter output) {
        // The id must already have been set by the list overload, since emitStatementComment takes
        // an int and a missing id cannot be unboxed.
        Integer id = TreeExt.id(stmt);
        emitStatementComment(stmt, id, output);
        output.println(stmt);
    }

    /**
     * Prints a header such as "-- 3 depends 1,2; inputs a; outputs b", then one "--   input <name>
     * <type>" line per input table and one "--   output <name>" line per output table.
     */
    static void emitStatementComment(Statement stmt, int id, PrintWriter output) {
        // stmt line id
        output.print("-- " + id);
        // dependency
        Set<Statement> dependency = TreeExt.dependency(stmt);
        if (dependency != null && !dependency.isEmpty()) {
            // order
            SortedSet<Integer> depStmtIds = new TreeSet<Integer>();
            for (Statement dep : dependency) {
                depStmtIds.add(TreeExt.id(dep));
            }
            output(depStmtIds, " depends ", output);
        }
        // tables
        Set<TableNameRef> inputTableNames = TreeExt.inputs(stmt);
        if (inputTableNames != null) {
            output(inputTableNames, "; inputs ", output);
        }
        Set<TableNameRef> outputTableNames = TreeExt.outputs(stmt);
        if (outputTableNames != null) {
            output(outputTableNames, "; outputs ", output);
        }
        output.println();
        // comment format: --   <inout> <table name> <declared type>
        if (inputTableNames != null) {
            for (TableNameRef tableName : inputTableNames) {
                TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(tableName);
                output.write("--   input ");
                output.write(tableName.toString());
                if (tableTypeInfo != null) {
                    output.write(' ');
                    output.write(tableTypeInfo.toString());
                }
                output.println();
            }
        }
        if (outputTableNames != null) {
            for (TableNameRef tableName : outputTableNames) {
                TreeExt.tableTypeInfo(tableName);
                output.write("--   output ");
                output.write(tableName.toString());
                output.println();
            }
        }
    }

    /**
     * Joins the elements with bare commas after the prefix; an empty collection prints only the
     * prefix.
     */
    static <T> void output(Collection<T> srcs, String prefix, PrintWriter output) {
        output.print(prefix);
        boolean first = true;
        for (T t : srcs) {
            if (first) {
                first = false;
            } else {
                output.print(',');
            }
            output.print(t);
        }
    }

    QualifiedName generateTempTableId(Variable v) {
        // The variable name loses its first character, so a variable "@t" maps to "_tmp_t" in the
        // default project; the type is looked up under the full variable name.
        Identifier project = new Identifier(v.pt, defaultProject);
        Identifier id = new Identifier(v.pt, "_tmp_" + v.name.substring(1));
        QualifiedName tempTableName = new QualifiedName(v.pt, project, id);
        TreeExt.setType(tempTableName, symbols.getType(v.name));
        return tempTableName;
    }

    /**
     * Several variables can map to the same temp table, so names are checked against
     * generatedTmpTables to emit one DROP plus CREATE pair per table, with a lifecycle of 3.
     */
    List<Statement> generateCreateTmpTableStatements() {
        List<Statement> stmts = new ArrayList<Statement>();
        HashSet<String> generatedTmpTables = new HashSet<>();
        for (QualifiedName tmpTableId : var2tmpTable.values()) {
            if (!generatedTmpTables.contains(tmpTableId.getName().toString())) {
                stmts.add(new DropTableStatement(Token.EOF, TreeExt.clone(tmpTableId), true, false));
                TableNameRef tmpTableRef = new TableNameRef(TreeExt.clone(tmpTableId));
                // The type stored on the name by generateTempTableId is copied to the new ref,
                // because the CREATE column declaration is built from the ref's type.
                TableType tmpTableType = TreeExt.tableType(tmpTableId);
                TreeExt.setType(tmpTableRef, tmpTableType);
                TreeExt.setTableTypeInfo(tmpTableRef, new TableTypeInfo(tmpTableType));
                stmts.add(new CreateTableStatement(Token.EOF,
                        tmpTableRef,
                        true,
                        Type2Decl.fromType((TableType) TreeExt.type(tmpTableRef)),
                        null, // partitions
                        null, // column lists
                        new LifecycleClause(Token.EOF, new BigintLiteral(3L)), // ttl
                        null,
                        null,
                        null,
                        null, // clusters
                        null
                ));
                generatedTmpTables.add(tmpTableId.getName().name());
            }
        }
        return stmts;
    }

    /**
     * Same DROP plus CREATE pattern for output tables, adding a partition declaration when
     * partitionsType is set and a lifecycle of 90; HashMap iteration leaves the order of these
     * statements unspecified.
     */
    List<Statement> generateCreateTableStatementsForOutputs() {
        List<Statement> stmts = new ArrayList<>();
        for (Map.Entry<QualifiedName, TableTypeInfo> entry : outputTables.entrySet()) {
            QualifiedName tableName = entry.getKey();
            TableTypeInfo tableTypeInfo = entry.getValue();
            stmts.add(new DropTableStatement(Token.EOF, TreeExt.clone(tableName), true, false));
            TableNameRef tableRef = new TableNameRef(TreeExt.clone(tableName));
            TreeExt.setTableTypeInfo(tableRef, tableTypeInfo); // must set the type info
            stmts.add(new CreateTableStatement(Token.EOF,
                    tableRef,
                    true,
                    Type2Decl.fromType(tableTypeInfo.columnsType),
                    tableTypeInfo.partitionsType == null ? null : Type2Decl.fromType(tableTypeInfo.partitionsType),
                    null, // column lists
                    new LifecycleClause(Token.EOF, new BigintLiteral(90L)), // ttl
                    null,
                    null,
                    null,
                    null, // clusters
                    null
            ));
        }
        return stmts;
    }

    /**
     * Returns an EmptyStatement for a builtin-typed left side or a missing right side, and emit
     * later skips it. Otherwise the first assignment to a variable allocates its temp table and
     * later ones reuse it. rhs must be a TableExpression for the cast.
     */
    Statement substAssignement(Variable lhs, Expression rhs) {
        if (TreeExt.type(lhs).isBuiltIn()) {
            // skip assignment to builtin functions
            return new EmptyStatement(lhs.pt);
        }
        if (rhs == null) {
            return new EmptyStatement(lhs.pt);
        }

        QualifiedName tmpTable = var2tmpTable.get(lhs.name.toLowerCase());
        if (tmpTable == null) {
            tmpTable = generateTempTableId(lhs);
            var2tmpTable.put(lhs.name.toLowerCase(), tmpTable);
        }

        // tmp table ref
        TableNameRef tmpTableRef = new TableNameRef(tmpTable);
        TableType tmpTableType = TreeExt.tableType(tmpTable);
        TreeExt.setType(tmpTableRef, tmpTableType);
        TreeExt.setTableTypeInfo(tmpTableRef, new TableTypeInfo(tmpTableType));
        return new InsertTableStatement(
                new InsertTable(
                        new InsertTableClause(
                                Token.EOF,
                                true, // overwrite
                                false, // phase
                                tmpTableRef,
                                null, // partition
                                null  // this resolved table type
                        ),
                        (TableExpression) rhs));
    }

    @Override
    public Void visit(AssignmentStatement t, Void v) {
        // Children are visited first, so variable references inside the right side are already
        // temp-table refs before the assignment is replaced; copying the dependency keeps the
        // ordering data on the replacement.
        super.visit(t, v);
        Statement subst = substAssignement(t.getLHS(), t.getRHS());
        TreeExt.setDependency(subst, TreeExt.dependency(t));
        t.replaceBy(subst);
        return null;
    }

    @Override
    public Void visit(InsertTableClause t, Void v) {
        TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(t.getTable());
        assert null != tableTypeInfo;
        if (TreeExt.unresolved(t) // need create table
                && !outputTables.containsKey(t.getTable().getName())) {
            outputTables.put(t.getTable().getName(), tableTypeInfo);
        }
        return null;
    }

    @Override
    public Void visit(TableVariableRef t, Void v) {
        QualifiedName tmpTable = var2tmpTable.get(t.getVariable().name.toLowerCase());
        // tmp table ref
        TableNameRef tmpTableRef = new TableNameRef(TreeExt.clone(tmpTable));
        TableType tmpTableType = TreeExt.tableType(tmpTable);
        TreeExt.setType(tmpTableRef, tmpTableType);
        TreeExt.setTableTypeInfo(tmpTableRef, new TableTypeInfo(tmpTableType));

        t.replaceBy(tmpTableRef);
        return null;
    }

    // null as type_name -->  CAST(NULL as type_name)
    @Override
    public Void visit(Literal t, Void v) {
        // VOID-typed and non-primitive NULLs are left alone, as is any type Type2Decl cannot
        // declare; the cast wraps the original literal and takes its slot in the parent via
        // childId.
        if (t instanceof Null) {
            Type type = TreeExt.type(t);
            if (type != PrimitiveTypes.VOID && type.isPrimitive()) {
                SyntaxTreeNode parent = t.getParent();
                int parentId = t.childId;
                TypeDeclaration typeDecl = Type2Decl.fromType(type);
                if (typeDecl != null) {
                    parent.setChild(parentId, new CastFunction(t.pt, t, typeDecl));
                }
            }
        }
        return null;
    }

    @Override
    public Void visit(FunctionDefinition t, Void v) {
        return null;
    }
}
