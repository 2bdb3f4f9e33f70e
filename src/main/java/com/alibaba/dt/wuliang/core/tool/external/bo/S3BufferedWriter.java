/*
 * Callers write through the usual BufferedWriter methods, and only close touches S3, so nothing
 * reaches the bucket before then.
 */
package com.alibaba.dt.wuliang.core.tool.external.bo;

import com.alibaba.dt.wuliang.core.tool.external.CsvFsTool;
import com.amazonaws.services.s3.AmazonS3;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Buffered writer over a local temporary file that is uploaded to S3 and deleted on close.
 */
public class S3BufferedWriter extends BufferedWriter {
    String tmpFileName;
    FileWriter fileWriter;
    String fileName;
    AmazonS3 s3;
    String bucket;

    /**
     * fileWriter must write to tmpFileName, because close uploads whatever file that name points
     * to; bufferSize sets the character buffer length.
     */
    public S3BufferedWriter(FileWriter fileWriter, String tmpFileName, String fileName, Integer bufferSize,
                            String bucket, AmazonS3 s3) {
        super(fileWriter, bufferSize);
        this.fileWriter = fileWriter;
        this.fileName = fileName;
        this.s3 = s3;
        this.bucket = bucket;
        this.tmpFileName = tmpFileName;
    }

    @Override
    public void close() throws IOException {
        // Closing the buffer first flushes pending characters and closes fileWriter, so the
        // uploaded file is complete.
        super.close();
        File tmpFile = new File(tmpFileName);
        s3.putObject(bucket, fileName, tmpFile);
        CsvFsTool csvFsTool = new CsvFsTool();
        csvFsTool.delete(tmpFileName);
    }
}
