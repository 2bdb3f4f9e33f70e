/*
 * Public wrappers that pass straight through to TwoPartyJob's package-private obj, arr and set.
 * Tests in other packages can build the same step JSON with them.
 */
package com.alibaba.dt.wuliang.region.service.impl.execute;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The JSON helpers of TwoPartyJob, for tests in other packages.
 */
public final class TwoPartyJobs {
    /**
     * Only static helpers; no instances.
     */
    private TwoPartyJobs() {
    }

    public static JsonObject obj(Object... keyValues) {
        return TwoPartyJob.obj(keyValues);
    }

    public static JsonArray arr(Object... values) {
        return TwoPartyJob.arr(values);
    }

    public static JsonObject set(String uri, Object... props) {
        return TwoPartyJob.set(uri, props);
    }
}
