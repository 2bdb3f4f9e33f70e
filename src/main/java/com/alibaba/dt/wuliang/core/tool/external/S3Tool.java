/*
 * Implements the file-system tool contract on an S3-compatible object store, with one client and
 * one bucket per instance that every method and helper shares. Keys are treated as paths, and list
 * adds a leading splitter to each key; delete, copy, getFileSize and listChildFile all build on
 * those listed keys. Line counting, object writes and CSV merging go through local temp files
 * under the temp data directory: the data is downloaded or written locally, the work is handed to
 * csvFsTool, and the result is uploaded. Streaming readers and writers are wrapped in helper
 * classes that receive the client and bucket directly.
 */
package com.alibaba.dt.wuliang.core.tool.external;

import com.alibaba.dt.wuliang.common.Constants;
import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ObjectInfo;
import com.alibaba.dt.wuliang.common.util.ChineseUtil;
import com.alibaba.dt.wuliang.common.util.CollectionUtils;
import com.alibaba.dt.wuliang.core.common.K8sConfig;
import com.alibaba.dt.wuliang.core.tool.external.bo.DataFrameWriter;
import com.alibaba.dt.wuliang.core.tool.external.bo.FsIterator;
import com.alibaba.dt.wuliang.core.tool.external.bo.S3BufferedWriter;
import com.alibaba.dt.wuliang.core.tool.external.bo.S3DataFrameWriter;
import com.alibaba.dt.wuliang.core.tool.external.bo.S3InputStream;
import com.alibaba.dt.wuliang.core.tool.external.bo.S3LineIterator;
import com.alibaba.dt.wuliang.core.tool.external.bo.S3OutputStream;
import com.amazonaws.auth.SystemPropertiesCredentialsProvider;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsV2Request;
import com.amazonaws.services.s3.model.ListObjectsV2Result;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import smile.data.type.StructType;

public class S3Tool extends AbstractFsTool implements FsTool {
    private final static Logger LOG = LoggerFactory.getLogger(S3Tool.class);
    /**
     * Client and bucket are set once in the constructor and passed to the writer, stream and
     * iterator helpers, so all of them use the same endpoint and bucket.
     */
    AmazonS3 s3;
    String bucket;
    /**
     * Read buffer used only by readToString; it is an instance field, so every readToString call
     * on this instance fills the same array.
     */
    byte[] rwBuffer;
    /**
     * Tool for local disk; every path given to it here is a local temp path, never an S3 key.
     */
    private CsvFsTool csvFsTool = new CsvFsTool();

    public S3Tool(String host, Integer port, String bucket) {
        if (bucket == null) {
            bucket = "datatrust";
        }
        if (host == null) {
            host = "minio-service";
        }
        if (port == null) {
            port = K8sConfig.DEFAULT_S3_PORT;
        }
        // Credentials travel through JVM-wide system properties, which
        // SystemPropertiesCredentialsProvider reads; any other code in the same JVM sees these
        // values too.
        System.setProperty("aws.accessKeyId", "<ACCESS_KEY_ID>");
        System.setProperty("aws.secretKey", "<SECRET_KEY>");
        s3 = new AmazonS3Client(new SystemPropertiesCredentialsProvider());
        String endPoint = String.format("http://%s:%d", host, port);
        LOG.info("init s3 with endpoint: {}", endPoint);
        s3.setEndpoint(endPoint);
        this.bucket = bucket;
        rwBuffer = new byte[Constants.BUFFER_SIZE];
    }

    /**
     * Returns the live object with its open content stream, which the caller closes to release the
     * connection.
     */
    public S3Object getObject(String filePath) {
        return s3.getObject(bucket, filePath);
    }

    @Override
    public DataFrameWriter createDataFrameWriter(String dataframePath) throws IOException {
        return new S3DataFrameWriter(dataframePath, s3, bucket);
    }

    @Override
    public DataFrameWriter createBatchDataFrameWriter(String dataframePath, StructType schema) throws IOException {
        return new S3DataFrameWriter(dataframePath, schema, s3, bucket);
    }

    // S3 has no real directories: any path that is not an existing object counts as one
    @Override
    public boolean isDir(String file) {
        if (fileExist(file)) {
            return false;
        }
        return true;
    }

    /**
     * Every path counts as an existing directory, matching isDir, because prefixes need no object
     * to exist.
     */
    @Override
    public boolean dirExist(String filepath) {
        return true;
    }

    @Override
    public boolean fileExist(String filepath) {
        return s3.doesObjectExist(bucket, filepath);
    }

    @Override
    public boolean move(String from, String to) {
        try {
            copy(from, to);
        } catch (IOException e) {
            LOG.error("move from: {}, to: {}, error: {}", from, to, e);
        }
        delete(from);
        return true;
    }

    @Override
    public ObjectInfo getObjectInfo(String filePath) {
        // A missing key gives null rather than an exception.
        if (!fileExist(filePath)) {
            return null;
        }
        S3Object s3Object = getObject(filePath);
        // S3 keeps no creation time, so the last-modified time fills both fields after conversion
        // to the system time zone.
        LocalDateTime modifiedTime = LocalDateTime.ofInstant(s3Object.getObjectMetadata().getLastModified().toInstant(), ZoneId.systemDefault());
        LocalDateTime createTime = modifiedTime;

        String createStr = createTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        String modifiedStr = modifiedTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

        ObjectInfo objectInfo =  new ObjectInfo();
        // The name is the last path segment of the key, passed through ChineseUtil.decode.
        objectInfo.setName(ChineseUtil.decode(getFileName(filePath)));
        objectInfo.setGtmCreate(createStr);
        objectInfo.setGmtModified(modifiedStr);
        long size = s3Object.getObjectMetadata().getContentLength();
        objectInfo.setSize(size);
        // The content is never read; closing releases the connection, and a failed close turns the
        // whole result into null.
        try {
            s3Object.close();
            return objectInfo;
        } catch (IOException e) {
            LOG.info("s3Object.close error: {}", e);
            return null;
        }
    }

    /**
     * Downloads to localDir/name+suffix, where name is the last key segment; key "a/b.csv", dir
     * "/tmp/x" and suffix ".bak" give "/tmp/x/b.csv.bak". A missing key raises WuliangException.
     */
    public String get2LocalFile(String filePath, String localDir, String suffix) throws WuliangException {
        if (!fileExist(filePath)) {
            throw new WuliangException(new UnsupportedOperationException(String.format("文件不存在: %s", filePath)));
        }
        String localName = getFileName(filePath);
        if (suffix != null) {
            localName = localName + suffix;
        }
        s3.getObject(new GetObjectRequest(bucket, filePath), new File(String.format("%s/%s", localDir, localName)));
        return String.format("%s/%s", localDir, localName);
    }

    public void put2S3(String localPath, String filePath) throws WuliangException {
        File file = new File(localPath);
        // Only an existing regular file is uploaded; a directory or missing path raises
        // WuliangException.
        if (!file.exists() || !file.isFile()) {
            throw new WuliangException(new UnsupportedOperationException(String.format("文件不存在: %s", localPath)));
        }
        s3.putObject(bucket, filePath, file);
    }

    @Override
    public void write(String filepath, String context) {
        s3.putObject(bucket, filepath, context);
    }

    @Override
    public void writeObject(String filepath, Object context) {
        // The object is written to a random local temp file by the CSV tool and then uploaded; the
        // temp file is deleted only after a successful upload.
        String tmpPath = K8sConfig.TMP_DATA_DIR + getPathSplitter() + UUID.randomUUID();
        csvFsTool.writeObject(tmpPath, context);
        try {
            put2S3(tmpPath, filepath);
            csvFsTool.delete(tmpPath);
        } catch (WuliangException e) {

        }
    }

    @Override
    public int getFileLineNumber(String fileName) throws WuliangException {
        // The whole object is downloaded into a fresh random directory so the CSV tool can count
        // lines locally; the directory is deleted afterwards.
        String tmpDir = K8sConfig.TMP_DATA_DIR + getPathSplitter() + UUID.randomUUID();
        int ret = csvFsTool.getFileLineNumber(get2LocalFile(fileName, tmpDir, null));
        csvFsTool.delete(tmpDir);
        return ret;
    }

    @Override
    public String readLineToString(String fileName, int lineNumber) throws WuliangException {
        if (!fileExist(fileName)) {
            return null;
        }
        S3Object s3Object = s3.getObject(bucket, fileName);
        BufferedReader s3BufferedReader = new BufferedReader(new InputStreamReader(s3Object.getObjectContent()));
        String next = "";
        int index = 0;
        try {
            while ((next = s3BufferedReader.readLine()) != null) {
                if (index >= lineNumber) {
                    break;
                }
                index++;
            }
            s3BufferedReader.close();
            s3Object.close();
            if (next == null) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "File " + fileName + " get line " + lineNumber + " error");
            }
            return next;

        } catch (IOException e) {
            LOG.error("s3BufferedReader close error: {}", e);
        }

        return "";
    }

    @Override
    public String readToString(String fileName) throws WuliangException {
        if (!fileExist(fileName)) {
            throw new WuliangException(new UnsupportedOperationException(String.format("文件不存在: %s", fileName)));
        }
        S3Object s3Object = s3.getObject(bucket, fileName);
        // Only objects whose metadata content type contains "text" are read; the content type has
        // to be present, since contains is called on it directly.
        if (!s3Object.getObjectMetadata().getContentType().contains("text")) {
            throw new WuliangException(new UnsupportedOperationException("非text对象无法读取到string"));
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Constants.BUFFER_SIZE);
        try {
            int readSize;
            // The stream is copied in buffer-sized chunks into memory, and toString decodes the
            // bytes with the platform default charset.
            while ((readSize = s3Object.getObjectContent().read(rwBuffer)) != -1) {
                byteArrayOutputStream.write(rwBuffer, 0, readSize);
            }
            s3Object.close();
            return byteArrayOutputStream.toString();
        } catch (IOException e) {
            throw new WuliangException(e);
        }
    }

    @Override
    public FsIterator createFileStream(String fileName) throws WuliangException {
        return new S3LineIterator(s3, bucket, fileName);
    }

    @Override
    public Reader createReader(String filePath) {
        LOG.info("Use S3");
        if (!fileExist(filePath)) {
            return null;
        }
        // The reader wraps the live object stream using the platform default charset; closing it
        // is left to the caller.
        return new InputStreamReader(getObject(filePath).getObjectContent());
    }

    @Override
    public InputStream createInputStream(String fileName) throws WuliangException {
        LOG.info("use S3");
        if (!fileExist(fileName)) {
            return null;
        }
        S3Object s3Object = getObject(fileName);
        return new S3InputStream(s3Object);
    }

    @Override
    public BufferedWriter createOutputWriter(String fileName, Integer bufferSize) throws WuliangException {
        LOG.info("use S3");
        // Writes go to an empty local temp file through a FileWriter; S3BufferedWriter gets the
        // temp path, target key, bucket and client so it can upload that file to the key.
        String tmpFileName = K8sConfig.TMP_DATA_DIR + getPathSplitter() + UUID.randomUUID();
        try {
            csvFsTool.createFile(tmpFileName);
            FileWriter tmpWriter;
            tmpWriter = new FileWriter(tmpFileName);
            return new S3BufferedWriter(tmpWriter, tmpFileName, fileName, bufferSize, bucket, s3);
        } catch (IOException e) {
            LOG.error("s3tool createBufferedWriter error: {}", e);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Create buffer writer for file " + fileName + " error!");
        }
    }

    @Override
    public OutputStream createOutputStream(String fileName, Boolean append) throws WuliangException {
        LOG.info("use S3");
        String tmpFileName = K8sConfig.TMP_DATA_DIR + getPathSplitter() + UUID.randomUUID();
        try {
            csvFsTool.createFile(tmpFileName);
            // Only the empty local temp file is created here; the append flag is passed through to
            // S3OutputStream unchanged.
            return new S3OutputStream(tmpFileName, fileName, bucket, s3, append);
        } catch (IOException e) {
            LOG.error("s3tool createOutputStream error: {}", e);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Create buffer writer for file " + fileName + " error!");
        }
    }

    @Override
    public boolean createSymbolicLink(String source, String target) {
        // S3 has no symbolic links, so this always reports failure.
        return false;
    }

    @Override
    public String getFileName(String filePath) {
        // With "/" as splitter, StringUtils.split drops empty tokens, so "a/b/" gives "b" and "/x"
        // gives "x"; a path without any splitter is returned as it is.
        String fileName = filePath;
        if (filePath.indexOf(getPathSplitter()) != -1) {
            String[] names = StringUtils.split(filePath, getPathSplitter());
            fileName = names[names.length - 1];
        }
        return fileName;
    }

    @Override
    public String getParentDir(String filepath) throws WuliangException {
        String fileName = getFileName(filepath);
        // StringUtils.removeEnd removes the exact trailing name. For "/data/x.csv" the name is
        // "x.csv", removing it leaves "/data/", and stripping "/" gives "data".
        String result = StringUtils.strip(StringUtils.removeEnd(filepath, fileName), getPathSplitter());
        // A key with no parent, such as "x.csv" or "/x.csv", strips down to empty and is reported
        // as the root splitter.
        if (StringUtils.isEmpty(result)) {
            result = getPathSplitter();
        }
        return result;
    }

    @Override
    public String getGrandParentDir(String filepath) throws WuliangException {
        // Applies getParentDir twice and stops at the root: "/a/b/c.csv" gives "a/b" and then "a",
        // while "/c.csv" stays at the root.
        String pDir = getParentDir(filepath);
        if (pDir.equals(getPathSplitter())) {
            return pDir;
        } else {
            return getParentDir(pDir);
        }
    }

    @Override
    public Long getFileSize(String path) throws WuliangException {
        // Sums the content length of every listed key under the prefix, with success markers
        // excluded, so a single object counts as its own prefix. Each object is fetched and closed
        // only to read the length from its metadata.
        List<String> files = list(path);
        long ret = 0;
        for (String filePath : files) {
            S3Object s3Object = s3.getObject(bucket, filePath);
            try {
                s3Object.close();
            } catch (IOException e) {
                LOG.warn("s3Object.close error: {}", e);
            }
            ret += s3Object.getObjectMetadata().getContentLength();
        }
        return ret;
    }

    @Override
    public void delete(String filepath) {
        // Deletion covers the key itself and keys below it, so "a/b" removes "a/b/c" but not
        // "a/bc". The leading "/" that list adds is stripped back off to get the real key. Each
        // object is deleted on its own, so one failure is logged and the rest still go.
        List<String> files = list(filepath);
        if (files != null) {
            for (String file : files) {
                if (!underPath(file, filepath)) {
                    continue;
                }
                file = StringUtils.stripStart(file, "/");
                try {
                    s3.deleteObject(bucket, file);
                } catch (Exception e) {
                    LOG.error("s3.deleteObject {}, error: {}", file, e);
                }
            }
        }
    }

    private boolean underPath(String key, String path) {
        // Compares in the leading-splitter form that list produces. A path already ending in the
        // splitter, such as "a/", matches the key "/a/" exactly or any key starting with "/a/".
        String p = path.startsWith(getPathSplitter()) ? path : getPathSplitter() + path;
        return key.equals(p) || key.startsWith(p.endsWith(getPathSplitter()) ? p : p + getPathSplitter());
    }

    @Override
    public void deleteExpiredFiles(String filepath, Date expiredDate) {
        // With "/" as delimiter only first-level common prefixes are examined, each judged by the
        // last-modified time of an object stored under exactly that prefix key. Prefixes without
        // such an object are skipped.
        ListObjectsV2Request request = new ListObjectsV2Request().withBucketName(bucket)
                .withPrefix(filepath).withDelimiter("/");
        // Only the first page of the listing is read, unlike list, which follows continuation
        // tokens.
        ListObjectsV2Result result = s3.listObjectsV2(request);
        List<String> files = result.getCommonPrefixes();
        if (CollectionUtils.isEmpty(files)) {
            LOG.info("{} is empty", filepath);
            return;
        }
        for (String child : files) {
            // Each common prefix ends in "/", so fileExist asks for an object whose key is that
            // prefix itself.
            if (!fileExist(child)) {
                continue;
            }
            Date modified = s3.getObjectMetadata(bucket, child).getLastModified();
            long lastModified = modified.getTime();
            LOG.info("dir {} lastModified {}", child, modified);
            // Only strictly older entries go; an equal timestamp is kept. delete then removes
            // every key under that prefix.
            if (lastModified < expiredDate.getTime()) {
                delete(child);
            }
        }
    }

    @Override
    public void downLoadToLocal(String workDir, String targetDir) {
    }

    @Override
    public void createFile(String filepath) throws WuliangException {
        // An empty object is created only when the key is absent, so existing content is never
        // overwritten.
        if (!fileExist(filepath)) {
            s3.putObject(bucket, filepath, "");
        }
    }

    @Override
    public void createDir(String dirPath) throws WuliangException {

    }

    @Override
    public void createDir(String dirPath, boolean fullPrivilege) throws WuliangException {

    }

    @Override
    public void createParentDir(String filepath) throws WuliangException {

    }

    @Override
    public List<String> list(String filePath) {
        // Every page of listObjectsV2 results is read. Success marker
        // objects are skipped, and every key is given a leading splitter.
        ListObjectsV2Request request = new ListObjectsV2Request().withBucketName(bucket).withPrefix(filePath);
        ListObjectsV2Result listObjectsV2Result;
        List<String> result = new ArrayList<>();
        // The continuation token of each page is set on the same request before isTruncated is
        // checked, so the next call resumes after the last page.
        do {
            listObjectsV2Result = s3.listObjectsV2(request);
            for (S3ObjectSummary s3ObjectSummary : listObjectsV2Result.getObjectSummaries()) {
                // Marker keys are matched two ways: by ending with the local success name or by
                // containing the success name anywhere in the key.
                if (s3ObjectSummary.getKey().endsWith(Constants.LOCAL_SUCCESS_FILE) || (s3ObjectSummary.getKey().contains(Constants.SUCCESS_FILE))) {
                    continue;
                }
                String key = s3ObjectSummary.getKey();
                if (!key.startsWith(getPathSplitter())) {
                    key = getPathSplitter() + key;
                }
                result.add(key);
            }
            request.setContinuationToken(listObjectsV2Result.getNextContinuationToken());
        } while (listObjectsV2Result.isTruncated());
        return result;
    }

    @Override
    public List<String> getSubfolder(String filePah) {
        // Returns the first page of common prefixes one level below filePah, split on "/". These
        // keys keep the form S3 returns, without the leading splitter that list adds.
        ListObjectsV2Request request = new ListObjectsV2Request().withBucketName(bucket)
                .withPrefix(filePah).withDelimiter("/");
        ListObjectsV2Result result = s3.listObjectsV2(request);
        List<String> files = result.getCommonPrefixes();
        return files;
    }

    @Override
    public List<String> listChildFile(String filePath) {
        List<String> keys = list(filePath);
        List<String> result = new ArrayList<>();
        for (String key : keys) {
            // Keeps keys with no splitter beyond the prefix length plus one character. For
            // filePath "/a", the key "/a/b" leaves "b" and is kept, while "/a/b/c" leaves "b/c"
            // and is dropped.
            if (StringUtils.substring(key, filePath.length() + 1).indexOf(getPathSplitter()) == -1) {
                result.add(key);
            }
        }
        return result;
    }

    @Override
    void deleteFiles(List<String> filePaths) {
        // Only keys that exist as objects are deleted, and each goes through delete's prefix
        // removal, so keys below a listed file go with it.
        for (String file : filePaths) {
            if (fileExist(file)) {
                delete(file);
            }
        }
    }

    @Override
    public void copy(String sourcePath, String targetPath) throws IOException {
        // Equal paths return at once. Otherwise each listed key has every occurrence of sourcePath
        // replaced by targetPath: copying "a" to "b" maps "/a/x.csv" to "/b/x.csv", and the copy
        // stays inside the same bucket.
        if (sourcePath.equals(targetPath)) {
            return;
        }
        List<String> files = list(sourcePath);
        for (String file : files) {
            String toFile = StringUtils.replace(file, sourcePath, targetPath);
            s3.copyObject(bucket, file, bucket, toFile);
        }
    }

    @Override
    public void mergeCsv(List<String> inputFiles, String outputFile, boolean deleteInput) {
        List<String> localInputFiles = new ArrayList<>();
        // The merged result is built in a local random temp file and then uploaded to outputFile.
        String tmpOutput = K8sConfig.TMP_DATA_DIR + getPathSplitter() + UUID.randomUUID();
        try {
            // Each input is downloaded into its own random temp directory. When deleteInput is
            // set, the S3 inputs are removed after the merged result has been uploaded.
            for (String inputFile : inputFiles) {
                String tmDir = K8sConfig.TMP_DATA_DIR + getPathSplitter() + UUID.randomUUID();
                localInputFiles.add(get2LocalFile(inputFile, tmDir, null));
            }
            csvFsTool.mergeCsv(localInputFiles, tmpOutput, true);
            put2S3(tmpOutput, outputFile);
            if (deleteInput) {
                for (String inputFile : inputFiles) {
                    delete(inputFile);
                }
            }
        } catch (WuliangException e) {
            LOG.error("mergeCsv error, {}", e);
            // A WuliangException from any download, upload or delete step is logged and rethrown
            // as an unchecked RuntimeException, so callers need no checked handling.
            throw new RuntimeException(e);
        }

        // tmpOutput is a local temporary file, not an S3 key
        csvFsTool.delete(tmpOutput);
    }
}
