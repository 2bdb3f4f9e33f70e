/*
 * Serializes arrays of one element type into a byte buffer and back, delegating each element to an
 * element serde. The layout is a 4-byte element count, then for each element a flag byte: zero for
 * a null element, nonzero followed by the element's own encoding. Decoding fills a caller-supplied
 * ArrayWritable, while create picks the element class from the concrete element serde type.
 * Conversion to plain Java objects is not supported.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.io.ArrayWritable;
import com.aliyun.odps.io.BigDecimalWritable;
import com.aliyun.odps.io.BooleanWritable;
import com.aliyun.odps.io.DatetimeWritable;
import com.aliyun.odps.io.DoubleWritable;
import com.aliyun.odps.io.LongWritable;
import com.aliyun.odps.io.NullWritable;
import com.aliyun.odps.io.Text;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.runtime.UnretryableInternalError;

import java.nio.ByteBuffer;

class ArrayWritableBinary implements WritableSerde {

  /**
   * Serde used for every element; its concrete type also decides the element class in create.
   */
  private WritableSerde elementSerde;

  ArrayWritableBinary(WritableSerde elementSerde) {
    this.elementSerde = elementSerde;
  }


  @Override
  public Writable get(ByteBuffer buf, Writable obj) {
    ArrayWritable array = (ArrayWritable) obj;

    int size  = buf.getInt();

    // A negative count can only come from a corrupt or misaligned buffer, so decoding stops before
    // allocating.
    if (size < 0) {
      throw new UnretryableInternalError("Invalid size for array: " +
          size);
    }

    Writable[] writables = new Writable[size];
    for (int i = 0; i < size; i ++ ) {
      byte isNull = buf.get();
      if (isNull != 0) {
        // Each present element gets a new writable from create, so elements of the returned array
        // are never shared with each other.
        Writable element = elementSerde.get(buf, elementSerde.create());
        writables[i] = element;
      } else {
        // Absent elements become NullWritable, matching the zero flag put writes for NullWritable
        // elements.
        writables[i] = NullWritable.get();
      }

    }

    array.set(writables);
    return array;
  }

  @Override
  public Writable create() {
    return new ArrayWritable(getClass(elementSerde));
  }

  @Override
  public int put(ByteBuffer buf, Writable obj) {
    int serializedSize = 0;

    ArrayWritable array = (ArrayWritable)obj;
    // The returned size counts the 4-byte count, one flag byte per element and each present
    // element's bytes; three booleans with one NullWritable give 4 + 3 + 2 = 9.
    buf.putInt(array.get().length);
    serializedSize += 4;
    
    for (int i = 0; i < array.get().length; i ++ ) {
      byte isNull = (byte)(array.get()[i] instanceof NullWritable ? 0 : 1);
      buf.put(isNull);
      if (isNull != 0) {
        serializedSize += elementSerde.put(buf, array.get()[i]);
      }
      serializedSize += 1;
    }
    return serializedSize;
  }

  @Override
  public int getSize(Writable obj) {
    ArrayWritable array = (ArrayWritable)obj;
    int serializedSize = 4;
    
    for (int i = 0; i < array.get().length; i ++ ) {
      serializedSize += elementSerde.getSize(array.get()[i]);
    }
    
    return serializedSize;
  }
  
  @Override
  public Object getJavaObject(Writable obj) {
    throw new UnsupportedOperationException("Array type is only" +
        " supported by writable");
  }

  @Override
  public void setByJavaObject(Writable writable, Object obj) {
    throw new UnsupportedOperationException("Array type is only" +
        " supported by writable");
  }

  /**
   * Only the six listed serde types are accepted; any other element serde, BinaryBytes for
   * example, raises InternalError.
   */
  private Class<? extends Writable> getClass(WritableSerde serde) {
    if (serde instanceof LongWritableBinary) {
      return LongWritable.class;
    } else if (serde instanceof DoubleWritableBinary){
      return DoubleWritable.class;
    } else if (serde instanceof DatetimeWritableBinary){
      return DatetimeWritable.class;
    } else if (serde instanceof BooleanWritableBinary){
      return BooleanWritable.class;
    } else if (serde instanceof TextBinary){
      return Text.class;
    } else if (serde instanceof BigDecimalWritableBinary){
      return BigDecimalWritable.class;
    } else {
      throw new com.aliyun.odps.InternalError("Invalid type: " + serde);
    }
  }



}
