/*
 * Describes one join step of a multi-join: the index of its parent, the join type, the full
 * condition, and that condition split into equality pairs, filters on each side, non-equality
 * predicates and join keys, plus optional user-defined join information. The constructor copies
 * every list into an immutable list and derives a semi/anti flavour from the join type. apply
 * rewrites every expression through a field mapping into a new item, and equals and hashCode
 * compare expressions by their string form.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.rel.OdpsSemiJoinType;
import com.aliyun.odps.lot.cbo.rel.core.UserDefineJoinInfo;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.util.mapping.Mappings;

public class OdpsJoinItem {

  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("OdpsJoinItem:=[");
    stringBuilder.append("Parent:").append(mParent);
    stringBuilder.append(" JoinType:");
    // Semi and anti joins print as LeftSemi or AntiLeftSemi in place of the join type; empty or
    // null parts are left out.
    if (semiJoinType != null) {
      if (semiJoinType == OdpsSemiJoinType.LEFT) {
        stringBuilder.append("LeftSemi");
      } else {
        stringBuilder.append("AntiLeftSemi");
      }
    } else {
      stringBuilder.append(mJoinType);
    }

    if (mEqualExprs != null && !mEqualExprs.isEmpty()) {
      stringBuilder.append(" Equal condition:").append(mEqualExprs);
    }

    if (mLeftFilter != null && !mLeftFilter.isEmpty()) {
      stringBuilder.append(" Left condition:").append(mLeftFilter);
    }

    if (mRightFilter != null && !mRightFilter.isEmpty()) {
      stringBuilder.append(" Right condition:").append(mRightFilter);
    }

    if (mNonEqualExprs != null && !mNonEqualExprs.isEmpty()) {
      stringBuilder.append(" NonEqual condition:").append(mNonEqualExprs);
    }

    if (mJoinKeys != null && !mJoinKeys.isEmpty()) {
      stringBuilder.append(" JoinKeys:").append(mJoinKeys);
    }

    if (userDefineJoinInfo != null) {
      stringBuilder.append(" UserDefineDJoinInfo:").append(userDefineJoinInfo);
    }

    stringBuilder.append("]");
    return stringBuilder.toString();
  }
  /**
   * One equality between a left and a right expression, with a flag saying whether nulls compare
   * as equal.
   */
  public static class EqualExprs {
    private List<RexNode> ops;
    private boolean comparingNulls = false;

    public EqualExprs(RexNode leftReference, RexNode rightReference, boolean comparingNulls) {
      this.ops = ImmutableList.of(leftReference, rightReference);
      this.comparingNulls = comparingNulls;
    }

    public static EqualExprs of(RexNode leftReference, RexNode rightReference, boolean comparingNulls) {
      return new EqualExprs(leftReference, rightReference, comparingNulls);
    }
    public RexNode getLeftReference() {
      return this.ops.get(0);
    }
    public RexNode getRightReference() {
      return this.ops.get(1);
    }

    public boolean isComparingNulls() {
      return comparingNulls;
    }

    @Override
    public String toString() {
      // Prints (l<=>r) for a null-comparing pair and (l,r) otherwise, so the flag takes part in
      // string-based equality of join items.
      return "(" + this.getLeftReference().toString() + (this.comparingNulls ? "<=>" : ",") + this.getRightReference().toString() + ")";
    }

    /**
     * The operator is chosen by notDistinct, not by the stored comparingNulls flag: true builds
     * EQNS, false builds EQ, over the left and right expressions in that order.
     */
    public RexNode composeEqualExpr(RexBuilder rexBuilder, boolean notDistinct) {
      // create eqCall
      return rexBuilder.makeCall(
              notDistinct ? OdpsSqlStdOperatorTable.EQNS : OdpsSqlStdOperatorTable.EQ,
              this.ops);
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    // Exact class match, so an instance never equals an object of a subclass.
    if (obj.getClass() != this.getClass()) {
      return false;
    }

    OdpsJoinItem other = (OdpsJoinItem)obj;
    if (this.mParent != other.mParent) {
      return false;
    }

    if (this.mJoinType != other.mJoinType) {
      return false;
    }

    // mCondition may be null; two null conditions are equal.
    if ((this.mCondition == null) != (other.mCondition == null) ||
            this.mCondition != null && ! this.mCondition.toString().equals(other.mCondition.toString())) {
      return false;
    }
    // Both equality lists must be null or both non-null.
    if (this.mEqualExprs == null && other.mEqualExprs != null ||
            this.mEqualExprs != null && other.mEqualExprs == null) {
      return false;
    }

    if (this.mEqualExprs != null && other.mEqualExprs != null) {
      if (this.mEqualExprs.size() != other.mEqualExprs.size()) {
        return false;
      }
      // Pairs are matched position by position through toString, so the same pairs in another
      // order are unequal.
      for (int i = 0; i < this.mEqualExprs.size(); i++) {
        if (!this.mEqualExprs.get(i).toString().equals(other.mEqualExprs.get(i).toString())) {
          return false;
        }
      }
    }

    if (!rexNodeListCompare(this.mLeftFilter, other.mLeftFilter))
      return false;

    if (!rexNodeListCompare(this.mRightFilter, other.mRightFilter))
      return false;

    if (!rexNodeListCompare(this.mNonEqualExprs, other.mNonEqualExprs))
      return false;

    if (!rexNodeListCompare(this.mJoinKeys, other.mJoinKeys))
      return false;

    if (this.semiJoinType != other.semiJoinType) {
      return false;
    }

    // Compared field by field below, not with the info object's own equals.
    if (!userDefineJoinCompare(this.userDefineJoinInfo, other.getUserDefineJoinInfo())) {
      return false;
    }

    return true;
  }

  /**
   * Class name, properties and user resources must each be null on both sides or equal; any
   * one-sided null makes the items unequal.
   */
  private boolean userDefineJoinCompare(UserDefineJoinInfo left, UserDefineJoinInfo right) {
    if (left == null && right != null || left != null && right == null) {
      return false;
    }

    if (left != null) {
      assert right != null;
      if ((left.getClassName() != null && right.getClassName() != null) &&
            !left.getClassName().equals(right.getClassName())){
        return false;
      } else if ((left.getClassName() == null) != (right.getClassName() == null)) {
        return false;
      }

      if ((left.getProperties() != null && right.getProperties() != null) &&
            !left.getProperties().equals(right.getProperties())) {
        return false;
      } else if ((left.getProperties() == null) != (right.getProperties() == null)) {
        return false;
      }

      if ((left.getUserResources() != null && right.getUserResources() != null) &&
            !left.getUserResources().equals(right.getUserResources())) {
        return false;
      } else if ((left.getUserResources() == null) != (right.getUserResources() == null)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Lists are equal only when both are null, or both have the same size and each position has the
   * same string form.
   */
  private boolean rexNodeListCompare(
    ImmutableList<RexNode> left, ImmutableList<RexNode> right) {
    if (left == null && right != null ||
          left != null && right == null) {
      return false;
    }

    if (left != null && right != null) {
      if (left.size() != right.size()) {
        return false;
      }
      for (int i = 0; i < left.size(); i++) {
        if (!left.get(i).toString().equals(right.get(i).toString())) {
          return false;
        }
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Expressions are hashed by their string form, matching equals.
    int result = mParent;
    result = 31 * result + (mJoinType != null ? mJoinType.hashCode() : 0);
    result = 31 * result + (mCondition != null ? mCondition.toString().hashCode() : 0);
    result = 31 * result + (mEqualExprs != null ? mEqualExprs.toString().hashCode() : 0);
    result = 31 * result + (mLeftFilter != null ? mLeftFilter.toString().hashCode() : 0);
    result = 31 * result + (mRightFilter != null ? mRightFilter.toString().hashCode() : 0);
    result = 31 * result + (mNonEqualExprs != null ? mNonEqualExprs.toString().hashCode() : 0);
    result = 31 * result + (mJoinKeys != null ? mJoinKeys.toString().hashCode() : 0);
    result = 31 * result + (semiJoinType != null ? semiJoinType.hashCode() : 0);
    result = 31 * result + (userDefineJoinInfo != null ? userDefineJoinInfo.hashCode() : 0);
    return result;
  }

  /**
   * Compared and hashed as a plain int; the only field besides the lists that setParent can change
   * after construction.
   */
  private int mParent;
  private JoinRelType mJoinType;
  private RexNode mCondition;

  private ImmutableList<EqualExprs> mEqualExprs;
  private ImmutableList<RexNode> mLeftFilter;
  private ImmutableList<RexNode> mRightFilter;
  private ImmutableList<RexNode> mNonEqualExprs;

  private ImmutableList<RexNode> mJoinKeys;

  /**
   * Derived from mJoinType in the constructor and never set elsewhere: SEMI gives LEFT, ANTI gives
   * ANTILEFT, anything else null.
   */
  private OdpsSemiJoinType semiJoinType = null;
  private UserDefineJoinInfo userDefineJoinInfo;

  public OdpsJoinItem(
    int mParent,
    JoinRelType mJoinType,
    RexNode mCondition,
    List<EqualExprs> mEqualExprs,
    List<RexNode> mLeftFilter,
    List<RexNode> mRightFilter,
    List<RexNode> mNonEqualExprs,
    List<RexNode> mJoinKeys,
    UserDefineJoinInfo userDefineJoinInfo) {
    this.mParent = mParent;
    this.mJoinType = mJoinType;
    this.mCondition = mCondition;
    // Guava copyOf rejects a null list or null elements, so a constructed item never holds null
    // lists; the null checks in apply and equals have no effect on such items.
    this.mEqualExprs = ImmutableList.copyOf(mEqualExprs);
    this.mLeftFilter = ImmutableList.copyOf(mLeftFilter);
    this.mRightFilter = ImmutableList.copyOf(mRightFilter);
    this.mNonEqualExprs = ImmutableList.copyOf(mNonEqualExprs);
    this.mJoinKeys = ImmutableList.copyOf(mJoinKeys);
    if (mJoinType == JoinRelType.SEMI) {
      this.semiJoinType = OdpsSemiJoinType.LEFT;
    } else if (mJoinType == JoinRelType.ANTI) {
      this.semiJoinType = OdpsSemiJoinType.ANTILEFT;
    } else {
      this.semiJoinType = null;
    }
    this.userDefineJoinInfo = userDefineJoinInfo;
  }

  public OdpsJoinItem(
    int mParent,
    JoinRelType mJoinType,
    RexNode mCondition,
    List<EqualExprs> mEqualExprs,
    List<RexNode> mLeftFilter,
    List<RexNode> mRightFilter,
    List<RexNode> mNonEqualExprs,
    List<RexNode> mJoinKeys) {
    this(mParent, mJoinType, mCondition, mEqualExprs, mLeftFilter, mRightFilter, mNonEqualExprs, mJoinKeys, null);
  }

  /**
   * Returns a new item; this one is unchanged. Parent, join type and user-defined info carry over,
   * semi type is derived again from the join type, a null condition stays null, and each equality
   * pair keeps its null-comparing flag.
   */
  public OdpsJoinItem apply(Mappings.TargetMapping mapping) {
    List<EqualExprs> equalExprs = Lists.newArrayList();
    List<RexNode> leftFilter = Lists.newArrayList();
    List<RexNode> rightFilter = Lists.newArrayList();
    List<RexNode> nonEqualExprs = Lists.newArrayList();
    List<RexNode> joinKeys = Lists.newArrayList();

    RexNode condition = this.mCondition;
    if (condition != null) {
      condition = RexUtil.apply(mapping, this.mCondition);
    }

    if (this.mEqualExprs != null) {
      this.mEqualExprs.forEach(item -> equalExprs.add(new EqualExprs(
        RexUtil.apply(mapping, item.getLeftReference()), RexUtil.apply(mapping, item.getRightReference()), item.isComparingNulls())));
    }

    if (this.mLeftFilter != null) {
      this.mLeftFilter.forEach(item -> leftFilter.add(RexUtil.apply(mapping, item)));
    }

    if (this.mRightFilter != null) {
      this.mRightFilter.forEach(item -> rightFilter.add(RexUtil.apply(mapping, item)));
    }

    if (this.mNonEqualExprs != null) {
      this.mNonEqualExprs.forEach(item -> nonEqualExprs.add(RexUtil.apply(mapping, item)));
    }

    if (this.mJoinKeys != null) {
      this.mJoinKeys.forEach(item -> joinKeys.add(RexUtil.apply(mapping, item)));
    }

    OdpsJoinItem newJoinItem = new OdpsJoinItem(
      this.mParent,
      this.mJoinType,
      condition,
      equalExprs,
      leftFilter,
      rightFilter,
      nonEqualExprs,
      joinKeys,
      this.userDefineJoinInfo);

    return newJoinItem;
  }

  public UserDefineJoinInfo getUserDefineJoinInfo() {
    return this.userDefineJoinInfo;
  }

  public int getParent() {
    return this.mParent;
  }

  public JoinRelType getJoinType() {
    return this.mJoinType;
  }

  public OdpsSemiJoinType getSemiJoinType() {
    return this.semiJoinType;
  }

  public RexNode getCondition() {
    return this.mCondition;
  }

  public List<EqualExprs> getEqualExprs() {
    return this.mEqualExprs;
  }

  /**
   * Replaces the list with an immutable copy, which changes equals and hashCode of this item.
   */
  public void setEqualExprs(List<EqualExprs> equalExprs){
    this.mEqualExprs = ImmutableList.copyOf(equalExprs);
  }

  public List<RexNode> getLeftFilter() {
    return this.mLeftFilter;
  }

  public List<RexNode> getRightFilter() {
    return this.mRightFilter;
  }

  public List<RexNode> getNonEqualExprs() {
    return this.mNonEqualExprs;
  }

  public List<RexNode> getJoinKeys() {
    return this.mJoinKeys;
  }

  /**
   * Replaces the list with an immutable copy, with the same effect on equality as setEqualExprs.
   */
  public void setJoinKeys(List<RexNode> joinKeys) {
    this.mJoinKeys = ImmutableList.copyOf(joinKeys);
  }

  public void setParent (int parent) {
    this.mParent = parent;
  }

  /**
   * True exactly for SEMI and ANTI join types, as set in the constructor.
   */
  public boolean isSemiOrAnti() {
    return this.semiJoinType != null;
  }
}
