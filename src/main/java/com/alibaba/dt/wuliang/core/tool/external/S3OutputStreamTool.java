/*
 * Collects bytes written by the caller in a uniquely named local temp file; complete() uploads
 * that file to the S3 path, deletes the local copy and closes the stream. Call the constructor,
 * then write any number of times, then complete.
 */
package com.alibaba.dt.wuliang.core.tool.external;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.core.common.K8sConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class S3OutputStreamTool extends S3Tool {

    private static final Logger LOG = LoggerFactory.getLogger(S3OutputStreamTool.class);

    String uploadPath;
    OutputStream outputStream;
    String localOutputFile;

    CsvFsTool csvFsTool = new CsvFsTool();

    public S3OutputStreamTool(String host, int port, String bucket,
        String uploadPath) throws WuliangException {
        super(host, port, bucket);
        this.uploadPath = uploadPath;
        // The random suffix keeps writers that share an upload path from sharing a local file.
        String randomKey = UUID.randomUUID().toString();
        localOutputFile = K8sConfig.TMP_DATA_DIR + "/" + getFileName(uploadPath) + randomKey;
        outputStream = csvFsTool.createOutputStream(localOutputFile, false);
    }

    public void write(byte[] content) throws IOException {
        outputStream.write(content);
        // Flushing after each write puts all bytes on disk before complete() uploads the file.
        outputStream.flush();
    }

    public void complete() throws WuliangException {
        //write to s3
        put2S3(localOutputFile, uploadPath);

        csvFsTool.delete(localOutputFile);

        close();
    }

    public void close() {
        try {
            outputStream.close();
        } catch (IOException e) {
            LOG.error("close file error", e);
        }
    }

}
