package com.alibaba.alsario.common;

/**
 * Loads the odps_mapreduce native library once, when the class is first initialized.
 */
public class LibraryLoader {
    
    static {
        System.loadLibrary("odps_mapreduce");
    }
    
    // Calling this forces the class, and thus the native library, to load.
    static public void load() {
        
    }
}
