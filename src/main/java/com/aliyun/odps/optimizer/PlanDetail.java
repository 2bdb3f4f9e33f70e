/*
 * Supplies optional detail about a plan; both accessors return null unless an implementation
 * overrides them.
 */
package com.aliyun.odps.optimizer;

import java.util.BitSet;
import java.util.List;
import java.util.Map;

public interface PlanDetail {

  default List<ExstorePartitionDetail> getExstorePartitionDefail() {return null;}

  default Map<String, BitSet> getMapMasks(){return null;}

}
