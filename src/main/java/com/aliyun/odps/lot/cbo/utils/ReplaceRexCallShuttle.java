/*
 * Rewrites an expression so it reads from a projection: any sub-expression whose text equals an
 * entry of bottomProjects becomes a reference to that entry's position, and other calls are
 * rebuilt from rewritten operands.
 */
package com.aliyun.odps.lot.cbo.utils;

import java.util.List;

import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;

public class ReplaceRexCallShuttle extends RexShuttle {

    private List<RexNode> bottomProjects;

    private RexBuilder rexBuilder;

    public ReplaceRexCallShuttle(RexBuilder rexBuilder, List<RexNode> bottomProjects) {
        this.rexBuilder = rexBuilder;
        this.bottomProjects = bottomProjects;
    }

    @Override
    public RexNode visitCall(RexCall call) {
        int index = substitute(call);
        // A matched call is replaced whole and its operands are not visited; with bottomProjects
        // [$1, +($0, 1)], +($0, 1) becomes $1 carrying the call's type.
        return index >= 0
                ? rexBuilder.makeInputRef(call.getType(), index)
                : super.visitCall(call);
    }

    @Override
    public RexNode visitInputRef(RexInputRef inputRef) {
        // Input refs have no fallback: whatever index substitute returns is used as is.
        int index = substitute(inputRef);
        return rexBuilder.makeInputRef(inputRef.getType(), index);
    }

    // return -1 if not found.
    private int substitute(RexNode n) {
        for (int i = 0; i < bottomProjects.size(); ++i) {
            if (n.toString().equals(bottomProjects.get(i).toString())) {
                return i;
            }
        }

        return -1;
    }
}
