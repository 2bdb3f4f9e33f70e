/*
 * Resolves the type of a nested column path against a table's struct type, one identifier at a
 * time, descending into struct fields, array elements and map keys or values. Each identifier is
 * tagged with its type through TreeExt.setType, and the type on the last identifier is the result.
 * Container levels may be spelled out (a.element.b, m.value.x) or left out (a.b). In the short
 * form the implicit element or value identifiers are inserted, and the ColumnPath's list is
 * replaced by the longer one.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.BuiltInArrayTypeDefinition;
import com.aliyun.odps.compiler.type.BuiltInMapTypeDefinition;
import com.aliyun.odps.compiler.type.InstantiatedGenericType;
import com.aliyun.odps.compiler.type.StructType;
import com.aliyun.odps.compiler.type.Type;

import java.util.ArrayList;
import java.util.List;

public class NestedColumnChecker {

  private final TableType tableType;

  public NestedColumnChecker(TableType tableType) {
    this.tableType = tableType;
  }

  /**
   * Resolves the types along a nested column path, inserting the implicit
   * element/value nodes where they are omitted.
   * @param name the column path
   * @return the type of the nested column
   */
  public Type resolve(ColumnPath name) {
    // get the first field to start
    Type t;
    // Set by the first array or map level that is not a map key: true if that level was spelled
    // element or value, false if it was left out. In full mode every later level must be spelled
    // too.
    Boolean fullMode = null;
    StructType parentType = tableType;
    // Only grows beyond the input when implicit nodes are added, because full-mode element/value
    // identifiers are consumed by the inner loop and never added here.
    List<Identifier> newPath = new ArrayList<>();
    for (int i = 0; i < name.getPaths().size(); i++) {
      Identifier path = name.getPaths().get(i);
      newPath.add(path);
      t = parentType.getFieldType(path.name());
      if (t != null) {
        TreeExt.setType(path, t);
        if (!(t instanceof StructType)) {
          Type tempType = t;
          boolean illegel = false;
          // Each array or map level takes one path element; a path that ends on a container type
          // stops here and keeps that type.
          while ((isArrayType(tempType) || isMapType(tempType)) && i + 1 < name.getPaths().size()) {
            i++;
            Identifier identifier = name.getPaths().get(i);
            // Tags the consumed identifier with the container it selects from; in short mode the
            // outer loop revisits it and retags it with its field type.
            TreeExt.setType(identifier, tempType);
            // A key step always moves to the map's key type in either mode, and it does not set
            // fullMode.
            if (isMapType(tempType) && identifier.name().equalsIgnoreCase("key")) {
              tempType = getMapKeyType(tempType);
            } else {
              NestedTypeProcessor p = NestedTypeProcessor.getProcessor(tempType);
              assert p != null;
              tempType = p.getSubType(tempType);
              if (fullMode == null) {
                fullMode = p.isFullMode(identifier);
              }
              if (!fullMode) {
                // Short mode: step back so the same identifier is read again. Example: with a of
                // type array<array<struct<b:int>>> and the path a.b, b is read here twice, which
                // adds two element nodes. b is then looked up as a struct field, giving
                // a.element.element.b with type int.
                i--;
                Identifier element = p.getFullModeNode();
                TreeExt.setType(element, tempType);
                newPath.add(element);
              } else if (!p.isFullMode(identifier)) {
                // A full-mode path has a level not spelled element/value, so resolution stops at
                // this identifier.
                illegel = true;
                break;
              }
            }
          }
          if (illegel) {
            break;
          }
          if (tempType instanceof StructType) {
            parentType = (StructType) tempType;
          }
        } else {
          parentType = (StructType) t;
        }
      } else {
        break;
      }
    }
    // Only a path that gained implicit nodes is rewritten.
    if (newPath.size() > name.getPaths().size()) {
      name.getPaths().replaceBy(new SyntaxTreeNodeList<>(newPath));
    }
    return TreeExt.type(name.getPaths().get(name.getPaths().size() - 1));
  }

  private interface NestedTypeProcessor {
    Identifier getFullModeNode();
    boolean isFullMode(Identifier identifier);
    Type getSubType(Type type);
    static NestedTypeProcessor getProcessor(Type type) {
      if (isArrayType(type)) {
        return new ArrayTypeProcessor();
      } else if (isMapType(type)) {
        return new MapTypeProcessor();
      } else {
        return null;
      }
    }
  }

  private static class ArrayTypeProcessor implements NestedTypeProcessor {
    @Override
    public Identifier getFullModeNode() {
      return new Identifier("element"); // treat element as lowercase
    }

    @Override
    public boolean isFullMode(Identifier identifier) {
      return identifier.name().equalsIgnoreCase("element");
    }

    @Override
    public Type getSubType(Type type) {
      return getArrayElementType(type);
    }
  }

  private static class MapTypeProcessor implements NestedTypeProcessor {
    @Override
    public Identifier getFullModeNode() {
      return new Identifier("value"); // treat value as lowercase
    }

    @Override
    public boolean isFullMode(Identifier identifier) {
      return identifier.name().equalsIgnoreCase("value");
    }

    @Override
    public Type getSubType(Type type) {
      return getMapValueType(type);
    }
  }

  private static boolean isArrayType(Type type) {
    if (type instanceof InstantiatedGenericType) {
      return type.getGenericTypeDefinition() instanceof BuiltInArrayTypeDefinition;
    } else {
      return false;
    }
  }

  private static Type getArrayElementType(Type type) {
    return isArrayType(type) ? type.getTypeArguments().get(0) : null;
  }

  private static boolean isMapType(Type type) {
    if (type instanceof InstantiatedGenericType) {
      return type.getGenericTypeDefinition() instanceof BuiltInMapTypeDefinition;
    } else {
      return false;
    }
  }

  private static Type getMapKeyType(Type type) {
    // A map carries its key at type argument 0 and its value at argument 1.
    return isMapType(type) ? type.getTypeArguments().get(0) : null;
  }

  private static Type getMapValueType(Type type) {
    return isMapType(type) ? type.getTypeArguments().get(1) : null;
  }


  static ColumnPath getParent(ColumnPath path) {
    // Copies all but the last identifier, so a.b.c gives a.b and a one-element path gives an empty
    // one.
    SyntaxTreeNodeList<Identifier> parent = new SyntaxTreeNodeList<>();
    for (int i = 0; i < path.getPaths().size() - 1; i++) {
      parent.add(path.getPaths().get(i));
    }
    return new ColumnPath(path.pt, parent);
  }

  static boolean isNestedColumn(ColumnPath p) {
    return p.getPaths().size() > 1;
  }

  static boolean isNestedColumn(ColumnOperationDesc col) {
    return isNestedColumn(col.getColumnPath());
  }

  static boolean hasNestedColumn(List<ColumnOperationDesc> cols) {
    for (ColumnOperationDesc col : cols) {
      if (isNestedColumn(col)) {
        return true;
      }
    }
    return false;
  }
}
