/*
 * Gives a plan node a decay factor by scoring its row expressions with
 * RexNodeDecayFactorEvaluator. Projects and filters are scored, and every other node counts as
 * 1.0.
 */
package com.aliyun.odps.lot.cbo.converter.pot.handler.complexity;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexNode;

public class ComplexityUtils {
    /**
     * Keeps the lowest factor among the projected expressions, so the costliest one decides; with
     * no projections the result is 1. E.g. factors 0.95 and 0.665 give 0.665.
     */
    public static double getDecayFactor(OdpsPhysicalProject node) {
        double finalFactor = 1;
        for (RexNode rexNode : node.getProjects()) {
            double tmpFactor = rexNode.accept(RexNodeDecayFactorEvaluator.INSTANCE);
            if (tmpFactor < finalFactor) {
                finalFactor = tmpFactor;
            }
        }
        return finalFactor;
    }

    public static double getDecayFactor(OdpsPhysicalFilter node) {
        return node.getCondition().accept(RexNodeDecayFactorEvaluator.INSTANCE);
    }

    /**
     * Dispatches on runtime type so callers holding a plain RelNode reach the matching overload.
     */
    public static double getDecayFactor(RelNode node) {
        if (node instanceof OdpsPhysicalProject) {
            return getDecayFactor((OdpsPhysicalProject) node);
        } else if (node instanceof OdpsPhysicalFilter) {
            return getDecayFactor((OdpsPhysicalFilter) node);
        } else {
            return 1.0;
        }
    }
}
