/*
 * Runs the private-id union step for one split of a job. Each split first rewrites its share of
 * the local and remote final sets into union files under a directory outside the step path,
 * mapping column names to common ones and optionally encrypting them. It then joins those union
 * files with the un-shuffled participant set on smpc_index_uid, or just selects and encrypts them
 * when no such set exists. Splits coordinate only through the shared filesystem: the split whose
 * id equals DEFAULT_HANDLER_ID creates shared directories and hash buckets while the others poll,
 * and each stage ends with a barrier that counts FINISHED_TASK marker files against splitCount.
 */
package com.alibaba.dt.wuliang.core.engine.executor.function;

import com.alibaba.dt.wuliang.common.Constants;
import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.common.enums.AttrType;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.core.common.EncryptInst;
import com.alibaba.dt.wuliang.core.common.OperatorNameMapping;
import com.alibaba.dt.wuliang.core.engine.executor.callable.InnerLeftJoinCallableExecutor;
import com.alibaba.dt.wuliang.core.engine.executor.callable.InnerUnionCallableExecutor;
import com.alibaba.dt.wuliang.core.request.UnionRequest;
import com.alibaba.dt.wuliang.core.tool.external.bo.FsIterator;
import com.alibaba.dt.wuliang.core.util.EncryptFactory;
import com.alibaba.dt.wuliang.core.util.EncryptUtil;
import com.alibaba.dt.wuliang.core.util.MultiThreadExecutor;

import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Executes union tasks; fsTool, localScheduleTool, localOperator and the wait and path constants
 * used here are inherited from FunctionExecutor.
 */
public class UnionExecutor extends FunctionExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(UnionExecutor.class);
    /**
     * Directory name under the step path where each split drops its FINISHED marker after the join
     * stage.
     */
    protected static final String PID_LEFT_JOIN_SUCCESS = "left_join_success";
    /**
     * Directory name under the job path that holds the union output of every split.
     */
    protected static final String PID_UNION_MIDDLE = "union";
    /**
     * Directory name under the step path collecting union FINISHED markers; a split moves past
     * fileUnion once it holds splitCount entries.
     */
    protected static final String PID_UNION_SUCCESS = "union_success";

    /**
     * Thread pool name passed to MultiThreadExecutor by fileUnion.
     */
    private static final String LEFT_DIFF_EXECUTOR_NAME = "left_join_diff_task";
    /**
     * Poll interval in milliseconds used only by waitForCreateDirs; the other waits use
     * WAIT_INTERVAL.
     */
    private static final Integer SHORT_WAIT_INTERVAL = 500;
    private static final String COLUMN_SPLITTER = ",";
    private static final String LINE_SPLITTER = "\n";
    /**
     * Prefix put on an in-memory value the first time a streamed row matches its key, so the
     * trailing pass of fileLeftJoin can tell unmatched left rows; it is stripped again before rows
     * are joined.
     */
    private static final String KEY_HIT_MARK = "\003\003";
    // 2M
    private static final Integer BUFFER_FLUSH_SIZE = 2 * 1024 * 1024;
    /**
     * 最大异步数量
     */
    private static final int MAX_WORKER_COUNT = 8;
    /**
     * Thread pool name for the workers started by hashLeftJoin.
     */
    private static final String LEFT_JOIN_EXECUTOR_NAME = "left_join_task";

    /**
     * union
     */
    @Override
    public boolean execute(TaskRequest taskRequest) throws WuliangException {
        // The cast throws ClassCastException for any TaskRequest that is not a UnionRequest.
        UnionRequest unionRequest = (UnionRequest)taskRequest;
        return union(unionRequest);
    }

    /**
     * pid union
     **/
    public boolean union(UnionRequest unionRequest) throws WuliangException {
        // Only the PRIVATE_ID protocol does any work; every other protocol returns true without
        // touching files.
        if (ProtocolType.PRIVATE_ID.equals(unionRequest.getProtocolType())) {
            return pidUnion(unionRequest);
        }
        return true;
    }


    /**
     * pid 只有一次 union 操作
     */
    public boolean pidUnion(@NotNull UnionRequest unionRequest)
        throws WuliangException {
        SubTaskContext subTaskContext = unionRequest.getSubTaskContext();
        InputSplit inputSplit = subTaskContext.getInputSplit();
        // splitCount is only logged here; the barriers below read the count from inputSplit again.
        Integer splitCount = inputSplit.getSplitCount();

        SetLocation leftSet = null;
        SetLocation rightSet = null;
        String jobPath = jobPath(subTaskContext);
        Map<Integer, SetLocation> locationMap = subTaskContext.getLocationPath();
        // If several entries share a set type, the last one iterated wins; entries with a null
        // value or null set type are skipped.
        for (Map.Entry<Integer, SetLocation> elem : locationMap.entrySet()) {
            if (elem == null || elem.getValue() == null || elem.getValue().getSetType() == null) {
                continue;
            }
            switch (elem.getValue().getSetType()) {
                case LOCAL_FINAL:
                    leftSet = elem.getValue();
                    break;
                case REMOTE_FINAL:
                    rightSet = elem.getValue();
                    break;
                default:
                    break;
            }
        }

        // Both sets are dereferenced without null checks, so the location map is expected to hold
        // one LOCAL_FINAL and one REMOTE_FINAL entry.
        String leftPath =  generateSetPath(jobPath, leftSet);
        String rightPath = generateSetPath(jobPath, rightSet);
        List<String> leftFiles = fsTool.list(leftPath);
        List<String> rightFiles = fsTool.list(rightPath);

        OperatorNameMapping nameMapping = new OperatorNameMapping();

        // Null or empty names fall back to mapping_id and smpc_index_uid, so each side's own
        // column names map onto the common names listed in unionAttrs.
        nameMapping.setLeftMappingName(StringUtils.isEmpty(leftSet.getMappingName()) ? "mapping_id" :leftSet.getMappingName());
        nameMapping.setRightMappingName(StringUtils.isEmpty(rightSet.getMappingName()) ? "mapping_id" :rightSet.getMappingName());

        nameMapping.setLeftIndexName(StringUtils.isEmpty(leftSet.getIndexName()) ? "smpc_index_uid" :leftSet.getIndexName());
        nameMapping.setRightIndexName(StringUtils.isEmpty(rightSet.getIndexName()) ? "smpc_index_uid":rightSet.getIndexName());


        //对union结果进行加密
        EncryptInst encryptInst = null;
        // A null flag counts as false; the column list handed to EncryptInst holds only
        // mapping_id.
        if (unionRequest.getIsEncResult() != null && unionRequest.getIsEncResult()) {
            EncryptUtil encryptUtil = EncryptFactory.buildEncrypt(unionRequest.getProtocolType(),
                unionRequest.getSpec(), unionRequest.getMethodName());
            String methodName = unionRequest.getMethodName();
            encryptInst = new EncryptInst(true, encryptUtil, methodName, Arrays.asList("mapping_id"));
        }

        LOG.info("All args: leftPath is {}, rightPath is {}, splitCount is {}", leftPath, rightPath, splitCount);

        Integer step = unionRequest.getStep();

        String stepPath = String.format(STEP_FORMAT, jobPath, step);
        // The union's working files stay out of the step's directory, which the next step lists.
        String unionResultPath = String.format(STEP_FORMAT, jobPath + fsTool.getPathSplitter() + PID_UNION_MIDDLE, step);
        // The union marker directory sits under the step path, unlike the union result directory.
        String unionSuccessPath = stepPath + fsTool.getPathSplitter() + PID_UNION_SUCCESS;


        // Both directories must exist before any split writes into them; the default-handler split
        // creates them and the others poll until they appear.
        waitForCreateDirs(inputSplit.getSplitId(), Arrays.asList(unionResultPath, unionSuccessPath));

        List<String> unionAttrs = Arrays.asList("mapping_id",
                                                "smpc_index_uid");
        // getSplit picks this split's share of each listed file set for the union tasks.
        List<String> selectedLeftFiles = localScheduleTool.getSplit(inputSplit, leftFiles);
        List<String> selectedRightFiles = localScheduleTool.getSplit(inputSplit, rightFiles);


        //左侧和右侧表文件输入，mapping_id和smpc_index_uid输出，涉及映射得向左映射
        fileUnion(inputSplit, selectedLeftFiles,
            selectedRightFiles,
            unionResultPath, unionSuccessPath, nameMapping, unionAttrs, encryptInst);

        // Destination of this split's join output for the current step.
        String outputFile = taskOutputPath(subTaskContext, true, unionRequest.getStep());
        // Listed only after fileUnion returns, which happens once every split has written its
        // union marker, so the union files of all splits are seen here.
        List<String> unionFiles = fsTool.list(unionResultPath);

        //leftJoin 完成标记目录
        String leftJoinSuccessPath = stepPath + fsTool.getPathSplitter() + PID_LEFT_JOIN_SUCCESS;
        // The join-stage marker directory is prepared the same way before any join starts.
        waitForCreateDirs(inputSplit.getSplitId(), Arrays.asList(leftJoinSuccessPath));


        SetLocation unShuffleSet = unionRequest.getUnShuffleSet();
        // A fresh mapping for the join stage, in which left-side pid_mapping_id is read as
        // mapping_id.
        nameMapping = new OperatorNameMapping(true);
        Map<String, String> pidMappingKey = new HashMap<String, String>(8);
        pidMappingKey.put("pid_mapping_id", "mapping_id");
        nameMapping.setLeftNormalKeys(pidMappingKey);
        // smpc_index_uid is the join key on both sides; hashLeftJoin buckets on the first entry of
        // this map.
        Map<String, String> joinKeys = new HashMap<String, String>(2);
        joinKeys.put("smpc_index_uid","smpc_index_uid");
        List<String> leftAttrs = new ArrayList<String>();
        List<String> rightAttrs = new ArrayList<String>();

        //如果存在联合查询参与方
        if (unShuffleSet != null) {
            // Right-side names are overridden only when the un-shuffled set supplies non-empty
            // ones.
            if (!StringUtils.isEmpty(unShuffleSet.getMappingName())) {
                nameMapping.setRightMappingName(unShuffleSet.getMappingName());
            }

            if (!StringUtils.isEmpty(unShuffleSet.getIndexName())) {
                nameMapping.setRightIndexName(unShuffleSet.getIndexName());
            }
            String unShuffleSetPath = generateInitSetPath(jobPath, unShuffleSet);
            // The participant's files are listed once and passed whole to whichever join strategy
            // is chosen.
            List<String> unShuffleSetFiles = fsTool.list(unShuffleSetPath);


            //扩展特征放到右集合
            leftAttrs.add("mapping_id");
            //union表 分离左侧和右侧attrs
            if (CollectionUtils.isNotEmpty(subTaskContext.getClearSet().getAttrInfos())) {


                //MAPPING 和 EXTEND 属性放到右集合, PID_MAPPING 属性放到左集合
                subTaskContext.getClearSet().getAttrInfos().forEach(attr -> {
                    if (AttrType.MAPPING.equals(attr.getAttrType())) {
                        rightAttrs.add(attr.getAttrName());
                    }
                    if (AttrType.EXTEND.equals(attr.getAttrType())) {
                        rightAttrs.add(attr.getAttrName());
                    }
                    if (AttrType.PID_MAPPING.equals(attr.getAttrType())) {
                        leftAttrs.add(attr.getAttrName());
                    }
                });
            }

            // Example: keys {smpc_index_uid} with left attrs [mapping_id, pid_attr] give 3/3 =
            // 1.0, while attrs that repeat the key, such as [smpc_index_uid], give 2/1 = 2.0.
            double leftExpansionRate = getExpandRate(joinKeys.keySet(), leftAttrs);
            double rightExpansionRate = getExpandRate(joinKeys.keySet(), rightAttrs);

            // The per-file memory budget shrinks by the expansion rate, so at a rate of 2.0 each
            // side may use half of MEM_PER_FILE_SIZE; the fraction is truncated by longValue.
            Long leftMemFileSize = new Double(MEM_PER_FILE_SIZE.longValue() / leftExpansionRate).longValue();
            Long rightMemFileSize = new Double(MEM_PER_FILE_SIZE.longValue() / rightExpansionRate).longValue();

            // These first forecasts use a count of 1 only to ask whether a side fits in one split;
            // a result of 1 or less means it does.
            Integer leftSplitSize = fsTool.forecastSplitCount(unionResultPath, 1, leftMemFileSize);
            Integer rightSplitSize = fsTool.forecastSplitCount(unShuffleSetPath, 1, rightMemFileSize);

            //如果右表单机可以放下所有数据 则唯一计算方式为右表为前侧 左表从磁盘加载
            if (rightSplitSize <= 1) {
                // The right set is held in memory whole (loadRight true) while this split streams
                // its share of the union files, so every union row is written once with nulls when
                // unmatched.
                List<String> selectedFiles = localScheduleTool.getSplit(inputSplit, unionFiles);
                fileLeftJoin(inputSplit, selectedFiles, unShuffleSetFiles, outputFile, true, leftJoinSuccessPath,
                    nameMapping, leftAttrs, rightAttrs,
                    Arrays.asList("smpc_index_uid"), Arrays.asList("smpc_index_uid"),
                    null);
                //如果左表单机可以放下所有数据 则唯一计算方式为左表为前侧 右表从磁盘加载
            } else if (leftSplitSize <= 1) {
                // Here this split's union files are held in memory and the whole participant set
                // is streamed; union rows never matched are written after streaming.
                List<String> selectedFiles = localScheduleTool.getSplit(inputSplit, unionFiles);
                fileLeftJoin(inputSplit, selectedFiles, unShuffleSetFiles, outputFile, false, leftJoinSuccessPath, nameMapping,
                    leftAttrs, rightAttrs,
                    Arrays.asList("smpc_index_uid"), Arrays.asList("smpc_index_uid"),
                    null);
            } else {
                // Neither side fits one split, so both forecasts are redone with the real split
                // count to size the hash buckets.
                leftSplitSize = fsTool.forecastSplitCount(unionResultPath, inputSplit.getSplitCount(), leftMemFileSize);
                rightSplitSize = fsTool.forecastSplitCount(unShuffleSetPath, inputSplit.getSplitCount(),
                    rightMemFileSize);

                // The side with the smaller forecast is held in memory per bucket and its count
                // sets the bucket number; e.g. left 4, right 6 gives loadRight false and maxSplit
                // 4, while a tie keeps loadRight true.
                Integer maxSplit = rightSplitSize;
                Boolean loadRight = Boolean.TRUE;
                if (rightSplitSize > leftSplitSize) {
                    loadRight = Boolean.FALSE;
                    maxSplit = leftSplitSize;
                }
                hashLeftJoin(unionFiles,unShuffleSetFiles,outputFile,loadRight,leftJoinSuccessPath,
                inputSplit,maxSplit,nameMapping,leftAttrs,rightAttrs, joinKeys, null);
            }
            //如果查询无外部参与方
        } else {
            // Without a participant set, union files are read with the left mapping and only
            // mapping_id and smpc_index_uid are kept.
            List<String> selectedFiles = localScheduleTool.getSplit(inputSplit, unionFiles);
            leftAttrs.addAll(Arrays.asList("mapping_id",
                                           "smpc_index_uid"));

            localOperator.fileSelectAndEnc(inputSplit, selectedFiles, outputFile, leftJoinSuccessPath, nameMapping.getLeftMapping(), leftAttrs, null);

        }


        // Every path that completes returns true; failures surface as WuliangException.
        return true;
    }

    /**
     * 单机对左右文件分别执行 union, 输出到 outPath
     */
    public boolean fileUnion(InputSplit inputSplit,
                               List<String> leftFiles, List<String> rightFiles, String outPath, String successPath,
                               OperatorNameMapping nameMapping, List<String> unionAttrs,
                               EncryptInst encryptInst) throws WuliangException {

        // i numbers the output parts per side and restarts at 1 for the right side; the leftFile/
        // and rightFile/ subdirectories keep the two sides' names apart.
        int i = 0;
        int total = leftFiles.size() + rightFiles.size();

        List<InnerUnionCallableExecutor> unionFunctionExecutors = new ArrayList<InnerUnionCallableExecutor>(total);
        String leftFile = "leftFile/";
        for (String inFilename : leftFiles) {
            //输出文件
            String outputFile = outPath +  "/" +  leftFile + String.format("part_%03d", inputSplit.getSplitId());
            // Example: split 2 and its third left file give <outPath>/leftFile/part_002.003.
            String outFileName = outputFile + "." + String.format("%03d", ++i);
            fsTool.createFile(outFileName);
            // Each task gets one input file, its own pre-created output file, the side's name
            // mapping, the union columns and the encryption settings.
            InnerUnionCallableExecutor unionFunctionExecutor = new InnerUnionCallableExecutor(fsTool, inFilename, outFileName,
                    nameMapping.getLeftMapping(), unionAttrs, encryptInst);
            unionFunctionExecutors.add(unionFunctionExecutor);
        }


        i = 0;
        String rightFile = "rightFile/";
        for (String inFilename : rightFiles) {
            //输出文件
            String outputFile = outPath + "/" + rightFile + String.format("part_%03d", inputSplit.getSplitId());
            String outFileName = outputFile + "." + String.format("%03d", ++i);
            fsTool.createFile(outFileName);
            InnerUnionCallableExecutor unionFunctionExecutor = new InnerUnionCallableExecutor(fsTool, inFilename, outFileName,
                    nameMapping.getRightMapping(), unionAttrs, encryptInst);
            unionFunctionExecutors.add(unionFunctionExecutor);
        }


        // The pool is sized to total, one slot per task.
        MultiThreadExecutor<Boolean> multiThreadExecutor = new MultiThreadExecutor<>(total, (List) unionFunctionExecutors,
                LEFT_DIFF_EXECUTOR_NAME);
        List<Boolean> result = multiThreadExecutor.execute();

        // Any task returning false throws before this split's FINISHED marker is written.
        for (Boolean thread : result) {
            if (!thread) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Join failed");
            }
        }

        //当前partition执行完成的标记
        String finishedFile = successPath + "/" + String.format("FINISHED_TASK_%03d", inputSplit.getSplitId());
        // The marker name carries the split id, e.g. FINISHED_TASK_002, so each split adds one
        // distinct entry to successPath.
        fsTool.createFile(finishedFile);
        //文件锁 等待FINISH文件数量达到splitCount后再继续
        boolean allFinished = fsTool.list(successPath).size() >= inputSplit.getSplitCount();
        // Barrier: polls every WAIT_INTERVAL ms until the directory holds at least splitCount
        // entries; an interrupt becomes a WuliangException.
        while (!allFinished) {
            try {
                TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
            } catch (InterruptedException e) {
                throw new WuliangException(
                    ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
            }
            allFinished = fsTool.list(successPath).size() >= inputSplit.getSplitCount();
        }
        return true;
    }

    /**
     * 等待并检测目录是否建立好
     */
    public boolean waitForCreateDirs(Integer splitId, List<String> dirs) throws WuliangException {
        // success becomes true only if every dir exists; && stops calling dirExist after the first
        // missing dir.
        boolean success = true;
        for (String dir : dirs) {
            success = success && fsTool.dirExist(dir);
        }

        while (!success) {
            // Avoid all executor create  identical dir cause exceptions
            if (DEFAULT_HANDLER_ID.equals(splitId)) {
                // Only the default-handler split creates the missing dirs, and it returns without
                // rechecking; every other split sleeps SHORT_WAIT_INTERVAL and checks all dirs
                // again.
                for (String dir : dirs) {
                    if (!fsTool.dirExist(dir)) {
                        fsTool.createDir(dir);
                    }
                }
                break;
            }

            try {
                TimeUnit.MILLISECONDS.sleep(SHORT_WAIT_INTERVAL);
            } catch (InterruptedException e) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
            }

            success = true;
            for (String dir : dirs) {
                success = success && fsTool.dirExist(dir);
            }
        }
        return true;
    }




    /**
     * Returns the ratio of the total number of names to the number of distinct names, as a measure
     * of row growth when keys and attrs are stored together; e.g. keys [a] and attrs [a, b] give
     * 3/2 = 1.5, and attrs [b, b] with no keys give 2/1 = 2.0. Both null or empty return 1.0, and
     * a single null side counts as empty.
     */
    public static double getExpandRate(Collection<String> keys, Collection<String> attrs) {
        if (CollectionUtils.isEmpty(keys) && CollectionUtils.isEmpty(attrs)) {
            return 1.0d;
        }
        if (keys == null) {
            keys = new ArrayList<>();
        }
        if (attrs == null) {
            attrs = new ArrayList<>();
        }
        Set<String> uniqueSet = new HashSet<>();
        uniqueSet.addAll(keys);
        uniqueSet.addAll(attrs);
        return 1.0d * (keys.size() + attrs.size()) / uniqueSet.size();
    }


    /**
     * 单机进行 left join
     */
    public boolean fileLeftJoin(InputSplit inputSplit,
                                List<String> leftFiles, List<String> rightFiles, String outputFile, Boolean loadRight,
                                String successPath, OperatorNameMapping nameMapping, List<String> leftAttrs,
                                List<String> rightAttrs,
                                List<String> leftJoinKeys, List<String> rightJoinKeys,
                                EncryptInst encryptInst) throws WuliangException {



        /**
         * 将一侧文件内容加载到内存
         */


        Map<String, String> leftKeyMap = nameMapping.getLeftMapping();
        // Each side's mapping translates requested column names into that side's header names
        // inside getKeyIndex.
        Map<String, String> rightKeyMap = nameMapping.getRightMapping();

        // mem* holds one side in a map keyed by its joined key columns; the disk* variables
        // describe the side streamed line by line.
        Map<String, String> memData;
        List<String> diskFiles;
        List<String> diskAttrs;
        List<String> diskJoinKeys;
        Map<String, String> diskKeyMap;
        // With loadRight, right files are held in memory and left files streamed; otherwise left
        // files are held in memory and right files streamed.
        if (loadRight) {
            memData = loadFileIntoMemory(rightFiles, rightJoinKeys, rightAttrs, rightKeyMap,
                    COLUMN_SPLITTER, encryptInst);
            diskFiles = leftFiles;
            diskAttrs = leftAttrs;
            diskJoinKeys = leftJoinKeys;
            diskKeyMap = leftKeyMap;
        } else {
            memData = loadFileIntoMemory(leftFiles, leftJoinKeys, leftAttrs, leftKeyMap,
                    COLUMN_SPLITTER, encryptInst);
            diskFiles = rightFiles;
            diskAttrs = rightAttrs;
            diskJoinKeys = rightJoinKeys;
            diskKeyMap = rightKeyMap;
        }

        /**
         * 下面的代码从磁盘上加载另一侧文件，Join对应的内存内容
         */
        try {
            // The output file is created when absent and then opened with a 2 MB buffer.
            if (!fsTool.fileExist(outputFile)) {
                fsTool.createFile(outputFile);
            }

            BufferedWriter out = fsTool.createOutputWriter(outputFile, BUFFER_FLUSH_SIZE);

            //这里很重要，因为输出文件的头是左集合全部+有集合全部，所以需要连结一下
            List<String> headerNames = new LinkedList<String>();
            headerNames.addAll(leftAttrs);
            headerNames.addAll(rightAttrs);
            // The header is always left attrs then right attrs, whichever side is in memory, so
            // each row below is built in that same order.
            out.write(StringUtils.join(headerNames, COLUMN_SPLITTER) + LINE_SPLITTER);



            for (String fileName : diskFiles) {
                FsIterator iterator = fsTool.createFileStream(fileName);

                // Files without even a header line are skipped.
                if (!iterator.hasNext()) {
                    LOG.warn("File {} is empty, skip join", fileName);
                    continue;
                }
                
                // The first line is the header; split with limit -1 keeps trailing empty columns
                // so positions line up.
                String headerLine = iterator.nextLine();
                String[] headers = headerLine.split(COLUMN_SPLITTER, -1);
                // Positions come from the header after names pass through diskKeyMap; a name
                // missing from the header gets -1.
                int[] keyIdx = getKeyIndex(headers, diskJoinKeys, diskKeyMap);
                int[] attrIdx = getKeyIndex(headers, diskAttrs, diskKeyMap);

                int line = 0;
                StringBuilder sb = new StringBuilder();
                while (iterator.hasNext()) {
                    String next = iterator.nextLine();
                    String[] columns = next.split(COLUMN_SPLITTER, -1);
                    //转成joinKey进行匹配
                    String key = localOperator.columnToString(columns, keyIdx, COLUMN_SPLITTER, encryptInst, diskJoinKeys);
                    //找到对应的行
                    String value = localOperator.columnToString(columns, attrIdx, COLUMN_SPLITTER, encryptInst, diskAttrs);
                    // The key string must be built the same way as in loadFileIntoMemory, with the
                    // same splitter and encryption, for lookups to match.
                    String rv = memData.getOrDefault(key, null);
                    if (rv != null) {
                        //是否已经命中过
                        String tv = rv;
                        // On the first match the stored value is prefixed with KEY_HIT_MARK; later
                        // matches strip it, so tv never carries the mark.
                        if (rv.startsWith(KEY_HIT_MARK)) {
                            tv = rv.substring(KEY_HIT_MARK.length());
                        } else {
                            memData.put(key, KEY_HIT_MARK + rv);
                        }

                        // Several in-memory rows of one key are separated by LINE_SPLITTER, and each
                        // is joined with the disk row.
                        if (loadRight) {
                            // Example with loadRight: streamed value L and stored rows R1\nR2 give
                            // L,R1\nL,R2.
                            sb.append(value)
                                    .append(COLUMN_SPLITTER)
                                    .append(tv.replace(LINE_SPLITTER, LINE_SPLITTER + value + COLUMN_SPLITTER));
                        } else {
                            // Example without loadRight: stored rows l1\nl2 and streamed value r
                            // give l1,r\nl2,r.
                            sb.append(tv.replace(LINE_SPLITTER, COLUMN_SPLITTER + value + LINE_SPLITTER))
                                    .append(COLUMN_SPLITTER)
                                    .append(value);
                        }

                    } else if (loadRight) {
                        // An unmatched left row is kept and padded with one DEFAULT_NULL_VALUE per
                        // right attr; an unmatched right row writes nothing, leaving sb empty.
                        sb.append(value);
                        for (int i=0;i<rightAttrs.size();i++) {
                            sb.append(COLUMN_SPLITTER).append(Constants.DEFAULT_NULL_VALUE);
                        }
                    }

                    // 只输出有内容的行
                    if (sb.length() > 0) {
                        // sb is reset after each write; line counts writes, so a key matching
                        // several stored rows counts once.
                        out.write(sb + LINE_SPLITTER);
                        sb.setLength(0);
                        line++;
                    }


                }
                LOG.info("File {} write line {}", fileName, line);
                // Output is flushed and the input stream closed after each streamed file.
                out.flush();
                iterator.close();
            }

            //将命中失败的左集合数据输出
            if (!loadRight) {

                int line = 0;
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> entry : memData.entrySet()) {
                    // Only keys never matched by a streamed row are written here, each stored row
                    // once.
                    if (!entry.getValue().startsWith(KEY_HIT_MARK)) {
                        sb.append(entry.getValue());
                        for (int i=0;i<rightAttrs.size();i++) {
                            sb.append(COLUMN_SPLITTER).append(Constants.DEFAULT_NULL_VALUE);
                        }
                        // Each left row of the key is padded with the right side's nulls.
                        String nullAttrs = sb.substring(entry.getValue().length());
                        // Example with one right attr: stored l1\nl2 becomes l1,N\nl2,N, where N
                        // is DEFAULT_NULL_VALUE.
                        out.write(sb.toString().replace(LINE_SPLITTER, nullAttrs + LINE_SPLITTER) + LINE_SPLITTER);
                        sb.setLength(0);
                        line++;
                    }
                }
                out.flush();
                // The count is of keys written, not of rows, since one key can hold several rows.
                LOG.info("File {} write not-hit line {}", leftFiles, line);
            }

            out.close();


            // A null or empty successPath skips the barrier, so the method then returns as soon as
            // its own output is written.
            if (successPath != null && !successPath.isEmpty()) {
                //当前partition执行完成的标记
                String finishedFile =
                        successPath + "/" + String.format("FINISHED_TASK_%03d", inputSplit.getSplitId());
                fsTool.createFile(finishedFile);
                //文件锁 等待FINISH文件数量达到splitCount后再继续
                boolean allFinished = fsTool.list(successPath).size() >= inputSplit.getSplitCount();
                // Same barrier as in fileUnion, here counting join-stage markers.
                while (!allFinished) {
                    try {
                        TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
                    } catch (InterruptedException e) {
                        throw new WuliangException(
                                ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
                    }
                    allFinished = fsTool.list(successPath).size() >= inputSplit.getSplitCount();
                }
            }


        } catch (Exception e) {
            // Any failure, including a WuliangException from an interrupted wait, is logged by
            // message and rethrown as SS_RUN_JOB_ERROR_FOR.
            LOG.error("Run join task error with leftFiles{}, Error {} ", leftFiles, e.getMessage());
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Run join task error !");
        }
        return true;
    }

    /**
     * 将文件加载进内存
     */
    public Map<String, String> loadFileIntoMemory(List<String> loadFiles, List<String> keys, List<String> attrs,
                                                  Map<String, String> nameMapping, String splitter,
                                                  EncryptInst encryptInst)
            throws WuliangException {
        LOG.info("Start load file {} from disk into memory with key {}, attrs {}, splitter {},", loadFiles, keys, attrs,
                splitter);
        // Maps each joined key string to the joined attr columns of every row carrying that key.
        Map<String, String> memoryData = new HashMap<>(8);

        //如果传入找不到文件则直接返回空数据
        if (loadFiles == null || loadFiles.isEmpty() || keys == null) {
            return memoryData ;
        }

        for (String loadFileName : loadFiles) {
            try {
                FsIterator fileScanner = fsTool.createFileStream(loadFileName);

                // A file with no lines is skipped with a warning.
                if (!fileScanner.hasNext()) {
                    LOG.warn("Error get header for file {}", loadFileName);
                    continue;
                }

                String headerLine = fileScanner.nextLine();
                // A null header returns null instead of a map, ending the load early.
                if (headerLine == null) {
                    LOG.error("Error while load null file {}", loadFileName);
                    return null;
                }

                String[] headers = headerLine.split(splitter, -1);
                int[] keyIdx = getKeyIndex(headers, keys, nameMapping);
                int[] attrIdx = getKeyIndex(headers, attrs, nameMapping);

                while (fileScanner.hasNext()) {
                    String next = fileScanner.nextLine();
                    String[] columns = next.split(splitter, -1);
                    String key = localOperator.columnToString(columns, keyIdx, splitter, encryptInst, keys);
                    // Example: two rows keyed k with values v1 then v2 leave k mapped to v1\nv2
                    // after the merge below.
                    String value = localOperator.columnToString(columns, attrIdx, splitter, encryptInst, attrs);

                    // Rows with the same key are kept together, separated by LINE_SPLITTER.
                    memoryData.merge(key, value, (rows, row) -> rows + LINE_SPLITTER + row);
                }
                // The stream is closed only on success; any exception is logged and rethrown as
                // SS_RUN_JOB_ERROR_FOR.
                fileScanner.close();
            } catch (Exception e) {
                LOG.error("Load File {} data into memory with Error {}", loadFileName, e.getMessage());
                throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Load data into memory error ");
            }


        }


        return memoryData;
    }

    /**
     * 获取需要取得的列的index数据
     */
    public static int[] getKeyIndex(String[] headers, List<String> keys, Map<String, String> mapping) {
        int[] keyIdx = new int[keys.size()];
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            //转为同一命名 比如mappingId
            key = mapping.getOrDefault(key, key);

            int idx = -1;
            for (int j = 0; j < headers.length; j++) {
                if (key.equals(headers[j])) {
                    idx = j;
                    break;
                }
            }
            keyIdx[i] = idx;
        }
        return keyIdx;
    }

    /**
     * 兼容单机和多机的left join程序 (采用hash方式)
     */
    public boolean hashLeftJoin(List<String> leftFiles, List<String> rightFiles, String outputFile, Boolean loadRight,
                                String successPath, InputSplit inputSplit, Integer maxSplit,
                                OperatorNameMapping nameMapping, List<String> leftAttrs, List<String> rightAttrs,
                                Map<String, String> joinKeys,EncryptInst encryptInst) throws WuliangException {
        LOG.info("Start hash left join with split count {} mappingName {} index {} " +
                "\n leftFile {} \n rightFile {}", maxSplit, nameMapping.getLeftMappingName(), leftFiles, rightFiles);
        Integer splitId = inputSplit.getSplitId();
        String leftHashKey = null;
        String rightHashKey = null;

        //左右集合的主键(mappingId)的下标, 一定能从<k,v>对里面取到k的下标和v的下标
        Iterator iterator = joinKeys.entrySet().iterator();
        //取第一个joinKey的值
        if (iterator.hasNext()) {
            // Only the first joinKeys entry is used, key as left hash column and value as right;
            // with several entries HashMap order decides, and an empty map leaves both null.
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
            leftHashKey = entry.getKey();
            rightHashKey = entry.getValue();
        }

        /**
         * 如果hash文件夹和成功标记都不存在，由DEFAULT_HANDLER_ID对应的分区将文件划分到多个分桶下
         * 其他分区阻塞等待成功标记出现
         */

        String leftDir = fsTool.getHashBasePath(leftFiles);
        String leftSuccess = fsTool.getHashSuccessFile(leftDir);
        List<String> hashLeftFiles = new ArrayList<>();
        // Only the default-handler split buckets the files, and only when neither the bucket
        // directory nor its success file exists, so existing buckets are not rebuilt.
        if (DEFAULT_HANDLER_ID.equals(splitId) && !fsTool.dirExist(leftDir) && !fsTool.fileExist(leftSuccess)) {
            // The returned list is used directly by this split, so it need not list the directory
            // afterwards.
            hashLeftFiles = fsTool.hashSplitFile(leftFiles, leftDir, maxSplit, Arrays.asList(leftHashKey), COLUMN_SPLITTER);
        }

        String rightDir = fsTool.getHashBasePath(rightFiles);
        String rightSuccess = fsTool.getHashSuccessFile(rightDir);
        List<String> hashRightFiles = new ArrayList<>();
        if (DEFAULT_HANDLER_ID.equals(splitId) && !fsTool.dirExist(rightDir) && !fsTool.fileExist(rightSuccess)) {
            hashRightFiles = fsTool.hashSplitFile(rightFiles, rightDir, maxSplit,
                    Arrays.asList(rightHashKey), COLUMN_SPLITTER);
        }

        // Every split, the default one included, waits until both success files exist before
        // reading buckets.
        boolean allHashSplitSuccess = fsTool.fileExist(leftSuccess) && fsTool.fileExist(rightSuccess);
        while (!allHashSplitSuccess) {
            try {
                TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
            } catch (InterruptedException e) {
                throw new WuliangException(
                        ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
            }
            allHashSplitSuccess = fsTool.fileExist(leftSuccess) && fsTool.fileExist(rightSuccess);
        }

        // 未执行切分的executor从目录读取hash文件
        if (hashLeftFiles.isEmpty()) {
            // Splits that did no bucketing, or got an empty list back, list the bucket directories
            // instead.
            hashLeftFiles = fsTool.list(leftDir);
        }

        if (hashRightFiles.isEmpty()) {
            hashRightFiles = fsTool.list(rightDir);
        }

        // Each entry of the returned map becomes one join task, its key passed as the first file
        // and its value as the second.
        Map<String, String> scheduledFiles = localScheduleTool.getHashSplit(inputSplit,
                hashLeftFiles, hashRightFiles);

        // A split that is assigned no bucket pairs still writes its FINISHED marker and waits for
        // the marker count to reach splitCount before returning.
        if (scheduledFiles == null || scheduledFiles.isEmpty()) {
            LOG.warn("Get split file null");
            // A split with no bucket pairs still writes its marker and waits, so the marker count
            // can reach splitCount.
            fsTool.createFile(successPath + "/" + String.format("FINISHED_TASK_%03d", inputSplit.getSplitId()));
            while (fsTool.list(successPath).size() < inputSplit.getSplitCount()) {
                try {
                    TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
                } catch (InterruptedException e) {
                    throw new WuliangException(
                            ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
                }
            }
            return true;
        }

        int total = scheduledFiles.size();
        // Threads are capped at MAX_WORKER_COUNT: 3 pairs use 3 threads, 20 pairs use 8 with all
        // 20 tasks queued.
        int threadNum = Math.min(total, MAX_WORKER_COUNT);

        List<InnerLeftJoinCallableExecutor> leftJoinFunctionExecutors = new ArrayList<InnerLeftJoinCallableExecutor>(total);

        // Parts are numbered from 001 in map iteration order, e.g. outputFile.001 then
        // outputFile.002.
        int i = 0;
        for (String mFile : scheduledFiles.keySet()) {
            String outputFileName = outputFile + "." + String.format("%03d", ++i);
            fsTool.createFile(outputFileName);
            // Each task joins one bucket pair into its own part file, holding the side chosen by
            // loadRight in memory.
            InnerLeftJoinCallableExecutor innerLeftJoinFunctionExecutor =
                    new InnerLeftJoinCallableExecutor(fsTool, mFile, scheduledFiles.get(mFile),
                            outputFileName, loadRight, nameMapping,
                            leftAttrs, rightAttrs, joinKeys, encryptInst);
            leftJoinFunctionExecutors.add(innerLeftJoinFunctionExecutor);
        }


        MultiThreadExecutor<Boolean> multiThreadExecutor =
                new MultiThreadExecutor<>(threadNum, total, (List) leftJoinFunctionExecutors, LEFT_JOIN_EXECUTOR_NAME);
        List<Boolean> result = multiThreadExecutor.execute();
        // Any false result throws before this split's FINISHED marker is written.
        for (Boolean thread : result) {
            if (!thread) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Join failed");
            }
        }

        //当前partition执行完成的标记
        String finishedFile = successPath + "/" + String.format("FINISHED_TASK_%03d", inputSplit.getSplitId());
        fsTool.createFile(finishedFile);
        //文件锁 等待FINISH文件数量达到splitCount后再继续
        boolean allFinished = fsTool.list(successPath).size() >= inputSplit.getSplitCount();
        // Barrier: this split returns only after every split has marked the join stage finished.
        while (!allFinished) {
            try {
                TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
            } catch (InterruptedException e) {
                throw new WuliangException(
                        ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
            }
            allFinished = fsTool.list(successPath).size() >= inputSplit.getSplitCount();
        }

        return true;
    }
}
