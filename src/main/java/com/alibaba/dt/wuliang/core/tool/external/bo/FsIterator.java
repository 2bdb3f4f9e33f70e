/*
 * Line-by-line reading contract shared by the local file and S3 readers.
 */
package com.alibaba.dt.wuliang.core.tool.external.bo;

import java.io.IOException;

public interface FsIterator {
    boolean hasNext();
    String nextLine();
    void close() throws IOException;
}
