/*
 * Callers write bytes to tmpFileName as with any FileOutputStream, and only close sends them to S3
 * under fileName before deleting the local copy.
 */
package com.alibaba.dt.wuliang.core.tool.external.bo;

import com.alibaba.dt.wuliang.core.tool.external.CsvFsTool;
import com.amazonaws.services.s3.AmazonS3;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes to a local temporary file that is uploaded to S3 and deleted on close.
 */
public class S3OutputStream extends FileOutputStream {

    String tmpFileName;
    String fileName;
    AmazonS3 s3;
    String bucket;

    public S3OutputStream(String tmpFileName, String fileName, String bucket,
                          AmazonS3 s3, Boolean append) throws FileNotFoundException {
        // append decides whether an existing temporary file is extended or truncated; its whole
        // content is uploaded.
        super(tmpFileName, append);
        this.fileName = fileName;
        this.s3 = s3;
        this.bucket = bucket;
        this.tmpFileName = tmpFileName;
    }

    @Override
    public void close() throws IOException {
        // The local stream is closed before upload so that all written bytes are on disk.
        super.close();
        File tmpFile = new File(tmpFileName);
        s3.putObject(bucket, fileName, tmpFile);
        CsvFsTool csvFsTool = new CsvFsTool();
        csvFsTool.delete(tmpFileName);
    }


}
