/*
 * Builds inspectors for the complex types, each describing and changing plain Java containers:
 * lists for arrays, maps for maps, and lists of field values for structs. Readers accept a
 * java.util.List or an Object[] for arrays and structs. The writing methods cast their argument to
 * List or Map, so they need containers of those types, such as the ones the create methods return.
 * Type names are built from the nested inspectors, and struct fields carry their position so reads
 * and writes address the value list by index.
 */
package com.aliyun.odps.serde.objectinspector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates the standard inspectors of the complex types: an array is a java.util.List, a map a
 * java.util.Map and a struct a java.util.List of its field values (an Object[] is read as well).
 */
public final class ObjectInspectorFactory {

  private ObjectInspectorFactory() {
  }

  public static SettableListObjectInspector getStandardListObjectInspector(
      ObjectInspector elementInspector) {
    // Each call creates a new inspector; nothing is cached.
    return new StandardListObjectInspector(elementInspector);
  }

  public static SettableMapObjectInspector getStandardMapObjectInspector(
      ObjectInspector keyInspector, ObjectInspector valueInspector) {
    return new StandardMapObjectInspector(keyInspector, valueInspector);
  }

  public static SettableStructObjectInspector getStandardStructObjectInspector(
      List<String> fieldNames, List<ObjectInspector> fieldInspectors) {
    return new StandardStructObjectInspector(fieldNames, fieldInspectors);
  }

  private static final class StandardListObjectInspector implements SettableListObjectInspector {
    private final ObjectInspector elementInspector;

    StandardListObjectInspector(ObjectInspector elementInspector) {
      this.elementInspector = elementInspector;
    }

    @Override
    public String getTypeName() {
      // Nests the element's name; e.g. an element named string gives array<string>.
      return "array<" + elementInspector.getTypeName() + ">";
    }

    @Override
    public Category getCategory() {
      return Category.LIST;
    }

    @Override
    public ObjectInspector getListElementObjectInspector() {
      return elementInspector;
    }

    @Override
    public Object getListElement(Object data, int index) {
      List<?> list = getList(data);
      // A null list, or an index outside 0 to size-1, yields null instead of throwing.
      return list == null || index < 0 || index >= list.size() ? null : list.get(index);
    }

    @Override
    public int getListLength(Object data) {
      List<?> list = getList(data);
      // -1 marks a null list, distinct from 0 for an empty one.
      return list == null ? -1 : list.size();
    }

    @Override
    public List<?> getList(Object data) {
      if (data == null) {
        return null;
      }
      if (data instanceof Object[]) {
        // Wraps the array without copying, so the list reads through to the array.
        return Arrays.asList((Object[]) data);
      }
      // Any other non-null type throws ClassCastException here.
      return (List<?>) data;
    }

    @Override
    public Object create(int size) {
      // Filled with nulls so set can address every index below size; ArrayList.set on an unfilled
      // list would throw.
      List<Object> list = new ArrayList<Object>(size);
      for (int i = 0; i < size; i++) {
        list.add(null);
      }
      return list;
    }

    /**
     * The target must be a List that already reaches index; an index at or beyond its size throws
     * IndexOutOfBoundsException.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object set(Object list, int index, Object element) {
      ((List<Object>) list).set(index, element);
      return list;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object resize(Object list, int newSize) {
      List<Object> l = (List<Object>) list;
      // Grows by appending nulls or trims from the end; e.g. resizing [a, b, c, d] to 2 keeps [a,
      // b].
      while (l.size() < newSize) {
        l.add(null);
      }
      while (l.size() > newSize) {
        l.remove(l.size() - 1);
      }
      return list;
    }

    @Override
    public String toString() {
      return getTypeName();
    }
  }

  private static final class StandardMapObjectInspector implements SettableMapObjectInspector {
    private final ObjectInspector keyInspector;
    private final ObjectInspector valueInspector;

    StandardMapObjectInspector(ObjectInspector keyInspector, ObjectInspector valueInspector) {
      this.keyInspector = keyInspector;
      this.valueInspector = valueInspector;
    }

    @Override
    public String getTypeName() {
      return "map<" + keyInspector.getTypeName() + "," + valueInspector.getTypeName() + ">";
    }

    @Override
    public Category getCategory() {
      return Category.MAP;
    }

    @Override
    public ObjectInspector getMapKeyObjectInspector() {
      return keyInspector;
    }

    @Override
    public ObjectInspector getMapValueObjectInspector() {
      return valueInspector;
    }

    @Override
    public Object getMapValueElement(Object data, Object key) {
      // A null map or a null key gives null without a lookup.
      return data == null || key == null ? null : ((Map<?, ?>) data).get(key);
    }

    @Override
    public Map<?, ?> getMap(Object data) {
      return (Map<?, ?>) data;
    }

    @Override
    public int getMapSize(Object data) {
      // -1 for a null map, as in the list inspector.
      return data == null ? -1 : ((Map<?, ?>) data).size();
    }

    @Override
    public Object create() {
      // Keeps insertion order, so entries come back in the order they were put.
      return new LinkedHashMap<Object, Object>();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object put(Object map, Object key, Object value) {
      ((Map<Object, Object>) map).put(key, value);
      return map;
    }

    @Override
    public Object remove(Object map, Object key) {
      ((Map<?, ?>) map).remove(key);
      return map;
    }

    @Override
    public Object clear(Object map) {
      ((Map<?, ?>) map).clear();
      return map;
    }

    @Override
    public String toString() {
      return getTypeName();
    }
  }

  /**
   * The index is the field's position in the value list; struct reads and writes cast field
   * references to this class.
   */
  private static final class Field implements StructField {
    private final int index;
    private final String name;
    private final ObjectInspector inspector;

    Field(int index, String name, ObjectInspector inspector) {
      this.index = index;
      this.name = name;
      this.inspector = inspector;
    }

    @Override
    public String getFieldName() {
      return name;
    }

    @Override
    public ObjectInspector getFieldObjectInspector() {
      return inspector;
    }

    @Override
    public String getFieldComment() {
      return null;
    }

    @Override
    public String toString() {
      // E.g. 0:id for the first field, named id.
      return index + ":" + name;
    }
  }

  private static final class StandardStructObjectInspector extends SettableStructObjectInspector {
    private final List<Field> fields;

    StandardStructObjectInspector(List<String> names, List<ObjectInspector> inspectors) {
      // Names and inspectors pair up by position, so their counts must match.
      if (names.size() != inspectors.size()) {
        throw new IllegalArgumentException("Field names and inspectors differ in number");
      }
      List<Field> f = new ArrayList<Field>(names.size());
      for (int i = 0; i < names.size(); i++) {
        f.add(new Field(i, names.get(i), inspectors.get(i)));
      }
      // Unmodifiable, so callers of getAllStructFieldRefs cannot change the field set.
      this.fields = Collections.unmodifiableList(f);
    }

    @Override
    public String getTypeName() {
      // E.g. fields id and tags, whose inspectors are named int and array<string>, give
      // struct<id:int,tags:array<string>>.
      StringBuilder sb = new StringBuilder("struct<");
      for (int i = 0; i < fields.size(); i++) {
        if (i > 0) {
          sb.append(',');
        }
        sb.append(fields.get(i).getFieldName()).append(':')
            .append(fields.get(i).getFieldObjectInspector().getTypeName());
      }
      return sb.append('>').toString();
    }

    @Override
    public List<? extends StructField> getAllStructFieldRefs() {
      return fields;
    }

    @Override
    public StructField getStructFieldRef(String fieldName) {
      for (Field f : fields) {
        // Case-insensitive, and the first match wins, so of two names differing only in case the
        // earlier one is found.
        if (f.getFieldName().equalsIgnoreCase(fieldName)) {
          return f;
        }
      }
      return null;
    }

    @Override
    public Object getStructFieldData(Object data, StructField fieldRef) {
      List<Object> values = getStructFieldsDataAsList(data);
      if (values == null) {
        return null;
      }
      // A reference not created by this class's struct inspector throws ClassCastException.
      int i = ((Field) fieldRef).index;
      // Missing trailing values read as null; e.g. a two-value list gives null for field index 2.
      return i < values.size() ? values.get(i) : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Object> getStructFieldsDataAsList(Object data) {
      if (data == null) {
        return null;
      }
      if (data instanceof Object[]) {
        return Arrays.asList((Object[]) data);
      }
      return (List<Object>) data;
    }

    @Override
    public Object create() {
      // One null per field, ready for setStructFieldData.
      List<Object> values = new ArrayList<Object>(fields.size());
      for (int i = 0; i < fields.size(); i++) {
        values.add(null);
      }
      return values;
    }

    /**
     * The struct must be a List long enough for the field's index, such as one from create; an
     * Object[] can be read but not written here.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object setStructFieldData(Object struct, StructField field, Object fieldValue) {
      ((List<Object>) struct).set(((Field) field).index, fieldValue);
      return struct;
    }
  }
}
