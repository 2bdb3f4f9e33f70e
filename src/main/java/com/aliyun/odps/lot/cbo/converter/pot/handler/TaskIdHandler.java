/*
 * Renames the tasks of a converted plan and keeps every reference to them in step. When no task id
 * starts with "C", tasks are first renumbered in upstream-first order with a one-letter kind
 * prefix, and pipes are repointed to the new ids. When the new job-conf option is on, each task
 * that receives a pipe then gets its source task numbers appended to its id. The same old-to-new
 * map is then applied to pipe endpoints and to the task lists of conditional operators. Ids are
 * parsed as one letter followed by an integer, so both passes depend on that form.
 */
package com.aliyun.odps.lot.cbo.converter.pot.handler;

import alsario.odps.pot.ConditionalProtos;
import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.converter.pot.PotConverter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;

/**
 * Stateless handler shared through INSTANCE; the private constructor means no other instance is
 * created.
 */
public class TaskIdHandler implements Handler {

    public static final Handler INSTANCE = new TaskIdHandler();
    /**
     * Cap on a renamed id's length; dependency suffixes past it are cut off.
     */
    private static final int MAX_TASK_ID_LENGTH = 50;

    private TaskIdHandler() {
    }

    @Override
    public void execute(PotConverter.ConvertContext ctx) {
        // Old id to new id for the dependency renaming; it is filled by the renaming loop, so the
        // pipe and conditional rewrites must run after that loop.
        final Map<String, String> old2new = Maps.newHashMap();
        List<Pot.TaskTree.Pipes.Builder> pipes = ctx.getPipes();

        // Target task number to the numbers of its source tasks; linked so tasks are renamed in
        // the order their first incoming pipe appears.
        Map<Integer, Set<Integer>> newTask2Dependency = Maps.newLinkedHashMap();
        Map<Integer, Pot.Task.Builder> taskId2Task = Maps.newHashMap();

        // Renumbering runs whether or not the job-conf option below is on; if any id starts with
        // "C", the existing ids are kept.
        if (ctx.getAllTasks().stream().noneMatch(t -> t.getId().startsWith("C"))) {
            naturalOrderTaskIds(ctx);
        }

        if (!ctx.getOdpsRelContext().getConfig().enableNewGenJobConf()) {
            return;
        }

        ctx.getAllTasks().forEach(task -> {
            // Keys on the digits after the first character, e.g. "J3" maps to 3; an id without
            // that form throws NumberFormatException.
            taskId2Task.put(Integer.parseInt(task.getId().substring(1)), task);
        });

        pipes.forEach(pipe -> {
            Integer fromId = Integer.parseInt(pipe.getSource().getTaskId().substring(1));
            Integer targetId = Integer.parseInt(pipe.getDestination().getTaskId().substring(1));
            if (newTask2Dependency.containsKey(targetId)) {
                newTask2Dependency.get(targetId).add(fromId);
            } else {
                Set<Integer> parents = Sets.newHashSet(fromId);
                newTask2Dependency.put(targetId, parents);
            }
        });

        // Only tasks that are pipe targets are renamed, so tasks without inputs keep their ids.
        // Example: J3 fed by M2 and M1 has its dependencies sorted to [1, 2] and becomes "J3_1_2".
        for (Map.Entry<Integer, Set<Integer>> entry : newTask2Dependency.entrySet()) {
            Pot.Task.Builder task = taskId2Task.get(entry.getKey());
            String old = task.getId();
            StringBuilder sbNew = new StringBuilder(old);
            List<Integer> dependency = Lists.newArrayList(entry.getValue());
            Collections.sort(dependency);
            for (Integer id: dependency) {
                sbNew.append("_").append(id.toString());
                // Once the id exceeds 50 characters it is truncated to exactly 50 and later
                // dependencies are dropped, which can cut a number in the middle.
                if (sbNew.length() > MAX_TASK_ID_LENGTH) {
                    sbNew.delete(MAX_TASK_ID_LENGTH, sbNew.length());
                    break;
                }
            }
            task.setId(sbNew.toString());
            old2new.put(old, sbNew.toString());
        }

        //rename pipe
        pipes.forEach(pipe -> {
            String oldSrcId = pipe.getSource().getTaskId();
            String oldDestId = pipe.getDestination().getTaskId();
            // Endpoints of tasks that were not renamed fall back to their current id.
            pipe.getSourceBuilder().setTaskId(old2new.getOrDefault(oldSrcId, oldSrcId));
            pipe.getDestinationBuilder().setTaskId(old2new.getOrDefault(oldDestId, oldDestId));
        });

        //handle conditional
        for (Pot.Task.Builder task : ctx.getAllTasks()) {
            for (int i = 0; i < task.getOperatorTreeCount(); i++) {
                Pot.PhysicalOperator op = task.getOperatorTree(i);
                if (op.hasConditional()) {
                    ConditionalProtos.Conditional c = op.getConditional();
                    List<ConditionalProtos.Conditional.Candidate> can = c.getCandidatesList();
                    // Candidates are rebuilt with each task name mapped through old2new and their
                    // names kept; resolver, mode and properties are copied unchanged.
                    List<ConditionalProtos.Conditional.Candidate> newcan = can.stream().map(oi -> {
                        ConditionalProtos.Conditional.Candidate.Builder b = ConditionalProtos.Conditional.Candidate.newBuilder()
                                .setName(oi.getName());
                        for (String old : oi.getTasksList()) {
                            String newId = old2new.getOrDefault(old, old);
                            b.addTasks(newId);
                        }
                        return b.build();
                    }).collect(Collectors.toList());
                    ConditionalProtos.Conditional newc = ConditionalProtos.Conditional.newBuilder()
                            .setResolverClassName(c.getResolverClassName())
                            .setMode(c.getMode())
                            .addAllProperties(c.getPropertiesList())
                            .addAllCandidates(newcan)
                            .build();
                    // Replaces operator i with a new operator that carries the rebuilt
                    // conditional.
                    task.setOperatorTree(i, Pot.PhysicalOperator.newBuilder().setConditional(newc));
                }
            }
        }
    }

    /**
     * Collects tasks by walking each root input's subtree, numbers them 1..n in that order, and
     * prefixes M, J or R according to the operators each task holds. Nothing is renamed unless the
     * walk reached as many tasks as the context holds.
     */
    private static void naturalOrderTaskIds(PotConverter.ConvertContext ctx) {
        List<Pot.Task.Builder> tasks = Lists.newArrayList();

        RelNode root = ctx.getRoot();
        for (RelNode node: root.getInputs()) {
            List<Pot.Task.Builder> subTasks = Lists.newArrayList();
            RelVisitor visitor = new RelVisitor() {
                @Override
                public void visit(RelNode node, int ordinal, RelNode parent) {
                    // Takes the first task mapped to this node; visit handles a node before its
                    // children, so within one input tasks are gathered downstream first.
                    Iterator<Map.Entry<Pot.Task.Builder, RelNode>> iterator =
                            ctx.getTask2RelNode().entries().iterator();
                    while(iterator.hasNext()) {
                        Map.Entry<Pot.Task.Builder, RelNode> e = iterator.next();
                        if (e.getValue() == node) {
                            //rel node would be processed repeatedly, eg. union all
                            if (!subTasks.contains(e.getKey()) && !tasks.contains(e.getKey())) {
                                subTasks.add(e.getKey());
                            }
                            break;
                        }
                    }
                    super.visit(node, ordinal, parent);
                }
            };
            visitor.go(node);
            Collections.reverse(subTasks);// upstream tasks come first
            tasks.addAll(subTasks);
        }

        // On a count mismatch, all ids and pipes stay unchanged, since pipes to unreached tasks
        // would find no new id in the map.
        if (tasks.size() != ctx.getAllTasks().size()) {
            return;
        }
        Map<String, String> map = Maps.newHashMap();
        for (int i = 0; i < tasks.size(); i++) {
            Pot.Task.Builder task = tasks.get(i);
            String old = task.getId();
            int taskNo = i + 1;
            Set<String> opTypeSet = new HashSet<>();
            for (Pot.PhysicalOperator op : task.getOperatorTreeList()) {
                if (op.hasDataSource()) {
                    opTypeSet.add("M");
                } else if (op.hasStreamlineRead()) {
                    opTypeSet.add("R");
                } else if (op.hasMergeJoin() || op.hasHashJoin() || op.hasShuffledHashJoin()) {
                    opTypeSet.add("J");
                }
            }
            // Precedence is M over J over R, and a task with none of these operators also gets M;
            // e.g. the third task, holding a data source and a hash join, becomes "M3".
            if (opTypeSet.contains("M")) {
                task.setId("M" + taskNo);
            } else if (opTypeSet.contains("J")) {
                task.setId("J" + taskNo);
            } else if (opTypeSet.contains("R")) {
                task.setId("R" + taskNo);
            } else {
                task.setId("M" + taskNo);
            }
            map.put(old, task.getId());
        }

        // Each pipe gets fresh access points that keep the operator ids and swap in the renumbered
        // task ids.
        for (Pot.TaskTree.Pipes.Builder p: ctx.getPipes()) {
            String from = map.get(p.getSource().getTaskId());
            String fromOp = p.getSource().getOperatorId();
            String to = map.get(p.getDestination().getTaskId());
            String toOp = p.getDestination().getOperatorId();
            p.setSource(Pot.AccessPoint.newBuilder().setTaskId(from).setOperatorId(fromOp))
                    .setDestination(Pot.AccessPoint.newBuilder().setTaskId(to).setOperatorId(toOp));
        }
    }
}
