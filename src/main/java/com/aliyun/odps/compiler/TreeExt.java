/*
 * Keeps the compiler's side information about syntax tree nodes, data operators and tasks as
 * string-keyed tags on the objects themselves, through their setTag, getTag and clearTag methods.
 * Each setter writes one fixed key and the matching reader fetches that key and casts it back, so
 * a reader returns null, or false or a default for flags and counters, until some pass has called
 * the setter. Several keys are shared by more than one setter overload or node type, such as
 * "exists", "subquery.correlation", "expandedViewText" and "expected.function.type". Tags live on
 * the node, so whatever another pass later writes under the same key replaces the earlier value.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompileCommand;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.suggestion.Suggestion;
import com.aliyun.odps.compiler.type.FunctionType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConverter;
import com.aliyun.odps.optimizer.RunMode;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * 语法树相关的扩展信息
 *
 */

@SuppressWarnings("checkstyle:customimportorder")
public final class TreeExt {

    /**
     * Reads the "value" tag; null when setValue was never called on this node.
     */
    static Object value(SyntaxTreeNode t) {
        return t.getTag("value");
    }

    static void setValue(SyntaxTreeNode t, Object v) {
        t.setTag("value", v);
    }

    // clone
    final static Clone cloneVisitor = new Clone();

    /**
     * Delegates to the single static Clone instance in cloneVisitor, so every call shares that one
     * visitor object.
     */
    public static <T extends SyntaxTreeNode> T clone(T t) {
        return cloneVisitor.clone(t);
    }

    // symbol table;
    static void setSymbols(SyntaxTreeNode t, SymbolTable s) {
        t.setTag("symbols", s);
    }

    /**
     * Returns the SymbolTable stored by setSymbols, or null; a tag of another type under "symbols"
     * would fail the cast with ClassCastException.
     */
    public static SymbolTable symbols(SyntaxTreeNode t) {
        return (SymbolTable) t.getTag("symbols");
    }

    // declaration;
    static void setDecl(SyntaxTreeNode t, SyntaxTreeNode s) {
        t.setTag("decl", s);
    }

    /**
     * Returns the declaration node recorded by setDecl, or null when the node was never linked to
     * one.
     */
    public static SyntaxTreeNode decl(SyntaxTreeNode t) {
        return (SyntaxTreeNode) t.getTag("decl");
    }

    // type / table type;
    static void setType(SyntaxTreeNode e, Type type) {
        e.setTag("type", type);
    }

    /**
     * Also backs tableType, which reads this same "type" tag.
     */
    public static Type type(SyntaxTreeNode e) {
        return (Type) e.getTag("type");
    }

    static void setTargetType(SyntaxTreeNode t, TableType type) {
        t.setTag("targetType", type);
    }

    /**
     * Null until setTargetType has run on the node.
     */
    static TableType targetType(SyntaxTreeNode t) {
        return (TableType) t.getTag("targetType");
    }

    /**
     * Returns the resolved signature written by setSig, or null for expressions not yet resolved.
     */
    public static ResolvedFunctionSignature sig(Expression t) {
        return (ResolvedFunctionSignature) t.getTag("sig");
    }

    static void setSig(Expression t, ResolvedFunctionSignature sig) {
        t.setTag("sig", sig);
    }

    /**
     * Reads the converter that setConverter attached to this cast node.
     */
    static TypeConverter converter(CastFunction t) {
        return (TypeConverter) t.getTag("converter");
    }

    static void setConverter(CastFunction t, TypeConverter converter) {
        t.setTag("converter", converter);
    }

    static void setCompilerException(SyntaxTreeNode t, CompilerException ce) {
        t.setTag("compilerException", ce);
    }

    /**
     * Returns the exception recorded for this node by setCompilerException, or null if none was
     * recorded.
     */
    static CompilerException compilerException(SyntaxTreeNode t) {
        return (CompilerException) t.getTag("compilerException");
    }

    /**
     * Casts whatever setType stored, so the node's type must be a TableType; any other Type makes
     * this throw ClassCastException.
     */
    public static TableType tableType(SyntaxTreeNode t) {
        // always same;
        return (TableType) type(t);
    }

    // column and table;
    public static void setTable(TableExpression t, Table table) {
        t.setTag("table", table);
    }

    /**
     * Returns the metadata table attached by setTable, or null when none is attached.
     */
    public static Table table(TableExpression t) {
        return (Table) t.getTag("table");
    }

    static void setTableTypeInfo(TableExpression t, TableTypeInfo tableTypeInfo) {
        t.setTag("tableTypeInfo", tableTypeInfo);
    }

    static void setTableTypeInfo(QualifiedName t, TableTypeInfo tableTypeInfo) {
        t.setTag("tableTypeInfo", tableTypeInfo);
    }

    /**
     * Takes any node, so it reads the tag written by either setTableTypeInfo overload, on a
     * TableExpression or on a QualifiedName.
     */
    static TableTypeInfo tableTypeInfo(SyntaxTreeNode t) {
        return (TableTypeInfo) t.getTag("tableTypeInfo");
    }

    // statement depedency;
    static Set<Statement> dependency(Statement stmt) {
        // Unchecked cast: the tag must hold a Set of statements as written by setDependency; null
        // when no dependency set was recorded.
        return (Set<Statement>) stmt.getTag("dependency");
    }

    static void setDependency(Statement stmt, Set<Statement> dependency) {
        stmt.setTag("dependency", dependency);
    }

    // input / outputs;
    static Set<TableNameRef> inputs(Statement stmt) {
        // Returns the input table references set by setInputs, or null when never set.
        return (Set<TableNameRef>) stmt.getTag("inputs");
    }

    static void setInputs(Statement stmt, Set<TableNameRef> inputs) {
        stmt.setTag("inputs", inputs);
    }

    /**
     * Stored on the Script under "input_tables", separate from the per-statement "inputs" tag.
     */
    static void setInputTables(Script s, List<Table> inputTables) {
        s.setTag("input_tables", inputTables);
    }

    static List<Table> getInputTables(Script s) {
        return (List<Table>) s.getTag("input_tables");
    }

    /**
     * Returns the output table references set by setOutputs, or null when never set.
     */
    static Set<TableNameRef> outputs(Statement stmt) {
        return (Set<TableNameRef>) stmt.getTag("outputs");
    }

    static void setOutputs(Statement stmt, Set<TableNameRef> outputs) {
        stmt.setTag("outputs", outputs);
    }

    // statement id;
    static void setId(Statement t, int id) {
        // The int is autoboxed on store; id returns null when never assigned, so callers that
        // unbox the result must check it first.
        t.setTag("id", id);
    }

    static Integer id(Statement t) {
        return (Integer) t.getTag("id");
    }

    // resource;
    static void setResources(SelectTransformColumnSpec spec, Set<Resource> resources) {
        spec.setTag("resources", resources);
    }

    static void setResources(CreateUserDefinedFunctionStatement stmt, Set<Resource> resources) {
        stmt.setTag("resources", resources);
    }

    static void setResources(CodeBlock stmt, Set<Resource> resources) {
        stmt.setTag("resources", resources);
    }

    /**
     * Accepts any node, so it reads what any of the three setResources overloads wrote; null if
     * none did.
     */
    static Set<Resource> getResources(SyntaxTreeNode spec) {
        return (Set<Resource>) spec.getTag("resources");
    }

    /**
     * Only ever stores true; no method here clears the flag again.
     */
    static void setUnresolved(InsertTableClause insert) {
        insert.setTag("unresolved", true);
    }

    static boolean unresolved(InsertTableClause insert) {
        Boolean result = (Boolean) insert.getTag("unresolved");
        // Compares by reference with Boolean.TRUE; setUnresolved stores an autoboxed true, which
        // is that same cached instance.
        return result != null && result == Boolean.TRUE;
    }

    static Long dynamicFilterId(TableExpression t) {
        // Returns the id regardless of role; dynamicFilterProducer and dynamicFilterConsumer add
        // the role check.
        return (Long) t.getTag("df_id");
    }

    static Long dynamicFilterProducer(TableExpression t) {
        Object tmp = t.getTag("df_role");
        // The role is kept as its name string, so valueOf turns it back into the enum and throws
        // IllegalArgumentException if the string is not a Role constant. With role CONSUMER stored
        // this returns null, and dynamicFilterConsumer returns the id.
        if (tmp != null && DynamicFilterHint.Role.PRODUCER.equals(
                DynamicFilterHint.Role.valueOf((String) tmp))) {
            return dynamicFilterId(t);
        }
        return null;
    }

    static Long dynamicFilterConsumer(TableExpression t) {
        Object tmp = t.getTag("df_role");
        // Mirror of dynamicFilterProducer: yields the id only when the stored role name is
        // CONSUMER, else null.
        if (tmp != null && DynamicFilterHint.Role.CONSUMER.equals(
                DynamicFilterHint.Role.valueOf((String) tmp))) {
            return dynamicFilterId(t);
        }
        return null;
    }

    static boolean smallTable(TableExpression t) {
        Boolean smallTableTag = (Boolean)t.getTag("smalltable");
        // A missing tag counts as not small; setSmallTable(t, false) removes the tag instead of
        // storing false.
        return smallTableTag != null && smallTableTag.booleanValue();
    }

    static boolean skewTable(TableExpression t) {
        // True as soon as setSkewTable has stored the alias name; clearSkewInfo leaves
        // "skewtablename" in place, so this stays true after clearing.
        return t.getTag("skewtablename") != null;
    }

    static void clearSkewInfo(TableExpression t) {
        // Edits the tag map directly; afterwards getSkewColumns and getSkewValuesAsList return new
        // empty lists.
        t.getTags().remove("skewcolumns");
        t.getTags().remove("skewvalues");
    }

    static void setTopLevel(SetOperation t, boolean topLevel) {
        t.setTag("topLevel", topLevel);
    }

    static boolean topLevel(SetOperation t) {
        // Missing tag reads as false.
        Boolean topLevel = (Boolean) t.getTag("topLevel");
        return topLevel != null && topLevel.booleanValue();
    }

    static void setUnions(TableExpression exp, Integer unionCnt) {
        exp.setTag("unions", unionCnt);
    }

    static Integer joins(TableExpression exp) {
        // Null when no join count was stored with setJoins.
        return (Integer) exp.getTag("joins");
    }

    static void setJoins(TableExpression exp, Integer joinCnt) {
        exp.setTag("joins", joinCnt);
    }

    static void setSmallTable(TableExpression t) {
        setSmallTable(t, true);
    }

    static void setSkewTable(TableFactor t, List<Identifier> skewColumns, List<List<Expression>> values) {
        // Uses the node's alias name, so the alias must be non-null here or this throws
        // NullPointerException. getSkewValuesAsList later expects the values as ArrayList
        // instances at both levels.
        t.setTag("skewtablename", t.getAlias().name());
        t.setTag("skewcolumns", skewColumns);
        t.setTag("skewvalues", values);
    }

    static void setDynamicFilterParticipant(TableExpression t,
                                            DynamicFilterHint.Role role,
                                            Long dfId) {
        // df_id is written even when dfId is null; df_role is only written for a non-null role, so
        // a null role leaves any earlier role tag untouched.
        t.setTag("df_id", dfId);
        if (role != null) {
            t.setTag("df_role", role.name());
        }
    }

    static void setSmallTable(TableExpression t, boolean isSmall) {
        // Setting small stores true; clearing removes the tag, which smallTable reads as false.
        if (isSmall) {
            t.setTag("smalltable", true);
        } else {
            t.clearTag("smalltable");
        }
    }

    // sub query block
    static void setCorrelation(SubQuery t, CorrelationContext correlation) {
        // The same "subquery.correlation" key is used on SubQuery, Filter and FunctionDefinition
        // nodes; each overload only narrows the node type.
        t.setTag("subquery.correlation", correlation);
    }

    static void setCorrelation(Filter t, CorrelationContext correlation) {
        t.setTag("subquery.correlation", correlation);
    }

    static void setCorrelation(FunctionDefinition t, CorrelationContext correlation) {
        t.setTag("subquery.correlation", correlation);
    }

    static CorrelationContext correlation(SubQuery t) {
        return (CorrelationContext) t.getTag("subquery.correlation");
    }

    static CorrelationContext correlation(Filter t) {
        return (CorrelationContext) t.getTag("subquery.correlation");
    }

    static CorrelationContext correlation(FunctionDefinition t) {
        return (CorrelationContext) t.getTag("subquery.correlation");
    }

    static void setFromOuterTable(Expression t, boolean value) {
        // False removes the tag rather than storing false; isFromOuterTable's reference test
        // against Boolean.TRUE reads a missing tag as false.
        if (value) {
            t.setTag("outerTableType", true);
        } else {
            t.clearTag("outerTableType");
        }
    }

    static boolean isFromOuterTable(Expression t) {
        return t.getTag("outerTableType") == Boolean.TRUE;
    }

    static void setSubQueryJoinKey(Expression t, boolean value) {
        // Same set-or-clear pattern as setFromOuterTable, so only true is ever stored.
        if (value) {
            t.setTag("subQueryJoinKey", true);
        } else {
            t.clearTag("subQueryJoinKey");
        }
    }

    static boolean isSubQueryJoinKey(Expression t) {
        Boolean subQueryJoinKey = (Boolean) t.getTag("subQueryJoinKey");
        return subQueryJoinKey != null && subQueryJoinKey.booleanValue();
    }

    static void setSubQueryNonJoinKey(Expression t) {
        // Only sets the flag; there is no matching clear method.
        t.setTag("subQueryNonJoinKey", true);
    }

    static boolean isSubQueryNonJoinKey(Expression t) {
        return t.getTag("subQueryNonJoinKey") == Boolean.TRUE;
    }

    static DataOp lotOp(SyntaxTreeNode t) {
        // Returns the DataOp mapped to this node by setLotOp, or null.
        return (DataOp) t.getTag("lot_op");
    }

    static void setLotOp(SyntaxTreeNode t, DataOp op) {
        t.setTag("lot_op", op);
    }

    static void setColRef(ColumnVariableFactor t, ColumnInfo columnInfo) {
        // Links a column reference to its ColumnInfo; colRef returns null until this runs.
        t.setTag("col_ref", columnInfo);
    }

    static ColumnInfo colRef(ColumnVariableFactor t) {
        return (ColumnInfo) t.getTag("col_ref");
    }

    // if not exists;
    static void setIgnore(CreateTableStatement t, boolean ignore) {
        t.setTag("ignore", ignore);
    }

    static boolean isIgnore(CreateTableStatement t) {
        // A missing tag reads as false, so statements never marked are not ignored.
        Boolean ignore = (Boolean) t.getTag("ignore");
        return ignore != null && ignore.booleanValue();
    }

    // for skip execution in create table like, select and canned transform;
    static void setGenerated(SyntaxTreeNode t, boolean generated) {
        t.setTag("generated", generated);
    }

    static boolean isGenerated(SyntaxTreeNode t) {
        // Nodes never passed to setGenerated read as not generated.
        Boolean generated = (Boolean) t.getTag("generated");
        return generated != null && generated.booleanValue();
    }

    static void setExists(QualifiedName name, boolean isExists) {
        // Shares the "exists" key with the partition-spec overload; the two differ only in the
        // node type they accept.
        name.setTag("exists", isExists);
    }

    static boolean exists(QualifiedName name) {
        Boolean exists = (Boolean) name.getTag("exists");
        // A missing tag reads as false.
        return exists != null && exists.booleanValue();
    }

    // for drop partition specs;
    static void setExists(SyntaxTreeNodeList<PartitionExpression> partitionSpec, boolean isExists) {
        // Same "exists" key as the QualifiedName overload, here on the list of partition
        // expressions.
        partitionSpec.setTag("exists", isExists);
    }

    static boolean exists(SyntaxTreeNodeList<PartitionExpression> partitionSpec) {
        Boolean exists = (Boolean) partitionSpec.getTag("exists");
        return exists != null && exists.booleanValue();
    }
    // expand partition template;
    static void setExpanded(AlterTablePartition atp, SyntaxTreeNodeList<PartitionWithLocation> parts) {
        // The three public overloads limit which node types can carry expanded specs; all funnel
        // into setExpandedInternal.
        setExpandedInternal(atp, parts);
    }

    static void setExpanded(AlterTableMergePartition atp, SyntaxTreeNodeList<PartitionWithLocation> parts) {
        setExpandedInternal(atp, parts);
    }

    static void setExpanded(CloneTableStatement copy, SyntaxTreeNodeList<PartitionWithLocation> parts) {
        setExpandedInternal(copy, parts);
    }

    private static void setExpandedInternal(SyntaxTreeNode ast, SyntaxTreeNodeList<PartitionWithLocation> parts) {
        ast.setTag("expanded.partition.specs", parts);
    }

    static SyntaxTreeNodeList<PartitionWithLocation> expanded(SyntaxTreeNode atp) {
        // Takes any node and returns null when no overload stored expanded specs on it.
        return (SyntaxTreeNodeList<PartitionWithLocation>) atp.getTag("expanded.partition.specs");
    }

    // function call
    static void setIsTable(FunctionCall t, boolean isTable) {
        t.setTag("isTable", isTable);
    }

    public static boolean isTable(FunctionCall t) {
        Boolean isTable = (Boolean) t.getTag("isTable");
        // False when setIsTable was never called.
        return isTable != null && isTable.booleanValue();
    }

    // udtf client shadow id;
    static void addShadowNode(SyntaxTreeNode t, String shadowId) {
        // Stores a single shadow id; a second call on the same node replaces the first.
        t.setTag("shadowId", shadowId);
    }

    static String getShadowId(SyntaxTreeNode t) {
        return (String) t.getTag("shadowId");
    }

    // subquery used only in insert overwrite;
    static void setIsInsertShim(SubQuery t, boolean isInsertShim) {
        t.setTag("isInsertShim", isInsertShim);
    }

    static boolean isInsertShim(SubQuery t) {
        Boolean isInsertShim = (Boolean) t.getTag("isInsertShim");
        // A missing tag reads as false.
        return isInsertShim != null && isInsertShim.booleanValue();
    }

    // view;
    static FunctionDefinition viewFunctionDef(QualifiedName t) {
        // Reads the definition from the QualifiedName, not from the call; isView checks the call's
        // name for this tag.
        return (FunctionDefinition) t.getTag("view.function.def");
    }

    public static boolean isView(FunctionCall t) {
        return viewFunctionDef(t.getName()) != null;
    }

    static void setDef(FunctionCall t, FunctionDefinition def) {
        // Stored on the FunctionCall itself under "def", separate from the view definition kept on
        // its name.
        t.setTag("def", def);
    }

    static FunctionDefinition def(FunctionCall t) {
        return (FunctionDefinition) t.getTag("def");
    }

    // lambda;
    static void setLambdaImpl(FunctionDefinition parent, Variable v) {
        // Walks the parent's body and, for each assignment whose left side equals v and whose
        // right side is non-null, tags that right side with the parent's name. lambdaImpl later
        // finds the expression by matching that name.
        parent.getBody().accept(new TreeScanner<Void, Void>() {
            @Override
            public Void visit(AssignmentStatement t, Void aVoid) {
                if (t.getLHS().equals(v)) {
                    if (t.getRHS() != null) {
                        t.getRHS().setTag("lambdaImpl", parent.getName());
                    }
                }
                return null;
            }
        }, null);
    }

    static Expression lambdaImpl(FunctionDefinition def) {
        // A one-element array lets the anonymous visitor write the result, since captured locals
        // must be effectively final.
        Expression[] ret = new Expression[1];
        def.getBody().accept(new TreeScanner<Void, Void>() {
            @Override
            public Void visit(AssignmentStatement t, Void aVoid) {
                // Picks the right-hand side tagged with this definition's name by setLambdaImpl;
                // if several match, the last one visited wins, and the result is null when none
                // match.
                if (t != null
                        && t.getRHS() != null
                        && def.getName().equals(t.getRHS().getTag("lambdaImpl"))) {
                    ret[0] = t.getRHS();
                }
                return null;
            }
        }, null);
        return ret[0];
    }

    // expanded view text;
    static void setExpandedViewText(Statement t, String expandedViewText) {
        t.setTag("expandedViewText", expandedViewText);
    }

    static String expandedViewText(Statement t) {
        return (String) t.getTag("expandedViewText");
    }

    // expanded function text;
    static void setExpandedFunctionText(CreateSqlFunctionStatement t, String expandedViewText) {
        // Uses the same "expandedViewText" key as setExpandedViewText, so both readers see one
        // shared value on a node.
        t.setTag("expandedViewText", expandedViewText);
    }

    static String expandedFunctionText(CreateSqlFunctionStatement t) {
        return (String) t.getTag("expandedViewText");
    }

    // metafunction;
    static void setMetaFunction(UserDefinedJoin t, Function func) {
        t.setTag("metaFunction", func);
    }

    static Function metaFunction(UserDefinedJoin t) {
        // Returns the metadata function attached by setMetaFunction, or null.
        return (Function) t.getTag("metaFunction");
    }

    // refiller;
    static void setRefiller(SyntaxTreeNode t, TaskRefiller refiller) {
        t.setTag("refiller", refiller);
    }

    static TaskRefiller refiller(SyntaxTreeNode t) {
        // Returns the refiller attached by setRefiller, or null when none is set.
        return (TaskRefiller) t.getTag("refiller");
    }

    static void setLogicalPlan(OdpsDataTask t, ExecutionPlan logicalPlan) {
        t.setTag("logical_plan", logicalPlan);
    }

    public static ExecutionPlan logicalPlan(OdpsDataTask t) {
        // Null until setLogicalPlan has run for the task; the physical plan is kept under its own
        // key.
        return (ExecutionPlan) t.getTag("logical_plan");
    }

    static void setPhysicalPlan(OdpsDataTask t, ExecutionPlan physicalPlan) {
        t.setTag("physical_plan", physicalPlan);
    }

    public static ExecutionPlan physicalPlan(OdpsDataTask t) {
        // Returns the plan stored by setPhysicalPlan, or null before it has been set.
        return (ExecutionPlan) t.getTag("physical_plan");
    }

    static void setRunMode(OdpsDataTask t, RunMode runMode) {
        t.setTag("run_mode", runMode);
    }

    public static RunMode runMode(OdpsDataTask t) {
        // Returns the run mode stored by setRunMode, or null when it was never set.
        return (RunMode) t.getTag("run_mode");
    }

    public static void setRelPlan(OdpsDataTask t, String target, ExecutionPlan relPlan) {
        // The caller's target string is the key itself, so a target equal to another key used
        // here, such as "logical_plan", would overwrite that entry.
        t.setTag(target, relPlan);
    }

    public static ExecutionPlan relPlan(OdpsDataTask t, String target) {
        return (ExecutionPlan) t.getTag(target);
    }

    static void setPhysicalPlanGenerator(OdpsDataTask t, Consumer<OdpsDataTask> physicalPlanGenerator) {
        // Stores the generator as a Consumer; a caller can later fetch it with
        // physicalPlanGenerator and call accept with the task.
        t.setTag("physical_plan_generator", physicalPlanGenerator);
    }

    public static Consumer<OdpsDataTask> physicalPlanGenerator(OdpsDataTask t) {
        return (Consumer<OdpsDataTask>) t.getTag("physical_plan_generator");
    }

    public static void setUsingDot(QualifiedName name) {
        name.setTag("using_dot", Boolean.TRUE);
    }

    public static boolean usingDot(QualifiedName name) {
        // Only checks that the tag is present; setUsingDot always stores TRUE.
        return name.getTag("using_dot") != null;
    }

    public static void setSingleRow(ScalarSubQuery subquery, boolean singleRow) {
        subquery.setTag("single.row.subquery", singleRow);
    }

    public static boolean singleRow(ScalarSubQuery subquery) {
        // Reference test against Boolean.TRUE; an explicitly stored false and a missing tag both
        // read as false.
        return subquery.getTag("single.row.subquery") == Boolean.TRUE;
    }

    public static void setVarOriginalName(Variable v, String name) {
        v.setTag("variable.original.name", name);
    }

    public static String varOriginalName(Variable v) {
        // Returns the name kept by setVarOriginalName, or null when none was recorded.
        return (String) v.getTag("variable.original.name");
    }

    public static void setPrunable(ColumnVariableFactor colRef) {
        colRef.setTag("column.pruning.available", true);
    }

    public static boolean isPrunable(ColumnVariableFactor colRef) {
        // Only true can be set; a column reference never marked reads as not prunable.
        return colRef.getTag("column.pruning.available") == Boolean.TRUE;
    }

    public static void setPprCandidateInfo(Expression exp, PprCandidateCollector.PPRCandidateInfo candidate) {
        // Despite the key name, the stored value is a PPRCandidateInfo, read back by
        // pprCandidateInfo.
        exp.setTag("source.table.type.info", candidate);
    }

    public static PprCandidateCollector.PPRCandidateInfo pprCandidateInfo(Expression exp) {
        return (PprCandidateCollector.PPRCandidateInfo) exp.getTag("source.table.type.info");
    }

    /**
     * 目前column type 只在表达式中部分存在, 在没有被表存在的建表语句中存在. 在其他话是不存在的
     */
    public static ColumnType colType(Expression value) {
        // Returns null wherever no ColumnType was attached.
        return (ColumnType) value.getTag("column.type");
    }

    public static void setColType(Expression value, ColumnType colType) {
        value.setTag("column.type", colType);
    }

    public static boolean nullable(Expression value) {
        ColumnType columnType = colType(value);
        // A missing column type counts as nullable; only an attached ColumnType whose isNullable
        // is false yields false.
        return columnType == null || columnType.isNullable();
    }

    public static void setRequireBuiltIn(FunctionCall fun) {
        fun.setTag("function.require.builtin", true);
    }

    public static boolean requireBuiltIn(FunctionCall fun) {
        // Reference test; true only after setRequireBuiltIn.
        return fun.getTag("function.require.builtin") == Boolean.TRUE;
    }

    public static void setRequireAggregate(FunctionCall fun) {
        fun.setTag("function.require.aggregate", true);
    }

    public static boolean requireAggregate(FunctionCall fun) {
        // Reference test; true only after setRequireAggregate.
        return fun.getTag("function.require.aggregate") == Boolean.TRUE;
    }

    /**
     *
     * 与SKEW相关的信息
     *
     */

    public static void setUserMapjoinHint(TableExpression join) {
        // Only true is stored; hasUserMapjoinHint compares against Boolean.TRUE.
        join.setTag("user.mapjoin", Boolean.TRUE);
    }

    public static Object getUserSkewJoinValuesLHS(TableExpression join) {
        // The skew join tags are stored as plain Objects; only the table name getters cast, to
        // String, and the others hand the raw value to the caller.
        return join.getTag("skew.values.lhs");
    }

    public static Object getUserSkewJoinValuesRHS(TableExpression join) {
        return join.getTag("skew.values.rhs");
    }

    public static void setUserSkewJoinValuesLHS(TableExpression join, Object object) {
        join.setTag("skew.values.lhs", object);
    }

    public static void setUserSkewJoinValuesRHS(TableExpression join, Object object) {
        join.setTag("skew.values.rhs", object);
    }

    public static void setUserSkewJoinColumnsLHS(TableExpression join, Object object) {
        join.setTag("skew.columns.lhs", object);
    }

    public static void setUserSkewJoinColumnsRHS(TableExpression join, Object object) {
        join.setTag("skew.columns.rhs", object);
    }

    public static void setUserSkewJoinTableNameLHS(TableExpression join, Object object) {
        join.setTag("skew.tablename.lhs", object);
    }

    public static void setUserSkewJoinTableNameRHS(TableExpression join, Object object) {
        join.setTag("skew.tablename.rhs", object);
    }

    public static String getUserSkewJoinTableNameLHS(TableExpression join) {
        // Throws ClassCastException if the stored LHS table name object is not a String.
        return (String) join.getTag("skew.tablename.lhs");
    }

    public static String getUserSkewJoinTableNameRHS(TableExpression join) {
        return (String) join.getTag("skew.tablename.rhs");
    }

    public static Object getUserSkewJoinColumnsLHS(TableExpression join) {
        return join.getTag("skew.columns.lhs");
    }

    public static Object getUserSkewJoinColumnsRHS(TableExpression join) {
        return join.getTag("skew.columns.rhs");
    }

    public static boolean hasUserMapjoinHint(TableExpression join) {
        return join.getTag("user.mapjoin") == Boolean.TRUE;
    }

    public static List<Identifier> getSkewColumns(TableExpression tb) {
        // Returns a new empty list when unset so callers can iterate without a null check; adding
        // to that list does not store anything.
        if (tb.getTag("skewcolumns") == null) {
            return Lists.newArrayList();
        } else {
            return (List<Identifier>) tb.getTag("skewcolumns");
        }
    }

    public static String getSkewTableName(TableExpression tb) {
        return (String) tb.getTag("skewtablename");
    }

    public static List<List<Expression>> getSkewValuesAsList(TableExpression tb) {
        // Unlike getSkewColumns, a present value is copied into new nested lists rather than
        // returned as stored. Stored values such as [[e1, e2], [e3, e4]] come back as a new list
        // holding two new two-element lists.
        if (tb.getTag("skewvalues") == null) {
            return Lists.newArrayList();
        } else {
            // nested arraies, composed of Expressions;
            assert (tb.getTag("skewvalues") instanceof ArrayList);
            // Both levels must really be ArrayList instances, as the casts require; the asserts
            // only run when assertions are enabled, and without them a non-Expression element
            // fails at the cast below.
            ArrayList<Object> outerArray = (ArrayList<Object>) tb.getTag("skewvalues");
            List<List<Expression>> results = Lists.newArrayList();
            for (Object o1 : outerArray) {
                assert (o1 instanceof ArrayList);
                ArrayList<Object> innerArray = (ArrayList<Object>) o1;
                List<Expression> result = Lists.newArrayList();
                for (Object o2 : innerArray) {
                    assert (o2 instanceof Expression);
                    result.add((Expression) o2);
                }
                results.add(result);
            }
            return results;
        }
    }

    // for describe partition;
    public static void setPartition(SyntaxTreeNodeList<PartitionExpression> partitionSpec, Partition partition) {
        partitionSpec.setTag("partition", partition);
    }

    public static Partition partition(SyntaxTreeNodeList<PartitionExpression> partitionSpec) {
        // Returns the partition attached by setPartition for describe, or null.
        return (Partition) partitionSpec.getTag("partition");
    }

    // 变量引用次数
    public static void setVariableComplexity(Variable variable, int complexity) {
        variable.setTag("variable.complexity", complexity);
    }

    public static Integer variableComplexity(Variable variable) {
        Object tag = variable.getTag("variable.complexity");
        // A missing tag reads as 0 rather than null.
        return tag == null ? 0 : (Integer)tag;
    }

    // temp function setting;
    public static void setTempFunction(FunctionDefinition functionDefinition) {
        functionDefinition.setTag("is.temp.function", true);
    }

    public static boolean isTempFunction(FunctionDefinition functionDefinition) {
        // Reference test; false until setTempFunction is called.
        return functionDefinition.getTag("is.temp.function") == Boolean.TRUE;
    }

    public static void setExpectedFunctionType(FunctionNameReference ref, FunctionType expected) {
        // Both overloads share this key, and expectedFunctionType reads it from any node.
        ref.setTag("expected.function.type", expected);
    }

    public static void setExpectedFunctionType(LambdaExpression ref, FunctionType expected) {
        ref.setTag("expected.function.type", expected);
    }

    public static FunctionType expectedFunctionType(SyntaxTreeNode ref) {
        return (FunctionType) ref.getTag("expected.function.type");
    }

    public static void setOriginStatDef(Expression expr, String def) {
        expr.setTag("origin.expr.str", def);
    }

    public static String originStatDef(Expression expr) {
        // Returns the string saved by setOriginStatDef, or null when none was saved.
        return (String) expr.getTag("origin.expr.str");
    }


    static void setGroupingSetGroupBy(SyntaxTreeNode t) {
        t.setTag("group.by.grouping.sets", true);
    }

    static boolean getGroupingSetGroupBy(SyntaxTreeNode t) {
        Object tag = t.getTag("group.by.grouping.sets");
        // A missing tag reads as false; a present one is unboxed.
        return tag != null && (Boolean)tag;
    }

    public static void addRef(DataOp dataOp) {
        // Reference count on the operator: the first call stores 1 and each later call adds one,
        // so three calls leave 3.
        if (dataOp.getTag("ref.count") == null) {
            dataOp.setTag("ref.count", 1);
        } else {
            dataOp.setTag("ref.count", (Integer)dataOp.getTag("ref.count") + 1);
        }
    }

    /**
     * Returns true when no references remain: no tag gives true, a count of 1 clears the tag and
     * gives true, and a count of 3 becomes 2 and gives false.
     */
    public static boolean removeRef(DataOp dataOp) {
        if (dataOp.getTag("ref.count") == null) {
            return true;
        }
        Integer cnt = (Integer) dataOp.getTag("ref.count");
        if (cnt == 1) {
            dataOp.clearTag("ref.count");
            return true;
        } else {
            dataOp.setTag("ref.count", cnt - 1 );
            return false;
        }
    }

    public static void setSinkOpDstTableVariableName(TableSinkOp op, String name) {
        op.setTag("sink.op.destination.table.variable.name", name);
    }

    public static String sinkOpDstTableVariableName(TableSinkOp op) {
        Object obj = op.getTag("sink.op.destination.table.variable.name");
        // Returns an empty string instead of null when no name was set.
        return obj == null ? "" : (String)obj;
    }

    public static void setLoadFailedDirs(LoadStatement t, List<String> failedDirs) {
        t.setTag("load.failed.dir", failedDirs);
    }

    public static List<String> getLoadFailedDirs(LoadStatement t) {
        // Returns the directory list stored by setLoadFailedDirs, or null when none was stored.
        return (List<String>) t.getTag("load.failed.dir");
    }

    public static void setTableSecurityRequirement(SyntaxTreeNode t, String action, TableInfo table) {
        // Lazily creates the map on first use, then keeps one HashSet of actions per table, so
        // repeating the same action for a table adds nothing. Table keys match through TableInfo's
        // equals and hashCode.
        Map< TableInfo, Set<String> > tag = (Map<TableInfo, Set<String>>) t.getTag("security.requirement.table");
        if (tag == null) {
            tag = new HashMap<>();
            t.setTag("security.requirement.table", tag);
        }
        tag.putIfAbsent(table, new HashSet<>());
        tag.get(table).add(action);
    }

    public static Map< TableInfo, Set<String> > getTableSecurityRequirement(SyntaxTreeNode t) {
        // Null when setTableSecurityRequirement was never called on the node.
        return (Map<TableInfo, Set<String>>) t.getTag("security.requirement.table");
    }

    public static void setProjectSecurityRequirement(SyntaxTreeNode t, String action, String project) {
        // Same accumulation as setTableSecurityRequirement, but keyed by project name string.
        Map< String, Set<String> > tag = (Map<String, Set<String>>) t.getTag("security.requirement.project");
        if (tag == null) {
            tag = new HashMap<>();
            t.setTag("security.requirement.project", tag);
        }
        tag.putIfAbsent(project, new HashSet<>());
        tag.get(project).add(action);
    }

    public static Map< String, Set<String> > getProjectSecurityRequirement(SyntaxTreeNode t) {
        return (Map<String, Set<String>>) t.getTag("security.requirement.project");
    }

    // lineage;
    public static void setLineageFunction(SyntaxTreeNode t, com.aliyun.odps.compiler.lineage.SqlFunction function) {
        t.setTag("lineage.sqlfunction", function);
    }

    public static com.aliyun.odps.compiler.lineage.SqlFunction getLineageFunction(SyntaxTreeNode t) {
        // Returns the lineage function attached by setLineageFunction, or null.
        return (com.aliyun.odps.compiler.lineage.SqlFunction) t.getTag("lineage.sqlfunction");
    }

    public static void setExprComplexity(SyntaxTreeNode t, int complexity) {
        t.setTag("expr.complex", complexity);
    }

    public static int exprComplexity(SyntaxTreeNode t) {
        Integer tag = (Integer) t.getTag("expr.complex");
        // An unset complexity reads as 0.
        if (tag == null) {
            return 0;
        }
        return tag.intValue();
    }

    public static int functionRefComplexity(FunctionDefinition def) {
        Integer value = (Integer) def.getTag("function.ref.complexity");
        // An unset value reads as -1, matching the sentinel described on the setter.
        return value == null ? -1 : value.intValue();
    }

    /**
     * set function ref complexity
     * -1: not set
     * positive number: is real value
     */
    public static void setFunctionRefComplexity(FunctionDefinition t, int functionRefComplexity) {
        // Passing -1 does nothing, so it leaves any earlier value in place rather than clearing
        // it.
        if (functionRefComplexity != -1) {
            t.setTag("function.ref.complexity", functionRefComplexity);
        }
    }

    static void setCompilerCommand(Statement t, CompileCommand compileCommand) {
        t.setTag("load.compileCommand", compileCommand);
    }

    static CompileCommand getCompilerCommand(Statement t) {
        // Returns the command stored by setCompilerCommand, or null.
        return (CompileCommand) t.getTag("load.compileCommand");
    }

    static void setHasParen(SyntaxTreeNode t) {
        t.setTag("compiler.stmt.has.paren", true);
    }

    static boolean hasParen(SyntaxTreeNode t) {
        Boolean hasParen = (Boolean) t.getTag("compiler.stmt.has.paren");
        // A missing tag reads as false.
        return hasParen != null && hasParen.booleanValue();
    }

    public static void setQuerySuggestion(SyntaxTreeNode e, List<Suggestion> suggestion) {
        e.setTag("querySuggestion", suggestion);
    }

    public static List<Suggestion> suggestion(SyntaxTreeNode e) {
        // Returns the suggestion list stored by setQuerySuggestion, or null.
        return (List<Suggestion>) e.getTag("querySuggestion");
    }

    public static void setHasClosureContext(FunctionDefinition t) {
        t.setTag("hasClosureContext", true);
    }

    public static boolean hasClosureContext(FunctionDefinition t) {
        // Reference test; true only after setHasClosureContext.
        return t.getTag("hasClosureContext") == Boolean.TRUE;
    }

    // foreign table
    static void setServer(FunctionCall f, ServerTypeInfo server) {
        f.setTag("foreign.server", server);
    }

    static ServerTypeInfo getServer(FunctionCall f) {
        // Returns the server info stored by setServer, or null when the call has none.
        return (ServerTypeInfo) f.getTag("foreign.server");
    }


}
