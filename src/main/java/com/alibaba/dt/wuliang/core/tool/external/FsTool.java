/*
 * Declares the file operations the program calls through one type: existence and path checks,
 * reading and writing text and streams, copying, moving and deleting, and CSV work such as
 * merging, splitting, hash and shuffle splitting, in-memory loading and joins. FsToolFactory
 * returns either a CsvFsTool or an S3Tool behind this type, so callers written against it run
 * unchanged on either store. Methods report failure in three ways: a checked WuliangException, a
 * checked IOException, or only a boolean or nothing at all. Each caller must handle the form its
 * method declares.
 */
package com.alibaba.dt.wuliang.core.tool.external;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ColumnInfo;
import com.alibaba.dt.wuliang.common.entity.ObjectInfo;
import com.alibaba.dt.wuliang.core.tool.external.bo.DataFrameWriter;
import com.alibaba.dt.wuliang.core.tool.external.bo.FsIterator;
import com.opencsv.exceptions.CsvValidationException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import smile.data.type.StructType;

public interface FsTool {
    boolean isDir(String path);

    boolean dirExist(String path);

    /**
     * This method, createBatchDataFrameWriter and copy declare IOException rather than
     * WuliangException, so callers of these three must catch a different checked type.
     */
    DataFrameWriter createDataFrameWriter(String path) throws IOException;

    /**
     * Takes the smile StructType schema when the writer is created, whereas createDataFrameWriter
     * gets only a path.
     */
    DataFrameWriter createBatchDataFrameWriter(String path, StructType schema) throws IOException;

    boolean fileExist(String path);

    void write(String path, String buffer);

    void writeObject(String path, Object object);

    int getFileLineNumber(String path) throws WuliangException;

    String readLineToString(String path, int lineNums) throws WuliangException;

    /**
     * Reports success as a boolean instead of throwing, unlike copy, which declares IOException.
     */
    boolean move(String src, String dest);

    ObjectInfo getObjectInfo(String path);

    String readToString(String path) throws WuliangException;

    void copy(String srcPath, String destPath) throws IOException;

    FsIterator createFileStream(String path) throws WuliangException;

    Reader createReader(String path);

    InputStream createInputStream(String path) throws WuliangException;

    /**
     * partId is a boxed Integer, so null is a legal argument; what a null does is left to each
     * implementation.
     */
    BufferedWriter createOutputWriter(String path, Integer partId) throws WuliangException;

    /**
     * append is a boxed Boolean as well, so null can reach the implementation.
     */
    OutputStream createOutputStream(String path, Boolean append) throws WuliangException;

    boolean createSymbolicLink(String source, String target);

    String getFileName(String path);

    String getParentDir(String filePath) throws WuliangException;

    String getGrandParentDir(String filePath) throws WuliangException;

    Long getFileSize(String filePath) throws WuliangException;

    void delete(String filePath);

    void deleteExpiredFiles(String baseDir, Date mtime);

    void downLoadToLocal(String src, String dest) throws WuliangException;

    void createFile(String path) throws WuliangException;

    void createDir(String path) throws WuliangException;

    void createDir(String path, boolean deleteIfExist) throws WuliangException;

    void createParentDir(String path) throws WuliangException;

    void mergeCsv(List<String> files, String destPath, boolean addTempHeader);

    List<String> list(String path);

    List<String> getSubfolder(String prefix);

    List<String> listChildFile(String path);

    String getInitPath();

    String getSuccessFile();

    String getPathSplitter();

    int fileLikeCount(String path, String like);

    /**
     * These base-path methods differ only in argument shape: a column list plus a part id, a
     * column list alone, or a single column.
     */
    String getHashBasePath(List<String> assignConfig, Integer partId);

    String getHashBasePath(List<String> partColumns);

    String getBasePath(List<String> partColumns);

    String getHashBasePath(String partColumn);

    String getHashSuccessFile(String path);

    String getTruncateSuccessFile(String path);

    String getMidBasePath(List<String> partColumns, String parentName);

    /**
     * The shorter overload below omits split, so the separator it uses is chosen by the
     * implementation.
     */
    Map<String, String> loadFileIntoMemory(List<String> leftPaths, String leftKey, List<String> leftVals, String split) throws WuliangException;

    Map<String, String> loadFileIntoMemory(List<String> leftPaths, String leftKey, List<String> leftVals) throws WuliangException;

    Set<String> loadColumnIntoMemory(List<String> leftPaths, String columnName) throws WuliangException;

    List<String> splitFile(String absolutePath, int splitNum) throws WuliangException;

    List<String> splitFile(String absolutePath, int splitNum, String prefix) throws WuliangException;

    String lineSplit(String line, Map<String, String> colNamePosMap, List<ColumnInfo> schema, boolean truncate, String split, String replaceNewLine) throws WuliangException;

    String replaceHead(String path, String splitter, Boolean replace) throws WuliangException;

    /**
     * The five-argument overload below drops truncate and replaceNewLine, leaving their values to
     * the implementation.
     */
    List<String> hashSplitFile(List<String> sparkPartFiles, String outputPath, Integer splitNum, List<String> splitKey, String split, boolean truncate, String replaceNewLine) throws WuliangException;

    List<String> hashSplitFile(List<String> sparkPartFiles, String outputPath, Integer splitNum, List<String> splitKey, String split) throws WuliangException;

    int forecastSplitCount(String input, int splitLine, Long splitSize) throws WuliangException;

    /**
     * The five-argument fileJoin drops split and nullString, and the overload taking rightColumns
     * adds a column list for the right side.
     */
    boolean fileJoin(List<String> leftPaths, List<String> rightPaths, String leftKeys, String rightKeys, String joinedPath, String split, String nullString) throws WuliangException;

    boolean fileJoin(List<String> leftPaths, List<String> rightPaths, String leftKeys, String rightKeys, String joinedPath) throws WuliangException;

    boolean fileJoin(List<String> leftPaths, List<String> rightPaths, String leftKeys, String rightKeys, String joinedPath, String[] rightColumns, String split, String nullString) throws WuliangException;

    Map<String, String> joinFileIntoMemory(List<String> leftPaths, List<String> rightPaths, List<String> leftKeys, List<String> rightKeys, String split) throws WuliangException;

    void joinFileMapIntoMemory(List<String> leftPaths, List<String> rightPaths, List<String> leftKeys, String truncateRight, String split) throws WuliangException;

    void fileJoinWithPrecacheIntersection(List<String> leftFiles, List<String> rightFiles, String leftKey, String rightKey,
                                          String joinedPath, String split, String rightKeyRegular, String rightIntersectionPath) throws WuliangException;

    List<String> shuffleSplitFile(List<String> dataPaths, String outputDir, Integer splitNum, String prefix, String split, boolean hasHeader) throws WuliangException;

    boolean fileShuffle(List<String> inputFiles, String tempOutputFile, String dataSplitter, List<String> outCols, boolean truncate) throws WuliangException;

    boolean fileInterSection(List<String> commonPaths, Map<String, String> leftMap, String s, String joinedPath, List<String> pathFileds, List<String> keyList, String COMMA, String rightHeader) throws WuliangException;

    boolean fileInterSection(List<String> commonPaths, Map<String, String> leftMap, String s, String joinedPath, List<String> pathFileds, List<String> keyList, String COMMA) throws WuliangException;

    String getFileFullPathByName(List<String> files, String targetFile);

    boolean appendWriteListStrToFile(List<String> successFiles, String path) throws WuliangException;

    List<String> readFileToListString(String filePath, boolean ignoreHead);

    Map<String, String> readFileToMap(String resultFile);

    void delAndCreatePath(String inputPath)  throws WuliangException;

    /**
     * Takes an FsTool argument besides the receiver, so the file can be read through a different
     * instance from the one the method is called on; it declares three checked exceptions.
     */
    List<String> getCsvFileColumns(FsTool fsTool, String path, List<String> condition) throws IOException, CsvValidationException, WuliangException;

    String getTuncateSuccessFlag();
}
