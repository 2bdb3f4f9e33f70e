/*
 * Partition spec built from a spec string: PartitionUtils.split yields key/value pairs that are
 * stored through the SDK base class, and the raw string is kept. Equality compares toString()
 * output, so two specs with the same rendered text are equal whatever their class-level state.
 * hashCode caches the hash of that same text on first use. The class also offers value extraction
 * from spec strings, unescaped lookup and a containment test.
 */
package com.aliyun.odps.meta.model;

import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.util.PartitionUtils;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class PartitionSpec extends com.aliyun.odps.PartitionSpec {
  transient String partitionSpecString = null;
  /**
   * Holds the hash of toString(), computed on the first hashCode call and reused after that.
   */
  transient Integer code ;
  private PartitionSpec(String partSpecStr) {
    this.partitionSpecString = partSpecStr;
    for (String[] pt : PartitionUtils.split(partSpecStr)) {
      this.set(pt[0], pt[1]);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof PartitionSpec) {
      PartitionSpec ps = (PartitionSpec) o;
      return ps.toString().equals(this.toString());
    }
    return false;
  }

  @Override
  public int hashCode() {
    if (code == null) {
      code = toString().hashCode();
    }
    return code;

  }
  /**
   * Values are returned in string order; for example, "a=1/b=2" gives ["1", "2"]. Each segment
   * must contain "=" followed by a value.
   */
  public static List<String> getValues(String partSpecStr) {
    List<String> values = Lists.newArrayList();
    for (String pc : StringUtils.split(partSpecStr, "/")) {
      values.add(StringUtils.split(pc, "=")[1]);
    }
    return values;
  }
  /**
   * Only String values are accepted; anything else, including a missing key, raises MetaException.
   */
  public Object getUnescapedVal(String unescapedKey) {
    Object val = super.get(unescapedKey);
    if (!(val instanceof String)) {
      throw new MetaException("It's not a String value");
    }
    return PartitionUtils.unescapePartName((String) val);
  }

  @Override
  public Set<String> keys() {
    return super.keys();
  }

  /**
   * True when every key of this spec has an equal value in the argument. Keys that only the
   * argument has are ignored, so {a=1} includes {a=1,b=2}, and an empty spec includes any spec.
   */
  public boolean includes(PartitionSpec spec) {
    for (String k : super.keys()) {
      if (!super.get(k).equals(spec.get(k))) {
        return false;
      }
    }
    return true;
  }

  public static PartitionSpec create(com.aliyun.odps.PartitionSpec spec) {
    return create(PartitionUtils.getPartSpecStr(spec));
  }

  public static PartitionSpec create(String partSpecStr) {
    return new PartitionSpec(partSpecStr);
  }
}
