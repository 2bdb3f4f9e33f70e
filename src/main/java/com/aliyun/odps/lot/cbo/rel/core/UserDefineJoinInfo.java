/*
 * A value object describing a user-defined join, built only through create, with UserResource
 * values made by of. Every field except the two input collations is final and set once; the
 * collations can be replaced through their setters. equals and hashCode use the same twelve fields
 * and leave out the four row types, so two infos that differ only in row types are equal.
 */
package com.aliyun.odps.lot.cbo.rel.core;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexNode;

/**
 * What a user-defined join needs besides its inputs: the user class and its resources and
 * properties, whether it was hinted as a map join and which side drives it, whether its output
 * schema is its own, the sort order it wants of each input, and the parameter and output
 * expressions of each side.
 */
public class UserDefineJoinInfo {

  /**
   * A resource (jar, file) of a project that the user class needs.
   */
  public static class UserResource {
    /**
     * Either part may be null: equals, hashCode and toString all accept it, and toString prints
     * "null".
     */
    private final String project;
    private final String resourceName;

    public UserResource(String project, String resourceName) {
      this.project = project;
      this.resourceName = resourceName;
    }

    public String getProject() {
      return project;
    }

    public String getResourceName() {
      return resourceName;
    }

    /**
     * Equal when both project and resource name match. The outer equals relies on this, since
     * resource lists compare element by element.
     */
    @Override
    public boolean equals(Object o) {
      if (!(o instanceof UserResource)) {
        return false;
      }
      UserResource that = (UserResource) o;
      return Objects.equals(project, that.project) && Objects.equals(resourceName, that.resourceName);
    }

    @Override
    public int hashCode() {
      return Objects.hash(project, resourceName);
    }

    /**
     * Printed as project:name, the form seen inside the outer toString's resource list.
     */
    @Override
    public String toString() {
      return project + ":" + resourceName;
    }
  }

  private final String className;
  private final List<UserResource> userResources;
  private final Map<String, String> properties;
  private final boolean mapJoinHint;
  private final boolean leftDrive;
  private final boolean schemaFromSelf;
  /**
   * These are the only fields a setter changes after construction. Both take part in equals and
   * hashCode, so changing one while the info is a key of a hash map or set leaves it under its old
   * hash.
   */
  private RelCollation leftCollation;
  private RelCollation rightCollation;
  /**
   * Kept beside leftParam and rightParam. Like the two row types below, they are not compared by
   * equals or hashCode and not printed by toString.
   */
  private final RelDataType leftParamRowType;
  private final RelDataType rightParamRowType;
  private final List<RexNode> leftParam;
  private final List<RexNode> rightParam;
  private final RelDataType leftRowType;
  private final RelDataType rightRowType;
  /**
   * Compared by equals and hashCode, but not printed by toString.
   */
  private final List<RexNode> leftRexNode;
  private final List<RexNode> rightRexNode;

  /**
   * The lists and map passed in are stored as given, not copied. A caller that later changes one
   * also changes this info, including its equality and hash.
   */
  private UserDefineJoinInfo(String className, List<UserResource> userResources,
                             Map<String, String> properties, boolean mapJoinHint,
                             boolean leftDrive, boolean schemaFromSelf,
                             RelCollation leftCollation, RelCollation rightCollation,
                             RelDataType leftParamRowType, RelDataType rightParamRowType,
                             List<RexNode> leftParam, List<RexNode> rightParam,
                             RelDataType leftRowType, RelDataType rightRowType,
                             List<RexNode> leftRexNode, List<RexNode> rightRexNode) {
    this.className = className;
    this.userResources = userResources;
    this.properties = properties;
    this.mapJoinHint = mapJoinHint;
    this.leftDrive = leftDrive;
    this.schemaFromSelf = schemaFromSelf;
    this.leftCollation = leftCollation;
    this.rightCollation = rightCollation;
    this.leftParamRowType = leftParamRowType;
    this.rightParamRowType = rightParamRowType;
    this.leftParam = leftParam;
    this.rightParam = rightParam;
    this.leftRowType = leftRowType;
    this.rightRowType = rightRowType;
    this.leftRexNode = leftRexNode;
    this.rightRexNode = rightRexNode;
  }

  /**
   * The only way to build an instance. It forwards every argument unchanged, and nothing here
   * checks for null.
   */
  public static UserDefineJoinInfo create(String className, List<UserResource> userResources,
                                          Map<String, String> properties, boolean mapJoinHint,
                                          boolean leftDrive, boolean schemaFromSelf,
                                          RelCollation leftCollation, RelCollation rightCollation,
                                          RelDataType leftParamRowType,
                                          RelDataType rightParamRowType,
                                          List<RexNode> leftParam, List<RexNode> rightParam,
                                          RelDataType leftRowType, RelDataType rightRowType,
                                          List<RexNode> leftRexNode, List<RexNode> rightRexNode) {
    return new UserDefineJoinInfo(className, userResources, properties, mapJoinHint, leftDrive,
        schemaFromSelf, leftCollation, rightCollation, leftParamRowType, rightParamRowType,
        leftParam, rightParam, leftRowType, rightRowType, leftRexNode, rightRexNode);
  }

  /**
   * Builds a resource through the outer class, so callers can write UserDefineJoinInfo.of(project,
   * name).
   */
  public static UserResource of(String project, String resourceName) {
    return new UserResource(project, resourceName);
  }

  public String getClassName() {
    return className;
  }

  public List<UserResource> getUserResources() {
    return userResources;
  }

  public Map<String, String> getProperties() {
    return properties;
  }

  public boolean hasMapJoinHint() {
    return mapJoinHint;
  }

  public boolean isLeftDrive() {
    return leftDrive;
  }

  public boolean isSchemaFromSelf() {
    return schemaFromSelf;
  }

  public RelCollation getLeftCollation() {
    return leftCollation;
  }

  public void setLeftCollation(RelCollation leftCollation) {
    this.leftCollation = leftCollation;
  }

  public RelCollation getRightCollation() {
    return rightCollation;
  }

  public void setRightCollation(RelCollation rightCollation) {
    this.rightCollation = rightCollation;
  }

  public RelDataType getLeftParamRowType() {
    return leftParamRowType;
  }

  public RelDataType getRightParamRowType() {
    return rightParamRowType;
  }

  public List<RexNode> getLeftParam() {
    return leftParam;
  }

  public List<RexNode> getRightParam() {
    return rightParam;
  }

  public RelDataType getLeftRowType() {
    return leftRowType;
  }

  public RelDataType getRightRowType() {
    return rightRowType;
  }

  public List<RexNode> getLeftRexNode() {
    return leftRexNode;
  }

  public List<RexNode> getRightRexNode() {
    return rightRexNode;
  }

  /**
   * The lists and the map use their own equals: the order of parameters, expressions and resources
   * matters, while map equality ignores entry order.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof UserDefineJoinInfo)) {
      return false;
    }
    UserDefineJoinInfo that = (UserDefineJoinInfo) o;
    return mapJoinHint == that.mapJoinHint && leftDrive == that.leftDrive
        && schemaFromSelf == that.schemaFromSelf
        && Objects.equals(className, that.className)
        && Objects.equals(userResources, that.userResources)
        && Objects.equals(properties, that.properties)
        && Objects.equals(leftCollation, that.leftCollation)
        && Objects.equals(rightCollation, that.rightCollation)
        && Objects.equals(leftParam, that.leftParam)
        && Objects.equals(rightParam, that.rightParam)
        && Objects.equals(leftRexNode, that.leftRexNode)
        && Objects.equals(rightRexNode, that.rightRexNode);
  }

  /**
   * Hashes exactly the twelve fields that equals compares, so equal infos always have equal
   * hashes.
   */
  @Override
  public int hashCode() {
    return Objects.hash(className, userResources, properties, mapJoinHint, leftDrive,
        schemaFromSelf, leftCollation, rightCollation, leftParam, rightParam, leftRexNode,
        rightRexNode);
  }

  /**
   * Shows the class, resources, properties, flags, collations and parameter lists, but not the row
   * types or output expressions. Two infos that print alike may still be unequal.
   */
  @Override
  public String toString() {
    return "{class=" + className + ", resources=" + userResources + ", properties=" + properties
        + ", mapJoinHint=" + mapJoinHint + ", leftDrive=" + leftDrive + ", schemaFromSelf="
        + schemaFromSelf + ", leftCollation=" + leftCollation + ", rightCollation="
        + rightCollation + ", leftParam=" + leftParam + ", rightParam=" + rightParam + "}";
  }
}
