package com.aliyun.odps.lot.cbo.rel.odps;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.sql.type.SqlTypeName;

/**
 * A tree of the nested fields of a column that a plan reads. The root stands for the column and
 * has no name; each child names a struct field, its own children name fields inside that one. A
 * node without children reads the whole value below it.
 */
public class FieldNode {

  private final String name;
  /**
   * Insertion order fixes the order of toPaths; equals ignores it, since map equality is
   * order-free.
   */
  private final Map<String, FieldNode> children = new LinkedHashMap<>();

  private FieldNode(String name) {
    this.name = name;
  }

  /**
   * A root node, standing for a column.
   */
  public static FieldNode of() {
    return new FieldNode(null);
  }

  public static FieldNode of(String name) {
    return new FieldNode(name);
  }

  public String getName() {
    return name;
  }

  /**
   * Adds a child; a child of the same name is merged with it.
   */
  public FieldNode addFieldNodes(FieldNode child) {
    FieldNode exist = children.get(child.name);
    // A child with a new name is stored as given, not copied.
    children.put(child.name, exist == null ? child : mergeFieldNode(exist, child));
    return this;
  }

  /**
   * The union of two paths trees of the same field. Reading a whole field wins over reading some of
   * its subfields.
   */
  public static FieldNode mergeFieldNode(FieldNode a, FieldNode b) {
    FieldNode merged = new FieldNode(a.name);
    // Either side reading the whole field wins: merging a node that reads all of a with one that
    // reads a.b reads all of a.
    if (a.children.isEmpty() || b.children.isEmpty()) {
      return merged;
    }
    for (FieldNode child : a.children.values()) {
      // Children are copied because addFieldNodes stores the node it is given; the merged tree
      // then shares no nodes with a or b.
      merged.addFieldNodes(child.copy());
    }
    for (FieldNode child : b.children.values()) {
      merged.addFieldNodes(child.copy());
    }
    return merged;
  }

  private FieldNode copy() {
    FieldNode copy = new FieldNode(name);
    for (FieldNode child : children.values()) {
      copy.children.put(child.name, child.copy());
    }
    return copy;
  }

  /**
   * The paths below this node, each one as ".field.subfield"; a leaf gives one empty path.
   */
  public List<String> toPaths() {
    List<String> paths = Lists.newArrayList();
    if (children.isEmpty()) {
      // The empty path lets each parent prefix its own name: a root with child a, which has
      // children b and c, gives [".a.b", ".a.c"].
      paths.add("");
      return paths;
    }
    for (FieldNode child : children.values()) {
      for (String sub : child.toPaths()) {
        paths.add("." + child.name + sub);
      }
    }
    return paths;
  }

  /**
   * Narrows a type to the fields the node reads: a struct keeps the named fields only, in their
   * type order; an array or a map is narrowed in its elements or values.
   */
  public static RelDataType apply(RelDataType type, FieldNode node, RelDataTypeFactory typeFactory) {
    // A null node, or a node reading the whole value, keeps the type unchanged.
    if (node == null || node.children.isEmpty()) {
      return type;
    }
    if (type.isStruct()) {
      RelDataTypeFactory.FieldInfoBuilder builder = typeFactory.builder();
      for (RelDataTypeField field : type.getFieldList()) {
        // Children are matched to fields by exact name; children naming no field are dropped.
        FieldNode child = node.children.get(field.getName());
        if (child != null) {
          builder.add(field.getName(), apply(field.getType(), child, typeFactory));
        }
      }
      RelDataType struct = builder.build();
      // The narrowed struct keeps the original nullability.
      return typeFactory.createTypeWithNullability(struct, type.isNullable());
    }
    if (type.getSqlTypeName() == SqlTypeName.ARRAY) {
      // The same node applies to the element type: an array adds no level to the tree, so its
      // children name fields of the element struct.
      RelDataType component = apply(type.getComponentType(), node, typeFactory);
      return typeFactory.createTypeWithNullability(
          typeFactory.createArrayType(component, -1), type.isNullable());
    }
    if (type.getSqlTypeName() == SqlTypeName.MAP) {
      // Map keys are kept whole; only the value type is narrowed.
      RelDataType value = apply(type.getValueType(), node, typeFactory);
      return typeFactory.createTypeWithNullability(
          typeFactory.createMapType(type.getKeyType(), value), type.isNullable());
    }
    // Other types keep their type even when the node has children.
    return type;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof FieldNode)) {
      return false;
    }
    FieldNode that = (FieldNode) o;
    return Objects.equals(name, that.name) && children.equals(that.children);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, children);
  }

  @Override
  public String toString() {
    // Prints the paths, e.g. "[.a.b, .a.c]".
    return toPaths().toString();
  }
}
