/*
 * Marks shuffle pipes for adaptive skew execution on tasks whose plan fragment holds exactly one
 * merge join, no union, and no removed shuffle under any of the task's top nodes. execute walks
 * every task and its rel nodes from the shared convert context. For a qualifying task, getPipes
 * maps each join input back to the pipes that feed the streamline read under it. Pipes of inputs
 * allowed by the join's broadcast primes are flagged, unless their source task sends more than one
 * pipe into the join. Nothing happens when the config switch is off.
 */
package com.aliyun.odps.lot.cbo.converter.pot.handler;

import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.converter.pot.PotConverter;
import com.aliyun.odps.lot.cbo.planner.ShuffleRemoveDetector;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalMergeJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalUnion;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.util.ImmutableBitSet;

public class AdaptiveSkewExecHandler implements Handler {
    /**
     * Stateless singleton; the constructor is private, so every caller shares this instance.
     */
    public final static Handler INSTANCE = new AdaptiveSkewExecHandler();

    private AdaptiveSkewExecHandler() {
    }

    @Override
    public void execute(PotConverter.ConvertContext convertContext) {
        OptimizerConfig config = convertContext.getOdpsRelContext().getConfig();
        if (!config.getEnableAdaptiveSkewExec()) {
            return;
        }
        boolean enableMultiInput = config.getEnableAdaptiveSkewExecMultiInput();
        ArrayListMultimap<Pot.Task.Builder, RelNode> task2RelNode = convertContext
                .getTask2RelNode();
        // Tasks whose id starts with "M", or that already carry a positive enforced parallelism,
        // are left unchanged.
        for (Pot.Task.Builder task : convertContext.getAllTasks()) {
            // ignore daginput task
            if (task.getId().startsWith("M")
                    || task.getEnforcedParallelism() > 0) {
                continue;
            }
            List<RelNode> relNodes = task2RelNode.get(task);
            // A hash set copy of the task's nodes, so the parent check below can test task
            // membership quickly.
            Set<RelNode> nodeSet = Sets.newHashSet(relNodes);
            boolean shuffleRemoved = false;
            // A task qualifies only if, after the scan, mergeJoinCnt is exactly 1, unionCount is 0
            // and shuffleRemoved is false; each break below leaves one of these failing.
            int mergeJoinCnt = 0;
            int unionCount = 0;
            OdpsPhysicalMergeJoin candidateMergeJoin = null;
            for (RelNode node : relNodes) {
                // merge join op could only be optimized if not followed by any
                // other
                // ops except for stream-line write.
                // <pre>
                // SR    SR
                //   \   /
                //    join
                //     /
                //   union
                //     \
                //      \ SW
                //       \ /
                //        M1
                // </pre>
                if(node instanceof OdpsPhysicalUnion) {
                    // Any union ends the scan, and the nonzero count then excludes the task.
                    unionCount++;
                    if(unionCount > 0) {
                        break;
                    }
                }
                if (node instanceof OdpsPhysicalMergeJoin) {
                    mergeJoinCnt++;
                    OdpsPhysicalMergeJoin mergeJoin = (OdpsPhysicalMergeJoin) node;
                    // multiple input optimization can be disabled by config
                    if (mergeJoin.getJoinItems().size() > 1 && !enableMultiInput) {
                        // Forcing the count to 2 makes a multi-input join disqualify the task
                        // exactly as a second merge join would.
                        mergeJoinCnt = 2;
                    }
                    if (mergeJoinCnt > 1) {
                        break;
                    }
                    assert(mergeJoinCnt == 1);
                    candidateMergeJoin = (OdpsPhysicalMergeJoin) node;
                }
                // A node is a top node of the task when it has no recorded parents or at least one
                // parent lies outside the task; only these roots are checked for removed shuffles.
                boolean topNode = false;
                List<RelNode> parents = convertContext.getNode2ParentMapping().getParents(node);
                if (parents != null) {
                    for (RelNode parent : parents) {
                        if (!nodeSet.contains(parent)) {
                            topNode = true;
                            break;
                        }
                    }
                } else {
                    topNode = true;
                }
                if (!topNode) {
                    continue;
                }
                // The visitor inspects the subtree below the top node; one removed shuffle there
                // is enough to skip the whole task.
                ShuffleRemoveDetector.ShuffleRemoveVisitor visitor = new ShuffleRemoveDetector.ShuffleRemoveVisitor();
                visitor.go(node);
                if (visitor.isShuffleRemoved()) {
                    shuffleRemoved = true;
                    break;
                }
            }
            if (unionCount == 0 && mergeJoinCnt == 1 && !shuffleRemoved) {
                assert (candidateMergeJoin != null);
                // Bit i of primes decides whether the pipes of join input i may be flagged.
                ImmutableBitSet primes = OdpsRelOptUtils.applicableBroadcastPrimes(candidateMergeJoin);
                Set<Pot.TaskTree.Pipes.Builder> candidatePipes = Sets.newHashSet();
                Map<String, List<Pot.TaskTree.Pipes.Builder>> sourceTask2PipeMap = Maps.newHashMap();
                for(int i = 0; i < candidateMergeJoin.getInputs().size(); i++) {
                    List<Pot.TaskTree.Pipes.Builder> pipes = getPipes(candidateMergeJoin.getInput(i), convertContext);
                    if(pipes == null) {
                        continue;
                    }
                    for(Pot.TaskTree.Pipes.Builder pipe : pipes) {
                        // Pipes are grouped by source task id across all inputs, so two inputs
                        // reading from the same task end up in one list.
                        List<Pot.TaskTree.Pipes.Builder> currentPipes = sourceTask2PipeMap.computeIfAbsent(pipe.getSource().getTaskId(), e -> Lists.newArrayList());
                        currentPipes.add(pipe);
                        if(primes.get(i)) {
                            candidatePipes.add(pipe);
                        }
                    }
                }

                // Example: if inputs 0 and 1 both read from task R2, R2's list holds two pipes,
                // and both are dropped from the candidates even when input 0's bit is set in
                // primes.
                sourceTask2PipeMap.values().forEach(v-> {
                    if(v.size() > 1) {
                        v.forEach(e->candidatePipes.remove(e));
                    }
                });
                for(Pot.TaskTree.Pipes.Builder pipe : candidatePipes) {
                    pipe.setAdaptiveSkewExec(true);
                }
            }
        }

    }

    /**
     * Follows single-input nodes downward from a join input until it meets a streamline read. A
     * node with zero or several inputs ends the walk and returns null, which the caller treats as
     * an input with no pipes to flag. Otherwise it returns every pipe in the context whose
     * destination operator id equals the read's origin id.
     */
    private  List<Pot.TaskTree.Pipes.Builder> getPipes(RelNode relNode, PotConverter.ConvertContext convertContext) {
        OdpsPhysicalStreamlineRead sr = null;
        while(true) {
            if(relNode instanceof OdpsPhysicalStreamlineRead) {
                sr = (OdpsPhysicalStreamlineRead)relNode;
                break;
            }
            if(relNode.getInputs().size() != 1) {
                break;
            }
            relNode = relNode.getInput(0);
        }
        if(sr == null) {
            return null;
        }

        List<Pot.TaskTree.Pipes.Builder> pipes = Lists.newArrayList();
        String srId = convertContext.getNode2OpIdMapping().getOpOriginId(sr);
        for(Pot.TaskTree.Pipes.Builder pipe : convertContext.getPipes()) {
            if(pipe.getDestination().getOperatorId().equals(srId)) {
                pipes.add(pipe);
            }
        }

        if (pipes.isEmpty()) {
            // A streamline read that no pipe feeds is treated as an inconsistent context and
            // aborts the conversion with an unchecked exception.
            throw new RuntimeException("unexpected situation that " + relNode.toString() + " has no corresponding streamlineRead");
        }
        return pipes;
    }
}
