package com.alibaba.dt.wuliang.common.enums;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The lookup of the JDBC type for a column's type name.
 */
public class TransDataTypeTest {

    @Test
    public void aDatetimeKeepsItsDateAndTime() {
        assertEquals("TIMESTAMP", TransDataType.getTransformedDataType("DATETIME"));
        assertEquals("DATE", TransDataType.getTransformedDataType("DATE"));
    }
}
