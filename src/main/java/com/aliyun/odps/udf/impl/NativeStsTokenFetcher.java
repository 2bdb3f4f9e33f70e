/*
 * Fetches an STS token from native code as UTF-8 JSON and maps it to StsToken with Gson. It first
 * loads, on demand, the JNI library whose name depends on the location set by
 * NativeExecutionContext.
 */
package com.aliyun.odps.udf.impl;

import com.google.gson.Gson;

import java.nio.charset.Charset;

// 由native提供token加载和刷新
class NativeStsTokenFetcher implements StsTokenManager.StsTokenFetcher {
    private static Charset DEFAULT_CHARSET = Charset.forName("UTF-8");
    private static String libLocation = "";

    @Override
    public StsTokenManager.StsToken fetch() {
        loadLibrary();
        byte[] raw = fetchToken();
        // A null result stands for a failed fetch, which StsTokenManager handles by keeping its
        // current state.
        if (raw == null) {
            return null;
        }

        Gson gson = new Gson();
        // Gson matches JSON keys to the StsToken field names exactly, including their capital
        // first letters.
        StsTokenManager.StsToken token = gson.fromJson(
                new String(raw, DEFAULT_CHARSET), StsTokenManager.StsToken.class);
        return token;
    }

    public static void setLibLocation(String lc) {
        libLocation = lc;
    }

    private native byte[] fetchToken();

    /* load library on demand */
    private static boolean loaded = false;

    /**
     * Only success is remembered; a failed load prints the trace and returns false, so the next
     * call tries again. Any location other than "execution_engine" selects the default library.
     */
    private static boolean loadLibrary() {
        if (loaded) {
            return loaded;
        }
        try {
            if (libLocation.equals("execution_engine")) {
                System.loadLibrary("udf_runtime_jni_for_execution_engine");
            } else {
                System.loadLibrary("udf_runtime_jni");
            }
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        return loaded;
    }
}
