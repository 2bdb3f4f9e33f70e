package com.alibaba.dt.wuliang.core.engine.executor.callable;

import com.alibaba.dt.wuliang.common.Constants;
import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.core.common.EncryptInst;
import com.alibaba.dt.wuliang.core.common.OperatorNameMapping;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.alibaba.dt.wuliang.core.tool.external.bo.FsIterator;
import com.alibaba.dt.wuliang.core.tool.schedule.LocalScheduleTool;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 本地文件关联处理-外层类
 */
public class LocalOperator {

    private final static Logger LOG = LoggerFactory.getLogger(LocalOperator.class);

    private final static Integer BUFFER_FLUSH_SIZE = 2 * 1024 * 1024;   // 写入文件时的buffer大小
    private final static Integer DEFAULT_HANDLER_ID = 0;
    private final static int MAX_WORKER_COUNT = 8;
    private final static Integer WAIT_INTERVAL = 3000;
    private final static Integer SHORT_WAIT_INTERVAL = 500;

    private final static String KEY_HIT_MARK = "\u0003\u0003";

    private final static String PID_ALL_TASK_FINISHED = "finished";
    private final static String PID_JOIN_TASK_FINISHED = "join_finished";
    private final static String LEFT_DIFF_EXECUTOR_NAME = "left_join_diff_task";
    private final static String LEFT_JOIN_EXECUTOR_NAME = "left_join_task";

    private final static String COLUMN_SPLITTER = ",";
    private final static String LINE_SPLITTER = "\n";
    private FsTool fsTool;
    private LocalScheduleTool localScheduleTool;

    public LocalOperator(FsTool fsTool) {
        this.fsTool = fsTool;
        this.localScheduleTool = new LocalScheduleTool(fsTool);
    }

    /**
     * 从左侧文件中输出根据key取差集的内容
     * @param inputSplit 文件切分信息
     * @param leftFiles 左侧输入文件列表
     * @param rightFiles 右侧输入文件列表
     * @param outputFile 输出文件
     * @param successPath 成功标记目录，为空时不等待其它切片
     * @param nameMapping 真实列名与统一列名的key-value映射关系, key=统一列名，value=真实列名
     * @param attrList 附加输出的列
     * @param loadRight 将右侧文件载入内存进行查找
     * @param isShuffle 为true时不输出索引列的值
     * @param encryptInst 加密器
     * @return 结果写入是否成功
     * @throws WuliangException
     */
    public boolean fileLeftJoinDiff(InputSplit inputSplit, List<String> leftFiles, List<String> rightFiles, String outputFile,
                                    String successPath, OperatorNameMapping nameMapping, List<String> attrList,
                                    boolean loadRight, boolean isShuffle,
                                    EncryptInst encryptInst)
            throws WuliangException {

        LOG.info("LoadRight is : {},so cacheFiles is : {}", loadRight, loadRight ? rightFiles : leftFiles);

        StringBuffer header = new StringBuffer(nameMapping.getLeftMappingName())
                                    .append(COLUMN_SPLITTER).append(nameMapping.getLeftIndexName());
        if (CollectionUtils.isNotEmpty(attrList)) {
            attrList.stream().forEach(
                    attr -> {
                        header.append(COLUMN_SPLITTER).append(attr);
                    }
            );
        }

        if (CollectionUtils.isEmpty(leftFiles)) {
            try {
                LOG.warn("leftFiles is  null");
                BufferedWriter out = fsTool.createOutputWriter(outputFile, BUFFER_FLUSH_SIZE);
                out.write(header + LINE_SPLITTER);
                out.close();
                return true;
            } catch (Exception e) {
                return true;
            }
        }

        Set<String> memKeys;
        if (!loadRight) {
            memKeys = fsTool.loadColumnIntoMemory(leftFiles, nameMapping.getLeftMappingName());
        } else {
            memKeys = fsTool.loadColumnIntoMemory(rightFiles, nameMapping.getRightMappingName());
        }

        try {
            if (!loadRight) {
                // 一、内存上如果是左侧文件，删除在右侧出现的key，最后内存中剩下的key就是差集
                for (String rightFile : rightFiles) {
                    FsIterator iterator = fsTool.createFileStream(rightFile);
                    if (!iterator.hasNext()) {
                        LOG.warn("File {} is empty, skip join", rightFile);
                        continue;
                    }

                    String headerLine = iterator.nextLine();
                    String[] headers = headerLine.split(COLUMN_SPLITTER, -1);

                    int idx = -1;
                    for (int i=0; i<headers.length; i++) {
                        if (nameMapping.getRightMappingName().equals(headers[i])) {
                            idx = i;
                            break;
                        }
                    }

                    if (idx < 0) {
                        LOG.warn("File {} is empty, skip join", rightFile);
                        continue;
                    }

                    while (iterator.hasNext()) {
                        String next = iterator.nextLine();
                        String[] columns = next.split(COLUMN_SPLITTER, -1);
                        memKeys.remove(columns[idx]);
                    }
                    iterator.close();
                }
            }

            // 二、遍历左侧文件，输出属于差集的行
            if (!fsTool.fileExist(outputFile)) {
                // create 0 size file
                fsTool.createFile(outputFile);
            }
            BufferedWriter out = fsTool.createOutputWriter(outputFile, BUFFER_FLUSH_SIZE);
            out.write(header + LINE_SPLITTER);

            for (String fileName : leftFiles) {
                FsIterator iterator = fsTool.createFileStream(fileName);
                if (!iterator.hasNext()) {
                    LOG.warn("File {} is empty, skip join", fileName);
                    continue;
                }

                String headerLine = iterator.nextLine();

                Map<String, Integer> keyIndex = new HashMap<>( attrList==null ? 2 : attrList.size()+2 );    // key(左侧) -> int

                String[] headers = headerLine.split(COLUMN_SPLITTER, -1);
                for (int i=0; i<headers.length; i++) {
                    if (nameMapping.getLeftIndexName().equals(headers[i])) {
                        // 取左侧索引列
                        keyIndex.put(nameMapping.getLeftIndexName(), i);
                    } else if (nameMapping.getLeftMappingName().equals(headers[i])) {
                        // 从左侧key列（用于判断差集）
                        keyIndex.put(nameMapping.getLeftMappingName(), i);
                    } else if (attrList.contains(headers[i])) {
                        // 取附加列
                        keyIndex.put(headers[i], i);
                    }
                }

                if (!keyIndex.containsKey(nameMapping.getLeftMappingName())) {
                    LOG.warn("File {} head error", fileName);
                    continue;
                }

                int line = 0;
                while (iterator.hasNext()) {
                    String next = iterator.nextLine();
                    String[] columns = next.split(COLUMN_SPLITTER,-1);

                    Integer idx = keyIndex.get(nameMapping.getLeftMappingName());
                    // 是否取差集
                    boolean writeFlag = loadRight && !memKeys.contains(columns[idx]) ||
                                        (!loadRight && memKeys.contains(columns[idx]));

                    if (writeFlag) {
                        String mappingAttr = columns[idx];
                        if (encryptInst != null) {
                            mappingAttr = encryptInst.encrypt(mappingAttr);
                        }

                        // 将字段写到本地文件(包括生成左侧索引，附加属性)
                        idx = keyIndex.getOrDefault(nameMapping.getLeftIndexName(), -1);
                        String uid = "";
                        if(!isShuffle) {
                            // 如果没做过合并，则需要增加ID,否则已经通过之前的union操作合并过来了
                            uid =  (idx>=0) ? columns[idx] : "";
                        }

                        StringBuilder sb = new StringBuilder(mappingAttr + COLUMN_SPLITTER + uid);
                        for (String attr : attrList) {
                            idx = keyIndex.getOrDefault(attr, -1);
                            String value = (idx>=0) ? columns[idx] : "";
                            sb.append(COLUMN_SPLITTER).append(value);
                        }

                        out.write(sb + LINE_SPLITTER);
                        line++;
                    }
                }
                LOG.info("File {} write line {}", fileName, line);

                out.flush();
                iterator.close();
            }
            out.close();

            if (successPath!=null && !successPath.isEmpty()) {
                // 完成单个切片任务，写成功标记
                String finishedFile = successPath + "/" + String.format("FINISHED_TASK_%03d", inputSplit.getSplitId());
                fsTool.createFile(finishedFile);

                // 获取成功标记文件数量，判断是否都完成了，如未完成则等待
                boolean allFinished = fsTool.list(successPath).size() >= inputSplit.getSplitCount();
                while (!allFinished) {
                    try {
                        TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
                    } catch (InterruptedException e) {
                        throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
                    }
                    allFinished = fsTool.list(successPath).size() >= inputSplit.getSplitCount();
                }
            }

            return true;
        }  catch (Exception e){
            LOG.error("Run join task error. with files {} ", loadRight? rightFiles : leftFiles);
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Run join task error !");
        }
    }

    /**
     *  从左侧文件中输出根据key取差集的内容 --- hash分组任务分块
     */
    public boolean hashLeftJoinDiff(List<String> leftFiles, List<String> rightFiles, String outputFile, InputSplit inputSplit,
                                Integer maxSplit, OperatorNameMapping nameMapping, List<String> attrList,
                                boolean loadRight, boolean isShuffle,
                                EncryptInst encryptInst)
            throws WuliangException{
        LOG.info("Start hash left join diff with split count {} mappingName {} index {} \n leftFile {} \n right {}", maxSplit,
                nameMapping.getLeftMappingName(), inputSplit.getSplitId(), leftFiles, rightFiles);

        // 切分左右侧文件
        Integer splitId = inputSplit.getSplitId();
        // 切分左文件
        String leftDir = fsTool.getHashBasePath(leftFiles);
        String leftSuccess = fsTool.getHashSuccessFile(leftDir);
        List<String> hashLeftFiles = new ArrayList<>();
        if (DEFAULT_HANDLER_ID.equals(splitId) && !fsTool.dirExist(leftDir) && !fsTool.fileExist(leftSuccess)) {
            hashLeftFiles = fsTool.hashSplitFile(leftFiles, leftDir, maxSplit, Arrays.asList(nameMapping.getLeftMappingName()), COLUMN_SPLITTER);

        }
        // 切分右文件
        String rightDir = fsTool.getHashBasePath(rightFiles);
        String rightSuccess = fsTool.getHashSuccessFile(rightDir);
        List<String> hashRightFiles = new ArrayList<>();
        if (DEFAULT_HANDLER_ID.equals(splitId) && !fsTool.dirExist(rightDir) && !fsTool.fileExist(rightSuccess)) {
            hashRightFiles = fsTool.hashSplitFile(rightFiles, rightDir, maxSplit, Arrays.asList(nameMapping.getRightMappingName()), COLUMN_SPLITTER);
        }

        // 等待其它分组完成
        boolean allHashSplitSuccess = fsTool.fileExist(leftSuccess) && fsTool.fileExist(rightSuccess);
        while (!allHashSplitSuccess) {
            try {
                TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
            } catch (InterruptedException e) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
            }
            allHashSplitSuccess = fsTool.fileExist(leftSuccess) && fsTool.fileExist(rightSuccess);
        }

        if (hashLeftFiles.isEmpty()) {
            hashLeftFiles = fsTool.list(leftDir);
        }

        if (hashRightFiles.isEmpty()) {
            hashRightFiles = fsTool.list(rightDir);
        }

        //获取分组文件
        Map<String, String> scheduledFiles = localScheduleTool.getHashSplit(inputSplit, hashLeftFiles, hashRightFiles);

        if (scheduledFiles == null || scheduledFiles.isEmpty()) {
            LOG.warn("Get split file null");
            return true;
        }

        int total = scheduledFiles.size();
        int threadNum = Math.min(total, MAX_WORKER_COUNT);
        List<InnerLeftDiffCallableExecutor> leftDiffFunctionExecutors = new ArrayList<>(total);
        int i = 0;
        for( String mFile : scheduledFiles.keySet()) {
            String outputFileName = outputFile + "." + String.format("%03d", i+1);
            fsTool.createFile(outputFileName);

            InnerLeftDiffCallableExecutor leftDiffFunctionExecutor = new InnerLeftDiffCallableExecutor(fsTool, mFile, scheduledFiles.get(mFile), outputFileName,
                    nameMapping, attrList, loadRight, isShuffle, encryptInst);
            leftDiffFunctionExecutors.add(leftDiffFunctionExecutor);
            i++;
        }

        MultiThreadExecutor<Boolean> multiThreadExecutor = new MultiThreadExecutor<>(threadNum, total, (List) leftDiffFunctionExecutors, LEFT_DIFF_EXECUTOR_NAME);
        List<Boolean> result = multiThreadExecutor.execute();

        // 处理任务执行后的返回状态
        for (Boolean thread : result) {
            if (!thread) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Join failed");
            }
        }

        // 所有切片任务完成后，清理临时文件
        String finishedPath = fsTool.getMidBasePath(Arrays.asList(outputFile),PID_ALL_TASK_FINISHED);
        String leftHashPath = fsTool.getHashBasePath(leftFiles);
        String rightHashPath = fsTool.getHashBasePath(rightFiles);

        // 完成单个切片任务，写成功标记
        String finishedFile = finishedPath + "/" + String.format("FINISHED_TASK_%03d", splitId);
        fsTool.createFile(finishedFile);

        if (DEFAULT_HANDLER_ID.equals(splitId)) {
            // 等待所有的任务单位完成
            boolean allFinished = fsTool.list(finishedPath).size() >= inputSplit.getSplitCount();
            while (!allFinished) {
                try {
                    TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
                } catch (InterruptedException e) {
                    throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
                }
                allFinished = fsTool.list(finishedPath).size() >= inputSplit.getSplitCount();
            }
            // 清理hash 临时目录
           fsTool.delete(leftHashPath);
           fsTool.delete(rightHashPath);
           fsTool.delete(finishedPath);
        }
        return true;
    }


    /**
     * 输入文件列表做一次合并去重操作, 保证路径的key值之间的对齐
     * @param inputSplit 文件切块信息
     * @param leftFiles 左侧输入文件列表
     * @param rightFiles 右侧输入文件列表
     * @param outPath 输出文件目录
     * @param successPath 成功标记目录
     * @param nameMapping 唯一标识和真实列名的映射
     * @param unionAttrs 参与union计算的列名称
     * @param encryptInst 加密器
     * @return 结果写入是否成功
     */
    public boolean fileUnion(InputSplit inputSplit, List<String> leftFiles, List<String> rightFiles, String outPath,
                          String successPath, OperatorNameMapping nameMapping, List<String> unionAttrs,
                          EncryptInst encryptInst) throws WuliangException {

        int total = leftFiles.size() + rightFiles.size();
        List<InnerUnionCallableExecutor> unionFunctionExecutors = new ArrayList<>(total);
        int i=0;
        // union 左侧文件
        for( String inFilename: leftFiles) {
            String leftFile = "leftFile/";
            String outputFile = outPath + "/" + leftFile+ String.format("part_%03d", inputSplit.getSplitId());
            String outFileName = outputFile + "." + String.format("%03d", i+1);
            fsTool.createFile(outFileName);
            InnerUnionCallableExecutor unionFunctionExecutor = new InnerUnionCallableExecutor(fsTool, inFilename, outFileName,
                                                    nameMapping.getLeftMapping(), unionAttrs, encryptInst);
            unionFunctionExecutors.add(unionFunctionExecutor);
            i++;
        }
        i=0;
        // union 右侧文件
        for( String inFilename: rightFiles) {
            String rightFile = "rightFile/";
            String outputFile = outPath + "/" + rightFile + String.format("part_%03d", inputSplit.getSplitId());
            String outFileName = outputFile + "." + String.format("%03d", i + 1);
            fsTool.createFile(outFileName);
            InnerUnionCallableExecutor unionFunctionExecutor = new InnerUnionCallableExecutor(fsTool, inFilename, outFileName,
                                                        nameMapping.getRightMapping(), unionAttrs, encryptInst);
            unionFunctionExecutors.add(unionFunctionExecutor);
            i++;
        }
        // union 执行器
        MultiThreadExecutor<Boolean> multiThreadExecutor = new MultiThreadExecutor<>(total, (List) unionFunctionExecutors, LEFT_DIFF_EXECUTOR_NAME);
        List<Boolean> result = multiThreadExecutor.execute();

        // 处理任务执行后的返回状态
        for (Boolean thread : result) {
            if (!thread) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Join failed");
            }
        }

        // 完成单个切片任务，写成功标记
        String finishedFile = successPath + "/" + String.format("FINISHED_TASK_%03d", inputSplit.getSplitId());
        fsTool.createFile(finishedFile);
        // 获取成功标记文件数量，判断是否都完成了，如未完成则等待
        boolean allFinished = fsTool.list(successPath).size() >= inputSplit.getSplitCount();
        while (!allFinished) {
            try {
                TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
            } catch (InterruptedException e) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
            }
            allFinished = fsTool.list(successPath).size() >= inputSplit.getSplitCount();
        }

        return true;
    }

    /**
     * 从输入文件中取指定列，并明文加密
     * @param inputSplit 文件切割信息
     * @param inputFiles 输入文件名
     * @param outFileName 输出文件名
     * @param successPath 成功标记目录，为null时不等待其它切片
     * @param mapping 字段映射, key=加密用的名字  value=原始名字
     * @param attrList 需要编写出的字段
     * @param encryptInst 加密器
     * @return true=成功，false=失败
     * @throws WuliangException
     */
    public boolean fileSelectAndEnc(InputSplit inputSplit, List<String> inputFiles,  String outFileName, String successPath,
                                    Map<String, String> mapping, List<String> attrList, EncryptInst encryptInst)
            throws WuliangException{

        String headerStr = StringUtils.join(attrList, COLUMN_SPLITTER);

        try {
            BufferedWriter out = fsTool.createOutputWriter(outFileName, BUFFER_FLUSH_SIZE);
            out.write(headerStr + LINE_SPLITTER);

            for (String inputFile : inputFiles) {
                // 一、获取本次需要取出的字段在当前文件中的位置，用于后续数据行转换
                Map<String, Integer> keyIndex = new HashMap<>(attrList.size());

                FsIterator iterator = fsTool.createFileStream(inputFile);
                if (!iterator.hasNext()) {
                    LOG.warn("File {} is empty, skip", inputFile);
                    continue;
                }

                String headerLine = iterator.nextLine();
                String[] headers = headerLine.split(COLUMN_SPLITTER, -1);
                for (int i=0; i<headers.length; i++) {
                    for (Map.Entry<String, String> entry : mapping.entrySet()) {
                        if (headers[i].equals(entry.getValue())) {
                            keyIndex.put(entry.getKey(), i);
                        }
                    }
                }

                // 二、遍历每行内容，获取指定字段并进行加密
                int line = 0;
                while (iterator.hasNext()) {
                    String next = iterator.nextLine();
                    String[] columns = next.split(COLUMN_SPLITTER,-1);

                    List<String> selected = new ArrayList<>(attrList.size());
                    for (String attrName : attrList) {
                        int idx = keyIndex.getOrDefault(attrName, -1);
                        String attrStr = "";
                        if (idx >=0 && columns[idx].length()>0) {
                            // 如果存在对应列且字段长度非0，则获取字段值
                            attrStr = encryptInst==null ? columns[idx] :
                                    encryptInst.encrypt(columns[idx], attrName);
                        }

                        selected.add(attrStr);
                    }

                    out.write(StringUtils.join(selected, COLUMN_SPLITTER) + LINE_SPLITTER);
                    line++;
                }
                LOG.info("File {} write line {}", inputFile, line);

                out.flush();
                iterator.close();
            }
            out.close();

            if (successPath != null) {
                // 完成单个切片任务，写成功标记
                String finishedFile = successPath+ "/" +
                        String.format("FINISHED_TASK_%03d", inputSplit.getSplitId());
                fsTool.createFile(finishedFile);

                // 获取成功标记文件数量，判断是否都完成了，如未完成则等待
                boolean allFinished = fsTool.list(successPath).size() >= inputSplit.getSplitCount();
                while (!allFinished) {
                    try {
                        TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
                    } catch (InterruptedException e) {
                        throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
                    }
                    allFinished = fsTool.list(successPath).size() >= inputSplit.getSplitCount();
                }
            }

            return true;
        }  catch (Exception e){
            LOG.error("Run join task error with Files {}, Error {} ", inputFiles, e.getMessage());
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Run join task error !");
        }
    }

    /**
     * 左连接操作--单机文件一次性载入内存
     * @param inputSplit 输入文件信息
     * @param leftFiles 左侧输入文件列表
     * @param rightFiles 右侧输入文件列表
     * @param outputFile 输出文件名
     * @param loadRight 载入到内存的数据：加载左侧文件=false，加载右侧文件=true
     * @param successPath 成功标记目录，为空时不等待其它切片
     * @param nameMapping 用于真实列名与统一列名转换的映射，key=统一列名，value=真实列名
     * @param leftAttrs 左侧输出的列
     * @param rightAttrs 右侧输出的列
     * @param leftJoinKeys   左侧用于连接的列名
     * @param rightJoinKeys  右侧用于连接的列名
     * @param encryptInst 加密器
     * @return true=写入成功,false=写入失败
     * @throws WuliangException
     */
    public boolean fileLeftJoin(InputSplit inputSplit, List<String> leftFiles, List<String> rightFiles, String outputFile,
                                Boolean loadRight, String successPath, OperatorNameMapping nameMapping,
                                List<String> leftAttrs, List<String> rightAttrs,
                                List<String> leftJoinKeys, List<String> rightJoinKeys, EncryptInst encryptInst)
                                throws WuliangException {

        Map<String, String> leftKeyMap = nameMapping.getLeftMapping();
        Map<String, String> rightKeyMap = nameMapping.getRightMapping();
        Map<String, String> memData;

        List<String> diskFiles;
        List<String> diskAttrs;
        List<String> diskJoinKeys;
        Map<String, String> diskKeyMap;

        if (loadRight) {
            // 将右侧文件读入内存，按key=连接键，val=所有属性进行一次存储，然后左侧文件遍历匹配
            memData = loadFileIntoMemory(rightFiles, rightJoinKeys, rightAttrs, rightKeyMap, COLUMN_SPLITTER, encryptInst);
            diskFiles = leftFiles;
            diskAttrs = leftAttrs;
            diskJoinKeys = leftJoinKeys;
            diskKeyMap = leftKeyMap;
        }
        else {
            // 将左侧文件读入内存
            memData = loadFileIntoMemory(leftFiles, leftJoinKeys, leftAttrs, leftKeyMap, COLUMN_SPLITTER, encryptInst);
            diskFiles = rightFiles;
            diskAttrs = rightAttrs;
            diskJoinKeys = rightJoinKeys;
            diskKeyMap = rightKeyMap;
        }

        try {
            if (!fsTool.fileExist(outputFile)) {
                // create empty(0 size) file
                fsTool.createFile(outputFile);
            }
            BufferedWriter out = fsTool.createOutputWriter(outputFile, BUFFER_FLUSH_SIZE);

            List<String> headerNames = new LinkedList<>();
            headerNames.addAll(leftAttrs);
            headerNames.addAll(rightAttrs);
            out.write(StringUtils.join(headerNames, COLUMN_SPLITTER) + LINE_SPLITTER);

            // 遍历磁盘文件，在内存数据中查找连接键，拼接后写入输出文件
            for (String fileName : diskFiles) {
                FsIterator iterator = fsTool.createFileStream(fileName);
                if (!iterator.hasNext()) {
                    LOG.warn("File {} is empty, skip join", fileName);
                    continue;
                }
                String headerLine = iterator.nextLine();
                String[] headers =headerLine.split(COLUMN_SPLITTER, -1);

                int[] keyIdx = getKeyIndex(headers, diskJoinKeys, diskKeyMap);
                int[] attrIdx = getKeyIndex(headers, diskAttrs, diskKeyMap);

                int line = 0;               // 写入文件统计行数
                StringBuilder sb = new StringBuilder();
                while (iterator.hasNext()) {
                    String next = iterator.nextLine();
                    String[] columns = next.split(COLUMN_SPLITTER,-1);
                    // 获取key和val的值（加密后）
                    String key = columnToString(columns, keyIdx, COLUMN_SPLITTER, encryptInst, diskJoinKeys);
                    String value = columnToString(columns, attrIdx, COLUMN_SPLITTER, encryptInst, diskAttrs);

                    // 在内存中查找key，rv=内存中的数据
                    String rv = memData.getOrDefault(key, null);
                    if (rv != null) {
                        String tv = rv;
                        if (rv.startsWith(KEY_HIT_MARK)) {
                            // 数据在内存中已经命中过，则去除标记值
                            tv = rv.substring(KEY_HIT_MARK.length());
                        }
                        else {
                            // 在内存中没有命中过，则命中后标记一下
                            memData.put(key, KEY_HIT_MARK + rv);
                        }

                        // 内存中同一key的多行以换行分隔，每行分别与磁盘行拼接
                        if (loadRight) {
                            sb.append(value).append(COLUMN_SPLITTER)
                                    .append(tv.replace(LINE_SPLITTER, LINE_SPLITTER + value + COLUMN_SPLITTER));
                        }
                        else {
                            sb.append(tv.replace(LINE_SPLITTER, COLUMN_SPLITTER + value + LINE_SPLITTER))
                                    .append(COLUMN_SPLITTER).append(value);
                        }
                    }
                    else if (loadRight) {
                        // 在内存中没有命中
                        sb.append(value);
                        for(int i=0; i<rightAttrs.size(); i++) {
                            sb.append(COLUMN_SPLITTER).append(Constants.DEFAULT_NULL_VALUE);
                        }
                    }

                    // 有内容时写出一行
                    if (sb.length() > 0) {
                        out.write(sb + LINE_SPLITTER);
                        sb.setLength(0);
                        line++;
                    }
                }
                LOG.info("File {} write line {}", fileName, line);

                out.flush();
                iterator.close();
            }

            // 左侧数据在内存中时，输出内存中未命中的行
            if (!loadRight) {
                int line = 0;               // 统计写入文件的行数
                StringBuilder sb = new StringBuilder();
                for(Map.Entry<String, String> entry : memData.entrySet()) {
                    if (!entry.getValue().startsWith(KEY_HIT_MARK)) {
                        // left join没命中的行直接写出文件
                        sb.append(entry.getValue());
                        for(int i=0; i<rightAttrs.size(); i++) {
                            sb.append(COLUMN_SPLITTER).append(Constants.DEFAULT_NULL_VALUE);
                        }
                        // 同一key的每一行左侧数据都补齐右侧空值
                        String nullAttrs = sb.substring(entry.getValue().length());
                        out.write(sb.toString().replace(LINE_SPLITTER, nullAttrs + LINE_SPLITTER) + LINE_SPLITTER);
                        sb.setLength(0);
                        line++;
                    }
                }

                out.flush();
                LOG.info("File {} write not-hit line {}", leftFiles, line);
            }
            out.close();

            if (successPath!=null && !successPath.isEmpty()) {
                // 完成单个切片任务，写成功标记
                String finishedFile = successPath+ "/" +
                                        String.format("FINISHED_TASK_%03d", inputSplit.getSplitId());
                fsTool.createFile(finishedFile);

                // 获取成功标记文件数量，判断是否都完成了，如未完成则等待
                boolean allFinished = fsTool.list(successPath).size() >= inputSplit.getSplitCount();
                while (!allFinished) {
                    try {
                        TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
                    } catch (InterruptedException e) {
                        throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
                    }
                    allFinished = fsTool.list(successPath).size() >= inputSplit.getSplitCount();
                }
            }

            return true;
        } catch (Exception e) {
            LOG.error("Run join task error with leftFiles{}, Error {} ", leftFiles, e.getMessage());
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Run join task error !");
        }
    }

    /**
     * 对左右侧文件进行hash分片操作后的左连接操作
     * @param leftFiles 切分前左侧文件
     * @param rightFiles 切分前右侧文件
     * @param outputFile 输出文件
     * @param loadRight 加载右侧到内存
     * @param nameMapping 名称映射
     * @param joinKeys 连接key
     * @param encryptInst 加密方式
     */
    public boolean hashLeftJoin(List<String> leftFiles, List<String> rightFiles, String outputFile,
                                Boolean loadRight, String successPath, InputSplit inputSplit, Integer maxSplit,
                                OperatorNameMapping nameMapping, List<String> leftAttrs,
                                List<String> rightAttrs, Map<String, String> joinKeys,
                                EncryptInst encryptInst) throws  WuliangException {

        LOG.info("Start hash left join with split count {} mappingName {} index {} \n leftFile {} \n rightFile {}",
                    maxSplit, nameMapping.getLeftMappingName(), leftFiles, rightFiles);

        // 切分左右侧文件
        Integer splitId = inputSplit.getSplitId();
        // 切分左右侧关联key
        String leftHashKey = null;
        String rightHashKey= null;
        for (Iterator iterator = joinKeys.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
            leftHashKey = entry.getKey();
            rightHashKey = entry.getValue();
            break;
        }
        // 切分左文件
        String leftDir = fsTool.getHashBasePath(leftFiles);
        String leftSuccess = fsTool.getHashSuccessFile(leftDir);
        List<String> hashLeftFiles = new ArrayList<>();
        if (DEFAULT_HANDLER_ID.equals(splitId) && !fsTool.dirExist(leftDir) && !fsTool.fileExist(leftSuccess)) {
            hashLeftFiles = fsTool.hashSplitFile(leftFiles, leftDir, maxSplit, Arrays.asList(leftHashKey), COLUMN_SPLITTER);

        }
        // 切分右文件
        String rightDir = fsTool.getHashBasePath(rightFiles);
        String rightSuccess = fsTool.getHashSuccessFile(rightDir);
        List<String> hashRightFiles = new ArrayList<>();
        if (DEFAULT_HANDLER_ID.equals(splitId) && !fsTool.dirExist(rightDir) && !fsTool.fileExist(rightSuccess)) {
            hashRightFiles = fsTool.hashSplitFile(rightFiles, rightDir, maxSplit, Arrays.asList(rightHashKey), COLUMN_SPLITTER);

        }

        // 等待其它分组完成 (等待SUCCESS 文件)
        boolean allHashSplitSuccess = fsTool.fileExist(leftSuccess) && fsTool.fileExist(rightSuccess);
        while (!allHashSplitSuccess) {
            try {
                TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
            } catch (InterruptedException e) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
            }
            allHashSplitSuccess = fsTool.fileExist(leftSuccess) && fsTool.fileExist(rightSuccess);
        }

        if (hashLeftFiles.isEmpty()) {
            hashLeftFiles = fsTool.list(leftDir);
        }

        if (hashRightFiles.isEmpty()) {
            hashRightFiles = fsTool.list(rightDir);
        }

        //获取分组文件
        Map<String, String> scheduledFiles = localScheduleTool.getHashSplit(inputSplit, hashLeftFiles, hashRightFiles);

        if (scheduledFiles == null || scheduledFiles.isEmpty()) {
            LOG.warn("Get split file null");
            return true;
        }

        int total = scheduledFiles.size();
        int threadNum = Math.min(total, MAX_WORKER_COUNT);
        List<InnerLeftJoinCallableExecutor> leftJoinFunctionExecutors = new ArrayList<>(total);
        int i = 0;
        for( String mFile : scheduledFiles.keySet()) {
            String outputFileName = outputFile + "." + String.format("%03d", i+1);
            fsTool.createFile(outputFileName);

            InnerLeftJoinCallableExecutor innerLeftJoinFunctionExecutor = new InnerLeftJoinCallableExecutor(fsTool, mFile, scheduledFiles.get(mFile), outputFileName,
                    loadRight, nameMapping, leftAttrs, rightAttrs, joinKeys, encryptInst);
            leftJoinFunctionExecutors.add(innerLeftJoinFunctionExecutor);
            i++;
        }
        MultiThreadExecutor<Boolean> multiThreadExecutor = new MultiThreadExecutor<>(threadNum, total, (List) leftJoinFunctionExecutors, LEFT_JOIN_EXECUTOR_NAME);
        List<Boolean> result = multiThreadExecutor.execute();
        // 处理任务执行后的返回状态
        for (Boolean thread : result) {
            if (!thread) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Join failed");
            }
        }
        // 完成单个切片任务，写成功标记
        String finishedFile = successPath+ "/" +
                String.format("FINISHED_TASK_%03d", inputSplit.getSplitId());
        fsTool.createFile(finishedFile);

        // 获取成功标记文件数量，判断是否都完成了，如未完成则等待
        boolean allFinished = fsTool.list(successPath).size() >= inputSplit.getSplitCount();
        while (!allFinished) {
            try {
                TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
            } catch (InterruptedException e) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
            }
            allFinished = fsTool.list(successPath).size() >= inputSplit.getSplitCount();
        }

        return true;
    }

    /**
     * 等待目录创建完成
     */
    public boolean waitForCreateDirs(Integer splitId, List<String> dirs) throws WuliangException{
        boolean success = true;
        // 获得目录状态
        for (String dir : dirs) {
            success = success && fsTool.dirExist(dir);
        }
        while (!success) {
            if (DEFAULT_HANDLER_ID.equals(splitId)) {
                for (String dir: dirs) {
                    if (!fsTool.dirExist(dir)) {
                        // 不存在则创建
                        fsTool.createDir(dir);
                    }
                }
                return true;
            }
            // 等待目录被master创建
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

    public static int[] getKeyIndex(String[] headers, List<String> keys, Map<String, String> mapping)
    {
		int[] keyIdx = new int[keys.size()];

		for (int i=0; i<keys.size(); i++) {
            String key = keys.get(i);
            key = mapping.getOrDefault(key, key);

		    int idx = -1;
            for (int j=0; j<headers.length; j++) {
                if (key.equals(headers[j])) {
                    idx = j;
                    break;
                }
            }
            keyIdx[i] = idx;
        }

		return keyIdx;
    }

    public String columnToString(String[] columns, int[] idx, String splitter,
                                 EncryptInst encryptInst, List<String> attrNames)
    {
        if (idx.length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        if (idx[0] < 0 || idx[0]>=columns.length) {
            sb.append(Constants.DEFAULT_NULL_VALUE);
        }
        else {
            String v = encryptInst==null ? columns[idx[0]] :
                        encryptInst.encrypt(columns[idx[0]], attrNames.get(0));
            sb.append(v);
        }

        for (int i=1; i<idx.length; i++) {
            String v = Constants.DEFAULT_NULL_VALUE;
            if (idx[i] >= 0 && idx[i]<columns.length) {
                v = encryptInst==null ? columns[idx[i]] : encryptInst.encrypt(columns[idx[i]], attrNames.get(i));
            }

            sb.append(splitter).append(v);
        }

        return sb.toString();
    }

    public String columnToString(String[] columns, int[] idx, String splitter) {
        return columnToString(columns, idx, splitter, null, null);
    }

    /**
     * 将输入文件内容载入内存
     * @param loadFiles 载入内存的文件列表
     * @param keys 作为key的列（可加密）
     * @param attrs 作为属性的列（可加密）
     * @param nameMapping 列名的转换，key=逻辑名字（加密用的名字），value=输入文件中的真实列名
     * @param splitter 列分隔符
     * @param encryptInst  加密器
     * @return 内存数据，key=key列内容，value=属性列内容（同一key的多行以换行分隔）
     * @throws WuliangException
     */
    public Map<String, String> loadFileIntoMemory(List<String> loadFiles, List<String> keys, List<String> attrs,
                                                  Map<String, String> nameMapping, String splitter,
                                                  EncryptInst encryptInst) throws  WuliangException{

        LOG.info("Start load file {} from disk into memory with key {}, attrs {}, splitter {},", loadFiles, keys, attrs, splitter);
        Map<String, String> memoryData = new HashMap<>(8);
        if (loadFiles == null || loadFiles.isEmpty()) {
            return memoryData;
        }
        if (keys == null) {
            return memoryData;
        }

        for(String loadFileName : loadFiles) {
            try {
                // 获取所有列的列名
                FsIterator fileScanner = fsTool.createFileStream(loadFileName);
                if (!fileScanner.hasNext()) {
                    LOG.warn("Error get header for file {}", loadFileName);
                    continue;
                }
                String headerLine = fileScanner.nextLine();
                if (headerLine==null) {
                    LOG.error("Error while load null file {}", loadFileName);
                    return null;
                }

                String[] headers = headerLine.split(splitter, -1);
                int[] keyIdx = getKeyIndex(headers, keys, nameMapping);
                int[] attrIdx = getKeyIndex(headers, attrs, nameMapping);

                while (fileScanner.hasNext()) {
                    String next = fileScanner.nextLine();

                    String[] columns = next.split(splitter,-1);

                    // 取key(列值可加密)、value(列值可加密)
                    String key = columnToString(columns, keyIdx, splitter, encryptInst, keys);
                    String value = columnToString(columns, attrIdx, splitter, encryptInst, attrs);

                    memoryData.merge(key, value, (rows, row) -> rows + LINE_SPLITTER + row);
                }
                fileScanner.close();
            } catch (Exception e) {
                LOG.error("Load File {} data into memory with Error {}", loadFileName, e.getMessage());
                throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Load data into memory error ");
            }
        }

        return memoryData;
    }

    /**
     * 计算union后的结果集合放大系数
     * @param keys 左侧原始列名
     * @param attrs 右侧原始列名
     * @return 放大系数
     */
    public static double getExpandRate(Collection<String> keys, Collection<String> attrs) {
       if(CollectionUtils.isEmpty(keys) && CollectionUtils.isEmpty(attrs)) {
           return 1;
       }
        if(keys == null) {
            keys = new ArrayList<>();
        }
        if(attrs == null) {
            attrs = new ArrayList<>();
        }
        Set<String> uniqueSet = new HashSet<>();
        uniqueSet.addAll(keys);
        uniqueSet.addAll(attrs);
        return (1.0 * (keys.size()+attrs.size()))/uniqueSet.size();
    }
}
