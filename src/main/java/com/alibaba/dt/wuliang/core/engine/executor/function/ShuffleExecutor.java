/*
 * Runs a two-phase shuffle of the previous step's files on a shared file system, where split tasks
 * coordinate only through marker files and polling. The task whose split id equals
 * DEFAULT_HANDLER_ID does the preparation: it tags the input files in parallel through
 * innerFileMark, then partitions the tagged files by "shuffle_id" into the shuffle directory.
 * Every task then waits for that directory's success file, takes its own share of partition files,
 * and rewrites each one to a numbered output file with ShuffleCallableExecutor. Each task then
 * writes a FINISHED_TASK marker. The default handler waits until the marker count reaches the
 * split count, then removes the marked, shuffle and finished directories.
 */
package com.alibaba.dt.wuliang.core.engine.executor.function;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.entity.task.AttrInfo;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.common.enums.AttrType;
import com.alibaba.dt.wuliang.core.engine.executor.callable.InnerShuffleMarkExecutor;
import com.alibaba.dt.wuliang.core.engine.executor.callable.ShuffleCallableExecutor;
import com.alibaba.dt.wuliang.core.util.MultiThreadExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shuffle 函数执行类 Worker -> Executor
 * 读取各个shuffle_id下的对应文件到内存，按Id分开到对应文件中
 *
 */
public class ShuffleExecutor extends FunctionExecutor{
    private static final Logger LOG = LoggerFactory.getLogger(ShuffleExecutor.class);

    /**
     * finished
     */
    protected static final String PID_SHUFFLE_FINISHED = "finished";

    /**
     * marked
     */
    protected static final String PID_SHUFFLE_RND_S1 = "marked";

    /**
     * shuffle
     */
    protected static final String PID_SHUFFLE_FINAL = "shuffle";

    /**
     * 最大worker线程数
     */
    protected static final int MAX_WORKER_COUNT = 8;

    /**
     * SHUFFLE_MARK_EXECUTOR_NAME
     */
    protected static final String SHUFFLE_MARK_EXECUTOR_NAME = "shuffle_mark_task";

    /**
     * SHUFFLE_EXECUTOR_NAME
     */
    protected static final String SHUFFLE_EXECUTOR_NAME = "shuffle_task";

    /**
     * Delegates to shuffle, which either returns true or throws, so this never returns false.
     */
    @Override
    public boolean execute(TaskRequest taskRequest) throws WuliangException {
        return shuffle(taskRequest);
    }

    /**
     * shuffle 入口，2步做完 shuffle 动作
     * 1、按 shuffle_id 把多个文件按对应 hash 段打乱到多个文件里
     * 2、shuffle那边读取所有的shuffle文件
     * hash 均值应该最好是worker_id*worker数+worker的自然序列号
     */
    public boolean shuffle(@NotNull TaskRequest shuffleRequest) throws WuliangException {
        // subtask 任务上下文，subtask所需的完整信息都会写在里面，所以不是太大的东西在本地喂进来也无妨
        SubTaskContext subTaskContext = shuffleRequest.getSubTaskContext();
        // InputSplit 会把订阅Split 和splitId对应填到里面，方便Function使用
        InputSplit split = subTaskContext.getInputSplit();
        // The split id sets the task's role: only the DEFAULT_HANDLER_ID task tags, partitions and
        // later cleans up, while every task reads partitions.
        Integer splitId = split.getSplitId();

        String jobPath = jobPath(subTaskContext);

        // 当前的步骤号
        Integer step = shuffleRequest.getStep();
        // 上一步输出的步骤地址，如果是从源数据上来的就是原始数据
        String stepPath = String.format(STEP_FORMAT, jobPath, step - 1);

        // The partition directory and its success file sit under the previous step's path, and
        // every task is gated on that success file.
        String splitPath = stepPath + fsTool.getPathSplitter() + PID_SHUFFLE_FINAL;
        String splitSuccess = splitPath + fsTool.getPathSplitter() + fsTool.getSuccessFile();

        // Tagged copies of the input go here, and their success file lets a later run skip
        // tagging.
        String markedPath = stepPath + fsTool.getPathSplitter() + PID_SHUFFLE_RND_S1;
        String markedSuccess = markedPath + fsTool.getPathSplitter() + fsTool.getSuccessFile();

        // One marker file per completed split is collected here so the default handler can count
        // them.
        String finishedPath = stepPath + fsTool.getPathSplitter() + PID_SHUFFLE_FINISHED;

        // Location.getLocPath
        String outputFile = taskOutputPath(subTaskContext, false, shuffleRequest.getStep());

        // step1 标注及按ID分类
        // 标注只做一次，且在第一个处理的Task中判断与处理
        // 切分子文件也是一样
        if (DEFAULT_HANDLER_ID.equals(splitId)) { // 第0个执行切分超时了要执行？
            // Completion markers left by an earlier run are cleared before this run counts its own.
            fsTool.delete(finishedPath);
            // Both the directory and its success file must exist to skip work; a partition
            // directory without its success file is rebuilt below.
            if (fsTool.fileExist(splitPath) && fsTool.fileExist(splitSuccess)) {
                // 文件已经被分开了，交给Final处理
            } else {

                // 当前任务总的切分数
                Integer coreSize = split.getSplitCount();

                // 再次期进行区分，应该也可以不要，等现有的文件标注好了判断内存来处理即可
                Integer maxSplit;

                // Tagged data from an earlier run is reused, and only the partition count is
                // forecast again from the step path, split count and MEM_PER_FILE_SIZE.
                if (fsTool.fileExist(markedPath) && fsTool.fileExist(markedSuccess)) {
                    // shuffle_id 已经存在，被标注过
                    // 根据标注后文件大小重新评估切分大小
                    // 重新评估，按照内存不超标的原则来做
                    maxSplit = fsTool.forecastSplitCount(stepPath, coreSize, MEM_PER_FILE_SIZE);
                    //marked完成即可
                } else {
                    // The marked directory is wiped and recreated before tagging, so tagged files
                    // from an earlier run cannot mix with the new ones.
                    fsTool.delete(markedPath);
                    fsTool.createDir(markedPath);
                    List<String> filePath = fsTool.list(stepPath);
                    // The forecast is taken before tagging because innerFileMark needs maxSplit to
                    // tag each row.
                    maxSplit = fsTool.forecastSplitCount(stepPath, coreSize, MEM_PER_FILE_SIZE);
                    innerFileMark(filePath, markedPath, maxSplit);
                }
                // The old partition directory is removed so shuffleSplitFile writes into an empty
                // location.
                fsTool.delete(splitPath);

                // 根据文件大小切分物理分区
                List<String> markedFiles = fsTool.list(markedPath);
                // Partitions all tagged files into maxSplit files keyed on the "shuffle_id"
                // column, with "," as the separator.
                fsTool.shuffleSplitFile(markedFiles, splitPath, maxSplit, "shuffle_id", ",", true);
                // 当前任务的标注+切分完成
            }
        }
        // Every task, including the default handler, blocks here until the partition success file
        // exists, checking every WAIT_INTERVAL ms with no time limit.
        boolean glbShuffleSuccess = fsTool.fileExist(splitSuccess);

        while (!glbShuffleSuccess) {
            try {
                TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
            } catch (InterruptedException e) {
                // An interrupt while waiting is reported as a WuliangException, which ends this
                // task.
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
            }
            glbShuffleSuccess = fsTool.fileExist(splitSuccess);
        }

        // step 2 getSplit.inner_loop.getLines

        // get join column
        // 获取join的对应关联字段
        SetLocation inputSet = subTaskContext.getInputSet();
        // Only attributes of type EXTEND are passed on, by name, to each worker.
        List<String> attrList = inputSet.getAttrInfos()
                .stream()
                .filter(item -> AttrType.EXTEND.equals(item.getAttrType()))
                .map(AttrInfo::getAttrName)
                .collect(Collectors.toList());

        // 获取当前步骤数据的文件列表
        List<String> splitFiles = fsTool.list(splitPath);
        // 根据当前执行器处理的 splitId 返回实际需要处理的文件列表
        List<String> readyFiles = localScheduleTool.getSplit(split, splitFiles);
        // inner_loop.getLines
        // worker 线程循环获取文件行并处理
        int i = 0;
        int total = readyFiles.size();
        // Caps threads at MAX_WORKER_COUNT: 3 files give 3 threads, while 20 files give 8 threads
        // sharing 20 jobs.
        int threadNum = Math.min(total, MAX_WORKER_COUNT);
        List<ShuffleCallableExecutor> shuffleFunctionExecutors = new ArrayList<>();
        for (String mFile : readyFiles) {
            // Output names get a 1-based three-digit suffix, for example outputFile.001 and
            // outputFile.002, and each file is created empty before its worker runs.
            String outputFileName = outputFile + "." + String.format("%03d", i + 1);
            fsTool.createFile(outputFileName);
            // Each worker gets one partition file, its own output file, the "mapping_id" column
            // name and the EXTEND attribute names.
            ShuffleCallableExecutor shuffleFunctionExecutor = new ShuffleCallableExecutor(fsTool,
                    mFile, outputFileName, "mapping_id", attrList);
            shuffleFunctionExecutor.setFsTool(fsTool);
            shuffleFunctionExecutors.add(shuffleFunctionExecutor);
            i++;
        }

        // The raw List cast is there because the list is typed as ShuffleCallableExecutor rather
        // than as the executor's element type.
        MultiThreadExecutor<Boolean> multiThreadExecutor = new MultiThreadExecutor<>(
                threadNum, total, (List) shuffleFunctionExecutors, SHUFFLE_EXECUTOR_NAME);
        List<Boolean> result = multiThreadExecutor.execute();
        // 关于结果反馈，后面再讨论，不应该是个布尔值，因为可能部分失败
        for (Boolean thread : result) {
            // A false result from any worker aborts the task before its finished marker is
            // written.
            if (!thread) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Join failed");
            }
        }

        // todo split size 数据过多可能内存不过，如何控制延长事务时长
        String finishedFile = finishedPath + fsTool.getPathSplitter() +
                String.format("FINISHED_TASK_%03d", splitId);
        // The marker name comes from the split id, so split 4 writes FINISHED_TASK_004.
        fsTool.createFile(finishedFile);

        // 轮询等待所有分片完成，真实环境需要改成RPC通信
        if (DEFAULT_HANDLER_ID.equals(splitId)) {
            // Only the default handler waits, and it stops once the number of files in the
            // finished directory is at least the split count.
            boolean allFinished = fsTool.list(finishedPath).size() >= split.getSplitCount();
            while (!allFinished) {
                try {
                    TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
                } catch (InterruptedException e) {
                    throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
                }
                allFinished = fsTool.list(finishedPath).size() >= split.getSplitCount();
            }

            // Cleanup runs only after every split has reported, so no task is still reading the
            // marked or partition files.
            fsTool.delete(markedPath);
            fsTool.delete(splitPath);
            fsTool.delete(finishedPath);
        }

        return true;
    }

    /**
     * 按线程数将文件分组并行标注，保证内存
     */
    public boolean innerFileMark(List<String> allFiles, String outputFile, Integer maxSplit) throws WuliangException {
        // A null or empty file list returns true without creating any tagged output.
        if (CollectionUtils.isEmpty(allFiles)) {
            return true;
        }

        // 线程池数量，后面要调整来源
        Integer coreSize = subTaskRuntimeConfig.getMaxWorkerThread();

        // 按文件数量核心策略，按文件平均分
        if (allFiles.size() < coreSize) {
            // The group count is the smaller of the configured maximum thread count and the file
            // count, so 3 files with a maximum of 8 give 3 groups.
            coreSize = allFiles.size();
        }

        Map<Integer, List<String>> splitPath = new HashMap<>(coreSize);
        for (int i = 0; i < allFiles.size(); i++) {
            // Files are dealt round-robin: with 5 files and 2 groups, group 0 gets files 0, 2 and
            // 4, and group 1 gets files 1 and 3.
            Integer splitId = i % coreSize;
            if (!splitPath.containsKey(splitId)) {
                splitPath.put(splitId, new ArrayList<>());
            }
            splitPath.get(splitId).add(allFiles.get(i));
        }

        List<InnerShuffleMarkExecutor> innerShuffleMarkExecutors = new ArrayList<>(coreSize);

        for (Integer splitId : splitPath.keySet()) {
            List<String> splitFile = splitPath.get(splitId);
            // Each group writes one file inside the marked directory, named by group index plus
            // one, such as 001.
            String outputFileName = outputFile + fsTool.getPathSplitter() + String.format("%03d", splitId + 1);
            fsTool.createFile(outputFileName);

            InnerShuffleMarkExecutor innerShuffleMarkExecutor =
                    new InnerShuffleMarkExecutor(fsTool, outputFileName, splitFile, maxSplit);
            innerShuffleMarkExecutor.setFsTool(fsTool);
            innerShuffleMarkExecutors.add(innerShuffleMarkExecutor);
        }

        // Runs one thread per group, with as many jobs as groups.
        MultiThreadExecutor<Boolean> multiThreadExecutor =
                new MultiThreadExecutor<>(coreSize, coreSize, (List) innerShuffleMarkExecutors, SHUFFLE_MARK_EXECUTOR_NAME);
        List<Boolean> result = multiThreadExecutor.execute();
        boolean allSuccess = true;
        for (Boolean thread : result) {
            // A null result counts as success; only an explicit false marks the tagging as failed.
            if (thread == null || thread) {
                continue;
            }
            allSuccess = false;
        }
        if (!allSuccess) {
            // On failure the whole marked directory is deleted, so partial tagged output is not
            // left behind for a later run.
            fsTool.delete(outputFile);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Join failed");
        }
        return true;
    }
}
