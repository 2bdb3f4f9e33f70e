/*
 * Wraps a Struct, passing every Struct accessor through to it, and adds a field-by-field ordering.
 * compareTo walks the fields both structs share, wraps nested Structs that are not Comparable so
 * the comparison recurses into them, sorts null after non-null, and falls back to the field count
 * when all shared fields are equal.
 */
package com.aliyun.odps.lot.cbo.rex;

import com.aliyun.odps.data.Struct;
import com.aliyun.odps.type.TypeInfo;

import java.util.List;

class ComparableStruct implements Struct, Comparable<ComparableStruct> {

  private final Struct data;

  ComparableStruct(Struct data) {
    super();
    // The wrapped struct must be non-null, since every accessor reads from it.
    assert data != null;
    this.data = data;
  }

  @Override
  public int getFieldCount() {
    return data.getFieldCount();
  }

  @Override
  public String getFieldName(int i) {
    return data.getFieldName(i);
  }

  @Override
  public TypeInfo getFieldTypeInfo(int i) {
    return data.getFieldTypeInfo(i);
  }

  @Override
  public Object getFieldValue(int i) {
    return data.getFieldValue(i);
  }

  @Override
  public TypeInfo getFieldTypeInfo(String s) {
    return data.getFieldTypeInfo(s);
  }

  @Override
  public Object getFieldValue(String s) {
    return data.getFieldValue(s);
  }

  @Override
  public List<Object> getFieldValues() {
    return data.getFieldValues();
  }

  @Override
  public int compareTo(ComparableStruct o) {
    int leftCnt = getFieldCount();
    int rightCnt = o.getFieldCount();
    int minLength = leftCnt <= rightCnt ? leftCnt : rightCnt;

    for (int i = 0; i < minLength; i++) {
      Object left = getFieldValue(i);
      Object right = o.getFieldValue(i);

      // Fields at the same position are expected to share a type; non-struct values are cast to
      // Comparable, so a value that is not Comparable throws ClassCastException.
      assert this.getFieldTypeInfo(i).equals(o.getFieldTypeInfo(i));
      if (left instanceof Struct && !(left instanceof Comparable)) {
        left = new ComparableStruct((Struct) left);
      }
      if (right instanceof Struct && !(right instanceof Comparable)) {
        right = new ComparableStruct((Struct) right);
      }

      int c;
      if (left == null) {
        c = (right == null) ? 0 : 1; // null last
      } else {
        c = (right == null) ? -1 : ((Comparable) left).compareTo((Comparable) right);
      }

      if (c != 0) {
        return c;
      }

    }
    // Example: (1, 2) against (1, 2, 3) returns -1, so the longer struct sorts later.
    return leftCnt - rightCnt; // if longer than other then it is larger
  }
}
