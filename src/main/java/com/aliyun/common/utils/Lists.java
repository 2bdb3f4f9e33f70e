/*
 * Copies any Iterable into a new LinkedList in iteration order. A null input returns null, not an
 * empty list.
 */
package com.aliyun.common.utils;

import java.util.LinkedList;
import java.util.List;

public class Lists {
    public static <T> List<T> newLinkedList(Iterable<T> iter) {
        if (iter == null) return null;
        List<T> list = new LinkedList<T>();
        for (T item : iter) {
            list.add(item);
        }
        return list;
    }
}
