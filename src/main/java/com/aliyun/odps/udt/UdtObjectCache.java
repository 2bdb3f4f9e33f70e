/*
 * Maps integer handles to objects in a per-thread table, so callers pass small integers instead of
 * object references. put reuses slots freed by remove before appending, and the table doubles when
 * full. Freed indexes wait in a ring buffer whose size is always a power of two, so wrapping is
 * done with a bit mask.
 */
package com.aliyun.odps.udt;

import java.util.Arrays;

public class UdtObjectCache {
    private static ThreadLocal<UdtObjectCache> caches = new ThreadLocal<UdtObjectCache>() {
        @Override
        protected UdtObjectCache initialValue() {
            return new UdtObjectCache();
        }
    };

    public static UdtObjectCache getThreadLocalInstance() {
        return caches.get();
    }

    public void removeThreadLocalInstance() {
        caches.remove();
    }

    private UdtObjectCache() {
    }

    private Object []objects = new Object[1024*1024];
    private int objTail = 0;

    /**
     * A ring of freed slot indexes; put takes from freeTail and remove adds at freeHead, and equal
     * positions mean the ring is empty.
     */
    private int []freeObjects = new int[4096];
    private int freeMask = freeObjects.length - 1;
    private int freeHead = 0;
    private int freeTail = 0;

    public Integer put(Object obj) {
        if (obj == null) {
            return null;
        }

        if (freeHead != freeTail) {
            int index = freeObjects[freeTail];
            freeTail = (freeTail + 1) & freeMask;
            if (objects[index] != null) {
                throw new RuntimeException("System Internal Error: trying to reuse a used index!");
            }
            objects[index] = obj;
            return index;
        }

        // Doubles the table when every appended slot is used, so handles already given out stay
        // valid.
        if (objTail == objects.length) {
            objects = Arrays.copyOf(objects, objects.length << 1);
        }

        objects[objTail] = obj;
        return objTail++;
    }

    public Object get(Integer index) {
        if (index == null) { //specify by null pointer
            return null;
        }

        return objects[index];
    }

    public void remove(int count, int []indexes) {
        for (int i = 0; i < count; i++) {
            remove(indexes[i]);
        }
    }

    /**
     * An already empty slot is ignored, so removing an index twice does not queue it twice.
     */
    private void remove(int index) {
        if (objects[index] == null) {
            return;
        }

        objects[index] = null;
        freeObjects[freeHead] = index;
        freeHead = (freeHead + 1) & freeMask;

        // The head catching up with the tail means the ring is full; after doubling, the queued
        // entries sit in order at 0..old length-1. For example, a full 4096 ring gets tail 0, head
        // 4096 and mask 8191.
        if (freeHead == freeTail) {
            freeObjects = Arrays.copyOf(freeObjects, freeObjects.length << 1);
            freeTail = 0;
            freeHead = freeMask + 1;
            freeMask = freeObjects.length - 1;
        }
    }
}
