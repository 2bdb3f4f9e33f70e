/*
 * Helpers that validate, expand and register the addresses a VPC pod may reach.
 * checkVpcAllowedList checks the VPC id and requested ip:port entries against a whitelist text,
 * expanding address ranges through parseGrantIps and resolving host names. grantAccessIps then
 * registers only the entries not already mapped. dumpMappingIp pages through the VPC's instance
 * accesses and records each granted entry's mapped address in a file. Validation and lookup
 * failures raised here surface as AliHyperVpcRuntimeException.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.impl.vpc;

import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeInstanceAccessesResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeInstanceAccessesResponse.InstanceAccess;

import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Utils {

  private static final Log LOG = LogFactory.getLog(Utils.class);

  public static List<String> grantAccessIps(String region, String vpcId,
      List<String> grantIps) {

    LOG.info("grantAccessIps get grant access ips: " + grantIps.size() + ". vpc id: " + vpcId);
    // Returns an empty list without contacting the service when either input is empty.
    if (grantIps.isEmpty() || vpcId.isEmpty()) {
      return new ArrayList<>();
    }
    Map<String, String> mappingIps = getMappingIp(region, vpcId);
    List<String> toGrantIps = new ArrayList<>();
    grantIps.forEach((String ip) -> {
      // An entry counts as already granted if it appears as either an instance address or a mapped
      // address in the current mapping, so only new entries are sent to grantIp.
      if (!mappingIps.containsKey(ip) && !mappingIps.containsValue(ip)) {
        toGrantIps.add(ip);
      }
    });
    Utils.grantIp(region, vpcId, toGrantIps);
    return grantIps;
  }

  public static List<String> checkVpcAllowedList(String whiteList, String region,
      String vpcId, String vpcIpStr) {
    // The VPC id must occur as a whole entry, bounded by characters other than letters, digits,
    // '-' and '_'.
    int vpcIndex = indexOfEntry(whiteList, vpcId, "-_");
    if (vpcIndex < 0) {
      throw new AliHyperVpcRuntimeException("Vpc white list: " + whiteList
          + ", Vpc id: " + vpcId + " is not allowed to access."
          + "Contact project owner to set allowed accessed vpc id list.");
    }
    List<String> grantIps = parseGrantIps(vpcIpStr);
    // The allowed addresses for this VPC are the text from the id up to the next ']' after it.
    String whiteListIps = whiteList.substring(
        vpcIndex, whiteList.indexOf("]", vpcIndex));
    // A '*' anywhere in that section allows every requested entry. Otherwise each ip:port must
    // appear there as a whole entry, with '.', ':', '-' and '_' also counting as entry characters.
    if (!whiteListIps.contains("*")) {
      for (String grantIp : grantIps) {
        if (indexOfEntry(whiteListIps, grantIp, ".:-_") < 0) {
          throw new AliHyperVpcRuntimeException("Vpc white list: " + whiteListIps
              + ", Vpc ip: " + grantIp + " is not allowed to access."
              + "Contact project owner to set allowed accessed vpc id list.");
        }
      }
    }
    // Names are resolved only after the whitelist check, so the whitelist is compared against the
    // entries as written.
    return resolveDomainNames(grantIps);
  }

  /**
   * Returns the first occurrence of entry whose neighbours are not entry characters, or -1.
   * Example: for text "vpc-12,vpc-1[" and entry "vpc-1", the match at 0 is rejected because '2'
   * follows it. The match at 7 is preceded by ',' and followed by '[', so 7 is returned.
   */
  private static int indexOfEntry(String text, String entry, String entryChars) {
    int idx = text.indexOf(entry);
    while (idx >= 0) {
      int end = idx + entry.length();
      boolean startOk = idx == 0 || !isEntryChar(text.charAt(idx - 1), entryChars);
      boolean endOk = end == text.length() || !isEntryChar(text.charAt(end), entryChars);
      if (startOk && endOk) {
        return idx;
      }
      idx = text.indexOf(entry, idx + 1);
    }
    return -1;
  }

  private static boolean isEntryChar(char c, String entryChars) {
    return Character.isLetterOrDigit(c) || entryChars.indexOf(c) >= 0;
  }

  private static List<String> resolveDomainNames(List<String> addresses) {
    return addresses.stream()
        .map(s -> {
          // A host:port pair is resolved with its port kept, and a bare host is resolved alone.
          // Strings with more than one ':' pass through unchanged, and one unresolvable host
          // aborts the whole list.
          String[] parts = s.split(":");
          try {
            if (parts.length == 2) {
              return InetAddress.getByName(parts[0]).getHostAddress() + ":" + parts[1];
            } else if (parts.length == 1) {
              return InetAddress.getByName(parts[0]).getHostAddress();
            } else {
              return s;
            }
          } catch (UnknownHostException e) {
            throw new AliHyperVpcRuntimeException(e);
          }
        }).collect(Collectors.toList());
  }

  public static List<String> parseGrantIps(String vpcIps) {
    if (StringUtils.isEmpty(vpcIps)) {
      return new ArrayList<>();
    }
    List<String> segments = Arrays.asList(vpcIps.split(","));
    List<String> ipList = new ArrayList<>();
    for (String segment : segments) {
      String[] parts = segment.split(":");
      // Each segment needs exactly one ':'.
      if (parts.length != 2) {
        throw new AliHyperVpcRuntimeException("Invalid odps.vpc.access.ips: " + segment);
      }
      String port = parts[1];
      List<String> ipRange = parseIpRange(parts[0]);
      // The running total must stay below 2000, so at most 1999 entries are accepted.
      if (ipRange.size() + ipList.size() >= 2000) {
        throw new AliHyperVpcRuntimeException(
            "odps.vpc.access.ips size exceeds the max value: 2000");
      }
      for (String ip : ipRange) {
        ipList.add(ip + ":" + port);
      }
    }
    return ipList;
  }

  private static List<String> parseIpRange(String rangeInfo) {
    // A single address is returned as one entry. Anything that is not two addresses joined by '-',
    // such as a host name, is also returned unchanged as one entry.
    if (isIp(rangeInfo)) {
      return Arrays.asList(rangeInfo);
    } else {
      String[] parts = rangeInfo.split("-");
      if (parts.length != 2 || !(isIp(parts[0]) && isIp(parts[1]))) {
        return Arrays.asList(rangeInfo);
      }
      //range of [ip1,ip2]
      Iterator<String> iter = getRangeIterator(parts[0], parts[1]);
      List<String> result = new ArrayList<>();
      while (iter.hasNext()) {
        result.add(iter.next());
      }
      return result;
    }
  }

  private static Iterator<String> getRangeIterator(final String start, final String end) {
    String[] startParts = start.split("\\.");
    String[] endParts = end.split("\\.");
    long startIpNum = (0 + Integer.parseInt(startParts[0])) * 256 + Integer
        .parseInt(startParts[1]);
    startIpNum = startIpNum * 256 + Integer.parseInt(startParts[2]);
    startIpNum = startIpNum * 256 + Integer.parseInt(startParts[3]);
    long endIpNum = (0 + Integer.parseInt(endParts[0])) * 256 + Integer.parseInt(endParts[1]);
    endIpNum = endIpNum * 256 + Integer.parseInt(endParts[2]);
    endIpNum = endIpNum * 256 + Integer.parseInt(endParts[3]);

    // The range must be ascending, and the difference between its ends may be at most 2000; both
    // ends are included.
    if (startIpNum > endIpNum || endIpNum - startIpNum > 2000) {
      throw new AliHyperVpcRuntimeException(
          "odps.vpc.access.ips invalid or size exceeds the max value: 2000");
    }
    final long startIp = startIpNum;
    final long endIpIp = endIpNum;
    return new Iterator<String>() {
      long ind = startIp;

      @Override
      public boolean hasNext() {
        return ind <= endIpIp;
      }

      @Override
      public String next() {
        if (!hasNext()) {
          throw new NoSuchElementException(
              "GetRangeIterator get next for ips: " + ind + ". ranges: " + start
                  + "-" + end + ".");
        }
        return convertToIp(ind++);
      }

      // Reverses the base-256 encoding: 167772417 gives 10 with remainder 257, then 0, 1 and 1,
      // which is 10.0.1.1.
      private String convertToIp(long val) {
        long p1 = val / 256 / 256 / 256;
        val = val % 16777216;
        long p2 = val / 256 / 256;
        val = val % 65536;
        long p3 = val / 256;
        long p4 = val % 256;
        return p1 + "." + p2 + "." + p3 + "." + p4;
      }
    };
  }

  public static void grantIp(String region, String vpcId, List<String> grantIps) {
    for (String grantIp : grantIps) {
      // Each entry must have the ip:port form with an integer port.
      String ip = grantIp.split(":")[0];
      String port = grantIp.split(":")[1];
      VpcClient.getInstance(region).grantAccessByIp(vpcId, ip, Integer.parseInt(port));
      com.esotericsoftware.minlog.Log.info("Grant Ip success: " + grantIp);
    }
  }

  public static Map<String, String> dumpMappingIp(String region, String vpcId,
      List<String> grantIps,
      String vpcMappingFile) {
    if (vpcId.isEmpty()) {
      return new HashMap<>();
    }
    Map<String, String> mappingIps = getVpcIpMapping(region, vpcId, grantIps);
    FileWriter writer = null;
    try {
      // The file is opened in append mode, so repeated calls add lines rather than replace them.
      // Each line holds the fixed prefix, the instance ip:port and the mapped ip:port.
      writer = new FileWriter(vpcMappingFile, true);
      for (Entry<String, String> entry : mappingIps.entrySet()) {
        writer.write("$FAKEDOMAIN$:" + entry.getKey() + ":" + entry.getValue()
            + System.lineSeparator());
      }
    } catch (IOException e) {
      throw new AliHyperVpcRuntimeException("Dump vpc mapping file failed: " + e.toString());
    } finally {
      if (writer != null) {
        try {
          writer.close();
        } catch (IOException e) {
          // close exception ignore
        }
      }
    }
    return mappingIps;
  }

  public static Map<String, String> getMappingIp(String region, String vpcId) {
    // Pages through all instance accesses of the VPC, 20 per page, mapping instance ip:port to
    // mapped ip:port; an empty vpcId gives an empty map.
    Map<String, String> mappingIps = new HashMap<>();
    if (vpcId.isEmpty()) {
      return mappingIps;
    }
    int pageNum = 0;
    int pageSize = 20;
    InnerVpcDescribeInstanceAccessesResponse resp = null;
    do {
      pageNum++;
      // Paging stops on a null response or once pageNum*pageSize reaches the total count; with a
      // total of 45, pages 1, 2 and 3 are fetched.
      resp = VpcClient.getInstance(region).getInstanceIpAndPort(vpcId, pageNum, pageSize);
      if (resp != null) {
        for (InstanceAccess access : resp.getInstanceAccesses()) {
          mappingIps.put(access.getInstanceIp() + ":" + access.getInstancePort(),
              access.getMappingIp() + ":" + access.getMappingPort());
        }
      }
    } while (resp != null && resp.getTotalCount() > pageNum * pageSize);
    return mappingIps;
  }

  /**
   * Returns false unless there are exactly four dot-separated numeric parts. Throws when all four
   * are numeric but any lies outside 0..255, as with 10.0.0.300.
   */
  private static boolean isIp(String str) {
    String[] tokens = str.split("\\.");
    boolean valueOverflow = false;
    if (tokens.length == 4) {
      for (int i = 0; i < 4; i++) {
        try {
          int val = Integer.valueOf(tokens[i]);
          if (!(val >= 0 && val <= 255)) {
            valueOverflow = true;
          }
        } catch (Exception e) {
          return false;
        }
      }
      if (valueOverflow) {
        throw new AliHyperVpcRuntimeException("Invalid odps.vpc.access.ips: " + str);
      }
      return true;
    }
    return false;
  }

  public static Map<String, String> getVpcIpMapping(String region, String vpcId,
      List<String> grantedIps) {
    // Uses the same paging as getMappingIp but keeps only accesses whose instance ip:port is among
    // grantedIps.
    Set<String> ipSet = new HashSet<>(grantedIps);
    HashMap<String, String> mapping = new HashMap<>();
    int pageNum = 0;
    int pageSize = 20;
    InnerVpcDescribeInstanceAccessesResponse resp;
    do {
      pageNum++;
      resp = VpcClient.getInstance(region).getInstanceIpAndPort(vpcId, pageNum, pageSize);
      if (resp != null) {
        for (InstanceAccess access : resp.getInstanceAccesses()) {
          String key = access.getInstanceIp() + ":" + access.getInstancePort();
          if (ipSet.contains(key)) {
            mapping.put(key, access.getMappingIp() + ":" + access.getMappingPort());
          }
        }
      }
    } while (resp != null && resp.getTotalCount() > pageNum * pageSize);
    return mapping;
  }
}
