/*
 * Describes a piece of user code for batch execution. On top of AggregatorDesc it carries argument
 * and return buffer sizes, argument column pointers, batch and buffer limits, attributes, the
 * class body, variable-parameter settings and dynamic-partition column indexes. Input and output
 * locations are kept in FilesDescriptor objects, whose FileInfo entries give each file's path,
 * size, split size, start offset and raw split file. FilesDescriptor turns these into an output
 * path: a raw path starting with one of the listed schemes is used unchanged, and otherwise the
 * single FileInfo path is joined with the unique output path.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.udf.impl.AggregatorDesc;
import com.aliyun.odps.udf.impl.BridgeConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

public class UserCodeDescriptorForEE extends AggregatorDesc {
    /**
     * These prefixes are compared with rawInputDataPath only after the path is lowercased, so
     * upper-case letters in the path don't prevent a match against a lowercase prefix.
     */
    public static String JDBC_SCHEME = BridgeConstants.ODPS_SQL_JDBC_SCHEME;
    public static String HBASE_SCHEME = BridgeConstants.ODPS_HBASE_SCHEME;
    public static String HDFS_SCHEME = BridgeConstants.ODPS_HDFS_SCHEME;
    public static String MCFED_SCHEME = BridgeConstants.ODPS_MCFED_SCHEME;
    int api_version;

    public static class FileInfo {
        public String path;
        public long size;
        public long splitsize;
        public long startoffset;
        public String rawSplitFile;

        /**
         * Package-private, so FileInfo objects are created only inside this package, for example
         * by the FilesDescriptor copy constructor.
         */
        FileInfo(String path, long size, long splitsize, long startoffset, String rawSplitFile) {
            this.path = path;
            this.size = size;
            this.splitsize = splitsize;
            this.startoffset = startoffset;
            this.rawSplitFile = rawSplitFile;
        }

    }

    public static class FilesDescriptor {
        public String rawInputDataPath;
        public String fileSystemPrefix;
        public String outputUniquePath;
        public List<FileInfo> fileInfos;

        // deep copy, including every FileInfo
        public FilesDescriptor(FilesDescriptor desc) {
            this.rawInputDataPath = desc.rawInputDataPath;
            this.fileSystemPrefix = desc.fileSystemPrefix;
            this.outputUniquePath = desc.outputUniquePath;
            // desc.fileInfos must be non-null, since the loop iterates it directly.
            this.fileInfos = new ArrayList<FileInfo>();
            for (FileInfo fi : desc.fileInfos) {
                FileInfo newFi = new FileInfo(fi.path, fi.size, fi.splitsize, fi.startoffset, fi.rawSplitFile);
                this.fileInfos.add(newFi);
            }
        }

        /**
         * Only the JDBC prefix bypasses the file check here; unlike the partition overload,
         * HBASE_SCHEME and MCFED_SCHEME paths still need exactly one FileInfo. For example, a
         * FileInfo path /out and outputUniquePath part-0 give /out/part-0 with Unix separators.
         */
        public String getOutputFilePath() {
            if (rawInputDataPath.toLowerCase().startsWith(JDBC_SCHEME)) {
                return rawInputDataPath;
            }

            // An empty FileInfo list fails here just as a list with several entries does.
            if (fileInfos.size() != 1) {
                throw new IllegalArgumentException(
                    "Output stream set only support one single output stream for now.");
            }

            return FilenameUtils.concat(fileInfos.get(0).path, outputUniquePath);
        }

        /**
         * Inserts the partition directory between the file path and the unique name, e.g. /out,
         * ds=1 and part-0 give /out/ds=1/part-0; JDBC, HBASE and MCFED prefixed paths are returned
         * unchanged.
         */
        public String getOutputFilePath(String partitionspec) {
            if (rawInputDataPath.toLowerCase().startsWith(JDBC_SCHEME) ||
                    rawInputDataPath.toLowerCase().startsWith(HBASE_SCHEME) ||
                    rawInputDataPath.toLowerCase().startsWith(MCFED_SCHEME)) {
                return rawInputDataPath;
            }

            if (fileInfos.size() != 1) {
                throw new IllegalArgumentException(
                    "Output stream set only support one single output stream for now.");
            }

            return FilenameUtils.concat(FilenameUtils.concat(fileInfos.get(0).path, partitionspec), outputUniquePath);
        }

        /**
         * True only when the raw path has none of the four prefixes and there are no FileInfo
         * entries, so a path with another scheme and an empty file list counts as customized,
         * while a non-empty list always yields false.
         */
        public boolean isCustomizedSchemeOutput() {
            return !(rawInputDataPath.toLowerCase().startsWith(JDBC_SCHEME) ||
                    rawInputDataPath.toLowerCase().startsWith(HBASE_SCHEME) ||
                    rawInputDataPath.toLowerCase().startsWith(MCFED_SCHEME) ||
                    rawInputDataPath.toLowerCase().startsWith(HDFS_SCHEME)) &&
                    fileInfos.isEmpty();
        }
    }

    public boolean is_standalone = false;
    public ArrayList<Integer> argBufSizes;
    public ArrayList<List<Integer>> multArgBufSizes;
    public ArrayList<List<String>> multArgTypes;
    public ArrayList<Integer> rtnBufSizes;
    public ArrayList<Long> argColumnPtrs;
    public Integer jniBatchRowCount;
    public Integer maxBufSize;
    public boolean hasRowNumCol = false;
    boolean lateralViewOuter;
    public Map<String, String> attributes;
    public FilesDescriptor inputs;
    public FilesDescriptor outputs;
    public String classBody;
    boolean hasVarParam = false;
    int varStartPos = 0;
    String varType = "";
    /**
     * Starts empty, so isDynamicPartition is false unless the array is replaced with a non-empty
     * one.
     */
    private int[] dynamicPartitionColumnIndexes = new int[0];

    public boolean isDynamicPartition() {
        return dynamicPartitionColumnIndexes.length > 0;
    }

    /**
     * Returns the internal array itself, so writes by the caller change this descriptor.
     */
    public int[] getDynamicPartitionColumnIndexes() {
        return dynamicPartitionColumnIndexes;
    }
}
