/*
 * Turns pot execution plans into a Stage. Each plan becomes a Job whose Tasks hold Operations
 * linked by their parent ids. A task containing a hash join is split into parts at sink and
 * HashTableSink boundaries. Pipes between tasks are then wired, remapped onto the split parts.
 * With a DataTask, the jobs also get dependency links, and Stage orders them before explain hands
 * the result to ExplainGenerator.
 */
package com.aliyun.odps.compiler.explain;

import alsario.odps.datatask.Datatask;
import alsario.odps.pot.Pot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class PotParser {

    Stage stage;

    public PotParser(Datatask.DataTask dataTask, boolean doTaskProcess) {
        startParse(dataTask, doTaskProcess);
    }

    public PotParser(Pot.ExecutionPlan plan) {
        List<Job> jobList = new ArrayList<>();
        jobList.add(parse(plan, true));
        init(jobList);
    }

    private void startParse(Datatask.DataTask dataTask, boolean doTaskProcess) {
        Map<String, Job> jobMap = new HashMap<>();
        for (Datatask.DataTask.Tasks task : dataTask.getTasksList()) {
            if (task.hasPotTask()) {
                Pot.ExecutionPlan plan = task.getPotTask();
                if (plan == null) {
                    return;
                }
                Job currentJob = parse(plan, doTaskProcess);
                currentJob.name = task.getId();
                for (String parentJob : task.getDependenciesList()) {
                    // A dependency is kept only if it names another task of this DataTask that
                    // carries a pot plan. That guarantees the jobMap lookup in the next loop finds
                    // it.
                    if (dataTask.getTasksList().stream()
                        .filter(subTask -> subTask.getId().equals(parentJob) && subTask.hasPotTask())
                        .findFirst().isPresent()) {
                        currentJob.parentsJobs.add(parentJob);
                    }
                }
                jobMap.put(currentJob.name, currentJob);
            }
        }
        for (Job job : jobMap.values()) {
            for (String parentJobName : job.parentsJobs) {
                jobMap.get(parentJobName).childrenJobs.add(job.name);
            }
        }
        init(new ArrayList<>(jobMap.values()));
    }

    private void init(List<Job> jobList) {
        if (jobList == null || jobList.isEmpty()) {
            stage = null;
        } else {
            stage = new Stage(jobList);
        }
    }

    public String explain() {
        return ExplainGenerator.explain(stage);
    }

    public Job parse(Pot.ExecutionPlan plan, boolean doProcess) {
        Job job = new Job("job0");
        // Compared by reference: new String(task.name) gives each split part its own key, so one
        // original task name can map to several part names.
        Map<String, String> mjMap = new IdentityHashMap<>();

        for (Pot.Task pbTask : plan.getPot().getTasksList()) {
            Task task = new Task(pbTask.getId());
            for (Pot.PhysicalOperator op : pbTask.getOperatorTreeList()) {
                if (op.hasConditional()) {
                    continue;
                }
                Operation cop = new Operation(op);
                task.addOperation(cop);
                if (cop.hashHashJoin) {
                    task.hasMapJoin = true;
                }
            }
            for (String opname : task.keySet()) {
                // Every parent id must name an operator in the same task, because task.get would
                // otherwise return null here.
                for (String parent : task.get(opname).parent) {
                    task.get(parent).children.add(opname);
                }
            }
            if (task.hasMapJoin) {
                List<Task> newtasks = splitMapJoin(task);
                // A split into only one part keeps the original task and its original name.
                if (newtasks.size() > 1) {
                    for (Task newtask : newtasks) {
                        job.addTask(newtask);
                        mjMap.put(new String(task.name), newtask.name); // 后续连线使用
                    }
                } else {
                    job.addTask(task); // 虽然无法拆分但模型已经创建，且仍有HasMapJoin标志
                }
            } else {
                job.addTask(task);
            }
            if (doProcess) {
                // Processing runs on the original task object, even when its split parts were
                // added to the job instead.
                task.process();
            }
        }
        for (Pot.TaskTree.Pipes pipe : plan.getPot().getPipesList()) {
            String src = pipe.getSource().getTaskId();
            String dest = pipe.getDestination().getTaskId();
            // A source split for map join is linked from the part that holds the pipe's source
            // operator.
            for (Map.Entry<String, String> entry : mjMap.entrySet()) {
                // If the source task was split, the pipe leaves from the part that holds the
                // pipe's source operator. For example, a source task T split into T_1 and T_2
                // becomes T_2 when T_2 contains that operator.
                if (entry.getKey().equals(pipe.getSource().getTaskId())
                    && job.get(entry.getValue()).get(pipe.getSource().getOperatorId()) != null)
                    src = entry.getValue();
            }
            if (job.get(dest) != null) {  // 没被拆分
                filPipe(job, src, dest);
                // Each aggregate mode id names a task placed between source and destination: src
                // to id and id to dest. Those ids must exist as tasks in the job.
                if (pipe.getAggregateModeCount() > 0) {
                    for (Pot.AggregateMode aggregateMode : pipe.getAggregateModeList()) {
                        String id = aggregateMode.getId();
                        filPipe(job, src, id); // 补齐AggregateMode
                        filPipe(job, id, dest);
                    }
                }
            } else if (!mjMap.isEmpty()) { //mjMap不空
                // 被HashTableSink拆分的task
                for (Map.Entry<String, String> entry : mjMap.entrySet()) {
                    // Exact match: only the split parts of the dest task receive this pipe.
                    if (job.containsKey(entry.getValue()) && entry.getKey().equals(dest))
                        filPipe(job, src, entry.getValue());
                }
            }
        }
        return job;
    }

    /**
     * Links two tasks in both directions. Both names must already be in the job.
     */
    void filPipe(Job job, String src, String dest) {
        job.get(src).addChild(job.get(dest));
        job.get(dest).addParent(job.get(src));
    }

    // --------------------------------Split MapJoin------------------------------------
    public long number = 1L; // MapJoin拆分新Task的序号
    /**
     * Starts one part from each FS sink or HashTableSink not yet claimed by an earlier part.
     * visitTask may add more parts, for HashTableSinks met along the way.
     */
    public List<Task> splitMapJoin(Task task) {
        List<Task> ret = new ArrayList<>();
        Set<String> visited = new LinkedHashSet<>();
        for (Operation op : task.values()) {
            if ((Objects.equals(op.displayName, Constants.DATA_SINK) || op.displayName.equals(Constants.Broadcast))
                && !visited.contains(op.id)) {
                // start from sink
                visitTask(task, op, visited, ret);
            }
        }
        return ret;
    }

    /**
     * Builds one part around startOp. It collects everything reachable from startOp's parents up
     * to HashTableSink boundaries, then turns each HashTableSink left outside into its own
     * upstream part linked as this part's parent. For TS1, SEL, HashTableSink B, MAPJOIN with TS2,
     * FS: starting at FS gives part 1 {MAPJOIN, TS2, FS} with B deferred. B then gives part 2
     * {SEL, TS1, B}, which becomes part 1's parent.
     */
    public Task visitTask(Task task, Operation startOp, Set<String> visited, List<Task> newTaskList) {
        visited.add(startOp.id);
        Task newTask = new Task(task.name + "_" + number++); // 容纳parent
        newTaskList.add(newTask);
        Set<Operation> vans = new HashSet<>();
        for (String parentName : startOp.parent) {
            if (!visited.contains(parentName)) {
                Set<Operation> ancestorsTmp = new HashSet<>();
                Set<Operation> vansTmp = new HashSet<>();
                backtraceParents(task.get(parentName), task, ancestorsTmp, vansTmp, startOp);

                vans.addAll(vansTmp);
                newTask.addOperations(ancestorsTmp);
                // Marking collected ids as visited stops splitMapJoin and later calls from
                // starting a second part over the same operators.
                visited.addAll(ancestorsTmp.stream().map(operation -> operation.id).collect(Collectors.toList()));

                // A_ring
                if (vans.contains(startOp)) {
                    throw new RuntimeException(
                            "Can't split job for mapjoin, because of the ring with only 1 Broadcast.");
                }
            }
        }
        // 递归处理未归入本task的HashTableSink
        for (Operation vanOp : vans) {
            if (!visited.contains(vanOp.id)) {
                Task t = visitTask(task, vanOp, visited, newTaskList);
                newTask.addParent(t);
                t.addChild(newTask);
            }
        }
        return newTask;
    }

    /**
     * Walks in both directions within the task, stopping at HashTableSinks. A HashTableSink
     * reached from one of its own parents closes the current part and joins it. One reached from
     * anywhere else goes to vans. Following children as well as parents pulls sibling inputs, such
     * as union branches, into the same part.
     */
    public static void backtraceParents(Operation op, Task task, Set<Operation> ancestor, Set<Operation> vans,
                                        Operation LastOp) {
        // 遇到HashTableSink时停止遍历
        if (op.displayName.equals(Constants.Broadcast)) {
            if (op.parent.contains(LastOp.id)) {
                ancestor.add(op);
            } else {
                vans.add(op); // 不在本任务处理
            }
        } else {
            ancestor.add(op);
            for (String id : op.parent) {
                // Operators already in ancestor are skipped, which ends the walk. HashTableSinks
                // sent to vans are never in ancestor, so they can be reached again, and the vans
                // set removes the duplicates.
                if (!ancestor.contains(task.get(id))) {
                    backtraceParents(task.get(id), task, ancestor, vans, op);
                }
            }
            // concat union
            for (String id : op.children) {
                if (!ancestor.contains(task.get(id))) {
                    backtraceParents(task.get(id), task, ancestor, vans, op);
                }
            }
        }
    }
    // ------------------------------Split MapJoin Finish--------------------------------------

    public Stage getStage() {
        return stage;
    }
}
