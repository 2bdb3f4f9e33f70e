/*
 * Renders columns as text like JdbcRecord, reusing its ResultSet, type map and formatters, while
 * the typed getters are inherited unchanged. Two cases differ from the base conversion: TINYINT is
 * read through getByte, and BIT goes with BOOLEAN through getBoolean, so a bit column renders as
 * true or false instead of 1 or 0. NULL still becomes the empty string and any failure still
 * becomes a WuliangException.
 */
package com.alibaba.dt.wuliang.core.split.record;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;

import java.sql.JDBCType;
import java.sql.ResultSet;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostgreSqlJdbcRecord extends JdbcRecord {
    private static final Logger LOG = LoggerFactory.getLogger(MysqlJdbcRecord.class);
    public PostgreSqlJdbcRecord(ResultSet resultSet, Map<String, JDBCType> jdbcTypeMap) {
        super(resultSet, jdbcTypeMap);
    }
    @Override
    public String getString(String columnLabel) throws WuliangException {
        String record = null;
        try {
            // Read once before the switch only to detect NULL.
            record = resultSet.getString(columnLabel);
            if (record == null) {
                return "";
            }
            // A label absent from the map gives a null type; the switch on it throws and ends in
            // WuliangException.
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
                    return String.valueOf(resultSet.getByte(columnLabel));
                // A stored bit of 1 therefore comes out as true, not 1.
                case BIT:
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
                default:
                    return resultSet.getString(columnLabel);
            }
        } catch (Exception e) {
            LOG.error(" value {} error", record, e);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "数据源读取异常");
        }
    }
}
