/*
 * Reads one byte range of a file through native code and exposes its rows as a single reused
 * SQLRecord. The constructor parses the JSON schema into columns, type codes and Writable buffers.
 * It then opens a native reader over offset to offset plus length, unless the length is zero.
 * Callers loop on nextKeyValue and read getCurrentRecord after each true result. close releases
 * the native handle once and ignores later calls.
 */
package com.alibaba.alsario.wrapper.mapreduce.impl;

import com.aliyun.odps.DataType;
import com.aliyun.odps.FieldSchema;
import com.aliyun.odps.Record;
import com.aliyun.odps.io.BooleanWritable;
import com.aliyun.odps.io.DatetimeWritable;
import com.aliyun.odps.io.DoubleWritable;
import com.aliyun.odps.io.LongWritable;
import com.aliyun.odps.io.NullWritable;
import com.aliyun.odps.io.Text;
import com.aliyun.odps.io.Writable;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DERecordReader {
    private final Log LOG = LogFactory.getLog(DERecordReader.class);

    private String sqlSchema;
    private long nativeReaderHandle;

    private Writable[] bufFields = null;
    private NullWritable nullvalue = NullWritable.get();
    private boolean closed = false;

    private int splitIdx = 0;

    /**
     * True from the start for a zero-length range, and set once the native read reports no more
     * rows, so nextKeyValue stops calling native code.
     */
    private boolean empty = false;

    private FieldSchema[] cols;

    private SQLRecord record;


    private static final Class<?>[] TYPECLASSES = { LongWritable.class, DoubleWritable.class,
            BooleanWritable.class, Text.class, DatetimeWritable.class,};

    public DERecordReader(final String file, final String schema, final long offset, final long length)
            throws IOException {
        // With length 0 no native reader is created and nativeReaderHandle stays 0, which close
        // relies on.
        empty = (length == 0);

        splitIdx = 0;

        sqlSchema = DEUtils.createSQLRecordSchema(schema);
        LOG.info("convert schema: " + schema + " to " + sqlSchema);
        Map<Integer, FieldSchema> mapIdxToColumn = DEUtils.convertToFieldSchemas(schema);
        // Column order is the JSON order of the non-partition columns. A repeated index replaces
        // the earlier column but keeps its position.
        cols = mapIdxToColumn.values().toArray(new FieldSchema[mapIdxToColumn.size()]);
        byte[] types = new byte[cols.length];

        // mapIdx maps each column name to its position in cols; SQLRecord uses it for lookups by
        // name.
        Map<String, Integer> mapIdx = new HashMap<String, Integer>();
        for (int i = 0; i < cols.length; i++) {
            mapIdx.put(cols[i].name, i);
            types[i] = DataType.convertToDataType(cols[i].type.toLowerCase());
        }
        // createFileds throws for any code outside 0 to 4, so only columns whose DataType code
        // falls in that range can be read.
        bufFields = DEUtils.createFileds(types);
        record = new SQLRecord(cols, types, mapIdx);

        if (!empty) {
            // PrivilegedAction.run cannot throw checked exceptions, so an IOException from the
            // native call is wrapped in a RuntimeException.
            AccessController.doPrivileged(new PrivilegedAction<Object>() {
                @Override
                public Object run() {
                    try {
                        // The end argument is offset plus length, for example offset 100 and
                        // length 50 give end 150. The record's internal value array is passed
                        // as-is, so the record must not swap that array afterwards.
                        nativeReaderHandle =
                                nativeCreateReader(file, sqlSchema, length, offset, length + offset,
                                        record.getInternalValues(), bufFields, TYPECLASSES,
                                        nullvalue);
                        return null;
                    } catch (IOException ex) {
                        throw new RuntimeException(ex);
                    }
                }
            });

            splitIdx++;
        }
    }


    public boolean nextKeyValue() throws IOException {
        if (empty) {
            return false;
        }

        // Once this returns false, empty stays true and later calls return false without touching
        // the handle.
        boolean hasnext = nativeRead(nativeReaderHandle);
        empty = !hasnext;
        return hasnext;
    }

    public Record getCurrentRecord() {
        return record;
    }

    public void close() throws IOException {
        // The handle is closed here even after nextKeyValue has returned false.
        if (!closed) {
            closed = true;
        } else {
            return;
        }

        // A zero handle means no reader was opened or it was already released; zeroing it prevents
        // a second native close.
        if (nativeReaderHandle != 0) {
            nativeClose(nativeReaderHandle);
            nativeReaderHandle = 0;
        }
    }

    private native static long nativeCreateReader(String file, String schema, long length,
            long offset, long end, Writable[] values, Writable[] fields, Class<?>[] typeClasses,
            NullWritable nullValue) throws IOException;

    private native static boolean nativeRead(long handle) throws IOException;

    private native static void nativeClose(long handle) throws IOException;
}
