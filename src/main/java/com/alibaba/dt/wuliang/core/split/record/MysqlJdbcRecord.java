package com.alibaba.dt.wuliang.core.split.record;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;

import java.sql.JDBCType;
import java.sql.ResultSet;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Same conversion as JdbcRecord except that SMALLINT, INTEGER and BIGINT are read one size wider
 * for unsigned values, kept as its own copy so the MySQL rules can change apart from the base.
 */
public class MysqlJdbcRecord extends JdbcRecord {
    private static final Logger LOG = LoggerFactory.getLogger(MysqlJdbcRecord.class);
    public MysqlJdbcRecord(ResultSet resultSet, Map<String, JDBCType> jdbcTypeMap) {
        super(resultSet, jdbcTypeMap);
    }

    @Override
    public String getString(String columnLabel) throws WuliangException {
        String record = null;
        try {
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
                // Unsigned columns report the signed type, so each is read one size wider.
                case INTEGER:
                    return String.valueOf(resultSet.getLong(columnLabel));
                case BIGINT:
                    return String.valueOf(resultSet.getBigDecimal(columnLabel));
                case DOUBLE:
                case FLOAT:
                    return String.valueOf(resultSet.getDouble(columnLabel));
                case TINYINT:
                // BIT shares the int path here, unlike the PostgreSQL record where BIT reads as a
                // boolean.
                case BIT:
                    return String.valueOf(resultSet.getInt(columnLabel));
                case BOOLEAN:
                    return String.valueOf(resultSet.getBoolean(columnLabel));
                case NUMERIC:
                case DECIMAL:
                    return String.valueOf(resultSet.getBigDecimal(columnLabel));
                case SMALLINT:
                    return String.valueOf(resultSet.getInt(columnLabel));
                case DATE:
                    return dateFormatter.format(resultSet.getDate(columnLabel));
                case TIMESTAMP:
                    return dateTimeFormatter.format(resultSet.getTimestamp(columnLabel));
                case TIME:
                    // TIME uses the date-time pattern, so the printed date is the epoch day.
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
