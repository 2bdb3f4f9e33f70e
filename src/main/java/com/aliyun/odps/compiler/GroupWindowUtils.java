/*
 * Checks and rewrites the streaming group-window calls TUMBLE, HOP and SESSION used as GROUP BY
 * keys. checkGroupWindow tags each window key with its key index, keeps the list of those indices
 * on the GroupByClause, and tags each time-attribute call with the index of the window key it
 * matches. It logs errors for misplaced or unmatched calls. preSelect then stacks a select,
 * per-HOP explodes and a session window operator under the aggregation, replacing keys with
 * `__time_attr_<index>` columns. substTimeAttr rewrites tagged time-attribute calls to read those
 * columns, so both depend on the tags checkGroupWindow leaves behind.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInFunctions;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.operator.OperatorType;
import com.aliyun.odps.compiler.type.BuiltInArrayTypeDefinition;
import com.aliyun.odps.compiler.type.PrimitiveTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class GroupWindowUtils {

    /**
     * Compared with `contains`, so a match at the key check needs the resolved target name spelled
     * exactly in upper case.
     */
    private static final List<String> GROUP_WINDOW_NAMES = Arrays.asList("TUMBLE", "HOP", "SESSION");

    /**
     * Each name begins with its window's name; the check below uses that prefix to pair a call
     * such as TUMBLE_END with a TUMBLE key.
     */
    private static final List<String> TIME_ATTR_NAMES =
            Arrays.asList("TUMBLE_START", "TUMBLE_END", "HOP_START", "HOP_END", "SESSION_START", "SESSION_END",
                    "TUMBLE_PROCTIME", "TUMBLE_ROWTIME", "HOP_PROCTIME", "HOP_ROWTIME", "SESSION_PROCTIME",
                    "SESSION_ROWTIME");

    /**
     * Errors go to the logger as TypeError entries and scanning continues, so one Select can
     * report several problems.
     */
    static void checkGroupWindow(final Logger logger, Select t) {
        TreeScanner<Void, Void> checker =
                new TreeNoSubQueryScanner<Void, Void>() {

                    // Set only after the clause's own subtree is scanned; until then,
                    // time-attribute calls find no window list and are reported as unmatched.
                    private GroupByClause groupBy;

                    @Override
                    public Void visit(GroupByClause t, Void v) {
                        assert groupBy == null;
                        // The key index itself becomes the tag, so later rewrites can replace
                        // exactly that key, e.g. `GROUP BY a, TUMBLE(ts, i)` tags key 1 and stores
                        // the list [1].
                        for (int i = 0; i < t.getKeys().size(); i++) {
                            Expression expression = t.getKeys().get(i);
                            if (expression instanceof FunctionCall) {
                                ResolvedFunctionSignature sig = TreeExt.sig(expression);
                                if (sig != null && sig.getTarget() != null && sig.getTarget().isBuiltIn()
                                        && GROUP_WINDOW_NAMES.contains(sig.getTarget().getName())) {
                                    addGroupWindow(t, i);
                                }
                            }
                        }
                        // More than one window key in one GROUP BY is reported, but the tags
                        // already added stay in place.
                        List<Integer> gws = groupWindow(t);
                        if (gws != null && gws.size() > 1) {
                            error(t, "multiple.group.window.functions");
                        }
                        // Children are scanned after tagging so the window keys themselves hit the
                        // early return in the FunctionCall visitor instead of being reported as
                        // misplaced.
                        super.visit(t, null);
                        groupBy = t;
                        return null;
                    }

                    @Override
                    public Void visit(FunctionCall t, Void v) {
                        // Tagged calls are window keys or already-matched time attributes; their
                        // arguments are not scanned again.
                        if (groupWindow(t) != null) {
                            // ignore the group window function
                            return null;
                        }

                        ResolvedFunctionSignature sig = TreeExt.sig(t);
                        if (sig != null && sig.getTarget() != null && sig.getTarget().isBuiltIn()) {

                            // Any other built-in call with a window name, e.g. in the select list
                            // or nested inside a key expression, is out of place.
                            if (GROUP_WINDOW_NAMES.contains(t.getName().getName().name().toUpperCase())) {
                                error(t, "invalid.group.window.location");
                                return null;
                            }

                            // Built-ins that are neither windows nor time attributes are scanned
                            // normally so calls nested in them are still checked.
                            if (!TIME_ATTR_NAMES.contains(sig.getTarget().getName().toUpperCase())) {
                                return super.visit(t, null);
                            }

                            int relatedGroupWindow = -1;
                            List<Integer> gws = groupBy == null ? null : groupWindow(groupBy);
                            if (gws != null) {
                                // A key matches when the call name starts with the key's name and
                                // both argument lists are equal; `TUMBLE_END(ts, i)` matches
                                // `TUMBLE(ts, i)` at index 1 but not `TUMBLE(ts, j)` or a HOP key,
                                // and the first match wins.
                                for (Integer gw : gws) {
                                    FunctionCall functionCall = (FunctionCall) groupBy.getKeys().get(gw);
                                    if (t.getName().getName().name().toUpperCase()
                                            .startsWith(functionCall.getName().getName().name().toUpperCase())) {
                                        if (t.getArguments().equals(functionCall.getArguments())) {
                                            relatedGroupWindow = gw;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (relatedGroupWindow >= 0) {
                                setGroupWindow(t, relatedGroupWindow);
                            } else {
                                error(t, "no.corresponding.group.window");
                            }
                            return null;
                        }

                        // Non-built-in or unresolved calls are only descended into.
                        return super.visit(t, null);
                    }

                    private void error(SyntaxTreeNode t, String key) {
                        logger.log(new TypeError(t.pt, key));
                    }
                };
        checker.visit(t, null);
    }

    /**
     * Returns op unchanged when the clause has no tagged windows; otherwise it returns a new
     * operator chain and mutates groupBy's keys, so it needs checkGroupWindow to have run first.
     */
    static DataOp preSelect(DataOp op, GroupByClause groupBy, TreeBuilder treeBuilder) {

        List<Integer> gws = groupWindow(groupBy);
        if (gws == null) {
            return op;
        }
        List<Integer> tumbles = new ArrayList<>();
        List<Integer> hops = new ArrayList<>();
        List<Integer> sessions = new ArrayList<>();
        // Any name other than TUMBLE or HOP is treated as SESSION, since only the three window
        // names are ever tagged.
        for (Integer gw : gws) {
            FunctionCall fun = (FunctionCall) groupBy.getKeys().get(gw);
            String name = fun.getName().getName().name();
            if (name.equalsIgnoreCase("TUMBLE")) {
                tumbles.add(gw);
            } else if (name.equalsIgnoreCase("HOP")) {
                hops.add(gw);
            } else {
                sessions.add(gw);
            }
        }

        SyntaxTreeNodeList<ExpressionColumnSpec>
                columnSpecs =
                new SyntaxTreeNodeList<ExpressionColumnSpec>();

        // A TUMBLE key becomes a TIMESTAMP column computed by the built-in TUMBLE call, e.g. key 1
        // yields column `__time_attr_1`, and the key now refers to that column.
        for (Integer tumble : tumbles) {
            columnSpecs.add(treeBuilder.columnSpec(
                    treeBuilder.udtCall(treeBuilder.udtType(groupBy.pt, BuiltInFunctions.class),
                            treeBuilder.identifier("TUMBLE"),
                            ((FunctionCall) groupBy.getKeys().get(tumble)).getArguments()),
                    treeBuilder.identifier(timeAttrColumnName(tumble))));
            groupBy.getKeys().set(tumble, treeBuilder
                    .colRef(treeBuilder.identifier(timeAttrColumnName(tumble)),
                            PrimitiveTypes.TIMESTAMP));
        }
        // The HOP column is typed below as an array of timestamps, so its key is only replaced
        // after the explode step.
        for (Integer hop : hops) {
            columnSpecs.add(treeBuilder.columnSpec(treeBuilder
                    .udtCall(treeBuilder.udtType(groupBy.pt, BuiltInFunctions.class),
                            treeBuilder.identifier("HOP"),
                            ((FunctionCall) groupBy.getKeys().get(hop)).getArguments()),
                    treeBuilder.identifier(timeAttrColumnName(hop))));
        }
        // For SESSION only the first argument is projected, as `__time_attr_<i>_time`, and the
        // call is rewritten to read it; the call itself stays as the key for the window step.
        for (Integer session : sessions) {
            FunctionCall fun = (FunctionCall) groupBy.getKeys().get(session);
            String alias = timeAttrColumnName(session) + "_time";
            columnSpecs.add(treeBuilder.columnSpec(fun.getArguments().get(0), alias));
            fun.getArguments().set(0, treeBuilder.colRef(treeBuilder.identifier(alias),
                    PrimitiveTypes.TIMESTAMP));
        }
        if (!columnSpecs.isEmpty()) {
            // The select sits above the incoming op; whenever any window exists, at least one
            // column was added.
            op = new SelectOp(Token.EOF, op, true, columnSpecs);
        }
        if (!hops.isEmpty()) {
            // execute for HOP
            for (Integer hop : hops) {
                // EXPLODE turns each HOP array into one row per element, so a row falling into
                // several overlapping hops is repeated once per window.
                FunctionCall explode = treeBuilder
                        .functionCall(treeBuilder.qName("EXPLODE"),
                                new SyntaxTreeNodeList<Expression>(
                                        treeBuilder.colRef(
                                                treeBuilder.identifier(
                                                        timeAttrColumnName(hop)),
                                                BuiltInArrayTypeDefinition.getInstance().instantiate(PrimitiveTypes.TIMESTAMP)
                                        )),
                                FunctionCategory.TABLE_VALUED, true);
                final String alias = timeAttrColumnName(hop);
                // The exploded element is exposed as column `alias` under the name `alias_shim`,
                // which the rewritten key then refers to.
                op = new ApplyOp(Token.EOF, op, op.columns().size(), false, explode,
                        Collections.singletonList(alias), alias + "_shim");
                groupBy.getKeys().set(hop, treeBuilder
                        .colRef(treeBuilder.identifier(alias + "_shim"),
                                treeBuilder.identifier(alias),
                                PrimitiveTypes.TIMESTAMP));
            }
        }
        if (!sessions.isEmpty()) {
            // Partitions for session numbering are clones of every key that still has no window
            // tag; the TUMBLE and HOP columns substituted above carry no tag, so they are
            // included.
            SyntaxTreeNodeList<Expression> windowGbs = new SyntaxTreeNodeList<Expression>(
                    groupBy.getKeys().size() - sessions.size());
            for (Expression expression : groupBy.getKeys()) {
                if (groupWindow(expression) == null) {
                    windowGbs.add(TreeExt.clone(expression));
                }
            }
            // With no other key, a constant 1 puts all rows in a single partition.
            if (windowGbs.isEmpty()) {
                windowGbs.add(treeBuilder.literal(1L));
            }
            SyntaxTreeNodeList<WindowFunctionCall>
                    windows =
                    new SyntaxTreeNodeList<WindowFunctionCall>(sessions.size());
            List<String> windowOpNames = new ArrayList<String>(sessions.size());
            // Each SESSION key becomes a SESSION_NUMBER window call over the session's arguments,
            // partitioned by the other keys and ordered by the session time column, and the key
            // then reads its `__time_attr_<i>` output.
            for (Integer session : sessions) {
                FunctionCall fun = (FunctionCall) groupBy.getKeys().get(session);
                WindowFunctionCall
                        winFun =
                        treeBuilder.windowFunctionCall(Token.EOF, "SESSION_NUMBER",
                                fun.getArguments(), TreeExt.clone(windowGbs),
                                new SyntaxTreeNodeList<Expression>(
                                        TreeExt.clone(fun.getArguments().get(0))));
                windows.add(winFun);

                String name = timeAttrColumnName(session);
                windowOpNames.add(name);

                groupBy.getKeys().set(session,
                        treeBuilder.colRef(treeBuilder.identifier(name), TreeExt.type(winFun)));
            }
            op = new WindowOp(Token.EOF, op, windows, windowOpNames);
        }

        return op;
    }

    /**
     * Does nothing when there is no GROUP BY or no tree to scan, and skips null entries in ast.
     */
    static void substTimeAttr(final TreeBuilder treeBuilder, GroupByClause groupBy,
                              SyntaxTreeNode... ast) {
        if (groupBy == null || ast.length == 0) {
            return;
        }

        TreeNoSubQueryScanner<Void, Void> scanner = new TreeNoSubQueryScanner<Void, Void>() {
            @Override
            public Void visit(FunctionCall t, Void aVoid) {
                Integer correspondingGroupWindow = groupWindow(t);
                if (correspondingGroupWindow == null) {
                    return super.visit(t, aVoid);
                }
                // There should be a corresponding group window in group by clause
                String funName = t.getName().getName().name().toUpperCase();
                // Tagged calls that are not time attributes are the window keys themselves and are
                // left as they are.
                if (!TIME_ATTR_NAMES.contains(funName)) {
                    return null;
                }

                // For TUMBLE and HOP the column holds the window start: `*_START` reads it
                // directly, and every other name, including PROCTIME and ROWTIME, becomes the
                // column plus the call's last argument, e.g. `TUMBLE_END(ts, i)` with tag 1
                // becomes `__time_attr_1 + i`.
                if (!funName.startsWith("SESSION")) {
                    ColumnVariableFactor colRef = treeBuilder.colRef(
                            treeBuilder.identifier(
                                    timeAttrColumnName(correspondingGroupWindow)), PrimitiveTypes.TIMESTAMP);
                    if (funName.endsWith("START")) {
                        t.replaceBy(colRef);
                    } else {
                        t.replaceBy(treeBuilder.expression(colRef, t.getArguments().get(t.getArguments().size() - 1),
                                new Operator(Token.EOF, OperatorType.ADD)));
                    }
                } else {
                    // For SESSION the column is read as a timestamp array; START takes element 0
                    // and the other names take element 1.
                    ColumnVariableFactor colRef = treeBuilder.colRef(
                            treeBuilder.identifier(
                                    timeAttrColumnName(correspondingGroupWindow)),
                            BuiltInArrayTypeDefinition.getInstance().instantiate(PrimitiveTypes.TIMESTAMP));
                    t.replaceBy(treeBuilder.expression(colRef,
                            treeBuilder.literal(funName.endsWith("START") ? 0L : 1L),
                            new Operator(Token.EOF, OperatorType.INDEX)));
                }
                return null;
            }
        };
        for (SyntaxTreeNode syntaxTreeNode : ast) {
            if (syntaxTreeNode != null) {
                scanner.scan(syntaxTreeNode, null);
            }
        }
    }

    /**
     * Null when the expression is neither a window key nor a matched time-attribute call.
     */
    static Integer groupWindow(Expression t) {
        return (Integer) t.getTag("group.window");
    }

    /**
     * Key indices of the window calls in the order they were found; null when the clause has none.
     */
    static List<Integer> groupWindow(GroupByClause t) {
        //noinspection unchecked
        return (List<Integer>) t.getTag("group.window.list");
    }

    private static void addGroupWindow(GroupByClause t, int i) {
        // Created on first use, so a clause without windows keeps no list and groupWindow returns
        // null for it.
        List<Integer> l = (List<Integer>) t.getTag("group.window.list");
        if (l == null) {
            l = new ArrayList<Integer>();
            t.setTag("group.window.list", l);
        }
        l.add(i);
        // The key is tagged with its own index so both the clause list and the key agree.
        setGroupWindow(t.getKeys().get(i), i);
    }

    private static void setGroupWindow(Expression t, int groupWindow) {
        t.setTag("group.window", groupWindow);
    }

    /**
     * Index 2 gives `__time_attr_2`; this shared name links the columns built by preSelect with
     * the references made in substTimeAttr.
     */
    private static String timeAttrColumnName(int index) {
        return "__time_attr_" + index;
    }

}
