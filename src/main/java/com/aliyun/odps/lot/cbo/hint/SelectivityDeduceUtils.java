package com.aliyun.odps.lot.cbo.hint;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.OdpsFilter;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalFilter;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsPredicateSelectivityEstimator;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexNode;

/**
 * This class provides methods for selectivity alignment among filters.
 *
 */
public class SelectivityDeduceUtils {
    /**
     * deduce final selectivity of one filterOperator.
     * @param topFilter: the parent filter
     * @param bottomFilter: the child filter
     * @param newCondition: the new filter condition after push-down
     * @return selectivity: the deduced selectivity
     */
    public static Double deduce(OdpsFilter topFilter, OdpsFilter bottomFilter, RexNode newCondition) {
        // If the pushed-down condition equals the bottom filter's own condition, the filters were
        // only reordered. In that case the bottom hint applies unchanged, even if it is null.
        if (newCondition.equals(bottomFilter.getCondition())) {
            // bottomFilter has been moved below topFilter
            // use selectivity value hinted on bottomFilter
            return bottomFilter.getSelectivity();
        }
        // Returns null when neither filter is hinted, so the planner keeps its own estimate.
        if (topFilter.getSelectivity() == null && bottomFilter.getSelectivity() == null) {
            return null;
        }
        RelMetadataQuery mq = topFilter.getCluster().getMetadataQuery();

        // A missing side is estimated on the bottom filter's input. Both factors then multiply,
        // for example a hint of 0.1 times an estimate of 0.5 gives 0.05.
        Double topSelectivity = topFilter.getSelectivity() != null ?
                topFilter.getSelectivity() :
                OdpsPredicateSelectivityEstimator.estimateSelectivity(topFilter.getCondition(), bottomFilter.getInput(), mq);
        Double bottomSelectivity = bottomFilter.getSelectivity() != null ?
                bottomFilter.getSelectivity() :
                OdpsPredicateSelectivityEstimator.estimateSelectivity(bottomFilter.getCondition(), bottomFilter.getInput(), mq);
        return topSelectivity * bottomSelectivity;
    }

    private static boolean enableAggressiveHint(RelOptCluster cluster) {
        return OdpsRelContext.getInstance(cluster).getConfig().enableAggressiveHintApply();
    }

    /**
     * get final selectivity for base table.
     * @param filter: the filter carrying the hinted selectivity
     * @return selectivity: the hinted selectivity, or null if aggressive hints are disabled
     */
    public static Double getSelectivityOnAggressiveHint(Filter filter) {
        // The filter must be an OdpsFilter when aggressive hints are enabled, otherwise the cast
        // throws.
        if (filter != null && enableAggressiveHint(filter.getCluster())) {
            return ((OdpsFilter) filter).getSelectivity();
        }
        return null;
    }

    /**
     * set the deduced selectivity for filter.
     * @param relNode: the base relNode
     * @param selectivity: the deduced selectivity
     * @return newRel: a new relNode with new selectivity
     */
    public static RelNode applySelectivity(RelNode relNode, Double selectivity) {
        // Only logical filters with a non-null selectivity are copied. Everything else is returned
        // as it is.
        if (relNode instanceof OdpsLogicalFilter && selectivity != null) {
            return ((OdpsLogicalFilter) relNode).copy(selectivity);
        }
        return relNode;
    }
}
