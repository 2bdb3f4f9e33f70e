/*
 * Reads a table kept as local files: either one file named by the table, or a directory at
 * baseFilePath/inputTable. Records are counted as each file's line count minus one, clamped at
 * zero. createInputSplit either cuts a single file into 1-based row ranges or deals the sorted
 * files round-robin into splits. createRecordReader rebuilds the same round-robin groups from the
 * split id and count, then deals that split's files again by thread id, so both calls must see the
 * same directory listing. initReadTable must run first to set inputTable.
 */
package com.alibaba.dt.wuliang.core.split.input;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.core.split.record.reader.FileRecordReader;
import com.alibaba.dt.wuliang.core.split.record.reader.RecordReader;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;

@Slf4j
public class LocalFileInputRead extends FileInputRead {

    public LocalFileInputRead(Connection connection) throws WuliangException {
        super(connection);
    }

    @Override
    public void initReadTable(String tableName, String partitionSpec) throws WuliangException {
        // partitionSpec is ignored; only the table name is kept, and later methods build directory
        // paths from it.
        this.inputTable = tableName;
    }

    @Override
    public Long getRecordCount() throws WuliangException {
        return getRecordCount(inputTable, null);
    }


    @Override
    public Long getRecordCount(String tableName, String partitionSpec) throws WuliangException {
        // When the argument names an existing file, only that file is counted; otherwise the
        // directory built from the stored inputTable is counted, not one built from the argument.
        if (fsTool.fileExist(tableName)){
            // One line per file is not counted, so a 101-line file gives 100, and an empty file
            // gives -1, which is clamped to 0.
            Long total = Long.valueOf(fsTool.getFileLineNumber(tableName) - 1);
            return total <= 0 ? 0 : total;
        }else {
            String path = String.format("%s/%s", baseFilePath, inputTable);
            if (!fsTool.dirExist(path)){
                return 0L;
            }
            List<String> fileList = fsTool.list(path);
            if (CollectionUtils.isEmpty(fileList)){
                return 0L;
            }
            Long count = 0L;
            for (String file : fileList) {
                // The clamp is applied per file, so an empty file adds nothing instead of lowering
                // the total.
                Integer line = fsTool.getFileLineNumber(file) - 1;
                count += (line <= 0 ? 0 : line);
            }
            return count;
        }
    }

    @Override
    public void setMinSplitSize(Integer splitSize) {
        this.minSplitSize =  splitSize;
    }

    @Override
    public InputSplit[] createInputSplit(Integer splitNumber) throws WuliangException {
        try{
            String path = String.format("%s/%s", baseFilePath, inputTable);
            log.info("path {} splitNumber {}", new Gson().toJson(path), splitNumber);
            List<String> fileList = fsTool.list(path);
            log.info("fileList {}", new Gson().toJson(fileList));
            if (CollectionUtils.isEmpty(fileList)){
                // An empty or missing listing yields null, not an empty array.
                return null;
            }
            // 只有一个文件时，按行数划分
            if (fileList.size() == 1){
                long recordCount = getRecordCount();
                // 根据记录数判断split数量，多则取上限
                Integer finalSplitNumber = Math.min(splitNumber, (int)(recordCount / minSplitSize +1));
                InputSplit[] inputSplits = new InputSplit[finalSplitNumber];
                Long start = 1L;
                // With 250 records and 3 splits, count is 83, so offsets are 1, 84 and 167, and
                // the last split's count becomes 83 + 250%3 = 84.
                Long count = recordCount / finalSplitNumber;
                for (int i = 0; i < finalSplitNumber; i++) {
                    InputSplit inputSplit = new InputSplit();
                    Long end = start + count ;
                    long newCount = count;
                    if (i == finalSplitNumber -1){
                        // 余下的记录归入最后一个split，避免遗漏
                        newCount += recordCount% finalSplitNumber;
                    }
                    inputSplit.setOffset(start);
                    inputSplit.setCount(newCount);
                    inputSplit.setSplitId(i);
                    inputSplit.setSplitCount(finalSplitNumber);
                    // Marks a row range inside one file; multi-file splits set this to false.
                    inputSplit.setReadStartOffset(true);
                    inputSplits[i] = inputSplit;
                    start = end;
                }
                log.info("createInputSplit: totalCount={} splitNumber={} inputSplits={}", recordCount, finalSplitNumber, new Gson().toJson(inputSplits));

                return inputSplits;

            }else{
                // 多文件划分：按文件顺序轮流分配到各split
                Integer finalSplitNumber = Math.min(splitNumber, fileList.size());

                Collections.sort(fileList);

                // Files at positions 0..4 (a..e) with 2 splits group as [a,c,e] and [b,d]; sorting
                // by key makes group i match split id i. indexOf returns the first match, so
                // duplicate names land in the same group.
                List<List<String>> group = fileList.stream()
                        .sorted(Comparator.comparing(e1 -> e1))
                        .collect(Collectors.groupingBy(item -> fileList.indexOf(item) % finalSplitNumber))
                        .entrySet()
                        .stream()
                        .sorted(Comparator.comparing(e1 -> e1.getKey()))
                        .map(e1->e1.getValue())
                        .collect(Collectors.toList());
                log.info("group {} finalSplitNumber {}", group, finalSplitNumber);
                InputSplit[] inputSplits = new InputSplit[finalSplitNumber];
                // The smallest group size becomes every split's thread count (2 in the example
                // above), so each thread in each split gets at least one file.
                Integer minThread = Integer.MAX_VALUE;
                for (int i = 0; i < group.size(); i++) {
                    minThread = minThread < group.get(i).size() ? minThread: group.get(i).size() ;
                }
                // Offsets run on across splits: each split starts where the previous split's
                // record total ended.
                Long start = 1L;

                for (int i = 0; i < group.size(); i++) {
                    log.info("splitId {}", i);
                    List<String> list = group.get(i);
                    InputSplit inputSplit = new InputSplit();
                    inputSplits[i] = inputSplit;
                    Long count = 0L;
                    for (String file : list) {
                        count += getRecordCount(file, null);
                    }
                    Long end = start + count;
                    inputSplit.setCount(count);
                    inputSplit.setOffset(start);


                    inputSplit.setSplitId(i);
                    inputSplit.setSplitCount(finalSplitNumber);
                    inputSplit.setReadStartOffset(false);
                    inputSplit.setThreadNum(minThread);
                    start = end ;
                }

                log.info("createInputSplit:  splitNumber={} inputSplits={}", finalSplitNumber, inputSplits);
                return inputSplits;
            }



        }catch (Exception e){
            // Any failure, including a runtime one, is logged and rethrown as WuliangException.
            log.error("error", e);
            throw new WuliangException(e);
        }

    }

    @Override
    public RecordReader createRecordReader(InputSplit inputSplit) throws WuliangException {
        // The directory is listed again here rather than taken from the split.
        String path = String.format("%s/%s", baseFilePath, inputTable);
        List<String> fileList = fsTool.list(path);
        log.info("path {} fileList {}", new Gson().toJson(path), fileList);
        // With a single file, the reader gets the whole list and relies on the split's offset and
        // count.
        if (fileList.size() == 1){
            inputSplit.setFilePathList(fileList);
        }else {
            // Sorting and the modulo grouping must match createInputSplit exactly; if files are
            // added or removed between the two calls, split ids point at different files.
            Collections.sort(fileList);
            Integer finalSplitNumber = inputSplit.getSplitCount();
            List<List<String>> group = fileList.stream()
                    .collect(Collectors.groupingBy(item -> fileList.indexOf(item) % finalSplitNumber))
                    .entrySet()
                    .stream()
                    .sorted(Comparator.comparing(e -> e.getKey()))
                    .map(e->e.getValue())
                    .collect(Collectors.toList());
            log.info("group {} finalSplitNumber {}", group, finalSplitNumber);
            List<String> processFileList = group.get(inputSplit.getSplitId());
            log.info("processFileList{}", processFileList);
            // Second round-robin by thread: [a,c,e] with n=2 gives thread 0 [a,e] and thread 1
            // [c]. A threadId at or above the number of groups makes get throw.
            Integer n = inputSplit.getThreadNum();
            List<String> threadFileList = processFileList.stream()
                    .collect(Collectors.groupingBy(item -> processFileList.indexOf(item) % n))
                    .entrySet()
                    .stream()
                    .sorted(Comparator.comparing(e -> e.getKey()))
                    .map(e->e.getValue())
                    .collect(Collectors.toList())
                    .get(inputSplit.getThreadId());
            log.info("threadFileList {}", threadFileList);
            inputSplit.setFilePathList(threadFileList);
        }
        // The reader is initialised before it is returned.
        FileRecordReader fileRecordReader = new FileRecordReader(fsTool,inputSplit, this.splitter);
        fileRecordReader.init();
        return fileRecordReader;
    }

    @Override
    public RecordReader createOnlineRecordReader(List<String> ids, String userIdColumn) throws WuliangException {
        // Online reads by id return null here.
        return null;
    }

    @Override
    public void close()  {

        }
}
