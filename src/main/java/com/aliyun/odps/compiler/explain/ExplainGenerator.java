/*
 * Renders a compiled query plan as indented plain text. explain walks a Stage: it lists the root
 * jobs and the job-to-job edges, then for each job calls process on every task, lists the root
 * tasks and each non-root task's parents, and walks the task graph depth first from the root tasks
 * through visitTask. visitTask renders each root operation of a task through the public
 * visitOperation dispatcher. The dispatcher picks the overload for whichever operator field is set
 * and recurses into child operations, one indent step deeper each level. The expression, schema,
 * aggregate, window and join helpers turn protobuf messages into short text; some return new
 * strings and others append into a caller's StringBuilder. A set of visited task names, shared
 * across one job, stops a task reached from several roots from being printed twice.
 */
package com.aliyun.odps.compiler.explain;

import alsario.odps.ExpressionProtos;
import alsario.odps.JoinTypeProtos;
import alsario.odps.OrderProtos;
import alsario.odps.pot.AggregateProtos;
import alsario.odps.pot.ApplyProtos;
import alsario.odps.pot.BroadcastProtos;
import alsario.odps.pot.BufferProtos;
import alsario.odps.pot.ConditionalProtos;
import alsario.odps.pot.DataSinkProtos;
import alsario.odps.pot.DataSourceProtos;
import alsario.odps.pot.DynamicFilterCollectProtos;
import alsario.odps.pot.DynamicFilterProtos;
import alsario.odps.pot.ExpandProtos;
import alsario.odps.pot.Expression;
import alsario.odps.pot.FilterProtos;
import alsario.odps.pot.HashAggregateProtos;
import alsario.odps.pot.HashJoinProtos;
import alsario.odps.pot.LimitProtos;
import alsario.odps.pot.MergeJoinProtos;
import alsario.odps.pot.Metacollect;
import alsario.odps.pot.Pot;
import alsario.odps.pot.SchemaProtos;
import alsario.odps.pot.SelectProtos;
import alsario.odps.pot.Sortby;
import alsario.odps.pot.Streamedaggregate;
import alsario.odps.pot.Streamlineread;
import alsario.odps.pot.Streamlinewrite;
import alsario.odps.pot.Unionall;
import alsario.odps.pot.ValuesProtos;
import alsario.odps.pot.WindowProtos;

import com.aliyun.odps.compiler.util.PotTypesToHiveTypesConvertor;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ExplainGenerator {

    /**
     * Four spaces are added per nesting level of operations in visitOperation, so a root operation
     * sits at four spaces, its child at eight, and so on. INTENT holds the same value and prefixes
     * the data-source line.
     */
    private static final String INDENT = "    ";
    private static final String INTENT = "    ";

    /**
     * Returns the whole plan as one string, with each section on its own lines. A null stage
     * yields a fixed message instead of throwing. The output starts with a newline so that the
     * first line of the plan is not glued to whatever precedes it.
     */
    public static String explain(Stage stage) {
        if (stage == null) {
            return "Oooops, nothing to explain for this query :(";
        }

        StringBuilder ret = new StringBuilder();
        ret.append("\n");

        // 所有的 root jobs
        for (String item : stage.rootJobsName) {
            ret.append(String.format("%s is root job\n", item));
        }

        // 所有的 jobs 之间的关系
        for (Job item : stage.jobList) {
            // Each child job is printed as depending on the job that lists it, so the listing
            // job's name comes second, e.g. job J1 with child J2 prints "J2 depends on J1".
            for (String children : item.childrenJobs) {
                ret.append(String.format("%s depends on %s\n", children, item.name));
            }
        }

        // 所有 jobs 详细执行计划信息
        for (Job job : stage.jobList) {
            ret.append('\n');
            ret.append(String.format("In Job %s:\n", job.name));

            // Names of tasks already explained
            Set<String> visited = new HashSet<>();

            // root task 放进去
            List<String> rootTasksName = new ArrayList<>();

            // process is called on each task here, before isRootTask and the dependency and
            // rendering loops below use the task. Root task names are collected in the job's key
            // iteration order.
            for (String taskName : job.keySet()) {
                Task task = job.get(taskName);
                task.process();
                if (task.isRootTask()) {
                    rootTasksName.add(taskName);
                }
            }

            ret.append(String.format("root Tasks: %s\n", StringUtil.join(", ", rootTasksName)));

            // Task dependencies
            for (Task task : job.values()) {
                if (!task.isRootTask()) {
                    ret.append(String.format("%s depends on:", task.name));
                    // sort by task name to keep the output ordered
                    List<Task> parents = task.getParents();
                    // The list returned by getParents is sorted in place by name, so the
                    // dependency line does not depend on the order in which parents were recorded.
                    parents.sort(Comparator.comparing(o -> o.name));
                    for (Task task2 : parents) {
                        ret.append(String.format(" %s,", task2.name));
                    }
                    // Drops the trailing comma of the last " name," entry, e.g. parents B and A
                    // give "T depends on: A, B". If a non-root task had no parents, the character
                    // removed would be the colon.
                    ret.deleteCharAt(ret.length() - 1).append("\n");
                }
            }

            // Rendering starts only from root tasks; every other task is reached through
            // getChildren inside visitTask.
            for (String taskName : job.keySet()) {
                Task task = job.get(taskName);
                if (task.isRootTask())
                    ret.append(visitTask(task, job, visited));
            }
        } // end for job

        return ret.toString();
    }

    /**
     * Depth-first rendering of one task followed by its children, returning an empty string for a
     * task already in visited. A task with more than one root operation gets one header per root,
     * suffixed _U0, _U1 and so on, and its data-source line is left out. With a single root
     * operation, the data source is printed when it is set.
     */
    private static String visitTask(Task task, Job job, Set<String> visited) {
        if (visited.contains(task.name)) {
            return "";
        }

        StringBuilder ret = new StringBuilder();

        List<Operation> rootOperations = task.getRootOperations();
        boolean rename = rootOperations.size() > 1;
        int index = 0;
        for (Operation op : rootOperations) {
            ret.append("\nIn Task " + task.name);
            // With three root operations in task M1, the headers read "In Task M1_U0:", "In Task
            // M1_U1:" and "In Task M1_U2:"; index only advances when renaming.
            if (rename) {
                ret.append("_U" + index++);
            }
            ret.append(":\n");

            if (!rename && task.dataSource != null) {
                ret.append(INTENT + "Data source: " + task.dataSource + "\n");
            }

            // The operation tree starts at the base INDENT; deeper operations gain one INDENT per
            // level in visitOperation.
            ret.append(visitOperation(task, op, op.operator, INDENT));
        }
        // The task is marked after its own operations are rendered but before its children are
        // visited. A child reachable from two parents is therefore printed once, under the first
        // path that reaches it, and a path leading back to this task stops here.
        visited.add(task.name);

        if (!task.getChildren().isEmpty()) {
            for (Task child : task.getChildren()) {
                ret.append(visitTask(child, job, visited));
            }
        }

        return ret.toString();
    }

    private static void visitOperation(Operation op, Task value, String delemer) {
    }

    /**
     * Picks the overload for the first set operator field, in the fixed order of this chain.
     * Overloads that return a String have their result appended to ret; the StringBuilder
     * overloads write into ret themselves. After the operator text a newline is added, then each
     * child operation of opWrapper is rendered with delemer plus one INDENT. A null opWrapper
     * renders this operator alone, without children.
     */
    public static String visitOperation(Task task, Operation opWrapper, Pot.PhysicalOperator op, String delemer) {
        StringBuilder ret = new StringBuilder();

        if (op.hasDataSource()) {
            ret.append(visitOperation(op.getDataSource(), delemer));
        } else if (op.hasValues()) {
            ret.append(visitOperation(op.getValues(), delemer));
        } else if (op.hasStreamlineRead()) {
            ret.append(visitOperation(op.getStreamlineRead(), delemer));
        } else if (op.hasDataSink()) {
            ret.append(visitOperation(op.getDataSink(), delemer));
        } else if (op.hasSelect()) {
            visitOperation(ret, op.getSelect(), delemer);
        } else if (op.hasApply()) {
            visitOperation(ret, op.getApply(), delemer);
        } else if (op.hasStreamlineWrite()) {
            visitOperation(ret, op.getStreamlineWrite(), delemer);
        } else if (op.hasFilter()) {
            ret.append(visitOperation(op.getFilter(), delemer));
        } else if (op.hasUnionAll()) {
            ret.append(visitOperation(op.getUnionAll(), delemer));
        } else if (op.hasMergeJoin()) {
            visitOperation(ret, op.getMergeJoin(), delemer); //join
        } else if (op.hasHashAggregate()) {
            visitOperation(ret, op.getHashAggregate(), delemer);
        } else if (op.hasStreamedAggregate()) {
            visitOperation(ret, op.getStreamedAggregate(), delemer);
        } else if (op.hasWindow()) {
            visitOperation(ret, op.getWindow(), delemer);
        } else if (op.hasHashJoin()) {
            visitOperation(ret, op.getHashJoin(), delemer);
        } else if (op.hasBroadcast()) {
            ret.append(visitOperation(op.getBroadcast(), delemer));
        } else if (op.hasLimit()) {
            ret.append(visitOperation(op.getLimit(), delemer));
        } else if (op.hasSortBy()) {
            visitOperation(ret, op.getSortBy(), delemer);
        } else if (op.hasExpand()) {
            visitOperation(ret, op.getExpand(), delemer);
        } else if (op.hasDynamicFilter()) {
            visitOperation(ret, op.getDynamicFilter(), delemer);
        } else if (op.hasDynamicFilterCollect()) {
            visitOperation(ret, op.getDynamicFilterCollect(), delemer);
        } else if (op.hasConditional()) {
            visitOperation(ret, op.getConditional(), delemer);
        } else if (op.hasMetaCollect()) {
            visitOperation(ret, op.getMetaCollect(), delemer);
        } else if (op.hasBuffer()) {
           visitOperation(ret, op.getBuffer(), delemer);
        } else {
            // Fires only when assertions are enabled; otherwise an operator with no recognised
            // field produces just the newline below.
            assert false : op.toString();
        }

        ret.append("\n");

        if (opWrapper != null) {
            for (Operation child : opWrapper.getChildren()) {
                ret.append(visitOperation(task, child, child.operator, delemer + INDENT));
            }
        }

        return ret.toString();
    }

    private static StringBuilder visitOperation(StringBuilder stringBuilder, BufferProtos.Buffer buffer, String delimit) {
      FormattedStringBuilder ret = new FormattedStringBuilder("BUF: ", delimit);
        return stringBuilder;
    }

    private static StringBuilder visitOperation(StringBuilder stringBuilder, Metacollect.MetaCollect op, String delimit) {
      return stringBuilder;
    }

    private static StringBuilder visitOperation(StringBuilder stringBuilder, ConditionalProtos.Conditional op, String delimit) {
        FormattedStringBuilder ret = new FormattedStringBuilder("COND: ", delimit);
        return stringBuilder;
    }

    /**
     * Writes "DYN_FIL_COLLECT: keys:" and then the key expression of each bloom filter collect
     * entry, joined by commas and explained without "from" qualifiers. Output goes through a
     * FormattedStringBuilder built around the caller's builder, which is what gets returned.
     */
    private static StringBuilder visitOperation(StringBuilder stringBuilder, DynamicFilterCollectProtos.DynamicFilterCollect op, String delimit) {
        FormattedStringBuilder ret = new FormattedStringBuilder(
            stringBuilder, "DYN_FIL_COLLECT: ", delimit);
        ret.append("keys:");
        ExpressionExplainer expressionExplainer = new ExpressionExplainer(false);
        ret.appendList(",", op.getBloomFilterCollectList().stream()
            .map(s -> s.getKey())
            .map(expressionExplainer::explain)
            .collect(Collectors.toList()));
        return stringBuilder;
    }

    /**
     * Same layout as the collect variant, but the keys come from the bloom filter predicates'
     * keys, under the label "DYN_FIL: ".
     */
    private static StringBuilder visitOperation(StringBuilder stringBuilder, DynamicFilterProtos.DynamicFilter op, String delimit) {
        FormattedStringBuilder ret = new FormattedStringBuilder(
            stringBuilder, "DYN_FIL: ", delimit);
        ret.append("keys:");
        ExpressionExplainer expressionExplainer = new ExpressionExplainer(false);
        ret.appendList(",", op.getBloomFilterPredicateList().stream()
            .map(s -> s.getBloomFilterKey())
            .map(expressionExplainer::explain)
            .collect(Collectors.toList()));
        return stringBuilder;
    }

    /**
     * Prints each expand set's expressions joined by ", ". newLine is called between sets but not
     * before the first, so sets (a, b) and (a) give "a, b" and then "a" on the next line.
     */
    private static StringBuilder visitOperation(StringBuilder stringBuilder, ExpandProtos.Expand op, String delimit) {
        FormattedStringBuilder ret = new FormattedStringBuilder(stringBuilder, "EXPAND: ", delimit);

        // Explain expression
        ExpressionExplainer expExplainer = new ExpressionExplainer(false);

        boolean first = true;
        for (ExpandProtos.Expand.ExpandSet expandSet : op.getExpandSetList()) {
            if (!first) {
                ret.newLine();
            } else {
                first = false;
            }
            ret.appendList(", ", expandSet.getExpressionsList().stream()
              .map(expExplainer::explain)
              .collect(Collectors.toList())
            );
        }

        return stringBuilder;
    }

    /**
     * Prints "TS: " followed by the table scan description when one is present; without a table
     * scan only the label appears. The dispatcher adds the line end.
     */
    private static String visitOperation(DataSourceProtos.DataSource op, String delimit) {
        StringBuilder ret = new StringBuilder();
        ret.append(delimit).append("TS: ");

        if (op.hasTableScan()) {
            ret.append(ProtocolBufHelper.getDataSourceDesc(op.getTableScan()));
        }

        return ret.toString();
    }

    /**
     * Prints schema column names, then " : ", then each tuple in braces, e.g. columns a,b with
     * rows (1,2) and (3,4) give "VALUES: a,b : {1,2},{3,4}". The explainer is built with showFrom
     * true, so references inside values keep their from prefix. With no tuples the line ends after
     * " : ".
     */
    private static String visitOperation(ValuesProtos.Values op, String delemer) {
        StringBuilder ret = new StringBuilder();
        ret.append(delemer + "VALUES: ");

        List<String> cols = new ArrayList<>();
        for (SchemaProtos.Schema.Columns col : op.getSchema().getColumnsList()) {
            cols.add(col.getReference().getName());
        }

        ret.append(StringUtil.join(",", cols));
        ret.append(" : ");

        // Explain expression
        ExpressionExplainer expressionExplainer = new ExpressionExplainer(true);

        boolean firstTuple = true;
        for (ValuesProtos.Values.Tuples tuples : op.getTuplesList()) {
            if (firstTuple) {
                firstTuple = false;
            } else {
                ret.append(',');
            }
            ret.append('{');

            boolean firstValue = true;
            for (alsario.odps.pot.Expression.ScalarExpression val : tuples.getTupleList()) {
                if (firstValue) {
                    firstValue = false;
                } else {
                    ret.append(',');
                }
                ret.append(expressionExplainer.explain(val));
            }

            ret.append('}');
        }
        return ret.toString();
    }

    /**
     * Prints the schema's column names, comma-joined with no spaces, under the label "SEL: ".
     */
    private static String visitOperation(Streamlineread.StreamlineRead op, String delemer) {
        StringBuilder ret = new StringBuilder();
        ret.append(delemer + "SEL: ");

        List<String> cols = new ArrayList<>();
        for (SchemaProtos.Schema.Columns col : op.getSchema().getColumnsList()) {
            cols.add(col.getReference().getName());
        }

        ret.append(StringUtil.join(",", cols));

        return ret.toString();
    }

    /**
     * Prints "output: project.table" for a table sink and "output: Screen" otherwise, then one
     * schema line per column. An adhoc sink's alias list supplies per-column aliases; an empty
     * list is treated as no aliases. The assertion requires the alias count to match the column
     * count, which alias.get(i) depends on. Column x with alias y prints as "x (T) AS y", where T
     * is the converted type. Unlike the wrapping overloads, this builder's text is returned with
     * toString.
     */
    private static String visitOperation(DataSinkProtos.DataSink op, String intent) {
        FormattedStringBuilder ret = new FormattedStringBuilder("FS: ", intent);

        ret.append("output: ");
        if (op.hasTableSink()) {
          ret.append(op.getTableSink().getProject() + "." + op.getTableSink().getTable());
        } else {
          ret.append("Screen");
        }

        List<String> alias = null;
        if (op.hasAdhocSink()) {
          alias = op.getAdhocSink().getAliasList();
          if (alias.isEmpty()) {
            alias = null;
          }
        }

        ret.appendln("");
        ret.appendln("schema:");
        assert (alias == null || alias.size() == op.getSchema().getColumnsCount());
        for (int i = 0; i < op.getSchema().getColumnsCount(); i++) {
          ret.append("  ").appendln(explain(op.getSchema().getColumns(i), alias == null ? null : alias.get(i)));
        }
        return ret.toString();
    }

    /**
     * Each select expression is followed by a space and its alias, except a bare column reference
     * whose name equals the alias. Reference a aliased a prints "a", and upper(a) aliased u prints
     * "upper(a) u". Expressions are explained without from qualifiers. Select bindings follow all
     * columns, each as a bracketed suffix with no separator.
     */
    private static StringBuilder visitOperation(StringBuilder ret, SelectProtos.Select op, String delemer) {
        ret.append(delemer + "SEL: ");

        boolean firstCol = true;
        for (SelectProtos.Select.Expressions col : op.getExpressionsList()) {
            if (firstCol) {
                firstCol = false;
            } else {
                ret.append(", ");
            }
            alsario.odps.pot.Expression.ScalarExpression exp = col.getExpression();
            ret.append(explain(exp));

            if (exp.hasReference()) {
                // The alias is skipped only for a plain reference with the same name; any function
                // or constant keeps its alias even if it looks identical.
                if (col.getExpression().getReference().getName().equals(col.getAlias())) {
                    continue;
                }
            }

            ret.append(' ').append(col.getAlias());
        }

        // Explain expression
        ExpressionExplainer explainer = new ExpressionExplainer();
        // Bindings without an init expression render as an empty string here, so only initialised
        // bindings appear.
        for (Expression.ValueDefine binding : op.getBindingsList()) {
            ret.append(explainer.explain(binding));
        }

        return ret;
    }

    /**
     * Prints "TVF: " followed by each table-valued function rendered by explain(StringBuilder,
     * TableValuedFunction), separated by commas.
     */
    private static StringBuilder visitOperation(StringBuilder buf, ApplyProtos.Apply op, String delimit) {
        buf.append(delimit).append("TVF: ");

        StringUtil.appendList(buf, ",", op.getUdtfsList(), ExplainGenerator::explain);

        return buf;
    }

    /**
     * Prints a shuffle write under "RS: ". With sort keys, order shows one character per key: +
     * ascending, - descending. nullDirection uses + for nulls first, - for nulls last and * when
     * unset. For example, a asc nulls first and b desc with no null setting give "order: +-" and
     * "nullDirection: +*". keys stays empty when there are no sort keys. values lists schema
     * columns with their types, and partitions lists the shuffle-by references.
     */
    private static StringBuilder visitOperation(StringBuilder buf, Streamlinewrite.StreamlineWrite op, String intent) {
        FormattedStringBuilder ret = new FormattedStringBuilder(buf, "RS: ", intent);

        List<String> keys = new ArrayList<>();
        if (op.getSortByCount() > 0) {
            // Order
            List<String> orders = new ArrayList<>();
            List<String> nullDirections = new ArrayList<>();
            for (OrderProtos.Order order : op.getSortByList()) {
                orders.add(order.getAsc() ? "+" : "-");
                nullDirections.add(order.hasNullFirst() ? (order.getNullFirst() ? "+" : "-" ) :"*");
                keys.add(explain(order.getColumn()));
            }
            ret.appendln("order: " + StringUtil.join("", orders));
            ret.appendln("nullDirection: " + StringUtil.join("", nullDirections));
            // Inside this branch orders is non-empty, so optimizeOrderBy is True exactly when the
            // limit is positive.
            ret.appendln("optimizeOrderBy: " + (orders.size() > 0 && op.getLimit() > 0 ? "True" : "False"));
        }

        // Limit
        ret.appendln("valueDestLimit: " + op.getLimit());

        // Distribution
        ret.append("dist: ").append(op.getDist().toString()).newLine();

        // keys
        ret.appendln("keys:");
        for (String key : keys) {
            ret.appendln("      " + key);
        }

        // values
        ret.appendln("values:");
        for (SchemaProtos.Schema.Columns key : op.getSchema().getColumnsList()) {
            ret.appendln("      " + explain(key));
        }

        // partitions
        ret.appendln("partitions:");
        for (ExpressionProtos.Reference key : op.getShuffleByList()) {
            ret.appendln("      " + explain(key));
        }

        return buf;
    }

    /**
     * Prints "FIL: " and the condition without from qualifiers; a filter without a condition
     * prints the label only.
     */
    private static String visitOperation(FilterProtos.Filter op, String delemer) {
        StringBuilder ret = new StringBuilder();
        ret.append(delemer + "FIL: ");

        if (op.hasCondition()) {
            alsario.odps.pot.Expression.ScalarExpression condition = op.getCondition();
            ret.append(explain(condition));
        }

        return ret.toString();
    }

    /**
     * Turns expression messages into text. The single flag showFrom decides whether references
     * print as "from.name" or as the bare name, and nested calls reuse the same instance so the
     * flag holds for the whole expression tree.
     */
    private static class ExpressionExplainer {
        boolean showFrom;

        ExpressionExplainer(boolean showFrom) {
            this.showFrom = showFrom;
        }

        ExpressionExplainer() {
            this(false);
        }

        /**
         * Builds a lambda header from bindings that lack an init expression, e.g. parameters x and
         * y give "(x,y)->". Then it renders the body as a constant, null, reference or function
         * call; any other kind adds nothing for the body. Initialised bindings follow as bracketed
         * suffixes, e.g. parameter x, body f(x) and binding t=1 give "(x)->f(x)[t(lazy:false)=1]".
         */
        String explain(alsario.odps.pot.Expression.ScalarExpression expression) {
            StringBuilder ret = new StringBuilder();

            // Bindings without an init expression are lambda parameters
            boolean firstLambda = true;
            for (Expression.ValueDefine binding : expression.getBindingsList()) {
                if (binding.hasInitExpr()) {
                    continue;
                }

                if (firstLambda) {
                    ret.append("(");
                    firstLambda = false;
                }
                ret.append(binding.getName()).append(",");
            }
            if (!firstLambda) {
                // Overwrites the trailing comma left by the last parameter with the closing
                // parenthesis.
                ret.setCharAt(ret.length() - 1, ')');
                ret.append("->");
            }

            if (expression.hasConstant()) {
                ret.append(ProtocolBufHelper.getValueFromConstant(expression.getConstant()));
            } else if (expression.hasNull()) {
                ret.append("null");
            } else if (expression.hasReference()) {
                ret.append(explain(expression.getReference()));
            } else if (expression.hasFunction()) {
                Expression.ScalarFunction func = expression.getFunction();
                ret.append(explain(func));
            }

            for (Expression.ValueDefine binding : expression.getBindingsList()) {
                ret.append(explain(binding));
            }

            return ret.toString();
        }

        /**
         * Lambda parameters, which have no init expression, render as an empty string. Otherwise
         * the result is "[name(lazy:flag)=init]", with init explained recursively by this same
         * explainer.
         */
        String explain(alsario.odps.pot.Expression.ValueDefine binding) {
            if (!binding.hasInitExpr()) {
                return "";
            }

            StringBuilder ret = new StringBuilder();
            ret.append("[");
            ret.append(binding.getName());
            ret.append("(lazy:" + binding.getLazy() + ")");
            ret.append("=");
            ret.append(explain(binding.getInitExpr()));
            ret.append("]");
            return ret.toString();
        }

        /**
         * Renders the function name followed by its parameters joined by commas, e.g. "add(a,1)".
         * The function's project is not printed here, unlike the aggregate, window and
         * table-valued helpers.
         */
        String explain(alsario.odps.pot.Expression.ScalarFunction function) {
            StringBuilder ret = new StringBuilder();

            List<String> parameters = new ArrayList<>();
            for (alsario.odps.pot.Expression.ScalarExpression exp : function.getParametersList()) {
                parameters.add(explain(exp));
            }
            String funcName = function.getFunction().getName();

            ret.append(funcName);
            ret.append("(" + StringUtil.join(",", parameters) + ")");
            return ret.toString();
        }

        /**
         * Prints "from.name" only when showFrom is on and the reference carries a from; otherwise
         * just the name.
         */
        String explain(ExpressionProtos.Reference reference) {
            // from 可以为空
            if (showFrom && reference.hasFrom()) {
                return reference.getFrom() + '.'
                    + reference.getName();
            } else {
                return reference.getName();
            }
        }

    }

    /**
     * Each static explain helper creates a fresh explainer with showFrom false, so references
     * print as bare names.
     */
    private static String explain(alsario.odps.pot.Expression.ScalarExpression expression) {
        return new ExpressionExplainer().explain(expression);
    }

    /**
     * Renders a function argument as a constant, null or a bare reference name; any other argument
     * kind appends nothing. It serves as the element writer for aggregate, table-valued and window
     * argument lists.
     */
    private static StringBuilder explain(StringBuilder buf, Expression.Parameter argument) {
        if (argument.hasConstant()) {
            buf.append(ProtocolBufHelper.getValueFromConstant(argument.getConstant()));
        } else if (argument.hasNull()) {
            buf.append("null");
        } else if (argument.hasReference()) {
            buf.append(explain(argument.getReference()));
        }
        return buf;
    }

    private static String explain(ExpressionProtos.Reference reference) {
        return new ExpressionExplainer().explain(reference);
    }

    private static String explain(SchemaProtos.Schema.Columns column) {
        return explain(column, null);
    }

    /**
     * Produces "name (type)", where the type comes from PotTypesToHiveTypesConvertor. " AS alias"
     * is appended only when an alias is given and differs from the column's own name.
     */
    private static String explain(SchemaProtos.Schema.Columns column, String alias) {
        StringBuilder sb = new StringBuilder(explain(column.getReference())).append(" (")
            .append(PotTypesToHiveTypesConvertor.convert(column.getTypeInfo())).append(")");
        if (alias != null && !alias.equals(column.getReference().getName())) {
            sb.append(" AS ").append(alias);
        }
        return sb.toString();
    }

    private static String explain(Expression.ScalarFunction function) {
        return new ExpressionExplainer().explain(function);
    }

    /**
     * A non-builtin function is prefixed with its project and a colon. DISTINCT is written
     * straight after the opening parenthesis, before the arguments. When partial results exist
     * their column names follow in parentheses, and the stage value always closes the text in
     * brackets, e.g. builtin sum over a with partial column s gives "sum(a) (s)[S]", with S the
     * stage.
     */
    private static StringBuilder explain(StringBuilder buf, Expression.AggregationFunction function) {
        if (!function.getIsBuiltin()) {
            buf.append(function.getFunction().getProject()).append(':');
        }
        buf.append(function.getFunction().getName()).append('(');
        if (function.getIsDistinct()) {
            buf.append("DISTINCT");
        }
        StringUtil.appendList(buf, ",", function.getParametersList(), ExplainGenerator::explain);
        buf.append(')');

        if (function.hasPartialResults()) {
            buf.append(" (");
            StringUtil.appendList(buf, ",", function.getPartialResults().getColumnsList(),
                (sb, c) -> sb.append(c.getReference().getName()));
            buf.append(')');
        }
        buf.append('[').append(function.getStage()).append(']');

        return buf;
    }

    /**
     * Renders "name(args) (out1,out2)", prefixed with "project:" for a non-builtin function. The
     * second parenthesised list holds the output schema's column names.
     */
    private static StringBuilder explain(StringBuilder buf, Expression.TableValuedFunction function) {
        if (!function.getIsBuiltin()) {
            buf.append(function.getFunction().getProject()).append(':');
        }
        buf.append(function.getFunction().getName()).append('(');
        StringUtil.appendList(buf, ",", function.getParametersList(), ExplainGenerator::explain);
        buf.append(") (");
        StringUtil.join(buf, ",", Lists.transform(function.getSchema().getColumnsList(),
            c -> c.getReference().getName()));
        return buf.append(")");
    }

    /**
     * Builds "name(args) OVER (...)" with up to three sub-clauses: PARTITION BY, ORDER BY and a
     * frame. firstSubClause makes sure there is exactly one space between clauses and none after
     * the opening parenthesis. For example, row_number partitioned by a and ordered by b
     * descending gives "row_number() OVER (PARTITION BY a ORDER BY b DESC)".
     */
    private static StringBuilder explain(StringBuilder buf, Expression.WindowFunction function) {
        if (!function.getIsBuiltin()) {
            buf.append(function.getFunction().getProject()).append(':');
        }
        buf.append(function.getFunction().getName()).append('(');
        if (function.getIsDistinct()) {
            buf.append("DISTINCT");
        }
        StringUtil.appendList(buf, ",", function.getParametersList(), ExplainGenerator::explain);
        buf.append(") OVER (");

        boolean firstSubClause = true;

        if (function.getPartitionByCount() > 0) {
            buf.append("PARTITION BY ");
            StringUtil.appendList(buf, ",", function.getPartitionByList(), ExplainGenerator::explain);
            firstSubClause = false;
        }

        if (function.getOrderByCount() > 0) {
            if (!firstSubClause) {
                buf.append(' ');
            } else {
                firstSubClause = false;
            }
            buf.append("ORDER BY ");

            // Each order key is written as its argument text, with " DESC" added only for
            // descending keys; ascending keys carry no suffix.
            StringUtil.appendList(buf, ",", function.getOrderByList(), (b, o) -> {
                explain(b, o.getParameter());
                if (!o.getIsAsc()) {
                    b.append(" DESC");
                }
                return b;
            });
        }

        // A frame spec takes precedence over the older boundary field, which is consulted only
        // when no frame spec is set. BETWEEN and AND appear only when both start and end are
        // present. A one-sided frame prints just that bound after the frame type.
        if (function.hasFrameSpec()) {
            if (!firstSubClause) {
                buf.append(' ');
            }

            Expression.WindowFunction.FrameSpec frameSpec = function.getFrameSpec();
            buf.append(frameSpec.getType()).append(" ");
            if (frameSpec.hasStart() && frameSpec.hasEnd()) {
                buf.append("BETWEEN ");
            }
            if (frameSpec.hasStart()) {
                buf.append(visitFrameSpecBoundary(frameSpec.getStart()));
                if (frameSpec.hasEnd()) {
                    buf.append(" AND ");
                }
            }
            if (frameSpec.hasEnd()) {
                buf.append(visitFrameSpecBoundary(frameSpec.getEnd()));
            }
            if (frameSpec.hasExclusion()) {
                buf.append(" EXCLUDE ").append(frameSpec.getExclusion());
            }
        } else if (function.hasBoundary()) {
            if (!firstSubClause) {
                buf.append(' ');
            }

            buf.append("ROWS ");
            Expression.WindowFunction.Boundary boundary = function.getBoundary();
            long begin = boundary.getBegin();
            long end = boundary.getEnd();
            if (begin != 0 && end != 0) {
                buf.append("BETWEEN ");
            }
            if (begin != 0) {
                // Both Long.MIN_VALUE and Long.MIN_VALUE + 1 print as UNBOUNDED; any other
                // non-zero begin prints as its number.
                buf.append(begin <= Long.MIN_VALUE + 1 ? "UNBOUNDED" : begin)
                    .append(" PRECEDING");
                if (end != 0) {
                    buf.append(" AND ");
                }
            }
            if (end != 0) {
                buf.append(end == Long.MAX_VALUE ? "UNBOUNDED" : end).append(" FOLLOWING");
            }
        }

        buf.append(')');
        return buf;
    }

    /**
     * A union all carries nothing further to show, so only its label is printed.
     */
    private static String visitOperation(Unionall.UnionAll op, String intent) {
        return intent + "UNION";
    }

    /**
     * Offset bounds print their constant followed by PRECEDING or FOLLOWING. Any other boundary
     * type prints its enum name with underscores turned into spaces, so a constant named A_B shows
     * as "A B".
     */
    private static String visitFrameSpecBoundary(Expression.WindowFunction.FrameSpec.Boundary boundary) {
        StringBuilder ret = new StringBuilder();
        if (boundary.getType() == Expression.WindowFunction.FrameSpec.Boundary.Type.OFFSET_PRECEDING) {
            ret.append(ProtocolBufHelper.getValueFromConstant(boundary.getOffset().getConstant()))
                .append(" PRECEDING");
        } else if (boundary.getType() == Expression.WindowFunction.FrameSpec.Boundary.Type.OFFSET_FOLLOWING) {
            ret.append(ProtocolBufHelper.getValueFromConstant(boundary.getOffset().getConstant()))
                .append(" FOLLOWING");
        } else {
            ret.append(boundary.getType().toString().replace('_', ' '));
        }
        return ret.toString();
    }

    /**
     * Models the join as a chain of JoinTable entries: the left-most parent first, then one entry
     * per join item named by its parent id. Each item's equality keys and left filters go to the
     * current left table, which after the first item is the previous item's right table. So for A,
     * B, C the second item's left keys land on B. Non-equal conditions use a showFrom explainer,
     * so their references stay qualified.
     */
    private static StringBuilder visitOperation(StringBuilder buf, MergeJoinProtos.MergeJoin op, String delimit) {
        FormattedStringBuilder ret = new FormattedStringBuilder(buf, "JOIN:", delimit);
        List<JoinTable> tables = new ArrayList<>(1 + op.getJoinItemsCount());
        JoinTable leftTable = new JoinTable(op.getLeftMostParent().getParentId());
        tables.add(leftTable);
        boolean hasFilters = false;
        boolean hasNonEquals = false;
        ExpressionExplainer nonEqlExpExplainer = null;

        for (MergeJoinProtos.MergeJoin.JoinItems item : op.getJoinItemsList()) {
            String className = null;
            List<String> resources = null;

            // Only user-defined joins carry a class name and resources, each resource written as
            // "project/resources/name".
            if (item.getJoinType() == JoinTypeProtos.JoinType.UserDefinedJoin) {
                className = item.getClassName();
                resources = Lists.transform(item.getResourcesList(),
                    i -> i.getProject() + "/resources/" + i.getResourceName());

            }

            JoinTable rightTable = new JoinTable(item.getParentId(), item.getJoinType().name().toUpperCase(), className, resources);

            for (MergeJoinProtos.MergeJoin.JoinItems.EqualExprs equalExp : item.getEqualExprsList()) {
                leftTable.keys.add(explain(equalExp.getLeftReference()));
                rightTable.keys.add(explain(equalExp.getRightReference()));
            }

            for (Expression.ScalarExpression expression : item.getLeftFiltersList()) {
                hasFilters = true;
                leftTable.filters.add(explain(expression));
            }

            for (Expression.ScalarExpression expression : item.getRightFiltersList()) {
                hasFilters = true;
                rightTable.filters.add(explain(expression));
            }

            for (Expression.ScalarExpression expression : item.getNonEqualExprsList()) {
                hasNonEquals = true;
                if (nonEqlExpExplainer == null) {
                    nonEqlExpExplainer = new ExpressionExplainer(true);
                }
                rightTable.nonEquals.add(nonEqlExpExplainer.explain(expression));
            }

            // Advancing the left table here is what attaches the next item's left keys and filters
            // to this item's input.
            leftTable = rightTable;
            tables.add(rightTable);
        }

        explainJoinTables(ret, tables, hasFilters, hasNonEquals);

        // Probe candidate 0 names the left-most parent, and k of 1 or more names the parent of
        // join item k-1. With items for B and C, candidate 2 prints C.
        if (op.hasProbeCandidate()) {
            int probCandidate = op.getProbeCandidate();
            String probeCandidateId;
            if (probCandidate == 0) {
                probeCandidateId = op.getLeftMostParent().getParentId();
            } else {
                probeCandidateId = op.getJoinItems(probCandidate - 1).getParentId();
            }
            ret.append("probeCandidate: ").append(probeCandidateId).newLine();
        }

        return buf;
    }

    /**
     * Prints the table chain with each join type between neighbours, then one numbered line per
     * table for keys, e.g. "    0:a" and "    1:b". The filters and non-equals sections are
     * written only when at least one table has entries, but once written they list every table,
     * empty ones included.
     */
    private static void explainJoinTables(FormattedStringBuilder ret, List<JoinTable> tables, boolean hasFilters, boolean hasNonEqualConditions) {
        ret.appendln("");

        boolean first = true;
        for (JoinTable table : tables) {
            if (first) {
                first = false;
            } else {
                ret.append(' ').append(table.joinType).append(' ');
                if (table.className != null) {
                    ret.append('\'').append(table.className).append("':");
                    ret.appendList(";", table.resources).append(' ');
                }
            }
            ret.append(table.tableName);
        }
        ret.newLine();

        ret.appendln("keys:");
        int number = 0;
        for (JoinTable table : tables) {
            ret.append("    ").append(Integer.toString(number++)).append(':');
            ret.appendList(",", table.keys);
            ret.newLine();
        }

        if (hasFilters) {
            ret.appendln("filters:");
            number = 0;
            for (JoinTable table : tables) {
                ret.append("    ").append(Integer.toString(number++)).append(':');
                ret.appendList(",", table.filters);
                ret.newLine();
            }
        }

        if (hasNonEqualConditions) {
            ret.appendln("non-equals:");
            number = 0;
            for (JoinTable table : tables) {
                ret.append("    ").append(Integer.toString(number++)).append(':');
                ret.appendList(",", table.nonEquals);
                ret.newLine();
            }
        }
    }

    /**
     * Per-input text collected for one join. tableName holds the parent id, and joinType is left
     * null for the left-most table, whose type is never printed. className and resources are set
     * only for user-defined joins.
     */
    static class JoinTable {
        public String tableName;
        public List<String> keys;
        public List<String> filters;
        public List<String> nonEquals;
        public String joinType;
        public String className;
        public List<String> resources;


        public JoinTable(String tableName) {
            this(tableName, null);
        }

        public JoinTable(String tableName, String joinType) {
            this(tableName, joinType, null, null);
        }

        public JoinTable(String tableName, String joinType, String className, List<String> resources) {
            this.tableName = tableName;
            this.joinType = joinType;
            this.keys = new ArrayList<>();
            this.filters = new ArrayList<>();
            this.nonEquals = new ArrayList<>();
            this.className = className;
            this.resources = resources;
        }
    }

    /**
     * Hash and streamed aggregates print identically. Both pass null grouping sets, so the
     * grouping-sets text is never produced from these callers.
     */
    private static StringBuilder visitOperation(StringBuilder ret, HashAggregateProtos.HashAggregate op, String delimit) {
        ret.append(delimit + "AGGREGATE: ");
        return explainAggregators(ret, op.getGroupByColumnsList(),
                null, op.getAggregationItemsList(), delimit);
    }

    private static StringBuilder visitOperation(StringBuilder ret, Streamedaggregate.StreamedAggregate op, String delimit) {
        ret.append(delimit + "AGGREGATE: ");
        return explainAggregators(ret, op.getGroupByColumnsList(),
                null, op.getAggregationItemsList(), delimit);
    }

    /**
     * Group-by names are printed only when there are group keys, and grouping sets only when also
     * non-empty. The UDAF list starts on a new line at the operator's indent, and each function is
     * followed by its alias unless it shows partial results. For example, key k and sum(v) aliased
     * s give "group by:k" and then " UDAF: sum(v)[S] s".
     */
    private static StringBuilder explainAggregators(StringBuilder ret, List<ExpressionProtos.Reference> gks,
                                                    List<Long> groupingSets, List<AggregateProtos.AggregationItem> aggs,
                                                    String delimit) {
        if (!gks.isEmpty()) {
            ret.append("group by:");
            StringUtil.appendList(ret, ",", gks, (buf, gk) -> buf.append(gk.getName()));
            if (groupingSets != null && !groupingSets.isEmpty()) {
                ret.append("grouping sets[");
                StringUtil.appendList(ret, ",", groupingSets);
                ret.append("]");
            }
        }

        if (!aggs.isEmpty()) {
            ret.append('\n').append(delimit).append(" UDAF: ");
            boolean first = true;
            for (AggregateProtos.AggregationItem udaf : aggs) {
                if (first) {
                    first = false;
                } else {
                    ret.append(',');
                }
                explain(ret, udaf.getFunction());
                // When partial result columns are printed, they take the place of the alias.
                if (!udaf.getFunction().hasPartialResults()) {
                    ret.append(' ').append(udaf.getAlias());
                }
            }
        }

        return ret;
    }

    /**
     * Lists every schema column of the window operator. A column whose reference comes from this
     * operator's own id is a window output, printed as its function followed by its name, with the
     * function looked up by alias. Pass-through columns print their name only. For example, input
     * column a and output rn give "WINDOW:a,row_number() OVER (...) rn".
     */
    private static StringBuilder visitOperation(StringBuilder ret, WindowProtos.Window op, String delimit) {
        ret.append(delimit).append("WINDOW:");

        // Keyed by alias, so when two functions share an alias the later one wins.
        Map<String, Expression.WindowFunction> aliasToFunc = new HashMap<>();
        for (WindowProtos.Window.Functions func : op.getFunctionsList()) {
            aliasToFunc.put(func.getAlias(), func.getFunction());
        }

        boolean firstCol = true;

        for (SchemaProtos.Schema.Columns col : op.getSchema().getColumnsList()) {
            if (firstCol) {
                firstCol = false;
            } else {
                ret.append(",");
            }

            ExpressionProtos.Reference reference = col.getReference();
            if (reference.getFrom().equals(op.getId())) {
                explain(ret, aliasToFunc.get(reference.getName())).append(' ');
            }
            ret.append(reference.getName());
        }

        return ret;
    }

    /**
     * Same table chain as the merge join, but each item carries one non-equal expression and there
     * is no user-defined join. The output ends with the big table value from getTheBigOne.
     */
    private static StringBuilder visitOperation(StringBuilder buf, HashJoinProtos.HashJoin op, String delimit) {
        FormattedStringBuilder ret = new FormattedStringBuilder(buf, "HASHJOIN:", delimit);
        List<JoinTable> tables = new ArrayList<>();
        JoinTable leftTable = new JoinTable(op.getLeftMostParent().getParentId());
        tables.add(leftTable);
        boolean hasFilters = false;
        boolean hasNonEquals = false;
        ExpressionExplainer nonEqualExpExplainer = null;
        for (HashJoinProtos.HashJoin.JoinItems item : op.getJoinItemsList()) {
            JoinTable rightTable = new JoinTable(item.getParentId(), item.getJoinType().name().toUpperCase());

            // Explain keys
            for (HashJoinProtos.HashJoin.JoinItems.EqualExprs equalExp : item.getEqualExprsList()) {
                leftTable.keys.add(explain(equalExp.getLeftReference()));
                rightTable.keys.add(explain(equalExp.getRightReference()));
            }

            // Explain left table filters
            for (Expression.ScalarExpression expression : item.getLeftFiltersList()) {
                hasFilters = true;
                leftTable.filters.add(explain(expression));
            }

            // Explain right table filters
            for (Expression.ScalarExpression expression : item.getRightFiltersList()) {
                hasFilters = true;
                rightTable.filters.add(explain(expression));
            }

            if (item.getNonEqualExpr() != null) {
                if (nonEqualExpExplainer == null) {
                    nonEqualExpExplainer = new ExpressionExplainer(true);
                }
                rightTable.nonEquals.add(nonEqualExpExplainer.explain(item.getNonEqualExpr()));
                hasNonEquals = true;
            }

            leftTable = rightTable;
            tables.add(rightTable);
        }

        explainJoinTables(ret, tables, hasFilters, hasNonEquals);

        ret.append("bigTable: ").append(op.getTheBigOne()).newLine();
        return buf;
    }

    /**
     * Prints the broadcast operator's id under the "HashTableSink: " label.
     */
    private static String visitOperation(BroadcastProtos.Broadcast op, String delemer) {
        return delemer + "HashTableSink: " + op.getId();
    }

    /**
     * Produces "LIM:limit N", with no space after the colon.
     */
    private static String visitOperation(LimitProtos.Limit op, String delimit) {
        StringBuilder ret = new StringBuilder();
        ret.append(delimit + "LIM:");
        ret.append("limit " + op.getCount());
        return ret.toString();
    }

    /**
     * Uses the same +, - and * encoding for order and null direction as the shuffle write, but
     * prints the keys on one line joined by ", ". With no order keys only the "LocalSortBy: "
     * label appears.
     */
    private static StringBuilder visitOperation(StringBuilder buf, Sortby.SortBy op, String intent) {
        FormattedStringBuilder ret = new FormattedStringBuilder(buf, "LocalSortBy: ", intent);
        List<String> keys = new ArrayList<>();
        if (op.getOrdersCount() > 0) {
            // Order
            List<String> orders = new ArrayList<>();
            List<String> nullDirections = new ArrayList<>();
            ExpressionExplainer expExplainer = new ExpressionExplainer(false);
            for (OrderProtos.Order order : op.getOrdersList()) {
                orders.add(order.getAsc() ? "+" : "-");
                nullDirections.add(order.hasNullFirst() ? (order.getNullFirst() ? "+" : "-" ) :"*");
                keys.add(expExplainer.explain(order.getColumn()));
            }
            ret.appendln("order: " + StringUtil.join("", orders));
            ret.appendln("nullDirection: " + StringUtil.join("", nullDirections));
            ret.append("keys:").appendList(", ", keys);
        }

        return buf;
    }
}
