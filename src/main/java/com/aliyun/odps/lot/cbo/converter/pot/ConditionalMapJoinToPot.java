/*
 * Converts a conditional map join into a control operator whose candidates are the join's
 * alternative paths. For each path it snapshots the known op ids, builds the path with a shared
 * visitor, and lists the tasks that path added as candidate PATHn. On reaching a join input for
 * the first time, the visitor records that input's operators. On later visits it copies those
 * operators into new tasks, repointing op ids to the copies and saving the originals, which are
 * added back once every path is built.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.pot.ConditionalProtos;
import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalConditionalMapJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.calcite.rel.RelNode;

public class ConditionalMapJoinToPot implements PotConverter.ConvertFunction<OdpsPhysicalConditionalMapJoin> {

  @Override
  public void apply(OdpsPhysicalConditionalMapJoin node, int ordinal, RelNode parent, PotConverter.ConvertContext ctx) {
    Multimap<String, Pot.Task.Builder> restoreOpId2TaskMap = LinkedHashMultimap.create();
    node.recomputePaths();
    String opId = ctx.node2OpIdMapping.getOpOriginId(node);
    List<ConditionalProtos.Conditional.Candidate.Builder> candidates = Lists.newArrayList();
    // Numbers the candidates PATH0, PATH1 and so on, in path order.
    int i = 0;
    Set<String> allPathTasks = Sets.newHashSet();
    CMJPotBuildVisitor cmjPotBuildVisitor = new CMJPotBuildVisitor(ctx, node, restoreOpId2TaskMap);
    for (RelNode path : node.getPaths()) {
      // Op ids known before this path; the difference after the visit gives the operators this
      // path created.
      Set<String> ops = Sets.newHashSet(ctx.opId2TaskMap.keySet());
      // Each path root takes the join's own origin id.
      ctx.node2OpIdMapping.setOpOriginId(path, opId);
      cmjPotBuildVisitor.go(path);
      Set<String> addingTasks = getAddingTasks(ops, ctx);
      // A task goes only to the first path that produced it: if PATH0 added {t1,t2} and PATH1
      // finds {t2,t3}, PATH1 lists only {t3}.
      addingTasks.removeAll(allPathTasks);
      allPathTasks.addAll(addingTasks);
      ConditionalProtos.Conditional.Candidate.Builder candidate = ConditionalProtos.Conditional.Candidate.newBuilder()
          .setName("PATH" + i).addAllTasks(addingTasks);
      candidates.add(candidate);
      i++;
    }

    // Puts back the original tasks the visitor unmapped, next to their copies; this runs only
    // after all paths so that later paths still resolve to the copies.
    for (Map.Entry<String, Collection<Pot.Task.Builder>> r : restoreOpId2TaskMap.asMap().entrySet()) {
      ctx.opId2TaskMap.putAll(r.getKey(), r.getValue());
    }
    ConditionalProtos.Conditional.Builder conditional = ConditionalProtos.Conditional.newBuilder()
        .setResolverClassName("com.aliyun.odps.lot.cbo.dynamic.ConditionalMapJoinResolver");
    candidates.forEach(conditional::addCandidates);
    Pot.PhysicalOperator.Builder phyOp = Pot.PhysicalOperator.newBuilder().setConditional(conditional);
    ctx.addControlOperator(phyOp, candidates, node);
  }

  private Set<String> getAddingTasks(Set<String> oldOps, PotConverter.ConvertContext ctx) {
    Set<String> addingTasks = Sets.newHashSet();
    Set<String> newOps = Sets.newHashSet(ctx.opId2TaskMap.keySet());
    newOps.removeAll(oldOps);
    // Each new op id contributes the ids of every task it is mapped to.
    newOps.forEach(c -> addingTasks.addAll(ctx.getTask(c).stream().map(t -> t.getId()).collect(Collectors.toSet())));
    return addingTasks;
  }

  /**
   * One instance serves all paths, so its boundary snapshots carry over from one path to the next.
   */
  private static class CMJPotBuildVisitor extends PotConverter.PotBuildRelVisitor {
    /**
     * Per join input, the operators of its tasks at first visit; whether a key is present also
     * tells a first visit from a later one.
     */
    ListMultimap<RelNode, Pot.PhysicalOperator> reusedBoundariesOp = ArrayListMultimap.create();
    private final OdpsPhysicalConditionalMapJoin cmj;
    private final Multimap<String, Pot.Task.Builder> restoreOpId2TaskMap;

    CMJPotBuildVisitor(PotConverter.ConvertContext ctx, OdpsPhysicalConditionalMapJoin node,
                       Multimap<String, Pot.Task.Builder> restoreOpId2TaskMap) {
      super(ctx);
      this.cmj = node;
      this.restoreOpId2TaskMap = restoreOpId2TaskMap;
    }

    @Override
    public void visit(RelNode n, int ordinal, RelNode parent) {
      // Only direct inputs of the join are handled here; any other node takes the default visit.
      if (cmj.getInputs().contains(n)) {
        // Streamline-write inputs are skipped on every visit.
        if (n instanceof OdpsPhysicalStreamlineWrite) {
          return;
        }
        if (!reusedBoundariesOp.containsKey(n)) {
          //handle branch input
          visited.add(n);
          // A first visit marks the input as visited and only records operators of the tasks under
          // its target id; nothing is copied yet.
          Collection<Pot.Task.Builder> oldTasks = this.ctx.getTask(this.ctx.node2OpIdMapping.getOpTargetId(n));
          List<Pot.PhysicalOperator> oldOps = Lists.newArrayList();
          oldTasks.forEach(t -> oldOps.addAll(t.getOperatorTreeList()));
          reusedBoundariesOp.putAll(n, oldOps);
        } else {
          //handle branch output content;
          Set<String> taskOps = Sets.newHashSet(this.ctx.node2OpIdMapping.getOpTargetId(n),
              this.ctx.node2OpIdMapping.getOpOriginId(n));
          Set<Pot.Task.Builder> tasksToCopy = Sets.newHashSet();
          for (String op : taskOps) {
            tasksToCopy.addAll(this.ctx.getTask(op));
          }
          ListMultimap<Pot.Task.Builder, Pot.PhysicalOperator> task2Op = ArrayListMultimap.create();
          // Keeps only snapshot operators that belong to one of those tasks, grouped by task.
          for (Pot.PhysicalOperator op : reusedBoundariesOp.get(n)) {
            String opId = this.ctx.op2OpIdMap.get(op);
            for (Pot.Task.Builder candidate : this.ctx.getTask(opId)) {
              if (tasksToCopy.contains(candidate)) {
                task2Op.put(candidate, op);
              }
            }
          }
          // Sorting by id fixes the order in which new tasks are created, which the hash set alone
          // would not.
          List<Pot.Task.Builder> sortedTasks = tasksToCopy.stream()
              .sorted(Comparator.comparing(Pot.Task.Builder::getId)).collect(Collectors.toList());
          for (Pot.Task.Builder task : sortedTasks) {
            Pot.Task.Builder current = this.ctx.createNewTask();
            // The copy keeps the source task's operator order but holds only the recorded boundary
            // operators.
            current.addAllOperatorTree(task.getOperatorTreeList().stream()
                .filter(op -> task2Op.get(task).contains(op)).collect(Collectors.toList()));
            this.ctx.task2RelNodeMap.putAll(current, this.ctx.task2RelNodeMap.get(task));
            // Pipes under the empty op id are copied first, then those of each moved operator.
            this.ctx.copyPipe("", task.getId(), current.getId());
            this.ctx.addDependentPipeToCandidate(task.getId(), current.getId());
            task2Op.get(task).stream().map(op -> this.ctx.op2OpIdMap.get(op)).forEach(opId -> {
              this.ctx.copyPipe(opId, task.getId(), current.getId());
              // The op id now resolves to the copy; the old mapping is saved for restoring in
              // apply.
              this.ctx.opId2TaskMap.put(opId, current);
              this.ctx.opId2TaskMap.remove(opId, task);
              restoreOpId2TaskMap.put(opId, task);
            });
            // The name is recomputed after the copy's operators are set.
            PotConverter.ConvertContext.updateTaskName(current, this.ctx);
          }
        }
      } else {
        super.visit(n, ordinal, parent);
      }
    }
  }
}
