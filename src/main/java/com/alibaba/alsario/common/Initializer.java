/*
 * Hands out one shared instance for calling the native initAlsario, loading odps_metastore_native
 * under a class lock before that instance is assigned.
 */
package com.alibaba.alsario.common;

import java.io.IOException;

/**
 * Lazily created singleton whose first use loads the odps_metastore_native library before
 * initAlsario can be called.
 */
public class Initializer {
    private static volatile Initializer instance;
    
    static public Initializer getInstance() {
        // Checked twice: the outer test skips the lock once the instance exists, and the inner one
        // keeps racing threads from loading and constructing twice.
        if (instance == null) {
            synchronized (Initializer.class) {
                if (instance == null) {
                    try {
                        System.loadLibrary("odps_metastore_native");
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    instance = new Initializer();
                }
            }
        }
        return instance;
    }
    
    private Initializer() {
    }
    
    native public void initAlsario() throws IOException;
    
}
