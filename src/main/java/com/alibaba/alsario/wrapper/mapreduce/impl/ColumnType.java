/*
 * Lists the Writable classes in type-code order, from 0 (long) through 4 (datetime), matching the
 * codes DEUtils.convert assigns to column types.
 */
package com.alibaba.alsario.wrapper.mapreduce.impl;

import com.aliyun.odps.io.BooleanWritable;
import com.aliyun.odps.io.DatetimeWritable;
import com.aliyun.odps.io.DoubleWritable;
import com.aliyun.odps.io.LongWritable;
import com.aliyun.odps.io.Text;

class ColumnType {
    public static final Class[] TYPECLASSES = { LongWritable.class, DoubleWritable.class,
            BooleanWritable.class, Text.class, DatetimeWritable.class,};
}
