/*
 * Adapts a JDBC ResultSet row to Record: getString reads the column once to detect SQL NULL, then
 * picks a typed getter by the column's JDBCType and renders the value as text, while the typed
 * getters pass straight through to the ResultSet. Every failure is rethrown as a WuliangException
 * with INTERNAL_ERROR_FOR. The caller must have positioned the ResultSet on a row; no method here
 * moves the cursor. MysqlJdbcRecord and PostgreSqlJdbcRecord reuse these fields and override only
 * getString.
 */
package com.alibaba.dt.wuliang.core.split.record;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;

import java.math.BigDecimal;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdbcRecord extends Record {
    private static final Logger LOG = LoggerFactory.getLogger(JdbcRecord.class);
    ResultSet resultSet;
    /**
     * Column label to JDBC type; a label missing here yields a null type, and the switch on it
     * throws, which ends as a WuliangException.
     */
    protected Map<String, JDBCType> jdbcTypeMap;
    /**
     * Used for DATE, TIMESTAMP and TIME columns, and shared with the subclasses' getString.
     */
    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd ");
    SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public JdbcRecord(ResultSet resultSet, Map<String, JDBCType> jdbcTypeMap) {
        this.resultSet = resultSet;
        this.jdbcTypeMap = jdbcTypeMap;
    }

    @Override
    public String getString(String columnLabel) throws WuliangException {
        String record = null;
        try {
            // This first read only detects SQL NULL, so a NULL column becomes the empty string
            // instead of the 0 or false a typed getter would give.
            record = resultSet.getString(columnLabel);
            if (record == null) {
                return "";
            }
            JDBCType type = jdbcTypeMap.get(columnLabel);
            switch (type) {
                case VARCHAR:
                case CHAR:
                case LONGNVARCHAR:
                    return resultSet.getString(columnLabel);
                case INTEGER:
                    return String.valueOf(resultSet.getInt(columnLabel));
                case BIGINT:
                    return String.valueOf(resultSet.getLong(columnLabel));
                case DOUBLE:
                case FLOAT:
                    return String.valueOf(resultSet.getDouble(columnLabel));
                case TINYINT:
                case BIT:
                    // TINYINT and BIT are read as int, so a value above 127, e.g. an unsigned 200,
                    // still fits.
                    return String.valueOf(resultSet.getInt(columnLabel));
                case BOOLEAN:
                    return String.valueOf(resultSet.getBoolean(columnLabel));
                case NUMERIC:
                case DECIMAL:
                    return String.valueOf(resultSet.getBigDecimal(columnLabel));
                case SMALLINT:
                    return String.valueOf(resultSet.getShort(columnLabel));
                case DATE:
                    return dateFormatter.format(resultSet.getDate(columnLabel));
                case TIMESTAMP:
                    return dateTimeFormatter.format(resultSet.getTimestamp(columnLabel));
                case TIME:
                    return dateTimeFormatter.format(resultSet.getTime(columnLabel));
                // Types not listed, such as binary or array columns, fall back to the driver's own
                // text form.
                default:
                    return resultSet.getString(columnLabel);
            }
        } catch (Exception e) {
            LOG.error(" value {} error", record, e);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "数据源读取异常");
        }
    }

    @Override
    public Boolean getBoolean(String columnLabel) throws WuliangException {
        try {
            // Unlike getString, the typed getters do not map SQL NULL: JDBC returns 0 or false for
            // it, which is then boxed.
            return resultSet.getBoolean(columnLabel);
        } catch (SQLException throwables) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "数据源读取异常");
        }
    }

    @Override
    public byte getByte(String columnLabel) throws WuliangException {
        try {
            return resultSet.getByte(columnLabel);
        } catch (SQLException throwables) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "数据源读取异常");
        }
    }

    @Override
    public Short getShort(String columnLabel) throws WuliangException {
        try {
            return resultSet.getShort(columnLabel);
        } catch (SQLException throwables) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "数据源读取异常");
        }
    }

    @Override
    public Integer getInt(String columnLabel) throws WuliangException {
        try {
            return resultSet.getInt(columnLabel);
        } catch (SQLException throwables) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "数据源读取异常");
        }
    }

    @Override
    public Long getLong(String columnLabel) throws WuliangException {
        try {
            return resultSet.getLong(columnLabel);
        } catch (SQLException throwables) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "数据源读取异常");
        }
    }

    @Override
    public Float getFloat(String columnLabel) throws WuliangException {
        try {
            return resultSet.getFloat(columnLabel);
        } catch (SQLException throwables) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "数据源读取异常");
        }
    }

    @Override
    public Double getDouble(String columnLabel) throws WuliangException {
        try {
            return resultSet.getDouble(columnLabel);
        } catch (SQLException throwables) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "数据源读取异常");
        }
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel) throws WuliangException {
        try {
            return resultSet.getBigDecimal(columnLabel);
        } catch (SQLException throwables) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "数据源读取异常");
        }
    }

    @Override
    public byte[] getBytes(String columnLabel) throws WuliangException {
        try {
            return resultSet.getBytes(columnLabel);
        } catch (SQLException throwables) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "数据源读取异常");
        }
    }

    @Override
    public Object getObject(String columnLabel) throws WuliangException {
        try {
            // The driver's own object type is returned, and SQL NULL comes back as null.
            return resultSet.getObject(columnLabel);
        } catch (SQLException throwables) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "数据源读取异常");
        }
    }
}
