package com.aliyun.odps.lot.cbo.calcite;

import java.util.List;
import java.util.Objects;

import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rex.RexWindowBound;
import org.apache.calcite.util.ImmutableBitSet;

/**
 * A window group that also knows its frame unit (ROWS, RANGE or GROUPS) and its frame exclusion.
 * Groups that Calcite builds itself are plain Window.Group objects; typeOf and exclusionOf read
 * those as ROWS or RANGE with no exclusion.
 */
public class OdpsWindowGroup extends Window.Group {
  public final WindowBoundType type;
  public final WindowExclusionType exclusionType;

  public OdpsWindowGroup(ImmutableBitSet keys, WindowBoundType type, RexWindowBound lowerBound,
      RexWindowBound upperBound, RelCollation orderKeys, WindowExclusionType exclusionType,
      List<Window.RexWinAggCall> aggCalls) {
    super(keys, type == WindowBoundType.ROWS, lowerBound, upperBound, orderKeys, aggCalls);
    this.type = type;
    this.exclusionType = exclusionType;
  }

  public static WindowBoundType typeOf(Window.Group group) {
    if (group instanceof OdpsWindowGroup) {
      return ((OdpsWindowGroup) group).type;
    }
    return group.isRows ? WindowBoundType.ROWS : WindowBoundType.RANGE;
  }

  public static WindowExclusionType exclusionOf(Window.Group group) {
    if (group instanceof OdpsWindowGroup) {
      return ((OdpsWindowGroup) group).exclusionType;
    }
    return null;
  }

  @Override
  public String toString() {
    String s = super.toString();
    if (type == WindowBoundType.GROUPS) {
      s = s.replaceFirst(" range ", " groups ");
    }
    return exclusionType == null ? s : s + " exclude " + exclusionType;
  }

  @Override
  public boolean equals(Object obj) {
    return super.equals(obj)
        && typeOf((Window.Group) obj) == type
        && exclusionOf((Window.Group) obj) == exclusionType;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), type, exclusionType);
  }
}
