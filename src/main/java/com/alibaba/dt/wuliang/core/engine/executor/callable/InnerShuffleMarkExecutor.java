/*
 * Tags every data row of the input files with a random bucket number from 0 to splitNum minus one.
 * All inputs are copied into one output file whose header is shuffle_id followed by the first
 * non-empty file's header. Each row is written with its bucket number as a new first column. Any
 * failure while processing returns false rather than throwing.
 */
package com.alibaba.dt.wuliang.core.engine.executor.callable;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.alibaba.dt.wuliang.core.tool.external.bo.FsIterator;
import com.alibaba.dt.wuliang.core.util.CallableExecutor;

import java.io.BufferedWriter;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InnerShuffleMarkExecutor extends CallableExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(InnerShuffleMarkExecutor.class);

    private String outputFile;
    private List<String> inputFile;
    /**
     * Taken from the constructing thread via ThreadLocalRandom.current(); bucket numbers are
     * spread evenly but are not reproducible between runs.
     */
    private ThreadLocalRandom random;
    private Integer splitNum;

    public InnerShuffleMarkExecutor(FsTool fsTool, String outputFile, List<String> inputFile, Integer splitNum) throws WuliangException {
        super(fsTool);
        this.outputFile = outputFile;
        this.inputFile = inputFile;
        this.splitNum = splitNum;
        this.random = ThreadLocalRandom.current();
    }

    @Override
    public Boolean call() throws Exception {
        LOG.info("Start handler input file {} to output {}", inputFile, outputFile);
        String splitter = ",";
        try {
            BufferedWriter out = fsTool.createOutputWriter(outputFile, BUFFER_FLUSH_SIZE);
            boolean needWriteHeader = true;
            Long total = 0L;
            for (String file : inputFile) {
                FsIterator fileScanner = fsTool.createFileStream(file);
                // The finally closes each scanner on every exit path, including the continue for
                // an empty file and the early false return.
                try {
                    if (!fileScanner.hasNext()) {
                        LOG.warn("File {} has no line, read next file", file);
                        continue;
                    }

                    String headerLine = fileScanner.nextLine();
                    LOG.info("Start handler local thread file {} with header {}", file, headerLine);
                    if (headerLine == null) {
                        LOG.error("Error while load null file {}", file);
                        return false;
                    }

                    if (needWriteHeader) {
                        // The extra column is added to the header only once; headers of later
                        // files are read and dropped.
                        String outputHeader = "shuffle_id" + splitter + headerLine + "\n";
                        out.write(outputHeader);
                        needWriteHeader = false;
                    }

                    while (fileScanner.hasNext()) {
                        String next = fileScanner.nextLine();
                        // splitNum must be positive; zero or a negative value makes nextInt throw,
                        // which ends in a false result. Example: splitNum 4 and row a,b may give
                        // 2,a,b.
                        Integer shuffleId = random.nextInt(splitNum);
                        String outLine = shuffleId + splitter + next + "\n";
                        out.write(outLine);
                        total++;
                    }
                    LOG.info("File {} handler over line[{}]", file, total);
                } finally {
                    fileScanner.close();
                }
            }
            out.flush();
            out.close();

        } catch (Exception e) {
            LOG.error("Error while encrypt get {}", e);
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
