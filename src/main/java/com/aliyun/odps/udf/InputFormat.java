/*
 * Declares how an input source is split into at most maxSplit splits and how a record reader opens
 * one split.
 */
package com.aliyun.odps.udf;

import com.aliyun.odps.conf.Configuration;
import com.aliyun.odps.exec.InputSplit;
import com.aliyun.odps.exec.Reporter;

import java.io.IOException;

public interface InputFormat {
  InputSplit[] getSplits(Configuration conf, int maxSplit) throws IOException;
  RecordReader getRecordReader(InputSplit split, Configuration conf, Reporter reporter) throws IOException;
}
