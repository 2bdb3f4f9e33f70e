/*
 * Reads one or more comma-separated input files with a header line and writes one combined output
 * file. In it the mapping_id column is encrypted with the main method, and configured columns with
 * an optional symmetric method. Both encryptors are built by EncryptFactory in the constructor, so
 * call only streams rows. It writes the first non-empty file's header once, locates the special
 * columns from each file's own header, rewrites every data row and reports progress to the parent
 * executor. An exception inside call or a null header makes it return false instead of throwing.
 */
package com.alibaba.dt.wuliang.core.engine.executor.callable;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.core.common.FileEncryptDto;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.alibaba.dt.wuliang.core.tool.external.bo.FsIterator;
import com.alibaba.dt.wuliang.core.util.CallableExecutor;
import com.alibaba.dt.wuliang.core.util.EncryptFactory;
import com.alibaba.dt.wuliang.core.util.EncryptUtil;

import java.io.BufferedWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InnerEncryptExecutor extends CallableExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(InnerEncryptExecutor.class);

    private String outputFile;
    private List<String> inputFile;
    private Spec spec;
    private ProtocolType protocolType;
    private String methodName;
    private EncryptUtil encryptUtil;
    /**
     * Stays null unless the transfer object names a symmetric method. Row handling checks it to
     * decide whether symmetric columns are encrypted at all.
     */
    private EncryptUtil symmetricEncryptUtil = null;
    private String symmetricName;
    private FileEncryptDto fileEncryptDto;
    /**
     * Header names whose values get symmetric encryption; null when no symmetric method is
     * configured.
     */
    private List<String> symmetricColumns = null;

    public InnerEncryptExecutor(FsTool fsTool, String outputFile, List<String> inputFile, Spec spec, ProtocolType protocolType, String methodName) throws WuliangException {
        this(fsTool, outputFile, inputFile, spec, protocolType, methodName, null);
    }

    public InnerEncryptExecutor(FsTool fsTool, String outputFile, List<String> inputFile, Spec spec, ProtocolType protocolType, String methodName, FileEncryptDto fileEncryptDto) throws WuliangException {
        super(fsTool);
        this.outputFile = outputFile;
        this.inputFile = inputFile;
        this.spec = spec;
        this.protocolType = protocolType;
        this.methodName = methodName;
        this.fileEncryptDto = fileEncryptDto;
        this.encryptUtil = EncryptFactory.buildEncrypt(protocolType, spec, methodName);
        // Symmetric encryption is set up only when a symmetric method name is present. The column
        // list is taken as given and may itself be null, in which case no column matches.
        if (fileEncryptDto != null && fileEncryptDto.getSymmetricMethodName() != null) {
            symmetricName = fileEncryptDto.getSymmetricMethodName();
            symmetricColumns = fileEncryptDto.getSymmetricEncColumns();
            symmetricEncryptUtil = EncryptFactory.buildEncrypt(protocolType, spec, symmetricName);
            LOG.info("Init symmetric encrypt util with {} ", symmetricName);
        }
    }

    @Override
    public Boolean call() throws Exception {
        LOG.info("Start handler input file {} to output {}", inputFile, outputFile);
        String splitter = ",";
        try {
            // One writer receives the rows of every input file, in list order, and is flushed and
            // closed only after the last file.
            BufferedWriter out = fsTool.createOutputWriter(outputFile, BUFFER_FLUSH_SIZE);
            boolean needWriteHeader = true;
            String mappingKey = "mapping_id";
            String indexKey = "smpc_index_uid";
            StringBuilder sb = new StringBuilder();
            Long total = 0L;
            String next;

            int fileCount = inputFile.size();
            for (String file : inputFile) {
                Long fileSize = fsTool.getFileSize(file);
                Double totalFileSize = fileSize.doubleValue();
                Long readSize = 0L;
                FsIterator fileScanner = fsTool.createFileStream(file);
                // Empty files are skipped without touching the header flag, so the header comes
                // from the first file that has a line.
                if (!fileScanner.hasNext()) {
                    LOG.warn("File {} has no line, read next file", file);
                    continue;
                }

                String headerLine = fileScanner.nextLine();
                if (headerLine == null) {
                    LOG.error("Error while load null file {}", file);
                    return false;
                }

                // The header is written verbatim, so encrypted columns keep their names. Headers
                // of later files are never written.
                if (needWriteHeader) {
                    String outputHeader = headerLine + "\n";
                    out.write(outputHeader);
                    needWriteHeader = false;
                }

                // The -1 limit keeps trailing empty fields, so a,b, splits into three columns and
                // the output keeps the same column count.
                String[] headers = headerLine.split(splitter, -1);
                String headeName;
                String[] lines;
                // Both positions default to column 0 when the header lacks the name, so a file
                // without mapping_id has its first column encrypted with the main method.
                int mappingId = 0;
                int index = 0;
                boolean notFirst;
                Map<Integer, String> symmetricHeader = new HashMap<>();
                // Because of the else-if order, the mapping_id and smpc_index_uid columns never
                // enter symmetricHeader, even if they are listed as symmetric columns.
                for (int column = 0; column < headers.length; column++) {
                    headeName = headers[column];
                    if (mappingKey.equals(headeName)) {
                        mappingId = column;
                    } else if (indexKey.equals(headeName)) {
                        index = column;
                    } else if (symmetricColumns != null && symmetricColumns.contains(headeName)) {
                        symmetricHeader.put(column, headeName);
                    }
                }
                LOG.info("Start handler local thread file {} with header {} symmetric header {} name ", file, headerLine, symmetricHeader, symmetricName);
                while (fileScanner.hasNext()) {
                    next = fileScanner.nextLine();
                    // Counts characters, not bytes, and leaves out the newline, so progress
                    // against the file size is approximate.
                    readSize = readSize + next.length();
                    lines = next.split(splitter, -1);
                    notFirst = false;
                    for (int i = 0; i < lines.length; i++) {
                        if (notFirst) {
                            sb.append(splitter);
                        } else {
                            notFirst = true;
                        }
                        // Each field is checked in this order: the mapping column gets the main
                        // encryption, and a column that is both the index column and in
                        // symmetricHeader is written as -1. Other symmetric columns get the
                        // symmetric encryption, and everything else is copied. Example: with
                        // header mapping_id,phone,age and symmetric column phone, row u1,138,30
                        // becomes enc(u1),symEnc(138),30.
                        if (mappingId == i) {
                            sb.append(encryptUtil.encrypt(lines[i], methodName));
                        } else if (index == i && symmetricEncryptUtil != null & symmetricHeader.containsKey(i)) {
                            sb.append("-1");
                        } else if (symmetricEncryptUtil != null & symmetricHeader.containsKey(i)) {
                            sb.append(symmetricEncryptUtil.encrypt(lines[i], symmetricName));
                        } else {
                            sb.append(lines[i]);
                        }
                    }
                    sb.append("\n");
                    out.write(sb.toString());
                    // One builder is reused for every row; clearing it here is required, or the
                    // next row would be appended to this one.
                    sb.setLength(0);
                    total++;
                    // This is the fraction of the current file read, divided by the number of
                    // files: 500 characters of a 1000-byte file with 2 files gives 0.25. An update
                    // is sent only when this exceeds lastProgress plus 10.
                    Double currentPercent = readSize / totalFileSize / fileCount;
                    if (currentPercent.compareTo(lastProgress + 10) > 0) {
                        updateCurrentThreadPercent(currentPercent);
                    }
                }
                // Each scanner is closed after its rows. total keeps counting across files, so the
                // log shows a running line count.
                fileScanner.close();

                LOG.info("File {} handler over line[{}]", file, total);
            }
            out.flush();
            out.close();

        } catch (Exception e) {
            LOG.error("Error while encrypt get ", e);
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
