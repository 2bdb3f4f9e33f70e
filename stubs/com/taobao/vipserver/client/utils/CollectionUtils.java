// Stand-in for the service-discovery client's CollectionUtils (com.taobao.vipserver.client.utils);
// hands on to commons-collections4.
package com.taobao.vipserver.client.utils;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> coll) {
        return org.apache.commons.collections4.CollectionUtils.isEmpty(coll);
    }
}
