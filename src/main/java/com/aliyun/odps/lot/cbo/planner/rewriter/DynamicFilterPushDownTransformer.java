/*
 * Moves a dynamic filter below the Project on its probe side. The anonymous visitor walks the plan
 * bottom-up. Whenever a DynamicFilterConsumer probes an OdpsPhysicalProject whose key columns are
 * all plain column references, the keys are translated to the Project's input columns and the
 * consumer is rebuilt over that input. A copy of the Project is then placed on top and replaces
 * the consumer in its parent. The tree is changed in place, so the given root is returned.
 */
package com.aliyun.odps.lot.cbo.planner.rewriter;

import com.aliyun.odps.lot.cbo.rel.odps.DynamicFilterConsumer;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.util.mapping.Mappings;

public class DynamicFilterPushDownTransformer {
  public static RelNode go(RelNode root) {
    root = new RelVisitor() {
      @Override
      public void visit(RelNode node, int ordinal, RelNode parent) {
        super.visit(node, ordinal, parent);
        if (node instanceof DynamicFilterConsumer) {
          DynamicFilterConsumer consumer = (DynamicFilterConsumer) node;
          RelNode probe = consumer.getProbe();
          if (probe instanceof OdpsPhysicalProject) {
            // only support probe side node is physical project now
            // find join keys' source from expr
            OdpsPhysicalProject project = (OdpsPhysicalProject) probe;
            // Pushing is possible only when each key selects a Project output that is a bare
            // RexInputRef; a computed key has no single source column to move to.
            boolean canPush = consumer.getKeys()
                .stream().filter(key ->
                                   !(project.getProjects().get(key) instanceof RexInputRef))
                .count() == 0;
            if (canPush) {
              // The partial mapping sends Project outputs back to input fields; e.g. with projects
              // [$2, $0], key 1 maps to source 0 and key 0 maps to source 2.
              Mappings.TargetMapping projectMapping = Project.getPartialMapping(
                  project.getInput().getRowType().getFieldCount(), project.getProjects());
              List newKeys = consumer.getKeys()
                  .stream()
                  .map(key -> projectMapping.getSourceOpt(key))
                  .collect(Collectors.toList());
              // The consumer now reads the Project's input directly, and the copied Project sits
              // above it with its original expressions and row type.
              RelNode newNode = consumer.copy(project.getInput(), consumer.getFilterSrc(),
                                              newKeys);
              newNode = project.copy(project.getTraitSet(), newNode, project.getProjects(),
                                     project.getRowType());
              parent.replaceInput(ordinal, newNode);
            }
          }
        }
      }
    }.go(root);
    return root;
  }
}
