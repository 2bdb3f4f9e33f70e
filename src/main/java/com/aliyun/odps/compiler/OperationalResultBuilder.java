/*
 * Turns an OperationalOp into execution plans by scanning its wrapped statement with TreeScanner.
 * The list of plans is passed down as the visitor parameter, and each overridden statement kind
 * appends to it. Show-create-table, statistics and function listings are computed immediately into
 * ExecutionResult text. Purge, list, drop of a table variable and msck repair become
 * SyncExecuteTaskExecutionPlan entries for the default project; algo ops, exstore statements and
 * external-query calls get their own plan types. Other nodes get TreeScanner's default handling.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class OperationalResultBuilder extends TreeScanner<Void, List<ExecutionPlan>> {
    private CompilerContext context;

    public OperationalResultBuilder(CompilerContext context) {
        this.context = context;
    }

    /**
     * A new list is created on each call, and plans appear in the order the scan visits the
     * statements.
     */
    public List<ExecutionPlan> generateResults(OperationalOp op) {
        List<ExecutionPlan> tasks = new ArrayList<>();
        scan(op, tasks);
        return tasks;
    }

    @Override
    public Void visit(OperationalOp o, List<ExecutionPlan> objects) {
        // Descends into the wrapped statement so that the statement-specific visit overrides below
        // are reached.
        scan(o.ast, objects);
        return null;
    }

    @Override
    public Void visit(ExstoreStatement exstoreStatement, List<ExecutionPlan> objects) {
        // The project and table names come from the table's qualified name. The table metadata is
        // read from the type info that TreeExt holds for the table reference.
        ExstoreExecutionPlan plan = new ExstoreExecutionPlan();
        TableRef table = exstoreStatement.getTable();
        TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(table);
        plan.projectName = table.getName().getProjectName().name();
        plan.tableName = table.getName().getName().name();
        plan.table = tableTypeInfo.table;
        // Only the first partition spec is read, so the statement must carry at least one.
        PartitionExpression partitionExpression = exstoreStatement.getPartition().get(0);
        // bizDate is set only when the partition value is a literal. A null value or any other
        // expression leaves it unset.
        if (partitionExpression.getValue() != null && partitionExpression.getValue() instanceof Literal) {
            plan.bizDate = ((Literal) partitionExpression.getValue()).value().toString();
        }
        objects.add(plan);
        return null;
    }

    @Override
    public Void visit(ShowCreateTableStatement t, List<ExecutionPlan> executionPlans) {
        // The CREATE TABLE text is built now from catalog data, so the plan carries a finished
        // string.
        executionPlans.add(new ExecutionResult(
                new CreateTableStatementBuilder(this.context).build(t.getTableName()).toString()
        ));
        return null;
    }

    @Override
    public Void visit(ShowStatement t, List<ExecutionPlan> executionPlans) {
        // Only the STATISTIC, STATISTIC_LIST and FUNCTIONS show types produce a result here; any
        // other type adds no plan.
        if (t.getType() == ShowStatement.Type.STATISTIC) {
            executionPlans.add(new ExecutionResult(new StatisticUtil(this.context).getStatisticValue(t)));
        } else if (t.getType() == ShowStatement.Type.STATISTIC_LIST) {
            executionPlans.add(new ExecutionResult(new StatisticUtil(this.context).getStatisticDef(t)));
        } else if (t.getType() == ShowStatement.Type.FUNCTIONS) {
            executionPlans.add(new ExecutionResult(getBuiltInFunctions()));
        }

        return null;
    }

    @Override
    public Void visit(PurgeStatement t, List<ExecutionPlan> executionPlans) {
        executionPlans.add(new SyncExecuteTaskExecutionPlan(SyncExecuteTaskExecutionPlan.Type.PURGE,
                context.getDefaultProject(), t));
        return null;
    }

    @Override
    public Void visit(ListStatement t, List<ExecutionPlan> executionPlans) {
        executionPlans.add(new SyncExecuteTaskExecutionPlan(SyncExecuteTaskExecutionPlan.Type.LIST,
                context.getDefaultProject(), t));
        return null;
    }

    @Override
    public Void visit(TableVariableStatement t, List<ExecutionPlan> executionPlans) {
        // Only the DROP form of a table-variable statement is expected here.
        assert t.getType() == TableVariableStatement.Type.DROP;
        executionPlans.add(new SyncExecuteTaskExecutionPlan(
                SyncExecuteTaskExecutionPlan.Type.DROP_TABLE_VARIABLE, context.getDefaultProject(), t));
        return null;
    }

    @Override
    public Void visit(MsckRepairTableStatement msckRepairTableStatement, List<ExecutionPlan> executionPlans) {
        executionPlans.add(new SyncExecuteTaskExecutionPlan(SyncExecuteTaskExecutionPlan.Type.MSCK_REPAIR_TABLE,
                context.getDefaultProject(), msckRepairTableStatement));
        return null;
    }

    @Override
    public Void visit(AlgoOp op, List<ExecutionPlan> executionPlans) {
        executionPlans.add(new AlgoExecutionPlan(op));
        return null;
    }

    @Override
    public Void visit(CallStatement t, List<ExecutionPlan> executionPlans) {
        FunctionCall f = t.getFunctionCall();
        ResolvedFunctionSignature sig = TreeExt.sig(f);
        // Only a call whose resolved target is EXEC_EXTERNAL_QUERY yields a plan; any other call
        // adds nothing.
        if (sig.getTarget().getName().equals("EXEC_EXTERNAL_QUERY")) {
            ServerTypeInfo server = TreeExt.getServer(f);
            // The work is deferred into a supplier: when the plan runs, the second argument, cast
            // to a string literal, is executed on the server's data wrapper, and any exception
            // becomes a failed result instead of propagating.
            executionPlans.add(new CallFunctionExecutionPlan(() -> {
                try {
                    String r = server.fdw.execute(server.getServer(),
                            ((StringLiteral) f.getArguments().get(1)).value());
                    return new CallFunctionExecutionPlan.Result() {
                        @Override
                        public boolean isSucceed() {
                            return true;
                        }

                        @Override
                        public String getResult() {
                            return r;
                        }
                    };
                } catch (Exception e) {
                    // A failed result carries the exception message as its result text, which can
                    // be null.
                    return new CallFunctionExecutionPlan.Result() {
                        @Override
                        public boolean isSucceed() {
                            return false;
                        }

                        @Override
                        public String getResult() {
                            return e.getMessage();
                        }
                    };
                }
            }));
        }
        return null;
    }

    /**
     * Lists every built-in function as one line "name<TAB>CATEGORY<TAB>sig1,sig2". For example, a
     * name mapped to two scalar overloads gives "abs\tSCALAR\tsigA,sigB". Lines are sorted and
     * joined with newlines.
     */
    private String getBuiltInFunctions() {
        List<String> results = new ArrayList<>();
        List<FunctionCategory> functionCategories = Arrays.asList(
                FunctionCategory.AGGREGATOR,
                FunctionCategory.SCALAR,
                FunctionCategory.TABLE_VALUED,
                FunctionCategory.USER_DEFINED_JOIN,
                FunctionCategory.WINDOW
        );

        for (FunctionCategory functionCategory : functionCategories) {
            Map<String, List<? extends Function>> functions = context.getFunctionResolver()
                    .getFunctions(functionCategory);
            // Categories for which the resolver has no map are skipped.
            if (functions == null) {
                continue;
            }
            for (Map.Entry<String, List<? extends Function>> it : functions.entrySet()) {
                StringBuilder func = new StringBuilder(it.getKey());
                func.append('\t').append(functionCategory).append('\t');
                for (Function f : it.getValue()) {
                    func.append(f.getSignature()).append(',');
                }
                // Removes the trailing comma after the last signature. With an empty signature
                // list it removes the tab that follows the category instead.
                func.deleteCharAt(func.length() - 1);
                results.add(func.toString());
            }
        }


        // Sorting makes the output independent of the map's iteration order.
        Collections.sort(results);
        return String.join("\n", results);
    }
}
