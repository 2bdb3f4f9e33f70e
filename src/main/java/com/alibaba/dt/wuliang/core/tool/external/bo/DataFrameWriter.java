/*
 * Contract for saving a DataFrame in one call or across batches that completeDataFrameBatch ends.
 */
package com.alibaba.dt.wuliang.core.tool.external.bo;

import java.io.IOException;

import smile.data.DataFrame;

public interface DataFrameWriter {
    void saveDataFrame(DataFrame dataFrame) throws IOException;
    void saveDataFrameBatch(DataFrame dataFrame) throws IOException;
    void completeDataFrameBatch() throws IOException;

}
