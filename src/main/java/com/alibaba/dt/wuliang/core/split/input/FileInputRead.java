/*
 * Checks that a connection is CSV-typed and sets up the shared state that file-based readers build
 * on. That state is a filesystem tool, a base directory built from the root path and namespace,
 * and the table name. It also holds the filter and partition conditions, the row splitter and the
 * selected columns. Construction throws a WuliangException if the connection is of another type or
 * the base directory does not exist.
 */
package com.alibaba.dt.wuliang.core.split.input;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.CsvConnection;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.alibaba.dt.wuliang.core.tool.external.FsToolFactory;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件输入抽象
 */
public abstract class FileInputRead implements InputRead {
    private static final Logger LOG = LoggerFactory.getLogger(FileInputRead.class);
    /**
     * 默认最小拆分大小
     */
    protected Integer minSplitSize = 1000000;

    /**
     * 文件拆分时的基础路径
     */
    protected String baseFilePath;

    /**
     * 表的名称
     */
    protected String inputTable;

    /**
     * 查出的列
     */
    private List<String> columns;

    /**
     * 过滤条件
     */
    private String filterCause;

    /**
     * 分区条件
     */
    private String partitionSpec;

    /**
     * 每一行的分隔符
     */
    protected String splitter;

    /**
     * Joins two path parts with a single slash between them.
     */
    protected static final String PATH_FORMAT = "%s/%s";

    /**
     * 文件工具
     */
    protected FsTool fsTool;

    /**
     * 构造函数
     * @param connection
     * @throws WuliangException
     */
    public FileInputRead(Connection connection) throws WuliangException {
        // A connection of any other type, or a null connection, fails this check, so the cast
        // below never fails.
        if (!(connection instanceof CsvConnection)) {
            StringBuilder errorMsg = new StringBuilder();
            errorMsg.append("Error create file InputRead with connection ");
            errorMsg.append(connection);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, errorMsg.toString());
        }
        // 创建fsTool
        this.fsTool = FsToolFactory.createFsTool(connection);
        LOG.info("fsTool: {}, with connection: {}", fsTool, connection);
        CsvConnection csvConnection = (CsvConnection) connection;
        // For example, root path "/data" and namespace "ns" give baseFilePath "/data/ns"; the
        // table name is kept apart from this path.
        this.baseFilePath = String.format(PATH_FORMAT, csvConnection.getRootPath(), csvConnection.getNameSpace());
        this.inputTable = csvConnection.getTable();
        // Filter and partition conditions come from the base Connection, so they are copied as
        // given without any CSV-specific handling.
        this.filterCause = connection.getFilterCause();
        this.partitionSpec = connection.getPartitionSpec();
        this.splitter = csvConnection.getSplitter();
        LOG.info("开始构造文件访问连接，connection:{} baseFilePath {}", csvConnection, baseFilePath);
        //判断baseFilePath是否存在
        LOG.info("Dir is {}", baseFilePath);
        // The existence check runs through fsTool, so the same code works for whichever filesystem
        // the factory chose for this connection.
        if (!this.fsTool.dirExist(baseFilePath)) {
            throw new WuliangException(ErrorCode.REQUEST_PARAM_ERROR_FOR, "文件不存在");
        }
        // Selected columns come first and append columns follow; a null or empty append list adds
        // nothing.
        this.columns = new ArrayList<>();
        this.columns.addAll(connection.getColumns());
        if (connection.getAppendColumns() != null && !connection.getAppendColumns().isEmpty()) {
            this.columns.addAll(connection.getAppendColumns());
        }
    }

}
