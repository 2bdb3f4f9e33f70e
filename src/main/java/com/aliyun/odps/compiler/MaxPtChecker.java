/*
 * Reports a function.wrong.position TypeError whenever a MAX_PT call appears outside a WHERE
 * clause, select list, join condition or window-function argument. A single flag, allowMaxPt,
 * records whether the current position permits it. Each overriding visit saves the flag, sets it
 * for the sub-trees it scans, and restores the saved value before returning, so a scope never
 * leaks its setting to its siblings or parent. check resets the flag to false first, so positions
 * outside these scopes are disallowed.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.log.Logger;

/**
 * whether allow max_pt(table_name)
 * max_pt(table_name) can only appear in where clause or projection clause
 *
 */
public class MaxPtChecker extends TreeScanner<Void, Void> {
    Logger logger;
    private boolean allowMaxPt;

    public MaxPtChecker(Logger logger) {
        this.logger = logger;
    }

    public void check(Statement stmt) {
        allowMaxPt = false;
        this.scan(stmt, null);
    }

    @Override
    public Void visit(SelectClause t, Void aVoid) {
        boolean preAllow = allowMaxPt;
        allowMaxPt = true;
        super.visit(t, aVoid);
        allowMaxPt = preAllow;
        return null;
    }

    @Override
    public Void visit(PreSelectClauses t, Void aVoid) {
        boolean preAllow = allowMaxPt;

        allowMaxPt = true;
        scan(t.getWhere(), aVoid);

        // GROUP BY and HAVING reject MAX_PT even when the enclosing scope allowed it.
        allowMaxPt = false;
        scan(t.getGroupBy(), aVoid);
        scan(t.getHaving(), aVoid);

        allowMaxPt = preAllow;
        return null;
    }

    @Override
    public Void visit(Select t, Void aVoid) {
        boolean preAllow = allowMaxPt;

        // A nested query starts out disallowed, and only its own select list or WHERE turns MAX_PT
        // back on.
        allowMaxPt = false;
        super.visit(t, aVoid);
        allowMaxPt = preAllow;
        return null;
    }

    @Override
    public Void visit(Join t, Void v) {
        boolean preAllow = allowMaxPt;

        allowMaxPt = true;
        scan(t.getCondition(), v);

        allowMaxPt = false;
        scan(t.getLHS(), v);
        scan(t.getRHS(), v);

        allowMaxPt = preAllow;
        return null;
    }

    @Override
    public Void visit(FunctionCall t, Void aVoid) {
        // A call is recognised by its resolved signature's target name, compared
        // case-insensitively, and calls with no resolved signature or target are never flagged.
        // Once flagged, the call's arguments are not scanned.
        if (TreeExt.sig(t) != null && TreeExt.sig(t).getTarget() != null &&
                TreeExt.sig(t).getTarget().getName().equalsIgnoreCase("MAX_PT") && !allowMaxPt) {
            logger.log(new TypeError(t.pt, "function.wrong.position", "MAX_PT", "WHERE clause or SELECT clause"));
            return null;
        }
        return super.visit(t, aVoid);
    }

    @Override
    public Void visit(WindowFunctionCall t, Void v) {
        boolean preAllow = allowMaxPt;

        allowMaxPt = true;
        scan(t.getArguments(), v);

        allowMaxPt = false;
        scan(t.getName(), v);

        //order by
        WindowSpec windowSpec = t.getWindowSpec();
        scan(windowSpec.getOrderBy(), v);
        scan(windowSpec.getPartitionBy(), v);

        //windowing
        WindowingClause windowingRange = windowSpec.getWindowing();
        if (windowingRange != null) {
            if (windowingRange.getFirst() != null) {
                scan(windowingRange.getFirst().valueExp, v);
            }
            if (windowingRange.getSecond() != null) {
                scan(windowingRange.getSecond().valueExp, v);
            }
        }

        allowMaxPt = preAllow;
        return null;
    }
}
