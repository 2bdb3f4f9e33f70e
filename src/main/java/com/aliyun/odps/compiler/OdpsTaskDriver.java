/*
 * Runs a job's task graph in rounds, starting from the job's root task. Each call to
 * pruneLeafTasks walks the graph depth-first from the root and collects every task whose
 * dependencies have all been pruned already. For each such task it first fills AST nodes with the
 * results of earlier tasks, then generates the physical plan, then marks the task pruned.
 * finishTasksWithResults then stores one result per task of that round, in the same order, so
 * later rounds can refill from them. initialize must run first, because it sets the context and
 * the cleanAst flag that the pruning uses.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class OdpsTaskDriver implements TaskDriver {
    OdpsDataTask root;
    List<OdpsDataTask> tasks;
    List<OdpsDataTask> leafTasks;
    Set<String> visitedTasks;
    /**
     * Results keyed by task id, filled by finishTasksWithResults and passed to every refiller in
     * refillTask, so a task frozen in a later round can see the outputs of tasks from earlier
     * rounds.
     */
    public Map<String, Object> taskResults = new HashMap<>();
    /**
     * Ids handed out by earlier pruneLeafTasks calls; it only grows, and findLeaves treats any
     * dependency listed here as finished.
     */
    Set<String> prunedTaskIds = new HashSet<>();
    CompilerContext ctx;
    private boolean cleanAst;

    public OdpsTaskDriver(OdpsDataJob job) {
        this.root = job.root;
    }

    @Override
    public boolean hasPendingTasks() {
        // The root is collected only when none of its dependencies is still pending, and each of
        // those dependencies in turn waits for its own, so the root is pruned in the last round
        // and its id signals that nothing is left.
        return !prunedTaskIds.contains(root.getId());
    }

    @Override
    public List<? extends DataTask> pruneLeafTasks() {
        leafTasks = new ArrayList<>();
        // The visited set is reset each round so that a dependency shared by several tasks is
        // collected at most once per round.
        visitedTasks = new HashSet<>();
        findLeaves(root, leafTasks);
        for (OdpsDataTask leaf : leafTasks) {
            // Freezing happens before the id is marked pruned, so the plan is generated while this
            // round's tasks still count as unfinished to findLeaves.
            freeze(leaf);
            if (cleanAst) {
                AstTagCleaner.clean(leaf);
            }
            prunedTaskIds.add(leaf.getId());
        }

        return leafTasks;
    }

    /**
     * Example: root R depends on A and B, and A depends on B. Round 1 visits R, then A, then B,
     * which has no dependencies and becomes the only leaf; B is then skipped from R because it was
     * already visited. Round 2 finds A's only dependency pruned, so A is the leaf, while R still
     * waits on A. Round 3 yields R.
     */
    void findLeaves(OdpsDataTask dataTask, List<OdpsDataTask> leaves) {
        if (visitedTasks.contains(dataTask.getId())) {
            return;
        }
        visitedTasks.add(dataTask.getId());
        List<? extends DataTask> dependencies = dataTask.getDependencies();
        boolean hasPendingDependency = false;
        if (dependencies != null) {
            for (DataTask dependency : dependencies) {
                String id = dependency.getId();
                if (prunedTaskIds.contains(id)) {
                    continue;
                }
                // 存在还没完成的依赖任务，则当前任务不可执行
                hasPendingDependency = true;
                // Every dependency is cast to OdpsDataTask, so the graph is expected to hold only
                // that type.
                findLeaves((OdpsDataTask) dependency, leaves);
            }
        }

        if (!hasPendingDependency) {
            leaves.add(dataTask);
        }
    }

    @Override
    public void finishTasksWithResults(List<String> taskResults) {
        // The results must come in the same order as the list returned by the last pruneLeafTasks
        // call, because they are matched to task ids by position. The checks run only when
        // assertions are enabled.
        assert taskResults.size() == leafTasks.size();
        for (int i = 0; i < leafTasks.size(); i++) {
            DataTask leafTask = leafTasks.get(i);
            String id = leafTask.getId();
            assert prunedTaskIds.contains(id);
            this.taskResults.put(id, taskResults.get(i));
        }
    }

    @Override
    public CompilerContext getCompilerContext() {
        return ctx;
    }

    /**
     * The generator is cleared after it runs, so freezing the same task again does nothing.
     * Refilling comes first so that the generator sees the substituted results.
     */
    void freeze(OdpsDataTask task) {
        Consumer<OdpsDataTask> physicalPlanGenerator = TreeExt.physicalPlanGenerator(task);
        if (physicalPlanGenerator != null) {
            refillTask(task);
            physicalPlanGenerator.accept(task);
            TreeExt.setPhysicalPlanGenerator(task, null);
        }
    }

    void refillTask(OdpsDataTask task) {
        // A post-order walk: super.scan visits the children before the node's own refiller runs,
        // so inner nodes are filled before the nodes that enclose them. Each refiller is removed
        // after use so it runs once.
        task.accept(new TreeScanner<Void, Void>() {
            @Override
            public Void scan(SyntaxTreeNode t, Void v) {
                if (t != null) {
                    super.scan(t, v);
                    TaskRefiller refiller = TreeExt.refiller(t);
                    if (refiller != null) {
                        refiller.initialize(ctx);
                        refiller.refill(t, taskResults);
                        TreeExt.setRefiller(t, null);
                    }
                }
                return null;
            }
        }, null);
    }


    @Override
    public void initialize(CompilerContext context) {
        this.ctx = context;
        // AST tags are cleaned from pruned tasks only when the compile command is not in API mode.
        this.cleanAst = !context.getCompileCommand().isApiMode();
    }

    @Override
    public byte[] plan2ByteArray() {
        // Serializes the whole graph reachable from the root, not only the tasks pruned so far.
        return PbDataTaskBuilder.build(root, null).toByteArray();
    }

    @Override
    public DataTask getRoot() {
        return root;
    }
}
