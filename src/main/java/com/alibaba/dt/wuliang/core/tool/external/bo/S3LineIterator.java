/*
 * Reads an S3 object line by line through FsIterator by keeping one line read ahead in next. The
 * constructor reads the first line, hasNext tests it for null, and nextLine returns it while
 * fetching the following one.
 */
package com.alibaba.dt.wuliang.core.tool.external.bo;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.S3Object;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class S3LineIterator implements FsIterator {
    private static final Logger LOG = LoggerFactory.getLogger(S3LineIterator.class);

    private BufferedReader s3BufferedReader;
    String next;

    public S3LineIterator(AmazonS3 s3, String bucket, String fileName) throws WuliangException {
        try {
            S3Object s3Object = s3.getObject(bucket, fileName);
            // No charset is given, so bytes are decoded with the platform default.
            this.s3BufferedReader = new BufferedReader(new InputStreamReader(s3Object.getObjectContent()));
            this.next = this.s3BufferedReader.readLine();
        }  catch (Exception we) {
            LOG.error("Create file {}' scanner stream failed 。。。{}", fileName, we);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Open file :"+fileName + " error....");
        }
    }

    @Override
    public boolean hasNext() {
        return next != null;
    }

    @Override
    public String nextLine() {
        String ret = next;
        try {
            // At end of stream readLine gives null, so after the last line hasNext turns false and
            // further nextLine calls return null.
            next = this.s3BufferedReader.readLine();
        } catch (IOException e) {
            LOG.error("S3 nextLine error {}", e);
            // A read error ends iteration early but still returns the line already buffered.
            next = null;
            return ret;
        }
        return ret;
    }

    public void close() throws IOException {
        this.s3BufferedReader.close();
    }

}
