/*
 * Compares two keys, given either as serialized bytes or as object arrays, and leaves the ordering
 * to a user RecordComparator loaded by class name. The constructor parses a spec of the form
 * class#schema, creates the comparator and builds one Writable per key column from each column's
 * type. The byte form decodes each side into those Writables, reading a null bitmap first and then
 * every field. It then passes the arrays, with null slots for null columns, to the user
 * comparator. Every call reuses the same field Writables and one DataInputBuffer.
 */
package com.aliyun.odps.udf.runtime;

import com.aliyun.odps.data.RecordComparator;
import com.aliyun.odps.io.BigDecimalWritable;
import com.aliyun.odps.io.BitMapWritable;
import com.aliyun.odps.io.BooleanWritable;
import com.aliyun.odps.io.DataInputBuffer;
import com.aliyun.odps.io.DatetimeWritable;
import com.aliyun.odps.io.DoubleWritable;
import com.aliyun.odps.io.LongWritable;
import com.aliyun.odps.io.RawComparator;
import com.aliyun.odps.io.Text;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.impl.batch.DataAttributesImpl;

import java.io.IOException;
import java.util.HashMap;

/**
 * Compares serialized key records (a null bitmap followed by the key fields)
 * using a user supplied RecordComparator.
 */
public class CustomRecordComparator implements RawComparator<Object[]>{
    
    private Writable[] keyWritables1;
    private Writable[] keyWritables2;
    
    /**
     * Maps lowercase type names to Writable classes; createWritable lowercases its input first, so
     * "BIGINT" also maps to LongWritable.
     */
    private static HashMap<String, Class<? extends Writable>> str2Writable = new HashMap<String, Class<? extends Writable>>();
    
    static {
        str2Writable.put("bigint", LongWritable.class);
        str2Writable.put("string", Text.class);
        str2Writable.put("double", DoubleWritable.class);
        str2Writable.put("boolean", BooleanWritable.class);
        str2Writable.put("decimal", BigDecimalWritable.class);
        str2Writable.put("datetime", DatetimeWritable.class);
    }
    
    /**
     * Returns a new Writable for a known type and null for any type not in the table; a failure to
     * instantiate becomes an IllegalArgumentException.
     */
    private static Writable createWritable(String typeString) {
        typeString = typeString.toLowerCase();
        Class<? extends Writable> writableClass = str2Writable.get(typeString);
        Writable writable = null;
        if (writableClass != null) {
            try {
                writable = writableClass.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
        return writable;
    }
    
    private final DataInputBuffer buffer;

    private RecordComparator comparator;
    
    @SuppressWarnings("unchecked")
    public CustomRecordComparator(String comparatorClassName) throws Exception {
        // expected format: <comparator class name>#<key schema>
        String[] compNameWithKS = comparatorClassName.split("#");
        // For example "MyComparator#id:bigint,name:string" splits into exactly two parts; a spec
        // with no '#' or with more than one is rejected.
        if(compNameWithKS.length != 2){
            throw new IllegalArgumentException(
                    "comparator class name with key schema is wrongly set");
        }
        
        // The class is resolved through the thread's context class loader and created with its
        // no-argument constructor.
        Class<? extends RecordComparator> theClass =
                (Class<? extends RecordComparator>) Class.forName(compNameWithKS[0], true,
                        Thread.currentThread().getContextClassLoader());
        
        if (theClass != null) {
            comparator = theClass.newInstance();
        }
        setKeyRecordSchemaString(compNameWithKS[1]);
        // Both compare calls on an instance share this buffer and the two key Writable arrays.
        buffer = new DataInputBuffer();
    }
    
    private void setKeyRecordSchemaString(String schemaString) {
        // Column entries are comma separated, and each type is the text after the ':' split point.
        // Two parallel arrays of the column count are built, one for each side of a comparison.
        String[] columnNameTypes = schemaString.split(",");
        keyWritables1 = new Writable[columnNameTypes.length];
        keyWritables2 = new Writable[columnNameTypes.length];

        for(int i = 0; i < columnNameTypes.length; i++){
            int splitPlace = DataAttributesImpl.findSplitPlace(columnNameTypes[i], ":");
            assert(splitPlace != -1);
            String typeString = columnNameTypes[i].substring(splitPlace + 1);
            keyWritables1[i] = createWritable(typeString);
            keyWritables2[i] = createWritable(typeString);
        }
    }
    
    public int compare(byte[] b1, int s1, int l1, byte[] b2, int s2, int l2) {
        // These clones are shallow: the slots hold the same Writable objects as the fields, so
        // each call refills them, and setting a slot to null changes only the copy.
        Writable[] key1 = keyWritables1.clone();
        Writable[] key2 = keyWritables2.clone();
        
        try {
            buffer.reset(b1, s1, l1);
            BitMapWritable bitmap1 = new BitMapWritable(key1.length);
            // The serialized key starts with a bitmap of one bit per column; a set bit marks that
            // column as null.
            bitmap1.readFields(buffer);
            for(int i = 0; i < key1.length; i++){
                // Each field is read even when its bit is set, which keeps the buffer positioned
                // at the next field; only afterwards is the slot nulled.
                key1[i].readFields(buffer);
                if(bitmap1.get(i)){
                    key1[i] = null;
                }
            }
            buffer.reset(b2, s2, l2);
            BitMapWritable bitmap2 = new BitMapWritable(key2.length);
            bitmap2.readFields(buffer);
            for(int i = 0; i < key2.length; i++){
                key2[i].readFields(buffer);
                if(bitmap2.get(i)){
                    key2[i] = null;
                }
            }
        } catch (IOException e) {
            // Read failures are printed to stderr and rethrown unchecked, since compare declares
            // no checked exceptions.
            System.err.println(e);
            throw new RuntimeException(e);
        }
        
        
        return comparator.compare(key1, key2);
    }

    /**
     * Object arrays go straight to the user comparator with no decoding.
     */
    public int compare(Object[] o1, Object[] o2) {
        return comparator.compare(o1, o2);
    }

}
