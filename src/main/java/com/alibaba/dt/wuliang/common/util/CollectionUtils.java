package com.alibaba.dt.wuliang.common.util;

import java.util.Collection;
import java.util.Map;

/**
 * 集合判断工具
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
