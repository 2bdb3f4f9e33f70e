/*
 * Scans a script and sets a flag when it contains more than one counted statement or any IF or
 * LOOP statement. The overridden scan counts each visited Statement node that is neither compound
 * nor empty. View definitions, SQL function definitions, EXPLAIN, WITH clauses and lambdas are
 * counted but not descended into, so statements nested inside them are not counted. The flag and
 * counter are never reset, so a second check on the same instance starts from the earlier count.
 */
package com.aliyun.odps.compiler;

import java.util.HashSet;
import java.util.Set;

public class MultiStatementScanner extends TreeScanner<Void, Void> {
    private static Set<String> projectWhiteList = new HashSet<String>();
    private boolean hasMultiStatement;

    public boolean isHasMultiStatement() {
        return hasMultiStatement;
    }

    private int statementCount = 0;

    static {
        projectWhiteList.add("ant_fundcheck");
    }

    /**
     * 判定是否是多语句
     */
    public boolean check(Script script, String project) {
        // A null script returns false without touching the flag, and project is not consulted.
        if (script == null) {
            return false;
        }

        script.accept(this, null);

        return hasMultiStatement;
    }

    public boolean isInWhiteList(String project) {
        return projectWhiteList.contains(project);
    }


    @Override
    public Void visit(Script t, Void aVoid) {
        return super.visit(t, aVoid);
    }

    @Override
    public Void visit(CreateViewStatement t, Void aVoid) {
        return null;
    }

    @Override
    public Void visit(CreateSqlFunctionStatement t, Void aVoid) {
        return null;
    }

    @Override
    public Void visit(ExplainStatement t, Void aVoid) {
        return null;
    }

    @Override
    public Void visit(IfStatement t, Void aVoid) {
        hasMultiStatement = true;
        return null;
    }

    @Override
    public Void visit(LoopStatement t, Void aVoid) {
        hasMultiStatement = true;
        return null;
    }

    @Override
    public Void visit(WithClause t, Void aVoid) {
        return null;
    }

    @Override
    public Void visit(LambdaExpression t, Void aVoid) {
        return null;
    }

    @Override
    protected Void scan(SyntaxTreeNode t, Void aVoid) {
        if (t instanceof Statement && !(t instanceof CompoundStatement) && !(t instanceof EmptyStatement)) {
            statementCount++;
            // For example, two top-level queries bring the count to 2 and set the flag.
            if (statementCount > 1) {
                hasMultiStatement = true;
            }
        }
        return super.scan(t, aVoid);
    }
}
