/*
 * Adapts a WritableSerde to the ObjectBinarySerde interface by casting each argument to Writable
 * and delegating put and getSize, leaving reading to subclasses.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.io.Writable;

import java.nio.ByteBuffer;

abstract class BaseWritableSerde extends ObjectBinarySerde{

  protected WritableSerde serde;

  public BaseWritableSerde(WritableSerde serde) {
    this.serde = serde;
  }
  
  @Override
  public int put(ByteBuffer buf, Object arg) {
    return serde.put(buf, (Writable)arg);
  }

  @Override
  public int getSize(Object arg) {
    return serde.getSize((Writable)arg);
  }

}
