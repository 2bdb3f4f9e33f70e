/*
 * Empty subclass of HistogramMetaData that adds no fields or behavior.
 */
package com.aliyun.odps.meta.model;

public class HeightBalancedHistogramMetaData extends HistogramMetaData{

}
