package com.alibaba.dt.wuliang.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 共享的 Gson 实例; Gson 线程安全
 */
public class GsonUtil {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static Gson getGson() {
        return GSON;
    }
}
