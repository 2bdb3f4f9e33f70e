package com.aliyun.odps.lot.cbo.plan.splitting.impl.memory;

import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataInfo;

import org.apache.commons.lang.StringUtils;

/**
 * Memory utils
 */
public class MemoryUtils {

  private static final String MEMORY_GROUP_SEPERATOR = ",";

  /**
   * get formatted group = machine + group
   * @param machine
   * @param uri
   * @return
   */
  public static String marshallGroupWithMachine(String machine, String uri) {
    // The separator must not appear in either part, or unmarshalling could not split the group
    // back correctly.
    if (machine.contains(MEMORY_GROUP_SEPERATOR) || uri.contains(MEMORY_GROUP_SEPERATOR)) {
      throw new RuntimeException(String.format("Unsupported distribution info: machine(%s), uri(%s)", String.valueOf(machine), String.valueOf(uri)));
    }

    return String.format("%s%s%s", machine,
                         MEMORY_GROUP_SEPERATOR,
                         uri.substring(0, uri.indexOf("#")));
  }

  /**
   * remove group from machine
   * @param group
   * @return
   */
  public static String unmarshallGroupOfMachine(String group) {
    // Splits at the first separator only, e.g. "m1,page" gives "m1"; a group with no separator has
    // no machine and yields null.
    String[] tmp = group.split(MEMORY_GROUP_SEPERATOR, 2);
    if (tmp.length == 1) {
      return null;
    } else {
      return tmp[0];
    }
  }

  /**
   * get DataInfo by giving machine and uri
   * @param machine
   * @param uri
   * @param size
   * @return
   */
  public static DataInfo composeDataInfo(String machine, String uri, long size) {
    DataInfo dataInfo = new DataInfo();
    dataInfo.setUri(uri);
    // An empty or null machine leaves the group unset.
    if (!StringUtils.isEmpty(machine)) {
      dataInfo.setGroup(marshallGroupWithMachine(machine, uri));
    }
    dataInfo.setSize(size);
    return dataInfo;
  }
}
