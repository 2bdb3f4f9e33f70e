/*
 * Adapts a MaxCompute (ODPS) SDK record to Record. getString turns NULL into the empty string,
 * finds the column's ODPS type from the record's own column list and formats dates with fixed
 * patterns; any failure there is logged at debug level and also yields the empty string, so
 * callers cannot tell an error from a NULL. The typed getters return null for NULL and otherwise
 * delegate to the SDK record, and the remaining Record getters are inherited and throw.
 */
package com.alibaba.dt.wuliang.core.split.record;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.aliyun.odps.Column;
import com.aliyun.odps.type.TypeInfo;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OdpsRecord extends Record {
    private static final Logger LOG = LoggerFactory.getLogger(OdpsRecord.class);
    com.aliyun.odps.data.Record record;
    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd ");
    SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public OdpsRecord(com.aliyun.odps.data.Record record) {
        this.record = record;
    }

    @Override
    public String getString(String columnLabel) throws WuliangException {
        try {
            if (record.isNull(columnLabel)) {
                return "";
            }
            if (record.get(columnLabel) == null) {
                return "";
            }

            // Rebuilt from the record's columns on every call; Collectors.toMap throws on a
            // duplicate column name, which the catch turns into an empty string.
            Map<String, TypeInfo> typeMap = Arrays.stream(record.getColumns()).
                    collect(Collectors.toMap(Column::getName, Column::getTypeInfo));

            TypeInfo type = typeMap.get(columnLabel);
            // A label not among the record's columns gives a null type, so this throws and the
            // result is the empty string.
            switch (type.getOdpsType()) {
                case STRING:
                    return record.getString(columnLabel);
                case INT:
                case BIGINT:
                case DOUBLE:
                case FLOAT:
                    // These print through the boxed value's toString, e.g. a DOUBLE 1.5 gives 1.5.
                    return String.valueOf(record.get(columnLabel));
                case DATE:
                    // DATE is also read through getDatetime; only the day pattern is kept in the
                    // text.
                    Date date = record.getDatetime(columnLabel);
                    return dateFormatter.format(date);
                case DATETIME:
                    Date dateTime = record.getDatetime(columnLabel);
                    return dateTimeFormatter.format(dateTime);
                default:
                    return record.get(columnLabel).toString();
            }
        } catch (Exception e) {
            // Only the label is logged, not the exception.
            LOG.debug("Get column {} error", columnLabel);
            return "";
        }
    }

    @Override
    public Boolean getBoolean(String columnLabel) throws WuliangException {
        // Returns null rather than false so a NULL stays distinct from a stored value.
        if (record.isNull(columnLabel)) {
            return null;
        }
        return record.getBoolean(columnLabel);
    }

    @Override
    public Long getLong(String columnLabel) throws WuliangException {
        if (record.isNull(columnLabel)) {
            return null;
        }
        return record.getBigint(columnLabel);
    }

    @Override
    public Double getDouble(String columnLabel) throws WuliangException {
        if (record.isNull(columnLabel)) {
            return null;
        }
        return record.getDouble(columnLabel);
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel) throws WuliangException {
        if (record.isNull(columnLabel)) {
            return null;
        }
        return record.getDecimal(columnLabel);
    }

    @Override
    public byte[] getBytes(String columnLabel) throws WuliangException {
        if (record.isNull(columnLabel)) {
            return null;
        }
        return record.getBytes(columnLabel);
    }
}
