/*
 * Runs the last intersection step as a task. It first loads a comma-separated temporary file into
 * a key-to-row map held in memory. It then passes that map and the initial file to
 * FsTool.fileInterSection, which writes to finaOutput. The psiId and local key lists, the mapping
 * key from InterSectionOutput and the given output header guide that call. The temporary file must
 * exist and have a header line before call runs, and a false result from the file tool is raised
 * as a WuliangException instead of a path being returned.
 */
package com.alibaba.dt.wuliang.core.engine.executor.callable;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.alibaba.dt.wuliang.core.tool.external.bo.FsIterator;
import com.alibaba.dt.wuliang.core.util.CallableExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InterSectionCallableExecutor extends CallableExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(InterSectionCallableExecutor.class);

    private String initFile;

    private String tmpFile;

    private InterSectionOutput interSectionOutput;

    private String finaOutput;

    private String outputHeader;

    public InterSectionCallableExecutor(FsTool fsTool,
                                        String initFile,
                                        String tmpFile,
                                        InterSectionOutput interSectionOutput,
                                        String finaOutput,
                                        String outputHeader){
        super(fsTool);
        this.initFile = initFile;
        this.tmpFile = tmpFile;
        this.interSectionOutput = interSectionOutput;
        this.finaOutput = finaOutput;
        this.outputHeader = outputHeader;
    }

    @Override
    public String call() throws Exception {
        List<String> psiId = interSectionOutput.getPsiId();
        List<String>  appendId = interSectionOutput.getLocalKeys();
        List<String> memId = interSectionOutput.getMemoryKeys();

        // The whole tmp file is read into memory before initFile is scanned, so its size sets the
        // memory used; its header line is not stored in the map.
        Map<String, String> mmData = loadTmpFile(tmpFile);
        LOG.info("Load tmpFile {} in memory, psiId: {} and appendId: {}, mmData.size(): {}", tmpFile, psiId, appendId, mmData.size());

        // initFile is wrapped in a one-element list, and the local keys are passed as the append
        // list next to psiId.
        boolean filterResult = fsTool.fileInterSection(Arrays.asList(initFile),
                                mmData,
                                interSectionOutput.getMappingKey(),
                                outputHeader,
                                psiId,
                                appendId,
                                finaOutput);
        // Only a false return is turned into an error here; exceptions thrown by the file tool
        // leave call unchanged.
        if (!filterResult) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Intersection function error ....");
        }
        // Returns the output path given at construction, so a caller gets back exactly the file it
        // named.
        return finaOutput;
    }

    // Maps the first column of each data line to the remaining columns joined by ","; the header line is skipped
    private Map<String, String> loadTmpFile(String tmpFile) throws WuliangException {
        LOG.info("tmpFile: {}", tmpFile);
        String splitter = ",";
        try {
            FsIterator fileScanner = fsTool.createFileStream(tmpFile);
            // This throw sits inside the try, so the catch below rethrows an empty file as
            // SS_RUN_JOB_ERROR_FOR and the INTERNAL_ERROR_FOR code does not reach the caller.
            if (!fileScanner.hasNext()) {
                LOG.error("Error get header for file {}", tmpFile);
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "计算异常");
            }
            String headerLine = fileScanner.nextLine();
            if (headerLine == null) {
                LOG.error("Error while load null file {}", tmpFile);
                return null;
            }

            Map<String, String> mmData = new HashMap<>();
            while (fileScanner.hasNext()) {
                String next = fileScanner.nextLine();
                // The -1 limit keeps trailing empty fields, so a line "k,a," splits into [k, a,
                // ""] and maps k to "a," rather than losing the empty last column.
                String[] lines = next.split(splitter, -1);
                // A line with no comma yields one field and has no value part, so it is logged and
                // skipped. When a first column repeats, the later line replaces the earlier entry
                // in the map.
                if (lines.length >= 2) {
                    List<String> tmpList = new ArrayList<>();
                    for (int i = 1; i < lines.length; i++) {
                        tmpList.add(lines[i]);
                    }
                    String tmpStr  = String.join(",", tmpList);
                    mmData.put(lines[0],tmpStr);
                } else {
                    LOG.warn("Error line {}", next);
                }
            }
            fileScanner.close();
            return  mmData;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error  load  handler header {} ", tmpFile);
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Load data into memory error ");
        }
    }
}
