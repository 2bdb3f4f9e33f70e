/*
 * Returns one cell of a split file row as text by looking up the column's position in the header
 * map and indexing the row's string array; getObject gives the same string.
 */
package com.alibaba.dt.wuliang.core.split.record;

import com.alibaba.dt.wuliang.common.WuliangException;

import java.util.Map;

public class FileRecord extends Record {
    private Map<String, Integer> head;

    private String[] columns;

    public FileRecord(Map <String, Integer> head, String []columns) {
        this.head = head;
        this.columns = columns;
    }

    @Override
    public String getString(String columnLabel) throws WuliangException {
        // A label missing from head gives a null Integer, so unboxing throws NullPointerException;
        // a position past the row's length throws ArrayIndexOutOfBoundsException.
        return columns[head.get(columnLabel).intValue()];
    }

    @Override
    public Object getObject(String columnLabel) throws WuliangException {
        return getString(columnLabel);
    }
}
