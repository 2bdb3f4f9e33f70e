/*
 * Reads a local text file line by line as UTF-8 through the FsIterator contract, holding the file
 * open from construction until close.
 */
package com.alibaba.dt.wuliang.core.tool.external.bo;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileLineIterator implements FsIterator {
    private static final Logger LOG = LoggerFactory.getLogger(FileLineIterator.class);

    private String fileName;
    private LineIterator fileScanner;

    public FileLineIterator(String fileName) throws WuliangException {
        this.fileName = fileName;
        try {
            File file = new File(fileName);
            this.fileScanner = FileUtils.lineIterator(file, "UTF-8");
        }  catch (Exception we) {
            LOG.error("Create file {}' scanner stream failed 。。。{}", fileName, we);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Open file :"+fileName + " error....");
        }
    }

    @Override
    public boolean hasNext() {
        return fileScanner.hasNext();
    }

    @Override
    public String nextLine() {
        return fileScanner.nextLine();
    }

    /**
     * Releases the file handle held since construction.
     */
    public void close() throws IOException {
        this.fileScanner.close();
    }

}
