/*
 * Exposes the rows collector as the UDTFCollector that user functions emit into, passing all
 * constructor arguments straight through.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.udf.UDTFCollector;

import java.util.ArrayList;

class UDTFCollectorForEE extends RowsCollectorForEE implements UDTFCollector {

  public UDTFCollectorForEE(ArrayList<Integer> bufSizes, Integer maxBufSize, ObjectBinarySerde[] out,
      boolean hasRowNumCol, long outputQuotaManagerPtr) {
    super(bufSizes, maxBufSize, out, hasRowNumCol, outputQuotaManagerPtr);
  }
}
