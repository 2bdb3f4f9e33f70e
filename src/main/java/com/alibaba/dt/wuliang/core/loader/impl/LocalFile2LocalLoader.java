/*
 * Copies the local files a subtask produced into a local output directory taken from the loader's
 * CSV connection. truncate first empties that directory. writeLocalData2Datasource then copies
 * each file in, naming it from the output URI, the split id and the file's position in the list.
 * getPhysicalSortedColumns reads the column list as JSON from a config file placed under the
 * connection's root path. It uses the inherited fsTool and gson.
 */
package com.alibaba.dt.wuliang.core.loader.impl;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ColumnInfo;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.CsvConnection;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalFile2LocalLoader extends File2LocalLoader {

    private static final Logger                                  LOG                   = LoggerFactory.getLogger(LocalFile2LocalLoader.class);
    /**
     * Target name pattern outDir/uri_splitId_index, e.g. outDir "/data/out", uri "t1", split 3,
     * index 0 gives "/data/out/t1_3_0"; the split id keeps different splits from writing the same
     * name.
     */
    private static final String                                  PATH_FORMAT           = "%s/%s_%s_%s";

    public LocalFile2LocalLoader(Connection connection, EngineConfig engineConfig) {
        super(connection, engineConfig);
    }

    @Override
    public void truncate(SubTaskContext subTaskContext) {
        CsvConnection csvConnection = (CsvConnection) getConnection();
        LOG.info("csvConnection.getRealPath() {}", csvConnection.getRealPath());
        File file = new File(csvConnection.getRealPath());
        // Only an existing absolute directory is cleaned; a relative path or a plain file is left
        // untouched, and a failure inside cleanDirectory is only logged, so truncate never throws.
        if (file.isDirectory() && file.isAbsolute() && file.exists()) {
            try {
                FileUtils.cleanDirectory(file);
            } catch (IOException e) {
                LOG.error("error", e);
            }
        }
    }

    /**
     * Requires the output directory to exist, otherwise it throws before copying anything. Files
     * are copied in list order, and the first failed copy throws a WuliangException, leaving
     * earlier copies in place. An empty list copies nothing and still returns true.
     */
    public boolean localFileCommonWrite(SubTaskContext subTaskContext, List<String> file2FinalOutList) throws WuliangException {
        LOG.info("local file write all files are {}", file2FinalOutList);
        CsvConnection csvConnection = (CsvConnection) getConnection();
        String to = subTaskContext.getOutputSet().getUri();
        String outDir = csvConnection.getRealPath();
        //check out dir exists
        if (!fsTool.dirExist(outDir)) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "output dir " + outDir + " not exist");
        }
        for (int i = 0; i < file2FinalOutList.size(); i++) {
            File sourceFile = new File(file2FinalOutList.get(i));
            // The index i is the file's position in the list, so two files of one split get
            // distinct names such as t1_3_0 and t1_3_1.
            File targetFile = new File(String.format(PATH_FORMAT, outDir, to, subTaskContext.getInputSplit().getSplitId(), i));
            LOG.info("from {} to {}", sourceFile.toPath(), targetFile.toPath());
            try {
                fsTool.copy(sourceFile.getPath(), targetFile.getPath());
            } catch (Exception e) {
                throw new WuliangException(e);
            }
        }
        return true;
    }

    @Override
    public List<ColumnInfo> getPhysicalSortedColumns(Connection connection) throws WuliangException {
        CsvConnection csvConnection = (CsvConnection) getConnection();
        LOG.info("csvConnection {}", new Gson().toJson(csvConnection));
        // The path is built from the loader's own connection, e.g. root "/r", namespace "n", table
        // "t" gives "/r/cfg_n/t/column_cfg.cfg".
        String columnCfgFileName = String.format("%s/cfg_%s/%s/column_cfg.cfg", csvConnection.getRootPath(), csvConnection.getNameSpace(), csvConnection.getTable());
        LOG.info("columnCfgFile {}", columnCfgFileName);
        if (!fsTool.fileExist(columnCfgFileName)) {
            throw new WuliangException(new FileNotFoundException(columnCfgFileName + "not found"));
        }
        String columnInfoString = null;
        try {
            BufferedReader br = new BufferedReader(fsTool.createReader(columnCfgFileName));
            String line;
            // Only the first line that is neither blank nor starts with # is taken, and it must
            // hold the whole JSON array; any later lines are ignored.
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#") || line.isEmpty()) {
                    continue;
                }
                columnInfoString = line;
                break;
            }
            br.close();
        } catch (IOException e) {
        }
        // An IOException during reading is swallowed, so a failure before the first data line
        // leaves columnInfoString null and ends in the empty-config error below.
        LOG.info("columnInfoString is {}", columnInfoString);
        if (columnInfoString == null || columnInfoString.isEmpty()) {
            throw new WuliangException(new InternalError("cfg file is empty"));
        }
        // The line is parsed as a JSON array into List<ColumnInfo>, keeping the order the file
        // gives.
        return gson.fromJson(columnInfoString, new TypeToken<List<ColumnInfo>>() {
        }.getType());
    }

    @Override
    public boolean writeLocalData2Datasource(SubTaskContext subTaskContext, List<String> file2FinalOutList) throws WuliangException {
        return localFileCommonWrite(subTaskContext, file2FinalOutList);
    }

    @Override
    public String getNullValue() throws WuliangException {
        // Null values are written to the output files as the empty string.
        return "";
    }

}
