package com.aliyun.odps.lot.cbo.calcite;

import com.aliyun.odps.lot.cbo.converter.rex.OdpsRexWindowBound;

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
 * A window without frame has null bounds; Calcite's group needs bounds, so it holds the whole
 * partition (unbounded preceding to unbounded following) and lowerOf/upperOf give null.
 */
public class OdpsWindowGroup extends Window.Group {
  public final WindowBoundType type;
  public final WindowExclusionType exclusionType;
  public final boolean hasFrame;

  public OdpsWindowGroup(ImmutableBitSet keys, WindowBoundType type, RexWindowBound lowerBound,
      RexWindowBound upperBound, RelCollation orderKeys, WindowExclusionType exclusionType,
      List<Window.RexWinAggCall> aggCalls) {
    // Only ROWS sets Calcite's isRows. GROUPS passes as not rows, so Calcite treats it like RANGE,
    // and only typeOf tells the two apart.
    super(keys, type == WindowBoundType.ROWS,
        lowerBound == null ? OdpsRexWindowBound.createUnbounded(true) : lowerBound,
        upperBound == null ? OdpsRexWindowBound.createUnbounded(false) : upperBound, orderKeys, aggCalls);
    this.type = type;
    this.exclusionType = exclusionType;
    // A frame with only one bound given still counts as having a frame.
    this.hasFrame = lowerBound != null || upperBound != null;
  }

  public static RexWindowBound lowerOf(Window.Group group) {
    // Null here means no frame was written, not an unbounded bound.
    return group instanceof OdpsWindowGroup && !((OdpsWindowGroup) group).hasFrame ? null : group.lowerBound;
  }

  public static RexWindowBound upperOf(Window.Group group) {
    return group instanceof OdpsWindowGroup && !((OdpsWindowGroup) group).hasFrame ? null : group.upperBound;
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
    if (!hasFrame) {
      // Strips the whole-partition frame that stands in for an absent one, so a frameless group
      // prints without a frame.
      s = s.replaceFirst(" (rows|range) between UNBOUNDED PRECEDING and UNBOUNDED FOLLOWING", "");
    }
    if (type == WindowBoundType.GROUPS) {
      // Calcite prints any non-rows group as range; this makes GROUPS print as groups.
      s = s.replaceFirst(" range ", " groups ");
    }
    return exclusionType == null ? s : s + " exclude " + exclusionType;
  }

  @Override
  public boolean equals(Object obj) {
    // Frame presence, unit and exclusion are compared beside Calcite's fields, since two groups
    // with the same stored bounds may still differ in these.
    return super.equals(obj)
        && (lowerOf((Window.Group) obj) == null) == !hasFrame
        && typeOf((Window.Group) obj) == type
        && exclusionOf((Window.Group) obj) == exclusionType;
  }

  @Override
  public int hashCode() {
    // Hashes the same extra fields that equals compares, so equal groups hash alike.
    return Objects.hash(super.hashCode(), type, exclusionType, hasFrame);
  }
}
