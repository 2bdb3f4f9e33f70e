/*
 * A local loader for file sources that skips the input check and has no default namespace. Its
 * physical column order, write-back and null value throw UnsupportedOperationException, so a save
 * that finds step files fails inside buildFile4FinalOut, and BaseLocalLoader.save wraps that as a
 * WuliangException.
 */
package com.alibaba.dt.wuliang.core.loader.impl;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ColumnInfo;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.core.split.input.InputRead;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class File2LocalLoader extends BaseLocalLoader {

    private static final Logger LOG = LoggerFactory.getLogger(File2LocalLoader.class);

    private Connection connection;
    protected InputRead inputRead;


    public File2LocalLoader(Connection connection, EngineConfig engineConfig) {
        super(connection, engineConfig);

    }

    @Override
    public void checkInputExist(SetLocation inputLocation) throws WuliangException {

    }

    @Override
    public String getDefaultNameSpace() {
        return null;
    }

    @Override
    public List<ColumnInfo> getPhysicalSortedColumns(Connection connection) throws WuliangException {
        throw new UnsupportedOperationException("not support");
    }

    @Override
    public boolean writeLocalData2Datasource(SubTaskContext subTaskContext, List<String> file2FinalOutList) throws WuliangException {
        throw new UnsupportedOperationException("not support");
    }

    @Override
    public String getNullValue() throws WuliangException {
        throw new UnsupportedOperationException("not support");
    }
}
