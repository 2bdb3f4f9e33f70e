package com.aliyun.odps.udt;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import org.objenesis.strategy.StdInstantiatorStrategy;

import java.util.Collection;

/**
 * Kryo serialization of the collections gathered by UdtCollector. The class of each object is
 * written with it, and objects without a no-argument constructor can be read back too.
 */
class KyroWrapper {

  private final Kryo kryo = new Kryo();

  KyroWrapper() {
    // Unregistered classes are allowed, so Kryo writes each class by name.
    kryo.setRegistrationRequired(false);
    // Kryo tries a no-argument constructor first and falls back to Objenesis, which creates the
    // object without running any constructor.
    kryo.setInstantiatorStrategy(new Kryo.DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
    // User classes resolve through the context class loader, with this class's loader as the
    // fallback.
    kryo.setClassLoader(Thread.currentThread().getContextClassLoader() != null
        ? Thread.currentThread().getContextClassLoader() : KyroWrapper.class.getClassLoader());
  }

  byte[] serialize(Collection<Object> collection) {
    // The buffer starts at 1024 bytes, and -1 lets it grow without a limit.
    Output out = new Output(1024, -1);
    kryo.writeClassAndObject(out, collection);
    return out.toBytes();
  }

  Object deserialize(byte[] bytes) {
    return kryo.readClassAndObject(new Input(bytes));
  }
}
