package com.alibaba.dt.wuliang.core.split.record.reader;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.core.split.record.FileRecord;
import com.alibaba.dt.wuliang.core.split.record.Record;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.alibaba.dt.wuliang.core.tool.external.bo.FsIterator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileRecordReader extends RecordReader {
    private Logger LOG = LoggerFactory.getLogger(FileRecordReader.class);
    private FsIterator iterator;
    private Integer nextFileIndex = 0;
    private String delimiter;
    private Map<String, Integer> head;
    private Long num = 0L;
    private FsTool fsTool;

    public FileRecordReader(FsTool fsTool, InputSplit inputSplit, String delimiter) {
        super(inputSplit);
        this.fsTool = fsTool;
        this.delimiter = delimiter;
    }

    @Override
    public Record next() throws WuliangException {
        try {
            // A new file is opened when none is open, when this file has already yielded the
            // split's count of lines, or when it is exhausted; num counts lines taken from the
            // current file.
            if (iterator == null || this.num.equals(inputSplit.getCount()) || !iterator.hasNext()) {
                if (this.nextFileIndex.intValue() == inputSplit.getFilePathList().size()) {
                    return null;
                }

                String fileName = inputSplit.getFilePathList().get(this.nextFileIndex);
                iterator = fsTool.createFileStream(fileName);

                // With a start offset, that many lines are skipped instead of the header, so the
                // offset counts the header line too; otherwise only the first line is dropped as
                // the header.
                if (inputSplit.getReadStartOffset()) {
                    Long offset = inputSplit.getOffset();
                    Long start = 0L;
                    while (start < offset) {
                        iterator.nextLine();
                        start++;
                    }
                    LOG.info("Skip line numner {}", start);
                } else {
                    // skip head
                    String header = iterator.nextLine();
                    LOG.info("Skip header {}", header);
                }

                // nextFileIndex advances only after the file is opened, so it always points at the next
                // file to open; once it equals the list size, next returns null.
                this.nextFileIndex++;
                this.num = 0L;
            }

            this.num++;

            String line = iterator.nextLine();

            // An empty line gives a record with one null slot per header column, which needs init
            // to have built head.
            if (StringUtils.isEmpty(line)) {
                return new FileRecord(head, new String[head.size()]);
            }
            // The limit of -1 keeps trailing empty fields, so "a,b," gives three columns rather
            // than two.
            String[] columns = line.split(delimiter, -1);

            return new FileRecord(head, columns);
        } catch (Exception e) {
            LOG.error("error", e);
            return null;
        }
    }

    /**
     * Builds the column-name to index map from the first file's first line and requires each later
     * file to have the same names at the same positions.
     */
    public void init() throws WuliangException {
        if (CollectionUtils.isEmpty(inputSplit.getFilePathList())) {
            return;
        }

        for (String filePath : inputSplit.getFilePathList()) {
            try {
                String firstLine = fsTool.readLineToString(filePath, 0);

                LOG.info("filePath {} firstLine {}", filePath, firstLine);

                String[] columns = firstLine.split(delimiter, -1);

                if (head == null) {
                    head = new HashMap<String, Integer>();
                    for (int i = 0; i < columns.length; i++) {
                        head.put(columns[i], i);
                    }
                } else {
                    if (head.size() != columns.length) {
                        LOG.error("bad local data, first head {}, number i head {}", head, columns);
                        throw new WuliangException(ErrorCode.SS_DATA_HEAD_NOT_CONSISTENCY);
                    }

                    for (int i = 0; i < columns.length; i++) {
                        if (!head.get(columns[i]).equals(i)) {
                            LOG.error("bad local data, first head {}, number i head {}", head, columns);
                            throw new WuliangException(ErrorCode.SS_DATA_HEAD_NOT_CONSISTENCY);
                        }
                    }
                }
            } catch (Exception e) {
                LOG.error("error", e);
            }
        }
    }


    @Override
    public void close() throws IOException {

    }
}
