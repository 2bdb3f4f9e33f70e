/*
 * Holds one Thrift request struct with public fields: a required map from string keys to lists of
 * strings, a required boolean fetchResource, an optional boolean ignoreNonExisting and an optional
 * projectName string. Reference fields count as set when non-null. The two booleans record their
 * set state in a two-bit BitSet that setters, unsetters, clear, copying and read all update.
 * read() fills fields from a TProtocol by numeric id and then checks both required fields; write()
 * validates first and emits fields in id order, ending with a STOP marker. Java serialization runs
 * the same read and write over the compact protocol, and the _Fields enum plus metaDataMap let
 * generic Thrift code reach each field by id or name.
 */
package org.apache.hadoop.hive.metastore.api;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.MapMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Implements TBase so generic Thrift code can read, write, compare and deep-copy it through
 * _Fields; Serializable is met by writeObject and readObject, which use the Thrift compact
 * encoding instead of default field serialization.
 */
public class BatchGetFunctionsInfoRequest implements TBase<BatchGetFunctionsInfoRequest, BatchGetFunctionsInfoRequest._Fields>, Serializable, Cloneable   {
  private static final TStruct STRUCT_DESC = new TStruct("BatchGetFunctionsInfoRequest");

  /**
   * The short in each TField is the field id that write() emits; it must match the case labels in
   * read() and the ids in _Fields.
   */
  private static final TField FUNC_NAMES_FIELD_DESC = new TField("funcNames", TType.MAP, (short)1);
  private static final TField FETCH_RESOURCE_FIELD_DESC = new TField("fetchResource", TType.BOOL, (short)2);
  private static final TField IGNORE_NON_EXISTING_FIELD_DESC = new TField("ignoreNonExisting", TType.BOOL, (short)3);
  private static final TField PROJECT_NAME_FIELD_DESC = new TField("projectName", TType.STRING, (short)4);

  /**
   * funcNames counts as set when non-null; validate() rejects null, so it must be assigned before
   * write().
   */
  public Map<String,List<String>> funcNames;
  /**
   * A primitive boolean cannot use null for absence, so the set state of this field and
   * ignoreNonExisting lives in __isset_bit_vector.
   */
  public boolean fetchResource;
  public boolean ignoreNonExisting;
  public String projectName;

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements TFieldIdEnum {
    FUNC_NAMES((short)1, "funcNames"),
    FETCH_RESOURCE((short)2, "fetchResource"),
    IGNORE_NON_EXISTING((short)3, "ignoreNonExisting"),
    PROJECT_NAME((short)4, "projectName");

    /**
     * Filled once by the static block from every constant, so findByName resolves wire names such
     * as funcNames.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1: // FUNC_NAMES
          return FUNC_NAMES;
        case 2: // FETCH_RESOURCE
          return FETCH_RESOURCE;
        case 3: // IGNORE_NON_EXISTING
          return IGNORE_NON_EXISTING;
        case 4: // PROJECT_NAME
          return PROJECT_NAME;
        default:
          // Unknown ids give null here; read() uses its own switch, while fieldForId goes through
          // this method.
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      return byName.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  // isset id assignments
  private static final int __FETCHRESOURCE_ISSET_ID = 0;
  /**
   * Bit indices into __isset_bit_vector: 0 belongs to fetchResource, 1 to ignoreNonExisting.
   */
  private static final int __IGNORENONEXISTING_ISSET_ID = 1;
  /**
   * One bit per primitive field; copied wholesale by the copy constructor and cleared bit by bit
   * in clear().
   */
  private BitSet __isset_bit_vector = new BitSet(2);

  /**
   * Marks funcNames and fetchResource as REQUIRED and the other two as OPTIONAL; the map is made
   * unmodifiable and registered with FieldMetaData under this class.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.FUNC_NAMES, new FieldMetaData("funcNames", TFieldRequirementType.REQUIRED, 
            new MapMetaData(TType.MAP, 
                new FieldValueMetaData(TType.STRING), 
                new ListMetaData(TType.LIST, 
                    new FieldValueMetaData(TType.STRING)))));
    tmpMap.put(_Fields.FETCH_RESOURCE, new FieldMetaData("fetchResource", TFieldRequirementType.REQUIRED, 
        new FieldValueMetaData(TType.BOOL)));
    tmpMap.put(_Fields.IGNORE_NON_EXISTING, new FieldMetaData("ignoreNonExisting", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.BOOL)));
    tmpMap.put(_Fields.PROJECT_NAME, new FieldMetaData("projectName", TFieldRequirementType.OPTIONAL, 
        new FieldValueMetaData(TType.STRING)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(BatchGetFunctionsInfoRequest.class, metaDataMap);
  }

  /**
   * Leaves both isset bits off and funcNames null; ignoreNonExisting is assigned false but still
   * counts as unset.
   */
  public BatchGetFunctionsInfoRequest() {
    this.ignoreNonExisting = false;

  }

  /**
   * Sets the two required fields; only fetchResource needs its bit raised, since funcNames counts
   * as set by being non-null, and a null map passed here leaves it unset.
   */
  public BatchGetFunctionsInfoRequest(
    Map<String,List<String>> funcNames,
    boolean fetchResource)
  {
    this();
    this.funcNames = funcNames;
    this.fetchResource = fetchResource;
    setFetchResourceIsSet(true);
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public BatchGetFunctionsInfoRequest(BatchGetFunctionsInfoRequest other) {
    // The isset bits are copied first so both booleans keep exactly the set or unset state they
    // have in other.
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    if (other.isSetFuncNames()) {
      // Each list is rebuilt element by element, so later adds or removes on either object's lists
      // do not reach the other; the immutable String keys and elements are shared. A null list
      // value in other would throw NullPointerException in the inner loop.
      Map<String,List<String>> __this__funcNames = new HashMap<String,List<String>>();
      for (Map.Entry<String, List<String>> other_element : other.funcNames.entrySet()) {

        String other_element_key = other_element.getKey();
        List<String> other_element_value = other_element.getValue();

        String __this__funcNames_copy_key = other_element_key;

        List<String> __this__funcNames_copy_value = new ArrayList<String>();
        for (String other_element_value_element : other_element_value) {
          __this__funcNames_copy_value.add(other_element_value_element);
        }

        __this__funcNames.put(__this__funcNames_copy_key, __this__funcNames_copy_value);
      }
      this.funcNames = __this__funcNames;
    }
    // Primitives copy by value whatever their bits say; the bits copied above decide whether they
    // count as set.
    this.fetchResource = other.fetchResource;
    this.ignoreNonExisting = other.ignoreNonExisting;
    if (other.isSetProjectName()) {
      this.projectName = other.projectName;
    }
  }

  public BatchGetFunctionsInfoRequest deepCopy() {
    return new BatchGetFunctionsInfoRequest(this);
  }

  /**
   * Returns the object to the default-constructed state: null references, both bits off and both
   * booleans false.
   */
  @Override
  public void clear() {
    this.funcNames = null;
    setFetchResourceIsSet(false);
    this.fetchResource = false;
    setIgnoreNonExistingIsSet(false);
    this.ignoreNonExisting = false;

    this.projectName = null;
  }

  public int getFuncNamesSize() {
    // A null map reports size 0, so callers need not test isSetFuncNames first.
    return (this.funcNames == null) ? 0 : this.funcNames.size();
  }

  /**
   * Creates a HashMap on the first put; putting an existing key replaces its list rather than
   * merging.
   */
  public void putToFuncNames(String key, List<String> val) {
    if (this.funcNames == null) {
      this.funcNames = new HashMap<String,List<String>>();
    }
    this.funcNames.put(key, val);
  }

  public Map<String,List<String>> getFuncNames() {
    return this.funcNames;
  }

  /**
   * Stores the caller's map itself, so later changes to that map show up here; passing null unsets
   * the field.
   */
  public BatchGetFunctionsInfoRequest setFuncNames(Map<String,List<String>> funcNames) {
    this.funcNames = funcNames;
    return this;
  }

  public void unsetFuncNames() {
    this.funcNames = null;
  }

  /** Returns true if field funcNames is set (has been assigned a value) and false otherwise */
  public boolean isSetFuncNames() {
    return this.funcNames != null;
  }

  /**
   * Only false has an effect, nulling the map; true cannot mark a reference field as set without a
   * value.
   */
  public void setFuncNamesIsSet(boolean value) {
    if (!value) {
      this.funcNames = null;
    }
  }

  public boolean isFetchResource() {
    return this.fetchResource;
  }

  /**
   * Setting the value also raises the bit, so a false passed here counts as set.
   */
  public BatchGetFunctionsInfoRequest setFetchResource(boolean fetchResource) {
    this.fetchResource = fetchResource;
    setFetchResourceIsSet(true);
    return this;
  }

  /**
   * Clears only the bit; the stored boolean stays, and write() still emits it because
   * fetchResource is written unconditionally.
   */
  public void unsetFetchResource() {
    __isset_bit_vector.clear(__FETCHRESOURCE_ISSET_ID);
  }

  /** Returns true if field fetchResource is set (has been assigned a value) and false otherwise */
  public boolean isSetFetchResource() {
    return __isset_bit_vector.get(__FETCHRESOURCE_ISSET_ID);
  }

  public void setFetchResourceIsSet(boolean value) {
    __isset_bit_vector.set(__FETCHRESOURCE_ISSET_ID, value);
  }

  public boolean isIgnoreNonExisting() {
    return this.ignoreNonExisting;
  }

  public BatchGetFunctionsInfoRequest setIgnoreNonExisting(boolean ignoreNonExisting) {
    this.ignoreNonExisting = ignoreNonExisting;
    setIgnoreNonExistingIsSet(true);
    return this;
  }

  /**
   * Clears only the bit; the stored value stays but is no longer written or printed.
   */
  public void unsetIgnoreNonExisting() {
    __isset_bit_vector.clear(__IGNORENONEXISTING_ISSET_ID);
  }

  /** Returns true if field ignoreNonExisting is set (has been assigned a value) and false otherwise */
  public boolean isSetIgnoreNonExisting() {
    return __isset_bit_vector.get(__IGNORENONEXISTING_ISSET_ID);
  }

  public void setIgnoreNonExistingIsSet(boolean value) {
    __isset_bit_vector.set(__IGNORENONEXISTING_ISSET_ID, value);
  }

  public String getProjectName() {
    return this.projectName;
  }

  /**
   * Unlike the booleans, passing null here is the same as unsetting.
   */
  public BatchGetFunctionsInfoRequest setProjectName(String projectName) {
    this.projectName = projectName;
    return this;
  }

  public void unsetProjectName() {
    this.projectName = null;
  }

  /** Returns true if field projectName is set (has been assigned a value) and false otherwise */
  public boolean isSetProjectName() {
    return this.projectName != null;
  }

  public void setProjectNameIsSet(boolean value) {
    if (!value) {
      this.projectName = null;
    }
  }

  /**
   * Generic setter for reflective Thrift code: null unsets the field, otherwise the value is cast
   * to the field's type, so a wrong type throws ClassCastException.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case FUNC_NAMES:
      if (value == null) {
        unsetFuncNames();
      } else {
        setFuncNames((Map<String,List<String>>)value);
      }
      break;

    case FETCH_RESOURCE:
      if (value == null) {
        unsetFetchResource();
      } else {
        setFetchResource((Boolean)value);
      }
      break;

    case IGNORE_NON_EXISTING:
      if (value == null) {
        unsetIgnoreNonExisting();
      } else {
        setIgnoreNonExisting((Boolean)value);
      }
      break;

    case PROJECT_NAME:
      if (value == null) {
        unsetProjectName();
      } else {
        setProjectName((String)value);
      }
      break;

    }
  }

  /**
   * Booleans are returned boxed whatever their isset bit, so an unset flag still reads as its
   * stored value.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case FUNC_NAMES:
      return getFuncNames();

    case FETCH_RESOURCE:
      return Boolean.valueOf(isFetchResource());

    case IGNORE_NON_EXISTING:
      return Boolean.valueOf(isIgnoreNonExisting());

    case PROJECT_NAME:
      return getProjectName();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Null is rejected up front with IllegalArgumentException before the switch would see it.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case FUNC_NAMES:
      return isSetFuncNames();
    case FETCH_RESOURCE:
      return isSetFetchResource();
    case IGNORE_NON_EXISTING:
      return isSetIgnoreNonExisting();
    case PROJECT_NAME:
      return isSetProjectName();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof BatchGetFunctionsInfoRequest)
      return this.equals((BatchGetFunctionsInfoRequest)that);
    return false;
  }

  /**
   * Per field, two objects match only if both have it set or both have it unset, and set values
   * are equal.
   */
  public boolean equals(BatchGetFunctionsInfoRequest that) {
    if (that == null)
      return false;

    boolean this_present_funcNames = true && this.isSetFuncNames();
    boolean that_present_funcNames = true && that.isSetFuncNames();
    if (this_present_funcNames || that_present_funcNames) {
      if (!(this_present_funcNames && that_present_funcNames))
        return false;
      if (!this.funcNames.equals(that.funcNames))
        return false;
    }

    // fetchResource counts as present on both sides whatever its bit, so objects differ whenever
    // the stored booleans differ.
    boolean this_present_fetchResource = true;
    boolean that_present_fetchResource = true;
    if (this_present_fetchResource || that_present_fetchResource) {
      if (!(this_present_fetchResource && that_present_fetchResource))
        return false;
      if (this.fetchResource != that.fetchResource)
        return false;
    }

    // ignoreNonExisting uses its bit: two objects that both left it unset are equal even if their
    // stored booleans differ.
    boolean this_present_ignoreNonExisting = true && this.isSetIgnoreNonExisting();
    boolean that_present_ignoreNonExisting = true && that.isSetIgnoreNonExisting();
    if (this_present_ignoreNonExisting || that_present_ignoreNonExisting) {
      if (!(this_present_ignoreNonExisting && that_present_ignoreNonExisting))
        return false;
      if (this.ignoreNonExisting != that.ignoreNonExisting)
        return false;
    }

    boolean this_present_projectName = true && this.isSetProjectName();
    boolean that_present_projectName = true && that.isSetProjectName();
    if (this_present_projectName || that_present_projectName) {
      if (!(this_present_projectName && that_present_projectName))
        return false;
      if (!this.projectName.equals(that.projectName))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Compares field by field in id order: an unset field sorts before a set one because Boolean
   * false is below true, then set values go through TBaseHelper, and the first non-zero result
   * wins. Example: if only this object has funcNames, true compared with false gives 1, so this
   * sorts after other.
   */
  public int compareTo(BatchGetFunctionsInfoRequest other) {
    // Differing runtime classes are ordered by class name before any field is examined.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    BatchGetFunctionsInfoRequest typedOther = (BatchGetFunctionsInfoRequest)other;

    lastComparison = Boolean.valueOf(isSetFuncNames()).compareTo(typedOther.isSetFuncNames());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetFuncNames()) {
      lastComparison = TBaseHelper.compareTo(this.funcNames, typedOther.funcNames);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    // Here fetchResource's isset bit decides presence, unlike in equals, where it is always
    // treated as present.
    lastComparison = Boolean.valueOf(isSetFetchResource()).compareTo(typedOther.isSetFetchResource());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetFetchResource()) {
      lastComparison = TBaseHelper.compareTo(this.fetchResource, typedOther.fetchResource);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetIgnoreNonExisting()).compareTo(typedOther.isSetIgnoreNonExisting());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetIgnoreNonExisting()) {
      lastComparison = TBaseHelper.compareTo(this.ignoreNonExisting, typedOther.ignoreNonExisting);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetProjectName()).compareTo(typedOther.isSetProjectName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetProjectName()) {
      lastComparison = TBaseHelper.compareTo(this.projectName, typedOther.projectName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Reads fields in whatever order they arrive until STOP; an unknown id, or a known id with an
   * unexpected wire type, is skipped. Nothing is reset first, so fields absent from the stream
   * keep their current values.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id) {
        case 1: // FUNC_NAMES
          if (field.type == TType.MAP) {
            {
              TMap _map212 = iprot.readMapBegin();
              // Capacity is twice the announced entry count, so with HashMap's default load factor
              // the map need not resize while filling.
              this.funcNames = new HashMap<String,List<String>>(2*_map212.size);
              for (int _i213 = 0; _i213 < _map212.size; ++_i213)
              {
                String _key214;
                List<String> _val215;
                // Each entry is a string key followed by a list of strings, the same order write()
                // emits.
                _key214 = iprot.readString();
                {
                  TList _list216 = iprot.readListBegin();
                  _val215 = new ArrayList<String>(_list216.size);
                  for (int _i217 = 0; _i217 < _list216.size; ++_i217)
                  {
                    String _elem218;
                    _elem218 = iprot.readString();
                    _val215.add(_elem218);
                  }
                  iprot.readListEnd();
                }
                // A key repeated in the stream overwrites the earlier entry, so its last list
                // wins.
                this.funcNames.put(_key214, _val215);
              }
              iprot.readMapEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // FETCH_RESOURCE
          if (field.type == TType.BOOL) {
            this.fetchResource = iprot.readBool();
            setFetchResourceIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // IGNORE_NON_EXISTING
          if (field.type == TType.BOOL) {
            this.ignoreNonExisting = iprot.readBool();
            setIgnoreNonExistingIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // PROJECT_NAME
          if (field.type == TType.STRING) {
            // No isset bit is needed: a non-null string already marks projectName as set.
            this.projectName = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // required fields of primitive type can't be checked in the validate method
    if (!isSetFetchResource()) {
      // validate() cannot spot a missing primitive by null, so this bit check after the loop is
      // where an absent fetchResource is caught.
      throw new TProtocolException("Required field 'fetchResource' was not found in serialized data! Struct: " + toString());
    }

    // validate() then insists on funcNames, so a stream lacking either required field throws
    // TProtocolException.
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    // Validation runs first, so a null funcNames throws before any bytes reach the protocol.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (this.funcNames != null) {
      oprot.writeFieldBegin(FUNC_NAMES_FIELD_DESC);
      {
        // The map header carries key type, value type and entry count, and each list carries its
        // own element type and size; a null list value would throw at size().
        oprot.writeMapBegin(new TMap(TType.STRING, TType.LIST, this.funcNames.size()));
        for (Map.Entry<String, List<String>> _iter219 : this.funcNames.entrySet())        {
          oprot.writeString(_iter219.getKey());
          {
            oprot.writeListBegin(new TList(TType.STRING, _iter219.getValue().size()));
            for (String _iter220 : _iter219.getValue())
            {
              oprot.writeString(_iter220);
            }
            oprot.writeListEnd();
          }
        }
        oprot.writeMapEnd();
      }
      oprot.writeFieldEnd();
    }
    // fetchResource is emitted even when its bit is off, writing whatever boolean is stored.
    oprot.writeFieldBegin(FETCH_RESOURCE_FIELD_DESC);
    oprot.writeBool(this.fetchResource);
    oprot.writeFieldEnd();
    // This optional flag goes out only when its bit is set, so an unset false and a set false
    // differ on the wire.
    if (isSetIgnoreNonExisting()) {
      oprot.writeFieldBegin(IGNORE_NON_EXISTING_FIELD_DESC);
      oprot.writeBool(this.ignoreNonExisting);
      oprot.writeFieldEnd();
    }
    // Omitted when null, so a reader sees projectName as unset.
    if (this.projectName != null) {
      if (isSetProjectName()) {
        oprot.writeFieldBegin(PROJECT_NAME_FIELD_DESC);
        oprot.writeString(this.projectName);
        oprot.writeFieldEnd();
      }
    }
    // The STOP marker ends the field list; read() loops until it meets one.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    // funcNames and fetchResource always print, funcNames as null when absent, while the optional
    // fields print only when set. Example: funcNames {a=[f]} and fetchResource true give
    // BatchGetFunctionsInfoRequest(funcNames:{a=[f]}, fetchResource:true).
    StringBuilder sb = new StringBuilder("BatchGetFunctionsInfoRequest(");
    boolean first = true;

    sb.append("funcNames:");
    if (this.funcNames == null) {
      sb.append("null");
    } else {
      sb.append(this.funcNames);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("fetchResource:");
    sb.append(this.fetchResource);
    first = false;
    if (isSetIgnoreNonExisting()) {
      if (!first) sb.append(", ");
      sb.append("ignoreNonExisting:");
      sb.append(this.ignoreNonExisting);
      first = false;
    }
    if (isSetProjectName()) {
      if (!first) sb.append(", ");
      sb.append("projectName:");
      if (this.projectName == null) {
        sb.append("null");
      } else {
        sb.append(this.projectName);
      }
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  /**
   * Checks only funcNames; fetchResource is enforced in read(), and the optional fields need no
   * check.
   */
  public void validate() throws TException {
    // check for required fields
    if (funcNames == null) {
      throw new TProtocolException("Required field 'funcNames' was not present! Struct: " + toString());
    }
  }

  /**
   * Writes this struct with the compact protocol during Java serialization.
   * @param out the object output stream used for Java Serialization.
   */
  private void writeObject (ObjectOutputStream out) throws IOException {
    // TException is wrapped because writeObject may only throw IOException; the stream holds
    // Thrift compact encoding, not Java's default field layout.
    try {
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }
           
  /**
   * Reads this struct with the compact protocol during Java deserialization.
   * @param in the object input stream used for java Serialization.
   */
  private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException {
    try {
      // unset the bitfield to bring class to a  clean state prior to de-serializing.
      __isset_bit_vector = new BitSet(1);
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }
}
