/*
 * Walks a physical plan and folds each aggregate, with any chain of projects directly beneath it,
 * into the queryable table scan that feeds them, then puts the scan where the aggregate was.
 * Folding stops when a project in the chain fails the onlyBuiltinFunction check or the chain does
 * not end at such a scan.
 */
package com.aliyun.odps.lot.cbo.planner;

import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rel.odps.PhysicalQueryableTableScan;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;

public class AggregateIntoLSVisitor extends RelVisitor {

    @Override
    public void visit(RelNode node, int ordinal, RelNode parent) {
        // Children are visited first, so aggregates deeper in the tree are folded before the ones
        // above them.
        super.visit(node, ordinal, parent);
        if (node instanceof AbstractAggregate) {
            AbstractAggregate agg = (AbstractAggregate) node;
            List<OdpsPhysicalProject> projects = Lists.newArrayList();
            RelNode input = agg.getInput();

            //去掉Aggregate和LS之间的Project
            while(input instanceof OdpsPhysicalProject) {
                OdpsPhysicalProject project = (OdpsPhysicalProject) input;
                boolean onlyBuiltinOrDeterministic = project.getProjects().stream().allMatch(OdpsRelOptUtils::onlyBuiltinFunction);
                if (!onlyBuiltinOrDeterministic) {
                    // Returning here leaves the aggregate and every project above the failing one
                    // in place.
                    return;
                }
                projects.add(project);
                input = project.getInput();
            }

            if (input instanceof PhysicalQueryableTableScan && parent != null) {
                PhysicalQueryableTableScan ls = (PhysicalQueryableTableScan) input;
                //将中间的节点压到LS中
                if (!projects.isEmpty()) {
                    // Projects were collected top-down, so pushing them in reverse hands the scan
                    // the one nearest to it first, and the aggregate last.
                    for (int i = projects.size() - 1; i >= 0; i--) {
                        ls.push(projects.get(i));
                    }
                }

                //将Aggregate压到LS中
                ls.push(agg);
                // The scan replaces the aggregate in its parent; an aggregate at the root, with a
                // null parent, is skipped above.
                parent.replaceInput(ordinal, ls);
            }
        }
    }
}
