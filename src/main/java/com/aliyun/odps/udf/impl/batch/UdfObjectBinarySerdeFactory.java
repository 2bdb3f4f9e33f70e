/*
 * Builds the per-column ObjectBinarySerde objects that move UDF values between a ByteBuffer and
 * either plain Java objects or Writables. Each type string is parsed with TypeUtil.fromString and
 * turned into a type-specific WritableSerde by WritableSerdeFactory. That serde is then wrapped
 * according to three choices: whether the column is a null or constant parameter, whether
 * Writables are preferred, and whether one Writable is reused. Null and constant parameters get a
 * ConstantObjectBinarySerde, wrapped in the private ConstantWritableSerde when Writables are
 * preferred, so their values never come from the buffer. The single-Type methods skip the constant
 * path and pass a forUdf flag through instead.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.util.TypeUtil;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.impl.batch.serde.ConstantObjectBinarySerde;
import com.aliyun.odps.udf.impl.batch.serde.WritableSerdeFactory;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UdfObjectBinarySerdeFactory {

    /**
     * Every column becomes a JavaObjectSerde, since preferWritable is false and the empty list and
     * map mark no parameter as null or constant.
     */
    public static ObjectBinarySerde[] create(List<String> typeStrs) {
        return create(typeStrs, false, false, Collections.emptyList(), Collections.emptyMap());
    }

    public static ObjectBinarySerde[] create(List<String> typeStrs,  boolean preferWritable, boolean writableReused) {
        return create(typeStrs, preferWritable, writableReused, Collections.emptyList(), Collections.emptyMap());
    }

    /**
     * Same selection as the boolean overload, except the Writable preference is read per index, so
     * preferWritables must have an entry for every index of typeStrs; for example, two
     * non-constant columns with preferWritables [true, false] and writableReused false give a
     * NonReusedWritableSerde, then a JavaObjectSerde.
     */
    public static ObjectBinarySerde[] create(List<String> typeStrs,
                                             List<Boolean> preferWritables,
                                             boolean writableReused,
                                             List<Integer> nullParameters,
                                             Map<Integer, String> constantParameters) {
        ObjectBinarySerde[] serdes = new ObjectBinarySerde[typeStrs.size()];
        for (int i = 0; i < serdes.length; ++i) {
            boolean preferWritable = preferWritables.get(i);
            Type type = TypeUtil.fromString(typeStrs.get(i));
            // A column listed as a null parameter but absent from constantParameters still takes
            // this branch and asks ConstantObjectBinarySerde for a null constant; either
            // collection may itself be null, which marks no column.
            if ((nullParameters != null && nullParameters.contains(i)) ||
                    (constantParameters != null && constantParameters.containsKey(i))) {
                ConstantObjectBinarySerde oi = ConstantObjectBinarySerde.get(type,
                        constantParameters == null ? null : constantParameters.get(i));
                // With Writables preferred, the constant is rewrapped so each read hands out a
                // Writable of the column type built from the constant's Java value.
                serdes[i] =
                        preferWritable ?
                                new ConstantWritableSerde(WritableSerdeFactory.create(type),
                                        oi, writableReused) :
                                oi;
            } else {
                WritableSerde serde = WritableSerdeFactory.create(type);
                // Reuse only matters for Writables: a Java-object column gets JavaObjectSerde
                // whatever writableReused is.
                if (!preferWritable) {
                    serdes[i] = new JavaObjectSerde(serde);
                } else {
                    if (!writableReused) {
                        serdes[i] = new NonReusedWritableSerde(serde);
                    } else {
                        serdes[i] = new ReusedWritableSerde(serde);
                    }
                }
            }
        }

        return serdes;
    }

    /**
     * Applies one Writable preference to every column, while the list and map select which indexes
     * are null or constant parameters.
     */
    public static ObjectBinarySerde[] create(List<String> typeStrs, boolean preferWritable, boolean writableReused,
                                             List<Integer> nullParameters,
                                             Map<Integer, String> constantParameters) {
        ObjectBinarySerde[] serdes = new ObjectBinarySerde[typeStrs.size()];
        for (int i = 0; i < serdes.length; ++i) {
            Type type = TypeUtil.fromString(typeStrs.get(i));
            if ((nullParameters != null && nullParameters.contains(i)) ||
                    (constantParameters != null && constantParameters.containsKey(i))) {
                ConstantObjectBinarySerde oi = ConstantObjectBinarySerde.get(type,
                        constantParameters == null ? null : constantParameters.get(i));
                serdes[i] =
                        preferWritable ?
                                new ConstantWritableSerde(WritableSerdeFactory.create(type),
                                        oi, writableReused) :
                                oi;
            } else {
                WritableSerde serde = WritableSerdeFactory.create(type);
                if (!preferWritable) {
                    serdes[i] = new JavaObjectSerde(serde);
                } else {
                    if (!writableReused) {
                        serdes[i] = new NonReusedWritableSerde(serde);
                    } else {
                        serdes[i] = new ReusedWritableSerde(serde);
                    }
                }
            }
        }

        return serdes;
    }

    /**
     * Defaults forUdf to true and returns Java objects rather than Writables.
     */
    public static ObjectBinarySerde create(Type type) {
        return create(type, true);
    }

    public static ObjectBinarySerde create(Type type, boolean forUdf) {
        WritableSerde serde = WritableSerdeFactory.create(type, forUdf);
        return new JavaObjectSerde(serde);
    }

    /**
     * The three single-Type factories differ only in which wrapper class receives the same type
     * serde.
     */
    public static ObjectBinarySerde createNonReusedWritable(Type type, boolean forUdf) {
        WritableSerde serde = WritableSerdeFactory.create(type, forUdf);
        return new NonReusedWritableSerde(serde);
    }

    public static ObjectBinarySerde createReusedWritable(Type type, boolean forUdf) {
        WritableSerde serde = WritableSerdeFactory.create(type, forUdf);
        return new ReusedWritableSerde(serde);
    }

    /**
     * Serves a null or constant parameter as a Writable: the value comes from the
     * ConstantObjectBinarySerde, never from the buffer, and is copied into a Writable through
     * setByJavaObject.
     */
    private static class ConstantWritableSerde extends ObjectBinarySerde {

        private WritableSerde writableSerde;
        private ConstantObjectBinarySerde serde;
        private Writable writable;

        ConstantWritableSerde(
                WritableSerde writableSerde,
                ConstantObjectBinarySerde serde,
                boolean writableReused) {
            this.writableSerde = writableSerde;
            this.serde = serde;
            // With reuse, one Writable is made here and refilled on every get, so a caller that
            // keeps a previous result sees it overwritten; without reuse the field stays null and
            // get builds a new Writable on each call.
            if (writableReused) {
                this.writable = writableSerde.create();
            }
        }

        @Override
        public Object get(ByteBuffer buf) {
            Object value = serde.get();
            // A null constant is returned as null rather than as an empty Writable.
            if (value == null) {
                return null;
            }
            if (writable != null) {
                writableSerde.setByJavaObject(writable, value);
                return writable;
            } else {
                Writable writable = writableSerde.create();
                writableSerde.setByJavaObject(writable, value);
                return writable;
            }
        }

        /**
         * Nothing is written for a constant column and zero bytes are reported, matching getSize.
         */
        @Override
        public int put(ByteBuffer buf, Object arg) {
            return 0;
        }

        @Override
        public int getSize(Object arg) {
            return 0;
        }
    }
}
