/*
 * Wraps sun.misc.Unsafe to read and write primitives at raw native addresses and to copy between
 * native memory and Java byte arrays. The Unsafe instance is fetched once by reflection in the
 * static initializer, so a failure there surfaces when the class is first loaded. Bulk copies pick
 * between a per-byte loop and chunked copyMemory calls depending on length.
 */
package com.aliyun.odps.runtime.jni;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;

import sun.misc.Unsafe;

class Bits {

  static final int POINTER_SIZE = 8;
  static final int JNI_COPY_TO_ARRAY_THRESHOLD = 6;
  static final int JNI_COPY_FROM_ARRAY_THRESHOLD = 6;
  /**
   * Upper bound for a single copyMemory call; larger copies are split into 1 MiB chunks.
   */
  static final long UNSAFE_COPY_THRESHOLD = 1024L * 1024L;

  private static Unsafe unsafe;
  /**
   * Offset of element 0 inside a byte[] object, used to address array contents in copyMemory.
   */
  private static long byteArrayBaseOffset;

  static {
    AccessController.doPrivileged(new PrivilegedAction<Object>() {
      @Override
      public Object run() {
        try {
          // theUnsafe is the private singleton field; reading it by reflection avoids
          // Unsafe.getUnsafe, which rejects callers outside the boot class path.
          Field f = Unsafe.class.getDeclaredField("theUnsafe");
          f.setAccessible(true);
          unsafe = (Unsafe) f.get(null);
          byteArrayBaseOffset = unsafe.arrayBaseOffset(byte[].class);
        } catch (NoSuchFieldException  |  IllegalAccessException e) {
          // A missing field or denied access is rethrown unchecked, which makes class
          // initialization fail.
          throw new UnsupportedOperationException(e);
        }
        return null;
      }
    });
  }

  /**
   * Get bytes from srcAddr into dst[]
   */
  static void getBytes(byte[] dst, long srcAddr, int length) {
    // Copies longer than 6 bytes use copyMemory, and shorter ones go byte by byte. For 2.5 MiB the
    // loop copies 1 MiB, then 1 MiB, then 0.5 MiB, advancing source address and array offset
    // together. Writes always start at dst[0], so dst must hold at least length bytes.
    if (length > JNI_COPY_TO_ARRAY_THRESHOLD) {
      long offset = byteArrayBaseOffset;
      long size;
      while (length > 0) {
        size = (length > UNSAFE_COPY_THRESHOLD) ? UNSAFE_COPY_THRESHOLD : length;
        unsafe.copyMemory(null, srcAddr, dst, offset, size);
        srcAddr += size;
        offset += size;
        length -= size;
      }
    } else {
      for (int i = 0; i < length; ++i) {
        dst[i] = getByte(srcAddr);
        srcAddr += 1;
      }
    }
  }

  /**
   * Put bytes from src[] into destAddr
   */
  static void putBytes(byte [] src, long destAddr, int length) {
    // Mirrors getBytes with the same threshold and chunking, reading src from index 0 onward into
    // native memory at destAddr.
    if (length > JNI_COPY_FROM_ARRAY_THRESHOLD) {
      long offset = byteArrayBaseOffset;
      while (length > 0) {
        long size = (length > UNSAFE_COPY_THRESHOLD) ? UNSAFE_COPY_THRESHOLD : length;
        unsafe.copyMemory(src, offset, null, destAddr, size);
        length -= size;
        offset += size;
        destAddr += size;
      }
    } else {
      for (int i = 0; i < length; ++i) {
        putByte(destAddr, src[i]);
        destAddr += 1;
      }
    }
  }

  static byte getByte(long srcAddr) {
    return unsafe.getByte(srcAddr);
  }

  static void putByte(long addr, byte val) {
    unsafe.putByte(addr, val);
  }

  static short getShort(long srcAddr) {
    return unsafe.getShort(srcAddr);
  }

  static void putShort(long srcAddr, short val) {
    unsafe.putShort(srcAddr, val);
  }

  static int getInt(long srcAddr) {
    return unsafe.getInt(srcAddr);
  }

  static void putInt(long srcAddr, int val) {
    unsafe.putInt(srcAddr, val);
  }

  static long getLong(long srcAddr) {
    return unsafe.getLong(srcAddr);
  }

  static void putLong(long addr, long val) {
    unsafe.putLong(addr, val);
  }

  static float getFloat(long addr) {
    return unsafe.getFloat(addr);
  }

  static void putFloat(long addr, float val) {
    unsafe.putFloat(addr, val);
  }

  static double getDouble(long addr) {
    return unsafe.getDouble(addr);
  }

  static void putDouble(long addr, double val) {
    unsafe.putDouble(addr, val);
  }

  static long getAddress(long srcAddr) {
    return unsafe.getAddress(srcAddr);
  }

  /**
   * Memory returned here is not zeroed and must be released with freeMemory exactly once.
   */
  static long allocMemory(long size) {
    return unsafe.allocateMemory(size);
  }

  static void freeMemory(long addr) {
    unsafe.freeMemory(addr);
  }
}
