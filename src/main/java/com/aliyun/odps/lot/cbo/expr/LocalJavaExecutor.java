/*
 * Java executor variant that refuses getdate, matched case-insensitively, and otherwise defers to
 * JavaExecutor.
 */
package com.aliyun.odps.lot.cbo.expr;

import com.google.common.collect.Sets;

import java.util.Set;

import org.apache.calcite.rex.RexCall;

public class LocalJavaExecutor extends JavaExecutor {

    private Set<String> unsupportedFunctions;

    {
        unsupportedFunctions = Sets.newHashSet(); //TODO improve in mocker
        unsupportedFunctions.add("getdate");
    }

    @Override
    public boolean supports(RexCall call) {
        // The name check runs first, so for getdate the parent's cached availability is neither
        // read nor stored.
        return !unsupportedFunctions.contains(call.getOperator().getName().toLowerCase())
                && super.supports(call);
    }

}
