/*
 * Base for loaders that push local files into a JDBC table. The constructor settles on one
 * JdbcConnection and builds a JdbcTool from it. writeLocalData2Datasource passes the file list,
 * the file system tool and the subclass's loadFormat to jdbcTool.fileLoad for that connection's
 * table. The same JdbcTool answers the input-existence check and the column listing.
 */
package com.alibaba.dt.wuliang.core.loader.impl;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ColumnInfo;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.JdbcConnection;
import com.alibaba.dt.wuliang.common.entity.ds.OdpsConnection;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.core.tool.external.JdbcTool;
import com.alibaba.dt.wuliang.core.tool.external.LoadFormat;

import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Jdbc 数据源本地文件加载基础类
 **/
public abstract class Jdbc2LocalLoader extends BaseLocalLoader {
    protected static final Logger LOG = LoggerFactory.getLogger(Jdbc2LocalLoader.class);

    /**
     * Either the given connection itself or a converted copy of it; every table, namespace and
     * credential read in this class goes through it.
     */
    private JdbcConnection jdbcConnection;

    protected JdbcTool jdbcTool;

    public Jdbc2LocalLoader(Connection connection, EngineConfig engineConfig,
             Class<? extends JdbcConnection> jdbcClassName) {
        super(connection, engineConfig);
        if(connection instanceof OdpsConnection) {
            this.jdbcConnection = (JdbcConnection) connection;
        } else {
            // Other connection types are serialized to JSON and read back as jdbcClassName, so
            // only fields whose JSON names match that class carry over.
            this.jdbcConnection = gson.fromJson(gson.toJson(connection), jdbcClassName);
        }
        jdbcTool = new JdbcTool(jdbcConnection.getJdbcUrl(), jdbcConnection.getNameSpace(),
                jdbcConnection.getDriverClassName(), jdbcConnection.getUsername(), jdbcConnection.getPassword());
    }

    @Override
    public String getDefaultNameSpace() {
        return jdbcConnection.getNameSpace();
    }

    public boolean jdbcCommonWrite(SubTaskContext subTaskContext, List<String> file2FinalOutList)
            throws WuliangException {
        LOG.info("Jdbc write all files are {}", file2FinalOutList);

        //获取输出表
        String outputTable = this.jdbcConnection.getTable();
        // The target table always comes from the connection, never from subTaskContext; the result
        // is whatever fileLoad reports.
        return jdbcTool.fileLoad(fsTool, this.loadFormat(), file2FinalOutList, outputTable);
    }


    @Override
    public boolean writeLocalData2Datasource(SubTaskContext subTaskContext, List<String> file2FinalOutList)
            throws WuliangException {
        return jdbcCommonWrite(subTaskContext, file2FinalOutList);
    }

    public abstract LoadFormat loadFormat();

    @Override
    public void truncate(SubTaskContext subTaskContext) {
        LOG.info("Truncate table {}");

    }

    @Override
    public void checkInputExist(SetLocation inputLocation) throws WuliangException {
        // A null location and a table that jdbcTool cannot find both raise SS_RUN_JOB_ERROR_FOR,
        // with different messages.
        if (null == inputLocation) {
            LOG.error("Check input status with null input....");
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Input set is not exist");
        }
        String tableName = inputLocation.getUri();
        //校验表是否存在
        if (!jdbcTool.tableExist(tableName)) {
            LOG.error("Table {} not exist", tableName);
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Input table not exist!");
        }
    }


    @Override
    public List<ColumnInfo> getPhysicalSortedColumns(Connection connection) throws WuliangException {
        List<ColumnInfo> physicalSortedColumns = new ArrayList<>();
        // The table named by the argument connection is described through this loader's jdbcTool.
        // A null or empty description gives an empty list. Otherwise the list follows the map's
        // iteration order, and each type is stored under its JDBCType name, such as VARCHAR.
        Map<String, JDBCType> jdbcTypeLinkedMap = this.jdbcTool.describe(connection.getTable());
        if (MapUtils.isEmpty(jdbcTypeLinkedMap)) {
            return physicalSortedColumns;
        }

        jdbcTypeLinkedMap.forEach((col, jdbcType) -> {
            ColumnInfo column = new ColumnInfo();
            column.setName(col);
            column.setType(jdbcType.getName());
            physicalSortedColumns.add(column);
        });
        return physicalSortedColumns;
    }

    @Override
    public String getNullValue() throws WuliangException {
        // The Java literal is the two characters backslash and N, returned as the text that stands
        // for a null value.
        return "\\N";
    }
}
