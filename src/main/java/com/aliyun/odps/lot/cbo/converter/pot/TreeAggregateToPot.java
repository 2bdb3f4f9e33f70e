/*
 * Converts a conditional tree-aggregate node into a POT control operator. Each alternative path is
 * converted in turn, and the tasks it newly creates become one named candidate. All candidates go
 * into a Conditional whose resolver class is given by name.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.pot.ConditionalProtos;
import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalConditionalTreeAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.calcite.rel.RelNode;

public class TreeAggregateToPot implements PotConverter.ConvertFunction<OdpsPhysicalConditionalTreeAggregate> {
  @Override
  public void apply(final OdpsPhysicalConditionalTreeAggregate node, int ordinal, RelNode parent, PotConverter.ConvertContext ctx) {
    PotConverter.PotBuildRelVisitor visitor = new PotConverter.PotBuildRelVisitor(ctx) {
      @Override
      public void visit(RelNode n, int ordinal, RelNode parent) {
        if (n instanceof OdpsPhysicalConditionalTreeAggregate) {
          return;
        }
        // Direct inputs of the conditional node are never converted here, whether or not they are
        // streamline writes, and nested conditional nodes are skipped too.
        if (node.getInputs().contains(n)) {
          if (n instanceof OdpsPhysicalStreamlineWrite) {
            return;
          }
        } else {
          super.visit(n, ordinal, parent);
        }
      }
    };
    String id = ctx.node2OpIdMapping.getOpOriginId(node);
    ctx.node2OpIdMapping.setOpOriginId(node, id);
    ctx.addSchema(node, Schemas.schema(parent, node, ctx));
    List<ConditionalProtos.Conditional.Candidate.Builder> candidates = Lists.newArrayList();
    int i  = 0;
    // Each path reuses the conditional node's origin id. Tasks are credited to a path by diffing
    // opId2TaskMap keys before and after its visit, so operators that already existed, including
    // those made by earlier paths, do not count. With two paths the candidates are named PATH0 and
    // PATH1.
    for (RelNode path : node.getPaths()) {
      Set<String> ops = Sets.newHashSet(ctx.opId2TaskMap.keySet());
      ctx.node2OpIdMapping.setOpOriginId(path, id);
      visitor.go(path);
      Set<String> newOps = Sets.newHashSet(ctx.opId2TaskMap.keySet());
      newOps.removeAll(ops);
      Set<String> addingTasks = Sets.newHashSet();
      newOps.forEach(c -> {
        addingTasks.addAll(ctx.getTask(c).stream().map(t -> t.getId()).collect(Collectors.toList()));
      });
      ConditionalProtos.Conditional.Candidate.Builder candidate = ConditionalProtos.Conditional.Candidate.newBuilder().setName("PATH" + i).addAllTasks(addingTasks);
      candidates.add(candidate);
      ++i;
    }

    ConditionalProtos.Conditional.Builder conditional = ConditionalProtos.Conditional.newBuilder().setResolverClassName("com.aliyun.odps.lot.cbo.dynamic.ConditionalTreeAggregateResolver");
    candidates.forEach(conditional::addCandidates);
    Pot.PhysicalOperator.Builder phyOp = Pot.PhysicalOperator.newBuilder().setConditional(conditional);
    ctx.addControlOperator(phyOp, candidates, node);
  }
}
