// Stand-in for the service-discovery client's UnitCache (com.taobao.vipserver.client.cache): the
// unit a user id belongs to, asked of the service-discovery server (API "unit", the answer is the
// unit's name or empty) and kept once known.
package com.taobao.vipserver.client.cache;

import com.taobao.vipserver.client.net.VIPServerProxy;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class UnitCache {

    private static final ConcurrentMap<Long, String> UNITS = new ConcurrentHashMap<Long, String>();

    /**
     * Empty when the server knows no unit for the user.
     */
    public static String getUnit(long userId) {
        String unit = UNITS.get(userId);
        if (unit == null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", String.valueOf(userId));
            unit = VIPServerProxy.reqAPI("unit", params).trim();
            if (!unit.isEmpty()) {
                UNITS.put(userId, unit);
            }
        }
        return unit;
    }
}
