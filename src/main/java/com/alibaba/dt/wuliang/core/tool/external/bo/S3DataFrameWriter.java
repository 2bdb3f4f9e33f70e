/*
 * Writes smile DataFrames as CSV into a local temporary file and uploads that file to S3 under
 * dataframePath in the given bucket. saveDataFrame writes, uploads and deletes the file in one
 * call. The batch path appends rows through a printer that the schema constructor opens, and it
 * uploads only when completeDataFrameBatch runs. Each instance owns one temporary file, named by a
 * random UUID under K8sConfig.TMP_DATA_DIR.
 */
package com.alibaba.dt.wuliang.core.tool.external.bo;

import com.alibaba.dt.wuliang.core.common.K8sConfig;
import com.alibaba.dt.wuliang.core.tool.external.CsvFsTool;
import com.amazonaws.services.s3.AmazonS3;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import smile.data.DataFrame;
import smile.data.Tuple;
import smile.data.type.StructType;
import smile.io.Write;

public class S3DataFrameWriter implements DataFrameWriter {
    private static final Logger LOG = LoggerFactory.getLogger(S3DataFrameWriter.class);

    String dataframePath;
    String tmpDataframePath;
    AmazonS3 s3;
    String bucket;

    CsvFsTool csvFsTool = new CsvFsTool();

    CSVPrinter printer;

    public S3DataFrameWriter(String dataframePath, AmazonS3 s3, String bucket) {
        this.s3 = s3;
        this.bucket = bucket;
        this.dataframePath = dataframePath;

        // The random UUID keeps writers in the same directory from sharing a temporary file.
        this.tmpDataframePath = K8sConfig.TMP_DATA_DIR + "/" + UUID.randomUUID();
    }

    public S3DataFrameWriter(String dataframePath, StructType schema, AmazonS3 s3, String bucket) throws IOException {
        this.s3 = s3;
        this.bucket = bucket;
        this.dataframePath = dataframePath;

        this.tmpDataframePath = K8sConfig.TMP_DATA_DIR + "/" + UUID.randomUUID();
        String[] header = new String[schema.length()];
        for (int i = 0; i < schema.length(); i++) {
            header[i] = schema.field(i).name;
        }
        CSVFormat csvFormat = CSVFormat.Builder.create().setRecordSeparator('\n').build();
        Charset charset = StandardCharsets.UTF_8;
        // The header row goes into the temporary file as the printer opens; the batch methods
        // depend on this printer, which the other constructor leaves null.
        printer = csvFormat.withHeader(header).print(Paths.get(tmpDataframePath), charset);
    }

    @Override
    public void saveDataFrame(DataFrame dataFrame) throws IOException {
        LOG.info("保存dataframe到路径：{}，数据样本数：{}", dataframePath, dataFrame.nrows());
        CSVFormat csvFormat = CSVFormat.DEFAULT;
        // The file is written, then uploaded, then deleted; if the upload throws, the delete is
        // never reached and the temporary file stays.
        Write.csv(dataFrame, Paths.get(tmpDataframePath), csvFormat);
        s3.putObject(bucket, dataframePath, new File(tmpDataframePath));
        csvFsTool.delete(tmpDataframePath);
    }

    @Override
    public void saveDataFrameBatch(DataFrame dataFrame) throws IOException {
        LOG.info("保存dataFrame到本地，样本数：" + dataFrame.nrows() + "，特征数：" + dataFrame.ncols());
        int columnCount = dataFrame.schema().length();
        List<String> record = new ArrayList<>(columnCount);
        for (int i = 0; i < dataFrame.size(); i++) {
            Tuple row = dataFrame.get(i);
            for (int j = 0; j < columnCount; j++) {
                record.add(row.getString(j));
            }
            printer.printRecord(record);
            record.clear();
        }
        printer.flush();
    }

    @Override
    public void completeDataFrameBatch() {
        // A close failure is only logged, and the upload still goes ahead with whatever the file
        // holds.
        try {
            printer.close();
        } catch (IOException e) {
            LOG.warn("关闭临时文件失败：{}", tmpDataframePath, e);
        }
        s3.putObject(bucket, dataframePath, new File(tmpDataframePath));
        csvFsTool.delete(tmpDataframePath);
    }
}
