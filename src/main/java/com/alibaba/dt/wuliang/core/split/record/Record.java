/*
 * Base of the row readers here: every getter takes a column label and throws a WuliangException
 * with INTERNAL_ERROR, so a subclass supports exactly the getters it overrides. FileRecord and
 * MockRecord give only text, OdpsRecord adds boolean, long, double, decimal and byte array
 * getters, and JdbcRecord covers all but getDateTime.
 */
package com.alibaba.dt.wuliang.core.split.record;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;

import java.math.BigDecimal;
import java.util.Date;

public class Record {
    public String getString(String columnLabel) throws WuliangException {
        throw new WuliangException(ErrorCode.INTERNAL_ERROR);
    }

    public Boolean getBoolean(String columnLabel) throws WuliangException {
        throw new WuliangException(ErrorCode.INTERNAL_ERROR);
    }

    /**
     * getByte alone returns a primitive, so unlike the other typed getters it cannot report NULL
     * as null.
     */
    public byte getByte(String columnLabel) throws WuliangException {
        throw new WuliangException(ErrorCode.INTERNAL_ERROR);
    }

    public Short getShort(String columnLabel) throws WuliangException {
        throw new WuliangException(ErrorCode.INTERNAL_ERROR);
    }

    public Integer getInt(String columnLabel) throws WuliangException {
        throw new WuliangException(ErrorCode.INTERNAL_ERROR);
    }

    public Long getLong(String columnLabel) throws WuliangException {
        throw new WuliangException(ErrorCode.INTERNAL_ERROR);
    }

    public Float getFloat(String columnLabel) throws WuliangException {
        throw new WuliangException(ErrorCode.INTERNAL_ERROR);
    }

    public Double getDouble(String columnLabel) throws WuliangException {
        throw new WuliangException(ErrorCode.INTERNAL_ERROR);
    }

    public BigDecimal getBigDecimal(String columnLabel) throws WuliangException {
        throw new WuliangException(ErrorCode.INTERNAL_ERROR);
    }

    public byte[] getBytes(String columnLabel) throws WuliangException {
        throw new WuliangException(ErrorCode.INTERNAL_ERROR);
    }

    /**
     * Takes a key rather than a column label, and none of the record classes here overrides it, so
     * calling it always throws.
     */
    public Date getDateTime(String key) throws WuliangException {
        throw new WuliangException(ErrorCode.INTERNAL_ERROR);
    }

    public Object getObject(String columnLabel) throws WuliangException {
        throw new WuliangException(ErrorCode.INTERNAL_ERROR);
    }
}
