/*
 * Holds only the Type enum that names the two histogram kinds.
 */
package com.aliyun.odps.meta.model;

public class HistogramMetaData {
    public enum Type {
        Frequency, HeightBalanced
    }
}
