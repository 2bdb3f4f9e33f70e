/*
 * Writes smile DataFrames as CSV to a local path, either in one call through saveDataFrame or
 * across several saveDataFrameBatch calls that share one open printer and end with
 * completeDataFrameBatch.
 */
package com.alibaba.dt.wuliang.core.tool.external.bo;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import smile.data.DataFrame;
import smile.data.Tuple;
import smile.data.type.StructType;
import smile.io.Write;

public class CSVDataFrameWriter implements DataFrameWriter {
    private static final Logger LOG = LoggerFactory.getLogger(CSVDataFrameWriter.class);

    String dataframePath;
    /**
     * Set only by the schema constructor, so the batch methods need that constructor, while
     * saveDataFrame never uses it.
     */
    CSVPrinter printer;

    public CSVDataFrameWriter(String dataframePath) throws IOException {
        this.dataframePath = dataframePath;
    }

    public CSVDataFrameWriter(String path, StructType schema) throws IOException {
        this(path);
        String[] header = new String[schema.length()];
        for (int i = 0; i < schema.length(); i++) {
            header[i] = schema.field(i).name;
        }
        // Batch output ends each record with a bare newline, unlike saveDataFrame, which keeps the
        // default format's separator.
        CSVFormat csvFormat = CSVFormat.Builder.create().setRecordSeparator('\n').build();
        Charset charset = StandardCharsets.UTF_8;
        // Opening the printer creates the file and writes the header row from the schema field
        // names before any batch arrives.
        printer = csvFormat.withHeader(header).print(Paths.get(path), charset);
    }

    @Override
    public void saveDataFrame(DataFrame dataFrame) throws IOException {
        LOG.info("保存dataframe到路径：{}，数据样本数：{}", dataframePath, dataFrame.nrows());
        CSVFormat csvFormat = CSVFormat.DEFAULT;
        Write.csv(dataFrame, Paths.get(dataframePath), csvFormat);
    }

    @Override
    public void saveDataFrameBatch(DataFrame dataFrame) throws IOException {
        LOG.info("保存dataFrame到本地，样本数：" + dataFrame.nrows() + "，特征数：" + dataFrame.ncols());
        int columnCount = dataFrame.schema().length();
        // One list is reused for every row and cleared after printing, so each record holds
        // exactly columnCount values.
        List<String> record = new ArrayList<>(columnCount);
        for (int i = 0; i < dataFrame.size(); i++) {
            Tuple row = dataFrame.get(i);
            for (int j = 0; j < columnCount; j++) {
                record.add(row.getString(j));
            }
            printer.printRecord(record);
            record.clear();
        }
        // Flushing pushes this batch's rows to the file, while the printer stays open for the next
        // batch until completeDataFrameBatch closes it.
        printer.flush();
    }

    @Override
    public void completeDataFrameBatch() throws IOException {
        printer.close();
    }
}
