/*
 * Implements the ODPS Record interface over a fixed set of columns. The column array, type codes
 * and name map are kept by reference from the caller, and values start out null. Single-value
 * setters check the index and the exact Writable class against the column's type code before
 * storing. getAll and getInternalValues return the live array, so writes into it show in the
 * record. set(Writable[]) and fromDelimitedString replace the array object, so anyone holding the
 * old array no longer sees the record's values. clone shares the schema data but copies every
 * value into fresh Writables.
 */
package com.alibaba.alsario.wrapper.mapreduce.impl;

import com.aliyun.odps.FieldSchema;
import com.aliyun.odps.Record;
import com.aliyun.odps.io.BooleanWritable;
import com.aliyun.odps.io.DatetimeWritable;
import com.aliyun.odps.io.DoubleWritable;
import com.aliyun.odps.io.IntWritable;
import com.aliyun.odps.io.LongWritable;
import com.aliyun.odps.io.NullWritable;
import com.aliyun.odps.io.Text;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.util.CommonUtils;
import com.aliyun.odps.util.ReflectionUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

public class SQLRecord implements Record {
    private FieldSchema[] cols;
    private byte[] types;
    private Map<String, Integer> mapIdx;
    private Writable[] fields;
    private String label;

    public SQLRecord(FieldSchema[] cols, byte[] types, Map<String, Integer> mapIdx) {
        this(cols, types, mapIdx, null);
    }


    public SQLRecord(FieldSchema[] cols, byte[] types, Map<String, Integer> mapIdx,
            String label) {
        this.cols = cols;
        this.types = types;
        this.mapIdx = mapIdx;
        // Every slot starts null, so isNull is true for each column until a value is set.
        fields = new Writable[cols.length];
        this.label = label;
    }

    public int size() {
        return cols.length;
    }

    public boolean isNull(int idx) {
        checkColIndex(idx);

        // Both a Java null and NullWritable count as a null column.
        return (fields[idx] == null) || (fields[idx] instanceof NullWritable);
    }

    public boolean isNull(String fieldName) throws IOException {
        Integer idx = mapIdx.get(fieldName);
        if (idx == null) {
            throw new IOException("ODPS-0730001: Invalid field name: " + fieldName);
        } else {
            return isNull(idx.intValue());
        }
    }

    public Writable get(int idx) {
        checkColIndex(idx);
        return fields[idx];
    }

    /**
     * The index from mapIdx is used without a range check, so mapIdx must only hold positions
     * below cols.length.
     */
    public Writable get(String fieldName) throws IOException {
        Integer idx = mapIdx.get(fieldName);
        if (idx == null) {
            throw new IOException("ODPS-0730001: Invalid field name: " + fieldName);
        }

        return fields[idx.intValue()];
    }

    public void set(int idx, Writable value) {
        checkColIndex(idx);
        checkType(idx, value);
        fields[idx] = value;
    }

    public void set(String fieldName, Writable value) throws IOException {
        Integer idx = mapIdx.get(fieldName);
        if (idx == null) {
            throw new IOException("ODPS-0730001: Invalid field name: " + fieldName);
        } else {
            set(idx.intValue(), value);
        }
    }

    public void set(Writable[] values) throws IOException {
        if (cols.length != values.length) {
            throw new IOException("ODPS-0730001: Size unmatch: " + values.length + ", expect: "
                    + cols.length);
        }

        // All values are type-checked before the array is swapped in, so a type error leaves the
        // previous values untouched. The passed array itself is stored, not copied.
        int idx = 0;
        for (Writable val : values) {
            checkType(idx, val);
            idx++;
        }

        fields = values;
    }

    public FieldSchema getField(int index) {
        checkColIndex(index);
        return cols[index];
    }

    public FieldSchema[] getFields() {
        return cols;
    }

    public Writable[] getAll() {
        return fields;
    }

    public String getLabel() {
        return label;
    }

    public String toString() {
        JsonArray ret = new JsonArray();

        for (int i = 0; i < cols.length; i++) {
            JsonObject obj = new JsonObject();
            obj.addProperty(cols[i].name, fields[i] == null ? "null" : fields[i].toString());
            ret.add(obj);
        }

        return ret.toString();
    }

    public String toDelimitedString() {
        // The defaults are the control character 1 as delimiter and the two characters backslash
        // and N as the null marker.
        return toDelimitedString((char) 1, "\\N");
    }

    public String toDelimitedString(char delim, String nullIndicator) {
        return CommonUtils.toDelimitedString(fields, delim, nullIndicator);
    }

    public void fromDelimitedString(String delimStr) throws IOException {
        fromDelimitedString(delimStr, (char) 1, "\\N");
    }

    public void fromDelimitedString(String delimStr, char delim, String nullIndicator)
            throws IOException {
        // Replaces fields with a new array built from the type codes, dropping the array
        // previously handed out.
        fields = CommonUtils.fromDelimitedString(types, delimStr, delim, nullIndicator);
    }

    public Writable[] getInternalValues() {
        return this.fields;
    }

    private void checkColIndex(int index) {
        // For a 3-column record only 0 to 2 pass; 3 or -1 throws.
        if (index >= size() || index < 0) {
            throw new RuntimeException("ODPS-0730001: Column index out of bound - "
                    + "col index '" + index + "' must be in range [0, " + (size() - 1) + "]");
        }
    }

    private void checkType(int idx, Object obj) {
        // Null and NullWritable are accepted for a column of any type.
        if (obj == null || obj instanceof NullWritable) {
            return;
        }

        Class<?> cls = obj.getClass();
        boolean ok = false;
        // Classes must match exactly, so subclasses are rejected. Code 0 also accepts IntWritable.
        // A code outside 0 to 4 leaves ok false, so any non-null value for such a column throws.
        switch (types[idx]) {
            case 0:
                ok = cls == LongWritable.class || cls == IntWritable.class;
                break;
            case 1:
                ok = cls == DoubleWritable.class;
                break;
            case 2:
                ok = cls == BooleanWritable.class;
                break;
            case 3:
                ok = cls == Text.class;
                break;
            case 4:
                ok = cls == DatetimeWritable.class;
                break;
        }
        if (!ok) {
            throw new RuntimeException("ODPS-0730001: Type error: " + cls.getName()
                    + ", field info: idx=" + idx + ",name=" + cols[idx].name + ",type="
                    + cols[idx].type);
        }
    }

    @Override
    public Record clone() {
        SQLRecord rec = new SQLRecord(cols, types, mapIdx, label);
        // Fresh buffers come from createFileds, so cloning throws if any type code is above 4.
        rec.fields = DEUtils.createFileds(types);
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null) {
                if (fields[i] instanceof NullWritable) {
                    rec.fields[i] = NullWritable.get();
                } else if (fields[i] instanceof IntWritable) {
                    rec.fields[i] = new IntWritable(((IntWritable) fields[i]).get());
                } else {
                    try {
                        // Other values are copied into the preallocated buffer built for the same
                        // type code, which checkType has already matched to the value's class.
                        ReflectionUtils.cloneWritableInto(rec.fields[i], fields[i]);
                    } catch (IOException e) {
                        // clone declares no checked exceptions, so the IOException is rethrown
                        // unchecked with only its message.
                        throw new RuntimeException(e.getMessage());
                    }
                }
            } else {
                rec.fields[i] = null;
            }
        }

        return rec;
    }
}
