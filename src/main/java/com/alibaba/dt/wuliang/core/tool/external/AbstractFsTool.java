/*
 * Implements the storage-independent parts of FsTool on top of lower-level operations such as
 * list, createFileStream, createOutputWriter, createFile, delete and getFileSize, which it calls
 * but does not define here. Text files are handled as delimited tables whose first line is a
 * header. Most methods read that header to find column positions by name, then stream the
 * remaining lines and write, collect or join the selected values. Hash and shuffle splitting
 * partition rows into numbered bucket files over repeated passes and finish by creating a success
 * marker. Other methods derive step and hash directories from file paths, split a file into
 * header-carrying chunks, and load key columns into maps or sets to filter, join or intersect
 * other files.
 */
package com.alibaba.dt.wuliang.core.tool.external;

import com.alibaba.dt.wuliang.common.Constants;
import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ColumnInfo;
import com.alibaba.dt.wuliang.common.util.CollectionUtils;
import com.alibaba.dt.wuliang.core.tool.external.bo.FsIterator;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.opencsv.CSVReader;
import com.opencsv.exceptions.CsvValidationException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply deleteFiles. Every other method here is expressed through the file-system
 * operations named in the overview, so the same split, join and load logic runs on any storage
 * those operations reach.
 */
public abstract class AbstractFsTool implements FsTool {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractFsTool.class);

    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Marker file name that hashSplitFile and shuffleSplitFile create in an output directory once
     * all buckets are written. getSuccessFile and getHashSuccessFile return it.
     */
    protected static String SUCCESS_FILE = "_SUCCESS";

    /**
     * Marker name that getTruncateSuccessFile appends to a base path and getTuncateSuccessFlag
     * returns.
     */
    public static String TRUNCATE_SUCCESS_FILE = "_TRUNCATE_SUCCESS";

    /**
     * Used both to split incoming paths and to join generated ones, so every path handled here is
     * expected to use forward slashes.
     */
    protected  static final String PATH_SPLITTER = "/";
    /**
     * Subdirectory name for hash output. getHashBasePath(files, step) appends the step with no
     * separator, so step 3 gives a directory named "hash3".
     */
    protected static final String HASH_DIR = "hash";

    /**
     * A path segment equal to this, ignoring case, marks the step directory in the same way as an
     * all-digit segment when the path walks search upward.
     */
    public static final String INIT_PATH = "init";

    protected  static final String DEFAULT_ENCODE = "UTF-8";

    /**
     * Maximum number of bucket writers open in one pass. A splitCount of 450 runs passes starting
     * at 0, 200 and 400, so the inputs are read three times, but no pass keeps more than 200
     * writers open at once.
     */
    protected static final Integer HASH_SPLIT_OUT_PUT_MAX_COUNT = 200;

    /**
     * 100 * 1024 * 1024 bytes, which is 100 MiB.
     */
    private final static Long MEM_PER_FILE_SIZE = 104857600L;

    /**
     * Buffer size, 2 MiB, passed to every createOutputWriter call in this class.
     */
    private static final Integer BUFFER_FLUSH_SIZE = 2 * 1024 * 1024;

    /**
     * forecastSplitCount rejects any result at or above this bucket count.
     */
    private static final Integer MAX_HASH_SPLIT = 40000;

    /**
     * Shared by hashKey and shuffleKey, and used only for null keys. A row with a null key
     * therefore lands in an unpredictable bucket instead of a fixed one.
     */
    private static Random random = new Random();

    /**
     * Called by hashSplitFile and shuffleSplitFile when deleteOrig is set, and by fileShuffle when
     * delOrgFiles is set. In each case it runs only after all output has been written.
     */
    abstract void deleteFiles(List<String> files);

    @Override
    public  String getInitPath(){
        return INIT_PATH;
    }


    @Override
    public String getSuccessFile(){
        return SUCCESS_FILE;
    }

    @Override
    public String getPathSplitter() {
        return PATH_SPLITTER;
    }

    /**
     * Matching is a case-sensitive prefix test on the name that getFileName returns for each
     * listed entry. A null or empty listing gives 0.
     */
    @Override
    public int fileLikeCount(String keyword, String dir) {
        List<String> files = list(dir);
        if (files == null || files.isEmpty()) {
            return 0;
        }
        Long fileCount = files.stream().filter(f -> getFileName(f).startsWith(keyword)).count();
        return fileCount.intValue();
    }

    /**
     * Finds the step directory by walking upward from the file's parent. Example:
     * "/data/job/3/part/a.csv" splits into ["", "data", "job", "3", "part", "a.csv"]. The walk
     * starts at index 4 ("part") and stops at index 3 ("3"), which is all digits. The result is
     * "/data/job/3/hash", or "/data/job/3/hash2" with step 2. Only the first file of the list is
     * examined.
     */
    @Override
    public String getHashBasePath(List<String> files, Integer step) {
        if (files == null || files.isEmpty()) {
            return null;
        }
        String originPath = files.get(0);
        String[] paths = originPath.split(PATH_SPLITTER);
        // Starting at length - 2 skips the file name itself, so a file whose own name is all
        // digits is never taken as the step directory.
        Integer stepIndex = paths.length - 2;
        while (stepIndex > 0 && !paths[stepIndex].equalsIgnoreCase(INIT_PATH) && !paths[stepIndex].matches("[0-9]+")) {
            stepIndex--;
        }
        // Index 0 is never tested. It is the empty segment for a path with a leading slash, and
        // reaching it means no step directory was found, so the method logs the path and returns
        // null.
        if (stepIndex <= 0) {
            LOG.error("Generate hash base path error for {}", originPath);
            return null;
        }
        String[] finalPath = Arrays.copyOfRange(paths, 0, stepIndex + 1);
        String baseOutputPath = String.join(PATH_SPLITTER, finalPath)
                + PATH_SPLITTER + HASH_DIR;
        return step == null ? baseOutputPath : baseOutputPath + step;
    }

    @Override
    public String getHashBasePath(List<String> files) {
        return getHashBasePath(files, null);
    }

    /**
     * Uses the same upward walk as getHashBasePath but returns the step directory itself. The
     * example path "/data/job/3/part/a.csv" gives "/data/job/3". A null or empty list, or a path
     * with no step segment, gives null.
     */
    @Override
    public String getBasePath(List<String> files) {
        if (files == null || files.isEmpty()) {
            return null;
        }
        String originPath = files.get(0);
        LOG.info("originPath: {}", originPath);
        String[] paths = originPath.split(PATH_SPLITTER);
        Integer stepIndex = paths.length - 2;
        while (stepIndex > 0 && !paths[stepIndex].equalsIgnoreCase(INIT_PATH) && !paths[stepIndex].matches("[0-9]+")) {
            stepIndex--;
        }
        if (stepIndex <= 0) {
            LOG.error("Generate hash base path error for {}", originPath);
            return null;
        }
        String[] finalPath = Arrays.copyOfRange(paths, 0, stepIndex + 1);
        return String.join(PATH_SPLITTER, finalPath);
    }

    /**
     * Unlike the list overload, this does no walk. It appends "/hash" to whatever directory it is
     * given.
     */
    @Override
    public String getHashBasePath(String dir) {
        String baseOutputPath = dir + PATH_SPLITTER + HASH_DIR;
        return baseOutputPath;
    }

    @Override
    public String getHashSuccessFile(String baseOutputPath) {
        String successFile = baseOutputPath + PATH_SPLITTER + SUCCESS_FILE;
        return successFile;
    }

    @Override
    public String getTruncateSuccessFile(String baseOutputPath){
        String successFile = baseOutputPath + PATH_SPLITTER + TRUNCATE_SUCCESS_FILE;
        return successFile;
    }

    /**
     * Uses the same upward walk, then appends subName, or "hash" when subName is null or empty.
     * There is no empty-list check here, so an empty list makes files.get(0) throw
     * IndexOutOfBoundsException.
     */
    @Override
    public String getMidBasePath(List<String> files, String subName) {
        if(subName == null || subName.isEmpty()){
            subName = HASH_DIR;
        }
        String originPath = files.get(0);
        String[] paths = originPath.split(PATH_SPLITTER);
        Integer stepIndex = paths.length - 2;
        while (stepIndex > 0 && !paths[stepIndex].equalsIgnoreCase(INIT_PATH) && !paths[stepIndex].matches("[0-9]+")) {
            stepIndex--;
        }
        if (stepIndex <= 0) {
            LOG.error("Generate middle base path error for {}", originPath);
            return null;
        }
        String[] finalPath = Arrays.copyOfRange(paths, 0, stepIndex + 1);
        String baseOutputPath = String.join(PATH_SPLITTER, finalPath)
                + PATH_SPLITTER + subName;
        return baseOutputPath;
    }

    /**
     * Partitions every data row of files into splitCount bucket files named by bucket number under
     * outputDir. It calls innerHashSplit once per window of up to 200 buckets. Only after all
     * passes, and the optional deletion of the inputs, does it create _SUCCESS, in successFilePath
     * when that is non-empty and otherwise in outputDir. Any exception, including a
     * WuliangException from a pass, is rethrown as a generic WuliangException.
     */
    @Override
    public List<String> hashSplitFile(List<String> files, String outputDir, Integer splitCount, List<String> hashKey,
                                           String columnSplitter, boolean deleteOrig, String successFilePath) throws WuliangException {
        LOG.info("Start hash files [length {}] into count {} with key {}", files.size(), splitCount, hashKey);
        if (files == null || files.isEmpty()) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR,
                    "Hash file to split file error!");
        }
        List<String> finalOutput = new ArrayList<>();
        LOG.info("Get hash output path {}", outputDir);
        createDir(outputDir);
        try {
            // Each pass rereads all input files but writes only buckets in [start, start + 200),
            // so every row is written exactly once across the passes.
            for (int start = 0; start < splitCount; start += HASH_SPLIT_OUT_PUT_MAX_COUNT) {
                LOG.info("Start handler hash split {} and {} total {}", start, HASH_SPLIT_OUT_PUT_MAX_COUNT,
                        splitCount);
                finalOutput.addAll(innerHashSplit(files, columnSplitter, hashKey, outputDir, start,
                                                  HASH_SPLIT_OUT_PUT_MAX_COUNT, splitCount));
            }
            if (deleteOrig) {
                LOG.info("Mock delete files {}", files);
                deleteFiles(files);
            } else {
                LOG.info("Skip delete orig files .....");
            }
            // The marker is created last, so its presence means every pass and any requested
            // deletion finished without an exception.
            String successFile = getHashSuccessFile(outputDir);
            if (StringUtils.isNotEmpty(successFilePath)){
                successFile = getHashSuccessFile(successFilePath);
            }
            createFile(successFile);
            return finalOutput;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error handler  hash splitter {}", e.getLocalizedMessage());
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR,
                    "Hash split file error");
        }
    }

    /**
     * Runs one window of a hash split. For every data row it builds a key from the named columns,
     * maps it to a bucket with hashKey over totalCount, and writes the row only if the bucket lies
     * in this window. Writers open lazily, so a bucket that receives no rows gets no file. Returns
     * the paths of the bucket files created in this pass.
     */
    protected List<String> innerHashSplit(List<String> files, String columnSplitter, List<String> hashKeyList,
                                          String baseOutputPath, Integer currentStart, Integer currentCount,
                                          Integer totalCount) throws WuliangException {

        String handlerFile = "";
        int hashResult = 0;
        String next = "";
        List<String> finalOutput = new ArrayList<>();
        // Indexed by bucket number minus currentStart, so slot 0 is bucket currentStart.
        BufferedWriter[] outputWriters = new BufferedWriter[currentCount];
        try {
            for (String fileName : files) {
                handlerFile = fileName;
                FsIterator fileScanner = createFileStream(fileName);
                // A file with no lines at all is skipped.
                if (!fileScanner.hasNext()) {
                    LOG.warn("File {} has no line ", fileName);
                    continue;
                }
                String headerLine = fileScanner.nextLine();
                if (headerLine == null) {
                    throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR,
                            "Header is null for file " + fileName);
                }
                // A file holding only a header is skipped as well, so it never supplies the header
                // of a bucket file.
                if (!fileScanner.hasNext()) {
                    LOG.warn("File {} has no line ,skip handler", fileName);
                    continue;
                }
                int[] hashIndexArray = new int[hashKeyList.size()];
                // The limit of -1 keeps trailing empty fields, so column positions still line up
                // for rows that end in empty values. columnSplitter is treated as a regular
                // expression by String.split.
                String[] headers = headerLine.split(columnSplitter, -1);
                int j = 0;
                // Header positions are filled in hashKeyList order, so the composite key is built
                // from columns in key order whatever the file order. A hash key missing from the
                // header leaves its slot at 0, which is the first column.
                for (int k = 0; k < hashKeyList.size(); k++) {
                    for (int i = 0; i < headers.length; i++) {
                        if (hashKeyList.get(k).equals(headers[i])) {
                            hashIndexArray[k] = i;
                            break;
                        }
                    }
                }
                LOG.info("hashIndexArray {}", hashIndexArray);
                // With a single key the column value is used directly. Otherwise the values are
                // concatenated with no separator.
                boolean isOneKey = hashIndexArray.length == 1;
                while (fileScanner.hasNext()) {
                    next = fileScanner.nextLine();

                    String[] lines = next.split(columnSplitter, -1);
                    StringBuilder key = new StringBuilder();

                    if (isOneKey) {
                        key = new StringBuilder(lines[hashIndexArray[0]]);
                    } else {
                        // Because no separator is placed between the values, the pairs ("ab", "c")
                        // and ("a", "bc") give the same key and therefore the same bucket.
                        for (int hashIndex : hashIndexArray) {
                            key.append(lines[hashIndex]);
                        }
                    }

                    // The bucket depends only on the key text and totalCount. The same key
                    // therefore reaches the same bucket in every pass and every file, which is
                    // what lets each window filter rows independently.
                    hashResult = hashKey(key.toString(), totalCount);
                    // The check against totalCount matters in the last window. With totalCount 450
                    // and start 400, the window ends at 600, but only buckets 400 to 449 exist.
                    if (hashResult >= currentStart && hashResult < currentStart + currentCount
                        && hashResult < totalCount) {
                        int writeIndex = hashResult - currentStart;
                        if (outputWriters[writeIndex] == null) {
                            // Files are named by the global bucket number, for example
                            // outputDir/437, so names from different passes never collide.
                            String outputFile = baseOutputPath + PATH_SPLITTER + hashResult;
                            finalOutput.add(outputFile);
                            createFile(outputFile);
                            outputWriters[writeIndex] = createOutputWriter(outputFile, BUFFER_FLUSH_SIZE);
                            // The header is written once, when the bucket's writer is created, and
                            // it comes from whichever file first reached that bucket. Rows from
                            // later files are written beneath it, so all inputs are expected to
                            // share one column layout.
                            outputWriters[writeIndex].write(headerLine + System.lineSeparator());
                        }
                        outputWriters[writeIndex].write(next + System.lineSeparator());
                    }
                }
                LOG.info("fileName {} finish hash split. load data to memory", fileName);
                fileScanner.close();
            }
            // Writers stay open until every file is read, because any file can add rows to any
            // bucket in the window.
            for (int index = 0; index < currentCount; index++) {
                if (outputWriters[index] != null) {
                    outputWriters[index].flush();
                    outputWriters[index].close();
                }
            }
            return finalOutput;
        } catch (Exception e) {
            // The log records the current file, line and bucket so that a failing row can be
            // located.
            LOG.error("Error handler file {} str {} index  {} hash splitter {}",
                    handlerFile, next, hashResult, e);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR,
                    "Hash split file error");
        }
    }

    /**
     * Leaves the inputs in place and writes the success marker in outputDir.
     */
    @Override
    public List<String> hashSplitFile(List<String> files, String outputDir, Integer splitCount,
                                           List<String> hashKey, String columnSplitter) throws WuliangException {
        return hashSplitFile(files, outputDir, splitCount, hashKey, columnSplitter, false, null);
    }

    /**
     * Chooses the smallest multiple of coreSize that is not below totalSize / perFileSize, using
     * integer division, and never less than coreSize. Example: 1000 MB total with 64 MB per file
     * gives 15, and with coreSize 8 the multiples 8 and 16 give 16. A zero perFileSize makes the
     * division throw ArithmeticException.
     */
    @Override
    public int forecastSplitCount(String basePath, int coreSize, Long perFileSize) throws WuliangException {
        // A non-positive core count is treated as 1, so the loop below always advances and the
        // result is at least 1.
        if (coreSize <= 0) {
            coreSize = 1;
        }
        Long totalSize = getFileSize(basePath);
        Long splitCount = totalSize / perFileSize;
        LOG.info("Get total size {} per size {} splitCount {}", totalSize, perFileSize, splitCount);
        int step = 1;
        int lastSplitCount = coreSize * step;
        while (lastSplitCount < splitCount) {
            step++;
            lastSplitCount = coreSize * step;
        }
        // The test is at-or-above, so a result of exactly 40000 is also rejected.
        if (lastSplitCount >= MAX_HASH_SPLIT) {
            LOG.warn("Error getTotal {} split count {} ");
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR,
                    "Split size can not be more than " + MAX_HASH_SPLIT + "(or will be oom)");
        }
        return lastSplitCount;
    }

    /**
     * Builds one map across all files, from the mappingKey column value to the appendKeys values
     * joined with commas in appendKeys order. A key repeated in any file keeps the value of its
     * last row. The method returns null for a null or empty file list, a null mappingKey, or a
     * null header.
     */
    @Override
    public Map<String, String> loadFileIntoMemory(List<String> loadFiles, String mappingKey, List<String> appendKeys,
                                                  String splitter)
            throws WuliangException {
        LOG.info("Start load file {} from disk into memory with key {} append {} splitter {}",
                loadFiles, mappingKey, appendKeys, splitter);
        if (loadFiles == null || loadFiles.isEmpty() || mappingKey == null) {
            return null;
        }
        Map<String, String> memoryData = new HashMap<>();
        StringBuilder sb = new StringBuilder();
        for (String loadFileName : loadFiles) {
            try {
                FsIterator fileScanner = createFileStream(loadFileName);
                if (!fileScanner.hasNext()) {
                    LOG.warn("Error get header for file {}", loadFileName);
                    continue;
                }
                String headerLine = fileScanner.nextLine();
                if (headerLine == null) {
                    LOG.error("Error while load null file {}", loadFileName);
                    return null;
                }
                String[] headers = headerLine.split(splitter, -1);
                Map<String, Integer> keys = new LinkedHashMap<>();
                int index = 0;
                // The header loop has no break, so a duplicated mappingKey header resolves to its
                // last position. A mappingKey absent from the header leaves index at 0, the first
                // column.
                for (int i = 0; i < headers.length; i++) {
                    if (mappingKey.equals(headers[i])) {
                        index = i;
                    }
                    // If an append key is missing from the header, keys.get returns null for it.
                    // Unboxing that null throws, and the method reports it as a WuliangException.
                    if (appendKeys.contains(headers[i])) {
                        keys.put(headers[i], i);
                    }
                }
                while (fileScanner.hasNext()) {
                    String next = fileScanner.nextLine();
                    String[] lines = next.split(splitter, -1);
                    boolean notFirst = false;
                    for (String lineKey : appendKeys) {
                        if (notFirst) {
                            sb.append(",");
                        } else {
                            notFirst = true;
                        }
                        // Values are always joined with a comma, whatever the input splitter is.
                        // With appendKeys [age, city], the row values 30 and Paris become
                        // "30,Paris".
                        sb.append(lines[keys.get(lineKey)]);
                    }
                    memoryData.put(lines[index], sb.toString());
                    // The builder is shared across rows, so clearing it here keeps each row's
                    // value separate from the next.
                    sb.setLength(0);
                }
                fileScanner.close();
            } catch (Exception e) {
                LOG.error("Error  load  handler header {} ", loadFileName, e);
                throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR,
                        "Load data into memory error ");
            }
        }
        return memoryData;
    }

    @Override
    public Map<String, String> loadFileIntoMemory(List<String> loadFiles, String mappingKey, List<String> appendKeys)
            throws WuliangException {
        return loadFileIntoMemory(loadFiles, mappingKey, appendKeys, ",");
    }

    @Override
    public List<String> splitFile(String fileName, int splitCount) throws WuliangException {
        return splitFile(fileName, splitCount, null);
    }

    /**
     * Cuts a file into chunks named name.001, name.002 and so on. Each chunk begins with the
     * header and is placed in targetPath, or in the file's parent directory when targetPath is
     * null. The original file is deleted only after every chunk is closed.
     */
    @Override
    public List<String> splitFile(String fileName, int splitCount,
                                       String targetPath) throws WuliangException {
        LOG.info("Start split file {} to {} with path {}", fileName, splitCount, targetPath);
        int counter = 1;
        List<String> files = new ArrayList<>();
        // Treats the count from getFileLineNumber as including the header line. A splitCount of 0
        // makes the division on the next line throw ArithmeticException before the try block is
        // entered.
        int totalLine = getFileLineNumber(fileName) - 1;
        // The inner loop's <= test writes lineOfChunk + 1 rows per chunk, so the number of chunks
        // can differ from splitCount. With 10 data rows and splitCount 3, lineOfChunk is 3 and the
        // chunks hold 4, 4 and 2 rows.
        int lineOfChunk = totalLine / splitCount;
        String eof = System.lineSeparator();
        String line;
        String headerLine;
        try {
            String name = getFileName(fileName);
            BufferedWriter out;
            String newFile;
            String parentPath;
            FsIterator iterator = createFileStream(fileName);
            if (!iterator.hasNext()) {
                LOG.warn("File {} has no line ", fileName);
                return Collections.EMPTY_LIST;
            }
            headerLine = iterator.nextLine();
            if (headerLine == null) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR,
                        "Header is null");
            }
            while (iterator.hasNext()) {
                parentPath = targetPath;
                if (parentPath == null) {
                    parentPath = getParentDir(fileName);
                }
                // The counter is zero-padded to three digits. Past 999 it simply grows wider, as
                // in name.1000.
                newFile = parentPath + PATH_SPLITTER + name + "." + String.format("%03d", counter++);
                out = createOutputWriter(newFile, BUFFER_FLUSH_SIZE);
                out.write(headerLine + eof);
                int fileLine = 0;
                while ((fileLine <= lineOfChunk) && iterator.hasNext()) {
                    // Rows are trimmed, so leading and trailing whitespace is dropped in the
                    // chunks.
                    line = iterator.nextLine().trim();
                    out.write(line + eof);
                    fileLine++;
                }
                out.flush();
                out.close();
                files.add(newFile);
            }
            // Reached only after every chunk has been written. An exception before this point
            // leaves the original file in place.
            delete(fileName);
            return files;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Split file {} get exception {}", e);
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR,
                    "Split file error !");
        }
    }

    /**
     * Rewrites the input as input + "-buckload", with columns in physicalSortedColumns order.
     * outputMappings maps a physical column name to an input header name. A cell gets nullValue
     * when its column is unmapped, when the mapped header is absent, or when the input value is
     * empty. Returns the output path, or null when there are no mappings or the input has no
     * lines.
     */
    @Override
    public String lineSplit(String inputFileName,Map<String,String> outputMappings,
                                                    List<ColumnInfo> physicalSortedColumns,
                                                    boolean writeHead,
                                                    String delimiter, String nullValue)
            throws WuliangException {
        LOG.info("Start line split {} with outputMappings {} physicalSortedColumns {} ",inputFileName,outputMappings,physicalSortedColumns);
        String outputDelimiter = delimiter == null ? "," : delimiter;
        if (CollectionUtils.isEmpty(outputMappings)) {
            LOG.info("nothing need output");
            LOG.info("Load line is null, skip..");
            return null;
        }
        if (!fileExist(inputFileName)) {
            LOG.error("Input file {} not exist", inputFileName);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Input file null");
        }
        // Any earlier output at this path is deleted before the file is created again, so the
        // result never carries rows from a previous run.
        String outputFile = inputFileName + "-buckload";
        this.delete(outputFile);
        this.createFile(outputFile);
        int total = 0;
        try {
            BufferedWriter out = createOutputWriter(outputFile, BUFFER_FLUSH_SIZE);
            FsIterator fileScanner = createFileStream(inputFileName);
            if (!fileScanner.hasNext()) {
                LOG.warn("Error while load null file {}",inputFileName);
                // The output file has already been created and its writer opened by this point, so
                // a null return leaves an empty output file behind.
                return null;
            }

            String inputHeaderLine = fileScanner.nextLine();
            // Input lines are always split on a comma, whatever the output delimiter is.
            String[] inputFileHeadCols = inputHeaderLine.split(",", -1);
            Map<String, Integer> inputColIndex4MapSuccess = new HashMap<>();
            for(int index=0;index<inputFileHeadCols.length;++index) {
                String inputHeaderKey = inputFileHeadCols[index];
                // Only input headers that some mapping refers to are indexed. The others are
                // logged and ignored.
                if(outputMappings.containsValue(inputHeaderKey)){
                    inputColIndex4MapSuccess.put(inputHeaderKey,index);
                } else {
                    LOG.warn("OutputMappings {} do not contain key {} in file {} header",outputMappings,inputHeaderKey,inputFileName);
                }
            }
            //写头部
            if(writeHead) {
                // The output header lists the physical column names joined with the output
                // delimiter.
                out.write(String.join(outputDelimiter, physicalSortedColumns.stream().map(column -> column.getName()).collect(Collectors.toList())));
                out.write("\n");
            }

            StringBuilder sb = new StringBuilder();

            while (fileScanner.hasNext()) {
                String next = fileScanner.nextLine();
                // Empty lines are skipped and are not counted in total.
                if(StringUtils.isEmpty(next)){
                    continue;
                }
                String[] values = next.split(",", -1);
                boolean isFirst = true;
                // Example: physical columns [id, name, age], mappings {id -> uid, name -> nm},
                // input header "uid,nm" and row "7,". The id cell takes 7. The name value is
                // empty, so it gets nullValue, and age is unmapped, so it also gets nullValue.
                // With nullValue "NULL" the output line is "7,NULL,NULL".
                for(ColumnInfo physicalColumn : physicalSortedColumns) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        sb.append(outputDelimiter);
                    }
                    if(!outputMappings.containsKey(physicalColumn.getName())) {
                        sb.append(nullValue);
                        continue;
                    }
                    String inFileCol = outputMappings.get(physicalColumn.getName());
                    if(inputColIndex4MapSuccess.containsKey(inFileCol)) {
                        int inFileColIndex = inputColIndex4MapSuccess.get(inFileCol);
                        // A row with fewer fields than the mapped index throws
                        // ArrayIndexOutOfBoundsException, which is reported as a WuliangException.
                        String value = values[inFileColIndex];
                        if(StringUtils.isEmpty(value)){
                            sb.append(nullValue);
                        }else {
                            sb.append(values[inFileColIndex]);
                        }
                    } else {
                        sb.append(nullValue);
                    }
                }
                sb.append("\n");
                out.write(sb.toString());
                sb.setLength(0);
                total++;
            }
            out.flush();
            out.close();
        }catch (Exception e){
            LOG.error("Error handler file to line ",e);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "handler file in line error!");
        }

        LOG.info("Final load file from {} to {} line {}", inputFileName, outputFile, total);
        return outputFile;
    }

    /**
     * Copies the input to input + "-buckload", dropping its first line and, when writeHead is
     * true, writing headLine in its place. Unlike lineSplit, this does not delete an earlier
     * output first. Data lines are copied unchanged, each ending in "\n".
     */
    @Override
    public String replaceHead(String inputFileName,String headLine, Boolean writeHead)
        throws WuliangException {
        LOG.info("Start replace file {} with headLine {}",inputFileName,headLine);
        // An empty replacement header is rejected only when it would actually be written. With
        // writeHead false, an empty headLine is allowed.
        if (writeHead && org.apache.commons.lang3.StringUtils.isEmpty(headLine)) {
            LOG.info("headLine is null, skip..");
            return null;
        }

        if (!fileExist(inputFileName)) {
            LOG.error("Input file {} not exist", inputFileName);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Input file null");
        }
        String outputFile = inputFileName + "-buckload";

        this.createFile(outputFile);
        int total = 0;
        try {
            BufferedWriter out = createOutputWriter(outputFile, BUFFER_FLUSH_SIZE);
            FsIterator fileScanner = createFileStream(inputFileName);

            if (!fileScanner.hasNext()) {
                LOG.warn("Error while load null file {}",inputFileName);
                return null;
            }

            // 读取第一行丢掉
            fileScanner.nextLine();
            //写头部
            if(writeHead) {
                out.write(headLine);
                out.write("\n");
            }

            StringBuilder sb = new StringBuilder();

            while (fileScanner.hasNext()) {
                String next = fileScanner.nextLine();
                sb.append(next);
                sb.append("\n");
                out.write(sb.toString());
                sb.setLength(0);
                total++;
            }
            out.flush();
            out.close();
        }catch (Exception e){
            LOG.error("Error handler file to line ",e);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "handler file in line error!");
        }

        LOG.info("Final load file from {} to {} line {}", inputFileName, outputFile, total);
        return outputFile;
    }

    /**
     * Joins rows of bigFiles with a map loaded from smallFiles, which maps the mappingKey value to
     * the mappingOutputSmall column. Each big row whose key is in that map produces "key, second
     * column of the big row, small value", joined by split. Returns false for no big files or a
     * blank mappingKey. When the small data is empty, it writes only the header and returns true.
     */
    @Override
    public boolean fileJoin(List<String> bigFiles, List<String> smallFiles, String mappingKey, String header,
                            String split, String outputFile, String mappingOutputSmall)
            throws WuliangException {
        // The small files are read before the guard below, so they are loaded even when the method
        // goes on to return false.
        Map<String, String> smallData = loadColumnsIntoMemory(smallFiles, mappingKey, mappingOutputSmall, split);
        // 大文件合小文件兜底
        if (org.apache.commons.collections.CollectionUtils.isEmpty(bigFiles) || StringUtils.isBlank(mappingKey)) {
            return false;
        }
        // With nothing to match against, the output holds just the header, and the call still
        // counts as a success.
        if (smallData == null || smallData.isEmpty()) {
            write(outputFile, header);
            return true;
        }
        try {
            BufferedWriter out = createOutputWriter(outputFile, BUFFER_FLUSH_SIZE);
            boolean firstFile = true;
            for (String diskFileName : bigFiles) {
                FsIterator iterator = createFileStream(diskFileName);
                if (!iterator.hasNext()) {
                    LOG.warn("File {} is empty, skip join", diskFileName);
                    continue;
                }
                String headerLine = iterator.nextLine();
                if (firstFile) {
                    if (header == null) {
                        header = headerLine + "\n";
                    }
                    // A caller's header is written without an added newline, so it must end with
                    // one, or the first row joins the header line.
                    out.write(header);
                    firstFile = false;
                }
                if (headerLine == null) {
                    LOG.error("Error while load null file {}", diskFileName);
                    return false;
                }
                String[] headers = headerLine.split(split, -1);
                int index = 0;
                for (int i = 0; i < headers.length; i++) {
                    if (mappingKey.equals(headers[i])) {
                        index = i;
                        break;
                    }
                }
                // The second output field is always column 1 of the big row, whatever the header
                // names it. Example: big header "id,score,x", row "u1,0.9,z" and small data {u1 ->
                // "A"} give "u1,0.9,A".
                int mappingBigIndex = 1;
                LOG.info("Load into memory with header {} id {}", mappingKey, index);
                int line = 0;
                while (iterator.hasNext()) {
                    String next = iterator.nextLine();
                    String[] lines = next.split(split, -1);
                    if (smallData.containsKey(lines[index])) {
                        // split is inserted literally as the output separator, although
                        // String.split above reads it as a regular expression.
                        next = lines[index] + split + lines[mappingBigIndex] + split + smallData.get(lines[index]);
                        out.write(next + "\n");
                        line++;
                    }
                }
                LOG.info("File {} write line {}", outputFile, line);
                // Flushed after each big file, so the rows written so far reach the output before
                // the next file is read.
                out.flush();
                iterator.close();
            }
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error handler header {} ", bigFiles);
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR,
                    "Run join task error !");
        }
    }

    /**
     * Maps the mappingKey column value to the mapping column value across all files. A repeated
     * key keeps its last row's value. Returns null for an empty list or a blank mappingKey. A
     * column missing from a header resolves to index 0.
     */
    public Map<String, String> loadColumnsIntoMemory(List<String> files, String mappingKey, String mapping,
                                                     String split)
            throws WuliangException {
        if (org.apache.commons.collections.CollectionUtils.isEmpty(files) || StringUtils.isBlank(mappingKey)) {
            return null;
        }

        Map<String, String> result = new HashMap<>();
        for (String file : files) {
            try {
                FsIterator iterator = createFileStream(file);
                if (!iterator.hasNext()) {
                    LOG.warn("Error while load null file {}", file);
                    continue;
                }
                String headerLine = iterator.nextLine();
                String[] headers = headerLine.split(split, -1);
                int index = 0;
                int mappingIndex = 0;
                for (int i = 0; i < headers.length; i++) {
                    if (mappingKey.equals(headers[i])) {
                        index = i;
                    } else if (mapping.equals(headers[i])) {
                        mappingIndex = i;
                    }
                }
                LOG.info("Load into memory with header {} id {}", mappingKey, index);
                while (iterator.hasNext()) {
                    String next = iterator.nextLine();
                    String[] lines = next.split(split, -1);
                    result.put(lines[index], lines[mappingIndex]);
                }

                iterator.close();
            } catch (Exception e) {
                e.printStackTrace();
                LOG.error("Error handler header {} ", file);
                throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Load file in memory error!");
            }
        }
        return result;
    }

    @Override
    public Set<String> loadColumnIntoMemory(List<String> filterFiles, String mappingName) throws WuliangException {
        return loadColumnIntoMemory(filterFiles, mappingName, ",");
    }

    /**
     * Collects the distinct values of the mappingName column across all files. A name missing from
     * a file's header reads column 0. Returns null for a null or empty list or a null name. A file
     * with no lines is skipped.
     */
    public Set<String> loadColumnIntoMemory(List<String> filterFiles, String mappingName,String splitter)
            throws WuliangException {
        LOG.info("Start load file {} from disk into memory with key {} splitter {}",
                filterFiles, mappingName, splitter);
        if (filterFiles == null || filterFiles.isEmpty() || mappingName == null) {
            return null;
        }
        Set<String> result = new HashSet<>();
        for (String filterFile : filterFiles) {
            try {
                FsIterator iterator = createFileStream(filterFile);
                if (!iterator.hasNext()) {
                    LOG.warn("Error while load null file {}", filterFile);
                    continue;
                }
                String headerLine = iterator.nextLine();
                String[] headers = headerLine.split(splitter, -1);
                int index = 0;
                for (int i = 0; i < headers.length; i++) {
                    if (mappingName.equals(headers[i])) {
                        index = i;
                        break;
                    }
                }
                String next;
                String[] line;
                while (iterator.hasNext()) {
                    next = iterator.nextLine();
                    line =  next.split(splitter,-1);
                    result.add(line[index]);
                }
                LOG.info("Load into memory with header {} id {} row number {}",mappingName, index,result.size());
                iterator.close();
            } catch (Exception e) {
                e.printStackTrace();
                LOG.error("Error handler header {} ", filterFile);
                throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Load file in memory error!");
            }
        }
        return result;
    }

    @Override
    public boolean fileJoin(List<String> diskFiles,
                         List<String> filterFile,
                         String mappingKey, String header, String outputFile) throws WuliangException {
        // Uses a comma as the splitter for the disk files.
        return fileJoin(diskFiles,filterFile, mappingKey, header, outputFile,",");
    }

    /**
     * Semi-join: copies each diskFiles row whose mappingKey value appears in the filter files'
     * mappingKey column. The filter files are always read with a comma, through the two-argument
     * loadColumnIntoMemory, even when splitter differs. The output header is the first non-empty
     * disk file's header, trimmed. The caller's header is used only when the filter yields
     * nothing.
     */
    boolean fileJoin(List<String> diskFiles,
                            List<String> filterFile,
                            String mappingKey, String header, String outputFile,
                            String splitter)
            throws WuliangException {
        LOG.info("Start file join with mappingkey {} header {} output {} \n disk {} \n filter {}",
                mappingKey,header,outputFile,diskFiles,filterFile);
        Set<String> mmData = loadColumnIntoMemory(filterFile,mappingKey);
        // With an empty filter, only the caller's header is written, without an added newline. Any
        // exception while writing it is caught, and the method still returns true.
        if(mmData == null || mmData.isEmpty()){
            try {
                LOG.warn("Filter file {} get mapping key {} null", filterFile,mappingKey);
                BufferedWriter out = createOutputWriter(outputFile, BUFFER_FLUSH_SIZE);
                out.write(header);
                out.close();
                return true;
            } catch (Exception e){
                return true;
            }
        }
        LOG.info("Mapping file {} from disk into memory with key {} splitter {} to output {} mmSize {}",
                diskFiles, mappingKey, splitter, outputFile,mmData.size());
        // These checks run after the filter load, so the filter files are read even when the
        // method then returns false.
        if(diskFiles == null || diskFiles.isEmpty() || mappingKey == null){
            return false;
        }
        try {
            BufferedWriter out = createOutputWriter(outputFile, BUFFER_FLUSH_SIZE);
            boolean firstFile = true;
            for(String diskFileName : diskFiles){
                FsIterator iterator = createFileStream(diskFileName);
                if(!iterator.hasNext()){
                    LOG.warn("File {} is empty, skip join",diskFileName);
                    continue;
                }
                String headerLine = iterator.nextLine();
                if (headerLine == null) {
                    LOG.error("Error while load null file {}", diskFileName);
                    return false;
                }
                if (firstFile) {
                    // Only the first non-empty disk file supplies the header. The headers of later
                    // files are read only to find the key column.
                    out.write(headerLine.trim() + "\n");
                    firstFile = false;
                }
                String[] headers = headerLine.split(splitter, -1);
                int index = 0;
                for (int i = 0; i < headers.length; i++) {
                    if (mappingKey.equals(headers[i])) {
                        index = i;
                        break;
                    }
                }
                LOG.info("Load into memory with header {} id {}", mappingKey, index);
                String next;
                String[] lines;
                int line=0;
                while (iterator.hasNext()) {
                    next = iterator.nextLine();
                    lines = next.split(splitter, -1);
                    if (mmData.contains(lines[index])) {
                        // Matching rows are copied verbatim, with "\n" as the line ending.
                        out.write(next + "\n");
                        line++;
                    }
                }
                LOG.info("File {} write line {}",diskFileName,line);
                out.flush();
                iterator.close();
            }
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error handler header {} ", diskFiles);
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR,
                    "Run join task error !");
        }
    }

    /**
     * Semi-join with projection. Each cacheFiles row whose cacheMappingKey value appears in the
     * joinFiles' joinMappingKey column, read with a comma, is written as its cacheColumns values
     * joined by split. Example: cacheColumns [id, score], header "id,name,score" and row
     * "u1,Ann,0.9", with u1 present in the join data, give "u1,0.9".
     */
    @Override
    public boolean fileJoin(List<String> cacheFiles, List<String> joinFiles, String cacheMappingKey, String joinMappingKey, String outputHeader, String[] cacheColumns, String outputFile, String split)
        throws WuliangException {
        LOG.info("File join cacheFiles is : {}, joinFiles is : {}", cacheFiles, joinFiles);

        Set<String> joinMemory = loadColumnIntoMemory(joinFiles, joinMappingKey);
        // An empty join set produces an output holding only outputHeader, and the method returns
        // true even if that write fails.
        if (org.apache.commons.collections.CollectionUtils.isEmpty(joinMemory)) {
            try {
                LOG.warn("Filter file {} get mapping key {} null", joinFiles, joinMappingKey);
                BufferedWriter out = createOutputWriter(outputFile, BUFFER_FLUSH_SIZE);
                out.write(outputHeader);
                out.close();
                return true;
            } catch (Exception e){
                return true;
            }
        }

        if (org.apache.commons.collections.CollectionUtils.isEmpty(cacheFiles) || StringUtils.isBlank(cacheMappingKey)) {
            return false;
        }

        try {
            BufferedWriter out = createOutputWriter(outputFile, BUFFER_FLUSH_SIZE);
            boolean firstFile = true;
            for(String cacheFileName : cacheFiles){
                FsIterator iterator = createFileStream(cacheFileName);
                if(!iterator.hasNext()){
                    LOG.warn("File {} is empty, skip join",cacheFileName);
                    continue;
                }
                String headerLine = iterator.nextLine();
                if (firstFile) {
                    // outputHeader is written as given, with no newline added, and before the
                    // blank-header check below.
                    out.write(outputHeader);
                    firstFile = false;
                }
                if (StringUtils.isBlank(headerLine)) {
                    LOG.error("Error while load null file {}", cacheFileName);
                    return false;
                }
                String[] headers = headerLine.split(split, -1);
                int[] cacheColumnsIndex = new int[cacheColumns.length];
                int index = 0;
                for (int i = 0; i < headers.length; i++) {
                    if (cacheMappingKey.equals(headers[i])) {
                        index = i;
                        break;
                    }
                }
                // A requested column missing from the header keeps position 0, so that output
                // field repeats the first column.
                for (int i = 0; i < cacheColumns.length; i++) {
                    for (int j = 0; j < headers.length; j++) {
                        if (cacheColumns[i].equals(headers[j])) {
                            cacheColumnsIndex[i] = j;
                            break;
                        }
                    }
                }

                String next;
                String[] lines;
                int line=0;
                // Reused for every row. Each match overwrites every slot, since the array has one
                // slot per requested column.
                String[] outputLines = new String[cacheColumns.length];
                while (iterator.hasNext()) {
                    next = iterator.nextLine();
                    lines = next.split(split, -1);
                    if (joinMemory.contains(lines[index])) {
                        next = "";
                        for(int i = 0; i < cacheColumnsIndex.length; i++){
                            outputLines[i] = lines[cacheColumnsIndex[i]];
                        }
                        out.write(StringUtils.join(outputLines, split) + "\n");
                        line++;
                    }
                }
                LOG.info("File {} write line {}",cacheFileName,line);
                out.flush();
                iterator.close();
            }
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error handler header {} ", cacheFiles);
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR,
                    "Run join task error !");
        }
    }

    /**
     * Loads the local files into a map from the joinKey value to their remoteKeys values, joined
     * with commas. For each remote row whose joinKey value is in that map, it stores an entry
     * keyed by that joined local value, holding the joinKey value followed by the row's localKeys
     * columns, trimmed. Example: local "uid,idx" with row "u1,17" and remoteKeys [idx], plus
     * remote "uid,age" with row "u1, 30 " and localKeys [age], give {"17" -> "u1,30"}.
     */
    @Override
    public Map<String, String> joinFileIntoMemory(List<String> localFiles,
                                                                  List<String> remoteFiles,
                                                                  List<String> localKeys,
                                                                  List<String> remoteKeys,
                                                                  String joinKey) throws WuliangException {
        LOG.info("Start intersection join in mem for key {} append keys {} {} \n local file {} \n remote file {} ",
                joinKey, localKeys,remoteKeys, localFiles, remoteFiles);
        Map<String, String> joinValues = loadFileIntoMemory(localFiles,joinKey,remoteKeys);
        // Remote files are always split on a comma.
        String splitter = ",";
        Map<String, String> memoryData = new HashMap<>();
        StringBuilder sb = new StringBuilder();
        for (String remoteFileName : remoteFiles) {
            try {
                FsIterator fileScanner = createFileStream(remoteFileName);

                if (!fileScanner.hasNext()) {
                    LOG.warn("Error while load null file {}", remoteFileName);
                    continue;
                }

                String headerLine = fileScanner.nextLine();
                String[] headers = headerLine.split(splitter, -1);
                Map<String, Integer> keys = new LinkedHashMap<>();
                int index = 0;
                for (int i = 0; i < headers.length; i++) {
                    if (joinKey.equals(headers[i])) {
                        index = i;
                    }
                    if (localKeys.contains(headers[i])) {
                        keys.put(headers[i], i);
                    }
                }

                LOG.info("Load into memory with header {} id {}", joinKey, index);
                while (fileScanner.hasNext()) {
                    String next = fileScanner.nextLine();
                    String[] lines = next.split(splitter, -1);
                    String mappingValue = lines[index];
                    if (joinValues.containsKey(mappingValue)) {
                        boolean noFirst = false;
                        sb.append(mappingValue);
                        for (String lineKey : localKeys) {
                            sb.append(",");
                            sb.append(lines[keys.get(lineKey)].trim());
                        }
                        // Keyed by the local joined value, so two remote rows that map to the same
                        // local value leave only the later one.
                        memoryData.put(joinValues.get(mappingValue), sb.toString());
                        sb.setLength(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LOG.error("Error handler mmdata header {} ", remoteFileName);
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Load mm data error!");
            }
        }
        return memoryData;
    }

    /**
     * Writes its result to outputFile rather than returning a map. Local files supply a map from
     * the joinKey value to smpc_index_uid. Each remote row whose joinKey value matches is written
     * as "smpc_index_uid,joinKey value" followed by the remoteKeys columns. Example: local row
     * "u1,9" under header "uid,smpc_index_uid" and remote row "u1,30" under header "uid,age", with
     * remoteKeys [age], give "9,u1,30".
     */
    @Override
    public void joinFileMapIntoMemory(List<String> localFiles,
                                                  List<String> remoteFiles,
                                                  List<String> remoteKeys,
                                                  String joinKey,String outputFile) throws WuliangException {
        LOG.info(
            "Start intersection join in mem for key {} append keys {}  \n local file {} \n remote file {} \n check outputFile: {}",
            joinKey,  remoteKeys, localFiles, remoteFiles, outputFile);
        String step1JoinKey = "smpc_index_uid";
        String mappingKey = "mapping_id";
        Map<String, String> joinValues
            = loadFileIntoMemory(localFiles,joinKey, Arrays.asList(step1JoinKey));
        // joinValues is used before the try block, so a null result from the load is not converted
        // to a WuliangException.
        LOG.info("Get join value size {}", joinValues.size());
        String splitter = ",";
        StringBuilder sb = new StringBuilder();
        try {
            BufferedWriter out = createOutputWriter(outputFile, BUFFER_FLUSH_SIZE);
            boolean isFirst = true;
            for (String remoteFileName : remoteFiles) {
                FsIterator fileScanner = createFileStream(remoteFileName);

                if (!fileScanner.hasNext()) {
                    LOG.warn("Error while load null file {}", remoteFileName);
                    continue;
                }
                String headerLine = fileScanner.nextLine();
                String[] headers = headerLine.split(splitter, -1);
                // The output header lists every remote key, whatever the file's header contains.
                // It is written once, from the first non-empty remote file.
                String newHeader = step1JoinKey + splitter + mappingKey;
                int index = 0;
                Map<String, Integer> keys = new LinkedHashMap<>();
                for (int i = 0; i < headers.length; i++) {
                    if (joinKey.equals(headers[i])) {
                        index = i;
                    } else {
                        // Every header except joinKey is indexed. A remote key equal to joinKey
                        // therefore never reaches the rows.
                        keys.put(headers[i], i);
                    }
                }
                if (remoteKeys != null && !remoteKeys.isEmpty()) {
                    for (String key : remoteKeys) {
                        newHeader += splitter;
                        newHeader += key;
                    }
                }
                newHeader += System.lineSeparator();
                if (isFirst) {
                    out.append(newHeader);
                    isFirst = false;
                }
                LOG.info("Load into memory with header {} id {} new header {} keys {}", joinKey, index, newHeader, keys);
                while (fileScanner.hasNext()) {
                    String next = fileScanner.nextLine();
                    String[] lines = next.split(splitter, -1);
                    String mappingValue = lines[index];
                    if (joinValues.containsKey(mappingValue)) {
                        sb.append(joinValues.get(
                            mappingValue));//smpc_index_uid from the local files
                        sb.append(splitter);
                        sb.append(mappingValue);//step2 join key
                        if (!remoteKeys.isEmpty()) {
                            for (String remoteKey : remoteKeys) {
                                // A remote key missing from the file's header is skipped for that
                                // row. Such a row then has fewer fields than the header lists.
                                if (keys.containsKey(remoteKey)) {
                                    sb.append(splitter);
                                    sb.append(lines[keys.get(remoteKey)].trim());
                                }
                            }
                        }
                        sb.append(System.lineSeparator());
                        out.write(sb.toString());
                        sb.setLength(0);
                    }
                }
                out.flush();
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error handler mmdata header {} ", remoteFiles);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Load mm data error!");
        }
    }

    /**
     * Loads the localMappingKey values from localFiles into a set, using split. For each joinFiles
     * row whose joinMappingKey value is in the set, writes only its joinOutput column. Example:
     * header "id,uid", joinMappingKey uid and joinOutput id, with the row "5,u1" and u1 in the
     * set, give "5".
     */
    @Override
    public void fileJoinWithPrecacheIntersection(
            List<String> joinFiles,
            List<String> localFiles,
            String joinMappingKey, String localMappingKey,
            String header,  String split, String outputFile,
            String joinOutput
    )
            throws WuliangException {
        Set<String> smallData = loadColumnIntoMemory(localFiles, localMappingKey, split);
        // A null result from loadColumnIntoMemory is logged as size 0 and handled by the empty
        // check below.
        LOG.info("FileJoinWithPrecacheIntersection small data size is {}", smallData == null ? 0 : smallData.size());
        // 大文件合小文件兜底
        if (org.apache.commons.collections.CollectionUtils.isEmpty(joinFiles) || StringUtils.isBlank(joinMappingKey)) {
            return;
        }
        // With no local values, only the header is written, with no newline added.
        if (org.apache.commons.collections.CollectionUtils.isEmpty(smallData)) {
            write(outputFile, header);
            return;
        }
        try {
            BufferedWriter out = createOutputWriter(outputFile, BUFFER_FLUSH_SIZE);
            boolean firstFile = true;
            for (String diskFileName : joinFiles) {
                FsIterator iterator = createFileStream(diskFileName);
                if (!iterator.hasNext()) {
                    LOG.warn("File {} is empty, skip join", diskFileName);
                    continue;
                }
                String headerLine = iterator.nextLine();
                if (firstFile) {
                    // When no header is supplied, the first non-empty join file's header is copied
                    // with "\n". That header still lists all of its columns, although each row
                    // carries only one.
                    if (header == null) {
                        header = headerLine + "\n";
                    }
                    out.write(header);
                    firstFile = false;
                }
                if (headerLine == null) {
                    LOG.error("Error while load null file {}", diskFileName);
                    return;
                }
                String[] headers = headerLine.split(split, -1);
                int joinOutputIndex = 0;
                int joinMappingKeyIndex = 0;
                // There is no break, so duplicated header names resolve to their last position. A
                // missing name stays at column 0.
                for (int i = 0; i < headers.length; i++) {
                    if (headers[i].equals(joinOutput)) {
                        joinOutputIndex = i;
                    }
                    if (headers[i].equals(joinMappingKey)) {
                        joinMappingKeyIndex = i;
                    }
                }

                String next;
                String[] lines;
                int line=0;
                while (iterator.hasNext()) {
                    next = iterator.nextLine();
                    lines = next.split(split, -1);
                    if (smallData.contains(lines[joinMappingKeyIndex])) {
                        next = lines[joinOutputIndex];
                        out.write(next + "\n");
                        line++;
                    }
                }
                LOG.info("File {} write line {}", diskFileName, line);
                out.flush();
                iterator.close();
            }
            out.close();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error handler header {} ", joinFiles);
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Run join task error !");
        }
    }

    /**
     * Same flow as hashSplitFile, but it uses a single key column and shuffleKey, so integer keys
     * are bucketed by their numeric value. The success marker always goes in outputDir. As with
     * hash splitting, the marker is created only after every pass and any deletion succeed.
     */
    @Override
    public List<String> shuffleSplitFile(List<String> files, String outputDir, Integer splitCount,
                                    String hashKey, String columnSplitter, boolean deleteOrig) throws WuliangException {
        LOG.info("Start shuffle files [length {}] into count", files.size(), splitCount);
        if (files == null || files.isEmpty()) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR,
                    "shuffle file to split file error!");
        }
        List<String> finalOutput = new ArrayList<>();
        LOG.info("Get shuffle output path {}", outputDir);
        createDir(outputDir);
        try {
            for (int start = 0; start < splitCount; start += HASH_SPLIT_OUT_PUT_MAX_COUNT) {
                LOG.info("Start handler hash split {} and {} total {}", start, HASH_SPLIT_OUT_PUT_MAX_COUNT, splitCount);
                finalOutput.addAll(innerShuffleSplit(files, columnSplitter, hashKey, outputDir, start, HASH_SPLIT_OUT_PUT_MAX_COUNT,
                        splitCount));
            }
            if (deleteOrig) {
                LOG.info("Mock delete files {}", files);
                deleteFiles(files);
            } else {
                LOG.info("Skip delete orig files .....");
            }
            String successFile = getHashSuccessFile(outputDir);
            createFile(successFile);
            return finalOutput;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error handler  hash splitter {}", e.getLocalizedMessage());
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR,
                    "Hash split file error");
        }
    }

    /**
     * Collects the chosen columns of all input rows in memory, shuffles them with
     * Collections.shuffle, then writes them under the header "smpc_index_uid,mappingName,attrs".
     * Memory use therefore grows with the total row count. Inputs are deleted only after the
     * output is closed, and only when delOrgFiles is set.
     */
    @Override
    public boolean fileShuffle(List<String> inputFiles, String outputFile, String mappingName, List<String> attrList, boolean delOrgFiles) throws WuliangException{
        List<String> lines = new ArrayList<>();
        Map<String, Integer> keyIndex = new HashMap<>(attrList.size()+1);
        String next;
        boolean firstFile = true;
        try {
            for (String inputFile : inputFiles) {
                FsIterator iterator = createFileStream(inputFile);
                if (!iterator.hasNext()) {
                    LOG.warn("Error while load null file {}", inputFile);
                    continue;
                }
                String headerLine = iterator.nextLine();
                // Column positions come only from the first non-empty file. Later headers are read
                // and discarded, so every input must share the first file's layout.
                if (firstFile) {
                    String[] headers = headerLine.split(",", -1);
                    for (int i = 0; i < headers.length; i++) {
                        if (headers[i].equals(mappingName)) {
                            keyIndex.put(mappingName, i);
                        } else if (attrList.contains(headers[i])) {
                            keyIndex.put(headers[i], i);
                        }
                    }
                    firstFile = false;
                }

                int rowCount=0;
                while (iterator.hasNext()) {
                    next = iterator.nextLine();
                    String[] columns = next.split(",", -1);

                    // Every line starts with a comma, which leaves the smpc_index_uid column
                    // empty. A missing column gives an empty field. Example: mappingName uid,
                    // attrList [age, city], header "uid,age,name" and row "u1,30,Ann" give
                    // ",u1,30,".
                    StringBuilder sb = new StringBuilder();
                    Integer idx = keyIndex.getOrDefault(mappingName, -1);
                    if (idx < 0) {
                        sb.append(",");
                    } else {
                        sb.append("," + columns[idx]);
                    }
                    for (String attr : attrList) {
                        idx = keyIndex.getOrDefault(attr, -1);
                        if (idx < 0) {
                            sb.append(",");
                        } else {
                            sb.append("," + columns[idx]);
                        }
                    }
                    lines.add(sb.toString());
                    rowCount++;
                }
                LOG.info("File {} write line {}", inputFile, rowCount);
                iterator.close();
            }

            StringBuilder newHead = new StringBuilder();
            newHead.append("smpc_index_uid");
            newHead.append("," + mappingName);
            for (String attr : attrList) {
                newHead.append("," + attr);
            }

            Collections.shuffle(lines);

            BufferedWriter out = createOutputWriter(outputFile, BUFFER_FLUSH_SIZE);
            out.write(newHead + "\n");
            for (String line : lines) {
                out.write(line + "\n");
            }
            out.flush();
            out.close();
            if (delOrgFiles) {
                deleteFiles(inputFiles);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error handler files {} ", inputFiles);
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR,
                    "Load file in memory error!");
        }
    }

    /**
     * Single-key counterpart of innerHashSplit. Rows are trimmed before splitting and written in
     * trimmed form. Buckets come from shuffleKey, and a hash key missing from the header reads
     * column 0. Writers open lazily per bucket, each new bucket file gets the header of the file
     * that first reached it, and all writers close after the last file.
     */
    private List<String> innerShuffleSplit(List<String> files, String columnSplitter, String hashKey,
                                      String baseOutputPath, Integer currentStart, Integer currentCount, Integer totalCount) throws WuliangException {

        String handlerFile = "";
        int hashResult = 0;
        String next = "";
        List<String> finalOutput = new ArrayList<>();
        BufferedWriter[] outputWriters = new BufferedWriter[currentCount];
        try {
            for (String fileName : files) {
                FsIterator fileScanner = createFileStream(fileName);

                if (!fileScanner.hasNext()) {
                    LOG.warn("File {} has no line ", fileName);
                    continue;
                }
                String headerLine = fileScanner.nextLine();
                if (headerLine == null) {
                    throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR,
                            "Header is null for file " + fileName);
                }
                if (!fileScanner.hasNext()) {
                    LOG.warn("File {} has no line ,skip handler", fileName);
                    continue;
                }
                int hashIndex = 0;
                String[] headers = headerLine.split(columnSplitter, -1);
                for (int i = 0; i < headers.length; i++) {
                    if (hashKey.equals(headers[i])) {
                        hashIndex = i;
                        break;
                    }
                }
                while (fileScanner.hasNext()) {
                    next = fileScanner.nextLine().trim();
                    String[] cols = next.split(columnSplitter, -1);
                    String key = cols[hashIndex];
                    hashResult = shuffleKey(key, totalCount);
                    // As in innerHashSplit, only buckets in this window and below totalCount are
                    // written, so each row is written in exactly one pass.
                    if (hashResult >= currentStart && hashResult < currentStart + currentCount
                            && hashResult < totalCount) {
                        int writeIndex = hashResult - currentStart;
                        if (outputWriters[writeIndex] == null) {
                            String outputFile = baseOutputPath + PATH_SPLITTER + hashResult;
                            LOG.info("Out put stream {} for {} - {} is null, create", writeIndex, hashResult, currentStart);
                            finalOutput.add(outputFile);
                            createFile(outputFile);
                            outputWriters[writeIndex] = createOutputWriter(outputFile, BUFFER_FLUSH_SIZE);
                            outputWriters[writeIndex].write(headerLine + System.lineSeparator());
                        }
                        outputWriters[writeIndex].write(next + System.lineSeparator());
                    }
                }
                fileScanner.close();
            }
            for (int index = 0; index < currentCount; index++) {
                if (outputWriters[index] != null) {
                    outputWriters[index].flush();
                    outputWriters[index].close();
                }
            }
            return finalOutput;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error handler file {} str {} index  {} hash splitter {}",
                    handlerFile, next, hashResult, e.getLocalizedMessage());
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR,
                    "Hash split file error");
        }
    }

    private List<String> splitFiles(List<String> files) throws WuliangException {
        List<String> readyPath = new ArrayList<>();
        for (String inputFile : files) {
            Long fileSize = getFileSize(inputFile);
            if (MEM_PER_FILE_SIZE.compareTo(fileSize) < 0) {
                Long splitCount = fileSize / MEM_PER_FILE_SIZE;
                readyPath.addAll(splitFile(inputFile, splitCount.intValue()));
            } else {
                readyPath.add(inputFile);
            }
        }
        return readyPath;
    }

    /**
     * Each disk row whose mappingKey value is a key of mmData is written as the mappingId, then
     * the row's localKeys columns, then any remote columns, all joined with commas. The header is
     * written first, exactly as given. Only IOException is converted to a WuliangException here. A
     * local key missing from the header makes keys.get return null, and unboxing that null throws
     * NullPointerException.
     */
    @Override
    public boolean fileInterSection(List<String> diskFiles, Map<String, String> mmData, String mappingKey,
                            String header, List<String> psiKeys, List<String> localKeys,
                            String outputFile, String splitter) throws WuliangException {
        LOG.info("Mapping file {} from disk into memory with key {} splitter {} to output {} mapping key {} append {} header {}",
                diskFiles,mappingKey,splitter,outputFile,psiKeys,localKeys,header);
        if(diskFiles == null || diskFiles.isEmpty() || mappingKey == null){
            return false;
        }


        StringBuilder sb = new StringBuilder();
        try {

            BufferedWriter out = createOutputWriter(outputFile, BUFFER_FLUSH_SIZE);
            out.write(header);
            for(String diskFileName : diskFiles){
                FsIterator fileScanner = createFileStream(diskFileName);

                if (! fileScanner.hasNext()) {
                    LOG.warn("File {} has no line, skip ",diskFileName);
                    continue;
                }

                String headerLine = fileScanner.nextLine();
                if (headerLine == null) {
                    LOG.error("Error while load null file {}", diskFileName);
                    return false;
                }
                String[] headers = headerLine.split(splitter,-1);
                Map<String,Integer> keys = new HashMap<>();
                int index = 0;
                for(int i=0;i<headers.length;i++)
                {
                    if(mappingKey.equals(headers[i])) {
                        index = i;
                    }

                    // psiKeys columns are indexed here, but only the localKeys columns are written
                    // to the output.
                    if(localKeys.contains(headers[i]) || psiKeys.contains(headers[i])) {
                        keys.put(headers[i],i);
                    }
                }

                LOG.info("Get header {} index {} for key  {} and append key {}",headerLine,index,mappingKey,keys);
                String next;
                String[] lines;
                String mappingId;
                String remoteColumns;
                Integer size;
                int total = 0;
                while (fileScanner.hasNext()) {
                    next = fileScanner.nextLine();
                    lines = next.split(splitter,-1);
                    String key = lines[index];
                    if(mmData.containsKey(key)) {
                        String mappingIdAndRemoteColumns = mmData.get(key);
                        // An mmData value is the mappingId followed by the remote columns.
                        // "m7,a,b" gives mappingId m7 and remote columns "a,b", so a row whose
                        // local column age is 30 becomes "m7,30,a,b".
                        List<String> mappingIdAndRemoteColumnsSplit = new ArrayList<>(Arrays.asList(mappingIdAndRemoteColumns.split(",",-1)));
                        int mappingIdAndRemoteColumnsSize = mappingIdAndRemoteColumnsSplit.size();
                        mappingId = mappingIdAndRemoteColumnsSplit.remove(0);
                        if (mappingIdAndRemoteColumnsSize > 1) {
                            remoteColumns = String.join(",", mappingIdAndRemoteColumnsSplit);
                        } else {
                            remoteColumns = "";
                        }

                        sb.append(mappingId);
                        for(String lineKey: localKeys) {
                            size = keys.get(lineKey);
                            // A row shorter than the indexed column leaves that field out rather
                            // than failing.
                            if(size < lines.length) {
                                sb.append(",");
                                sb.append(lines[size]);
                            }
                        }

                        // A value of just "m7", or of "m7," (which splits to two fields with an
                        // empty second one), adds no remote part.
                        if(!Strings.isNullOrEmpty(remoteColumns)) {
                            sb.append(",");
                            sb.append(remoteColumns);
                        }
                        sb.append("\n");
                        out.write(sb.toString());
                        sb.setLength(0);
                        total++;
                    }
                }
                fileScanner.close();
                LOG.info("Total intersection count {}", total);
            }
            out.flush();
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            LOG.error("Error handler header {} ", diskFiles);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Load disk file for privateId error !");
        }
    }

    @Override
    public boolean fileInterSection(List<String> diskFiles,
                                    Map<String, String> mmData, String mappingKey,
                                    String header, List<String> psiKeys,
                                    List<String> localKeys, String outputFile) throws WuliangException {
        return fileInterSection(diskFiles, mmData, mappingKey, header, psiKeys, localKeys, outputFile, ",");
    }

    /**
     * Returns the first path whose last segment equals fileName, or null when none matches.
     * String.split drops trailing empty strings, so for "a/b/" the compared segment is "b".
     */
    @Override
    public String getFileFullPathByName(List<String> filePaths, String fileName) {
        for (String currPath : filePaths) {
            String fullName = Iterables.getLast(Arrays.asList(currPath.split(PATH_SPLITTER)));
            if (fileName.equals(fullName)) {
                return currPath;
            }
        }

        return null;
    }

    /**
     * Writes each string followed by "\n", encoded as UTF-8, to the stream from
     * createOutputStream(fileName, true), then flushes and closes it.
     */
    @Override
    public boolean appendWriteListStrToFile(List<String> inputList, String fileName) throws WuliangException {
        try {
            OutputStream os = createOutputStream(fileName, true);
            for (String str : inputList) {
                os.write((str+"\n").getBytes(StandardCharsets.UTF_8));
            }
            os.flush();
            os.close();
            return true;
        } catch (WuliangException | IOException e) {
            LOG.error("appendWriteListStrToFile failed for file '{}'. Exception:\n{}", fileName, e);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR,
                    "Hash split file error");
        }
    }

    /**
     * Splits each non-empty line at its first comma, so "k,a,b" maps k to "a,b", and a later line
     * with the same key wins. A line without a comma throws ArrayIndexOutOfBoundsException. A file
     * with no lines makes readFileToListString return null, so forEach throws
     * NullPointerException.
     */
    @Override
    public Map<String, String> readFileToMap(String filePath) {
        List<String> content = readFileToListString(filePath, true);
        Map<String, String> ret = new HashMap<>();
        content.forEach(x -> {
            String[] split = x.split(",", 2);
            ret.put(split[0], split[1]);
        });
        return ret;
    }

    /**
     * Returns every line in order. The result is null, not an empty list, when the file has no
     * lines. With removeEmpty, every empty and every null line is dropped. A WuliangException from
     * opening the file is rethrown unchecked.
     */
    @Override
    public List<String> readFileToListString(String inputFile, boolean removeEmpty){
        List<String> ret = new ArrayList<>();
        try {
            FsIterator iterator = createFileStream(inputFile);
            if (!iterator.hasNext()) {
                LOG.warn("Error while load null file {}", inputFile);
                return null;
            }
            while(iterator.hasNext()) {
                ret.add(iterator.nextLine());
            }
            if (removeEmpty) {
                ret.removeAll(Collections.singleton(""));
                ret.removeAll(Collections.singleton(null));
            }
            return ret;
        } catch (WuliangException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Leaves an empty directory at dataPath, deleting it first if it exists. A null or empty path
     * does nothing.
     */
    @Override
    public void delAndCreatePath(String dataPath) throws WuliangException {
        if (!Strings.isNullOrEmpty(dataPath)) {
            if (dirExist(dataPath)) {
                delete(dataPath);
            } else {
                LOG.info("dataPath: '{}' does not exist. Create it.", dataPath);
            }
            createDir(dataPath);
        }
    }

    @Override
    public String getTuncateSuccessFlag() {
        return TRUNCATE_SUCCESS_FILE;
    }

    /**
     * The remainder of hashCode modulo hashNum lies strictly between -hashNum and hashNum, so its
     * absolute value is a bucket in [0, hashNum). Example: "abc".hashCode() is 96354, and 96354 %
     * 10 is 4. String.hashCode is fixed by the language, so a key maps to the same bucket in every
     * run. A non-positive hashNum throws.
     */
    public static Integer hashKey(String line, Integer hashNum) {
        if (line == null) {
            return random.nextInt(hashNum);
        }
        int hash = line.hashCode();
        return Math.abs(hash % hashNum);
    }

    /**
     * A key that parses as a decimal int is bucketed by its value: "1234" with 10 buckets gives 4,
     * and "-7" with 3 buckets gives abs(-1), which is 1. Any other text, including numbers outside
     * the int range or with surrounding spaces, falls back to hashCode.
     */
    protected Integer shuffleKey(String line, Integer hashNum) {
        if (line == null) {
            return random.nextInt(hashNum);
        }
        int hash;
        try{
            hash = Integer.valueOf(line);
        } catch (Exception e) {
            hash = line.hashCode();
        }
        return Math.abs(hash % hashNum);
    }

    /**
     * Parses inputFile with opencsv through the stream of the fsTool argument, so quoted fields
     * are handled. The first row is the header, and every requested column must appear in it or a
     * WuliangException is thrown. Each later row yields its requested values, in columns order,
     * joined by "@#". An empty file makes readNext return null, and Arrays.asList on that null
     * throws NullPointerException.
     */
    @Override
    public List<String> getCsvFileColumns(FsTool fsTool, String inputFile, List<String> columns)
        throws IOException, CsvValidationException, WuliangException {
        List<String> ret = new ArrayList<>();
        final CSVReader reader = new CSVReader(
                                                   new InputStreamReader(fsTool.createInputStream(inputFile), Constants.DEFAULT_CHARSET));

        List<String> header = new ArrayList<>();
        long lineNumber = 0L;
        List<String> nextLine = Arrays.asList(reader.readNext());
        String nextLineStr = String.join("@#", nextLine);
        // The loop ends when nextLineStr is set to null after readNext reports the end of input.
        while (nextLineStr != null) {
            if (lineNumber == 0L) {
                header.addAll(nextLine);
                lineNumber++;
                for (String currCol : columns) {
                    if (!header.contains(currCol)) {
                        LOG.error("file: '{}'. currCol: '{}' is not in header: '{}'", inputFile, currCol, header);
                        throw new WuliangException(ErrorCode.INTERNAL_ERROR, "currCol: '{}' is not in header: '{}'",
                                                   currCol, header);
                    }
                }
            } else if (!"".equals(nextLineStr)) {
                List<String> currColumns = new ArrayList<>();
                for (String column : columns) {
                    int index = header.indexOf(column);
                    // A row too short for a requested column leaves it out, shifting the later
                    // values. Example: header "a,b,c", columns [a, c] and row "1,2" give just "1".
                    if (index < nextLine.size()) {
                        currColumns.add(nextLine.get(index));
                    }
                }
                // Rows whose collected values are all empty are dropped. So is a row that yielded
                // no values at all, since both sides of the comparison are then 0.
                if (Collections.frequency(currColumns, "") != currColumns.size()) {
                    String joinedStr = String.join("@#", currColumns);
                    ret.add(joinedStr);
                }
                lineNumber++;
            }
            String[] nextArray = reader.readNext();
            if (nextArray != null) {
                nextLine = Arrays.asList(nextArray);
                nextLineStr = String.join("@#", nextLine);
            } else {
                nextLineStr = null;
            }
        }
        return ret;
    }

}
